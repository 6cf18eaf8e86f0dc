/*
 * Holds one section info node and the vector of its items.
 */
package app.ui;

import java.util.Vector;

public class SectionGroup {

	SectionInfoNode sectionInfo;
	Vector<SectionItem> items;
	SectionGroup(SectionInfoNode rw)
	{
		this.sectionInfo = rw;
	}
	
	SectionGroup()
	{
		
	}
	
}
