package app.ui;

import java.util.Vector;

public class SegSectionInfo {
	//holds the section header & footer info contained in each node representing a section
	public SectionInfoNode sectionInfo,footerInfo;
	/**
	 * Neither constructor sets this; callers must assign it before use.
	 */
	public Vector<SectionItem> rows;

	public SegSectionInfo(){
	}
	
	public SegSectionInfo(SectionInfoNode aSectionInfoNode) {
		this.sectionInfo = aSectionInfoNode;
	}

	public void setSectionFooterInfo(SectionInfoNode sectionFooterInfo) {
		this.footerInfo=sectionFooterInfo;
		
	}
	
}
