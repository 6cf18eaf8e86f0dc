package app.ui;

import java.util.Vector;

public class SegmentRowMapper {
	
	public Vector<SegmentWidget.Node> nodes; // Tree Nodes
    public Vector<SegmentWidget.SectionInfo> sections; // section info
    private SegmentWidget owner;
    public boolean hasHeaderRow = false;
    public boolean hasFooterRow = false;
    
	/**
	 * Initializes the RowMapper object with the node and section lists
	 * of a segmented UI widget.
	 */
	public SegmentRowMapper(Vector<SegmentWidget.Node> aNodeList, Vector<SegmentWidget.SectionInfo> aSectionInfoList, SegmentWidget aOwner)
	{
		this.nodes = aNodeList;
		this.sections= aSectionInfoList;
		this.owner = aOwner;
	}
	
	/**
	 * Maps a section and row to a node index, or -1 when there are no sections or either value is
	 * out of range.
	 */
	public int sectionRowToIndex(int section, int row) {
		if (sections.isEmpty()) {
			return -1;
		}
		int secCount = sections.size();
		if (secCount == 1) { // Optimum Scenario if only single section is present
			// With one section the row is returned without range checks.
			return row;
		} 
		if(section < 0 || section >= secCount || row < 0) {
			return -1;
		}
		
		SegmentWidget.SectionInfo iSecInfo = sections.get(section);
		int rowcnt = iSecInfo.rows.size();
		if(row >= rowcnt) {
			return -1;
		}
		// For example, header.position 5, row 2 and section 2 give 5.
		return iSecInfo.header.position + row - section;
	}
	public int sectionRowToIndexWithHeader(int section, int row) {
		if (sections.isEmpty()) {
			return -1;
		}
		int secCount = sections.size();
		if (secCount == 1) { // Optimum Scenario if only single section is present
			// With one section, an owner header shifts every row down by one.
			return owner.hasHeader ? row+1 : row;
		} 
		if(section < 0 || section >= secCount || row < 0) {
			return -1;
		}
		
		SegmentWidget.SectionInfo iSecInfo = sections.get(section);
		int rowcnt = iSecInfo.rows.size();
		if(row >= rowcnt) {
			return -1;
		}
		// Unlike sectionRowToIndex, the header row is counted. For example, header.position 5 and
		// row 2 give 8.
		return iSecInfo.header.position + 1 + row;
	}
	
	/**
	 * Fills output with {section, row}, allocating a 2-element array when none is given, and
	 * returns null when the index does not map.
	 */
	public int[] getNodeValues(int index, int[] output) {
		index = segRowToAbsRow(index);
		if(index == -1) {
			return null;
		}
		if(output==null) {
			output = new int[2];
		}
		SegmentWidget.Node node = nodes.get(index);
		output[0] = node.sectionIndex;
		output[1] = node.rowIndex;
		return output;
	}
	
	/**
	 * 
	 * Maps the absSegUIRowIndex (Segmented UI Index) to absolute Database Index Number. If mapping fails then it returns -1
	 * 
	 * @param absSegUIRowIndex the row index in the segmented UI
	 * @return the absolute node index, or -1
	 */
	public int segRowToAbsRow(int absSegUIRowIndex) {
		int absRowIndex;
		int nodeCount = nodes.size();
		SegmentWidget.Node absSegUINode;
		
		if(sections.isEmpty() || absSegUIRowIndex >= nodeCount) {
			return -1;
		}
		
		int secCount = sections.size();
		
		if(secCount == 1) { // a single section is treated as a flat list
			return owner.hasHeader ? absSegUIRowIndex+1: absSegUIRowIndex;
		}
		absRowIndex = -1;
		absSegUINode = nodes.get(absSegUIRowIndex);
		// Shifts by one per section up to and including this node's. For example, UI index 4 in
		// section 1 gives 6.
		absRowIndex = absSegUIRowIndex + (absSegUINode.sectionIndex + 1);

		if(absRowIndex >= nodeCount) {
			return -1;
		}
		
		SegmentWidget.Node absNode = nodes.get(absRowIndex);
		// If the shifted index lands in another section, it moves on by the section difference.
		if(absNode.sectionIndex  != absSegUINode.sectionIndex) {
			absRowIndex += Math.abs(absNode.sectionIndex  - absSegUINode.sectionIndex);
			absNode = nodes.get(absRowIndex);
		}
		
		// Nodes whose row is -1 are skipped forward. Running past the last node gives -1.
		while( absNode.rowIndex == -1) {
			if(++absRowIndex >= nodeCount) {
				absRowIndex = -1;
				break;
			}
			absNode = nodes.get(absRowIndex);
		}
		return absRowIndex;
	}
}
