package app.ui;

import java.util.Vector;

public class SegSectionInfo {
	//holds the section header & footer info contained in each node representing a section
	public RowNode2 sectionInfo,footerInfo;
	/**
	 * Neither constructor sets this; callers must assign it before use.
	 */
	public Vector<SegRowData> rows;

	public SegSectionInfo(){
	}
	
	public SegSectionInfo(RowNode2 aSectionInfoNode) {
		this.sectionInfo = aSectionInfoNode;
	}

	public void setSectionFooterInfo(RowNode2 sectionFooterInfo) {
		this.footerInfo=sectionFooterInfo;
		
	}
	
}
