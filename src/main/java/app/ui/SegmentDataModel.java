package app.ui;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Holds a vector of sections. A flat position counts rows only, or, when hasHeaderFooter is set,
 * also one slot for each section header and one for each section footer.
 */
public class SegmentDataModel {
	public int scrollOffset = 0;
	public int pendingUpdates = 0;
	private Vector<SegSectionInfo> sections;
	public LinkedHashMap<Integer, Object> templatesByViewType;
	public int orientation = 1;
	public int layoutMode = 1;
	public Skin primaryWidget;
	public Skin secondaryWidget;
	public Skin tertiaryWidget;
	public Skin quaternaryWidget;
	public boolean hasHeaderFooter = false;//Indicates whether section headers/footers are counted as item positions.
	public boolean isLoaded = false;
	public boolean isEnabled = false;

	public int selectedSection = -1;
	public int selectedRow = -1;
	public SectionInfoNode selectedNode = null;
	public LuaTable headerTable = null;
	public LuaTable footerTable = null;
	
	
	  static final Boolean IS_SEGMENT_EVENT = true;
	  static final Boolean IS_SEGMENT_EVENT_INFO = false;


	public SegmentDataModel(Vector<SegSectionInfo> segData){
		sections = segData;
		templatesByViewType = new LinkedHashMap<Integer, Object>();
	}
	/**
	 * Counts the sections whose sectionInfo is non-null.
	 */
	private int countHeaders(){
		int hdrCnt = 0;
		for(int j=0,icnt=sections.size();j<icnt;j++){
			SegSectionInfo secData = sections.get(j);
			if(secData.sectionInfo!=null){
				hdrCnt +=1;
			}
		}
		return hdrCnt;
	}

	/**
	 * Counts the sections whose footerInfo is non-null.
	 */
	private int countFooters(){
		int ftrCnt = 0;
		for(int j=0,icnt=sections.size();j<icnt;j++){
			SegSectionInfo secData = sections.get(j);
			if(secData.footerInfo!=null){
				ftrCnt +=1;
			}
		}
		return ftrCnt;
	}

	/**
	 * Orientation 1 stretches the width and orientation 2 stretches the height. Any other value
	 * leaves the template unchanged.
	 */
	public void applyHeaderFooterTemplate(LuaParentWidget hdrFtrTemplate) {
		//Apply only the size related properties here.
		if(orientation == 1) {
			hdrFtrTemplate.setTable("width", "100%");
		}else if(orientation == 2) {
			hdrFtrTemplate.setTable("height", "100%");
		}
	}

	int cachedItemCount = 0;
	/**
	 * Gives the same total as getItemCount and also stores it in cachedItemCount. For example,
	 * sections of 3 and 2 rows, where only the first has a header and a footer, give 5, or 7 with
	 * hasHeaderFooter.
	 */
	public int computeRowCount(){
		int rowcount = 0;
		for(int j=0,icnt=sections.size();j<icnt;j++){
			rowcount+=sections.get(j).rows.size();
		}
		//Add Header/footer to data if appropriate.
		if(hasHeaderFooter) {
			rowcount = rowcount + countHeaders() + countFooters();
		}
		this.cachedItemCount = rowcount;
		return rowcount;
	}

	/**
	 * Abstract position includes position of header/footer + position of segment
	 * This method returns position of item in segment by adding sectionindex and rowindex
	 */
	public int getFlatIndex(int aSectionIndex,int aRowIndex){
		// Yields -1 for an out-of-range section, or for row -1 when that section has no header.
		int iReturnVal = getAbsoluteIndex(aSectionIndex, aRowIndex);
		if(iReturnVal != -1) {
			int hdrCnt = 0;
			//will be -1 if invalid section index
			iReturnVal = iReturnVal + hdrCnt;
		}	
		return iReturnVal;
	}


	public int getItemCount(){
		int rowcount = 0;
		for(int j=0,icnt=sections.size();j<icnt;j++){
			rowcount+=sections.get(j).rows.size();
		}
		//Add Header/footer to data if appropriate.
		if(hasHeaderFooter) {
			rowcount = rowcount + countHeaders() + countFooters();
		}
		return rowcount;
	}

	/**
	 * Negative positions and positions at or past getItemCount yield null.
	 */
	public SectionInfoNode getNodeForPosition(int position){
		
		if(position <= -1 ){
			return null;
		}
		
		int hdrCnt = 0;
			//Get the real position
			int segDataRowsCnt = getItemCount(); 
			SectionInfoNode node = null;
			if(position < hdrCnt){
				//Header position: no list level header data is kept
				throw new NullPointerException();
			}else if(position < (hdrCnt + segDataRowsCnt)){
				//Row Position, Offset of header count
				node = getNodeAt(position - hdrCnt);
			}
			return node;
	}
	
	/**
	 * Yields null for a view type with no stored template.
	 */
	public SectionInfoNode getTemplateForViewType(int aViewType) {
		return (SectionInfoNode)this.templatesByViewType.get(aViewType);
	}

	/**
	 * Out-of-range positions and null nodes both map to view type 0. A negative position reaches
	 * the NullPointerException branch.
	 */
	public int getViewTypeAt(int position) {
		int hdrCnt = 0;
		//Get the real position
		int segDataRowsCnt = getItemCount(); 

		if(position < hdrCnt){
			//Header position: no list level header data is kept
			throw new NullPointerException();
		}else if(position >= (hdrCnt + segDataRowsCnt)){
			//Out of range
			return 0;
		}else{
			//Row Position, Offset of header count
			SectionInfoNode node = getNodeAt(position - hdrCnt);
			return node!=null?node.viewType:0;
		}		
	}
	
	/**
	 * This method computes and returns the section index and the row index
	 * for the flat abs row index specified in the argument.
	 * Note that absolute index must NOT contain header and footer index
	 * @param aAbsRowIndex Flat abs row index
	 * @return array containg segment section index and row index
	 * or null if the passed in argument is invalid
	 */
	public int[] getSectionAndRowIndex(int aAbsRowIndex) {

		// invalid index will have value < 0
		if(aAbsRowIndex < 0) {
			return null;
		}

		int noOfRowsInSection = 0;
		int sectionIndex = 0;
		int actualIndex = aAbsRowIndex; // Initialize this assuming index is for first section
		int lastSectionIndex = sections.size() - 1; 

		boolean bIsValidIndex = false; 

		for(SegSectionInfo sectionInfo : sections) {

			noOfRowsInSection = sectionInfo.rows.size();

			// row index is only in this section
			if(actualIndex < noOfRowsInSection) {
				bIsValidIndex = true;
				break;
			}

			// row index must be some where in the next section
			// continue till row index is found or until last section
			actualIndex = actualIndex - noOfRowsInSection;

			// break out of the loop if we have reached last section
			if(actualIndex == 0 && sectionIndex == lastSectionIndex) {
				break;
			}

			sectionIndex++;
		}

		// row index was invalid. such value would have showed up if 
		// there were not enough rows in the sections
		if(!bIsValidIndex ) {
			return null;
		}

		return new int[] {sectionIndex, actualIndex};
	}


	/**
	 * Every earlier section adds its rows plus one slot each for a header and a footer, whatever
	 * hasHeaderFooter is. For example, with sections A (header, 2 rows, footer) and B (header, 3
	 * rows), (1, 1) gives 4 + 2 = 6, and (1, -1) gives 4.
	 */
	private int getAbsoluteIndex(int aSectionIndex, int aRowIndex){
		int cnt = sections.size();
		if(cnt<=0||aSectionIndex<0||aSectionIndex>=sections.size()){
			return -1;
		}
		int abs = 0; 
		for(int i = 0; i<cnt;i++){
			SegSectionInfo sec = sections.get(i);
			int rowcnt = sec.rows.size(); 
			if(i == aSectionIndex){
				// A row index at or past the section's row count breaks out with the offset where
				// the section starts.
				if((aRowIndex!=-1) && aRowIndex<rowcnt) {
					abs += aRowIndex+(sec.sectionInfo!=null?1:0);
				} else if(aRowIndex == -1) {
					if(sec.sectionInfo != null) {
						return abs;
					}
					return -1;// header not present for the selected section..
				}
				break;
			}
			abs+=rowcnt+(sec.sectionInfo!=null?1:0)+(sec.footerInfo!=null?1:0);
		}
		// A negative row index other than -1 can push the sum below zero, and such results
		// collapse to -1.
		abs = abs<0?-1:abs;
		return abs;
	}

	private SectionInfoNode getNodeAt(int aPosition) {
		SectionInfoNode node = null;
		if (hasHeaderFooter) {
			node = findNodeWithHeaderFooter(aPosition);
		} else {
			node = findRowNode(aPosition);
		}
		return node;
	}

	/**
	 * Positions count rows only, across all sections in order.
	 */
	private SectionInfoNode findRowNode(int position) {
		int seekpos = position;
		int cnt = sections.size();
		for(int j = 0; j<cnt;j++){
			Vector<SectionItem> rows = sections.get(j).rows;
			if(seekpos<rows.size()){
				return rows.get(seekpos).node;
			}
			seekpos -= rows.size();
		}
		return null;
	}

	/**
	 * Within each section the slots are header, rows, then footer. For example, header + 2 rows +
	 * footer gives 0 = header, 1 and 2 = rows, 3 = footer.
	 */
	private SectionInfoNode findNodeWithHeaderFooter(int position) {
		int seekpos = position;
		int cnt = sections.size();
		for(int j = 0; j<cnt;j++){
			SegSectionInfo sec = sections.get(j);
			Vector<SectionItem> rows = sec.rows;
			SectionInfoNode header, footer;
			int secRowsCnt = rows.size() + ((header = sec.sectionInfo)!=null?1:0) + ((footer = sec.footerInfo)!=null?1:0);
			if(seekpos<secRowsCnt){
				if(seekpos == 0){
					//Return section node.
					if(header!=null){
						return header;
					}
				}
				if(seekpos == secRowsCnt-1){
					//Return footer node.
					if(footer!=null){
						return footer;
					}
				}
				// Skips the header slot when the section has one.
				return rows.get(seekpos-(header!=null?1:0)).node;
			}
			seekpos -= secRowsCnt;
		}
		return null;
	}
	
	
	
	// Returns the position at which the section containing the given position starts
	public int getSectionIndexForPosition(int position) {
		int seekpos = position;
		int cnt = sections.size();
		int hdrIndex = 0;
		if(cnt <= 0){
			return -1;
		}
		// Adds each section's header and rows but not its footer. An empty section vector gives
		// -1, and a position past the end gives the total slot count.
		for(int j = 0; j<cnt;j++){
			SegSectionInfo sec = sections.get(j);
			Vector<SectionItem> rows = sec.rows;
			int secRowsCnt = rows.size() + (sec.sectionInfo!=null?1:0);
			if(seekpos<secRowsCnt) {
				return hdrIndex;
			}
			seekpos -= secRowsCnt;
			hdrIndex += secRowsCnt;
		}
		return hdrIndex;
	}
	
	/**
	 * Without hasHeaderFooter only the first section can be addressed. With it, a header maps to
	 * row -1, and a footer slot maps to a row index equal to the section's row count.
	 */
	public int[] getSectionAndRowForAbsIndex(int aAbsIndex) {
		if(sections==null || sections.isEmpty()){
			return null;
		}
		int hdrCnt = 0;
		aAbsIndex = aAbsIndex - hdrCnt;
		if(aAbsIndex < 0) {
			return null;
		}
		int[] result = new int[2];
		if (!hasHeaderFooter) {
			SegSectionInfo sectionInfo = sections.get(0);
			Vector<SectionItem> rows = sectionInfo.rows;
			int secRowsCnt = rows.size();
			if (aAbsIndex < secRowsCnt) {
				result[0] = 0;
				result[1] = aAbsIndex;
			} else
				return null;
		} else {
			int cnt = sections.size();
			int seekpos = aAbsIndex;
			for (int secIndex = 0; secIndex < cnt; secIndex++) {
				SegSectionInfo sectionInfo = sections.get(secIndex);
				Vector<SectionItem> rows = sectionInfo.rows;
				SectionInfoNode header;
				// For example, section 0 with header + 2 rows + footer (4 slots) and section 1
				// with header + 1 row: index 5 leaves seekpos 1 in section 1, giving {1, 0}.
				int secRowsCnt = rows.size()
						+ ((header = sectionInfo.sectionInfo) != null ? 1 : 0)
						+ (sectionInfo.footerInfo != null ? 1 : 0);
				if (seekpos < secRowsCnt) {
					if (header == null) {
						// The section has only data not the header so return.
						result[0] = secIndex;
						result[1] = seekpos;
					} else {
						if (seekpos == 0) {
							// Mean this is header.
							result[0] = secIndex;
							result[1] = -1;
						} else {
							result[0] = secIndex;
							result[1] = seekpos - 1;// 1 is header
						}
					}
					return result;
				} else {
					seekpos -= secRowsCnt;
				}
			}
			return null;
		}

		return result;
	}

	/**
	 * Null gives -1.
	 */
	public int getPositionOfNode(SectionInfoNode aNode) {
		if(aNode == null) {
			return -1;
		}

		int nodeIndex = -1;

		nodeIndex = indexOfNode(aNode);

		return nodeIndex;
	}

	private int indexOfNode(SectionInfoNode aNode) {
		int nodeIndex = -1;

		if(hasHeaderFooter) {
			// search all section
			nodeIndex = indexOfNodeAcrossSections(aNode);
		} else {
			// only search first section
			nodeIndex = indexOfNodeInFirstSection(aNode);
		}

		return nodeIndex;
	}

	/**
	 * Needs at least one section, because get(0) on an empty vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int indexOfNodeInFirstSection(SectionInfoNode aNode) {
		SegSectionInfo sectionInfo;
		Vector<SegSectionInfo> sectionList;
		if((sectionList = this.sections) != null) {
			sectionInfo = sectionList.get(0);
			Vector<SectionItem> rows = sectionInfo.rows;
			return indexOfNodeInRows(rows, aNode);
		}

		return -1;
	}												

	/**
	 * Offsets add each earlier section's header and rows; footers are not counted. A header match
	 * returns the offset where its section starts.
	 */
	private int indexOfNodeAcrossSections(SectionInfoNode aNode) {
		SegSectionInfo sectionInfo;
		Vector<SegSectionInfo> sectionList;


		int rowPos;
		int returnVal = 0;

		if((sectionList = this.sections) != null) {
			int cnt = sectionList.size();
			for(int j = 0; j<cnt;j++){
				sectionInfo = this.sections.get(j);				

				if(sectionInfo.sectionInfo == aNode) {
					// a header is at the start position of its section
					if(j == 0) {
						returnVal = 0;
					}
					return returnVal;
				}

				Vector<SectionItem> rows = sectionInfo.rows;		
				// the node is somewhere within rows, get pos within row
				rowPos = indexOfNodeInRows(rows, aNode);

				if(rowPos != -1) {
					// found it
					// rowPos +1 is to skip the header at the top of section
					returnVal += rowPos + (sectionInfo.sectionInfo!=null?1:0);

					return returnVal;
				} else {
					// did no find node. continue
					returnVal += rows.size() + (sectionInfo.sectionInfo!=null?1:0) ;
				} 
			}

			if(returnVal >= computeRowCount()) {
				// didn't find node
				returnVal = -1;
			}				

		}

		return -1;
	}

	/**@param rows
	 * @param aNode
	 * @return position of node if found, -1 otherwise
	 */
	public int indexOfNodeInRows(Vector<SectionItem> rows, SectionInfoNode aNode) {
		if(aNode == null) {
			return -1;
		}

		int nodeIndex = -1;
		SectionItem rowInfo;

		int cnt = rows.size();
		for(int i = 0; i<cnt;i++){
			rowInfo = rows.get(i);
			if(rowInfo.node == aNode) {
				nodeIndex = i;
				break;
			}
		}								

		return nodeIndex;
	}

	/**
	 * fromNode and toNode are both read before any row changes, so a same-section swap uses the
	 * original rows.
	 */
	public  void moveRow(int[] fromSegIndex, int[] toSegIndex){
		//In this case 'from' is the rows.get(idx) and
		//'to' - rows.get(fromIdx) is the item whose idx is the 'to'


		SectionItem fromNode = getRowItem(fromSegIndex[0], fromSegIndex[1]);
		SectionItem toNode = getRowItem(toSegIndex[0], toSegIndex[1]);
		// -1 means swap within one section, 0 means append at the end, and 1 means insert at index
		// 0.
		int swapRowItemInDiffSections = -1;	

		// This case swaps the two rows: each index receives the other's row.
		if((fromSegIndex[0] == toSegIndex[0]) && (fromSegIndex[1] > -1 && toSegIndex[1] > -1)) {

			// from and to are in same section and both 'from' & 'to' have row index
			// compute and apply the swap the rows
			applyRowMove(sections.get(fromSegIndex[0]).rows, fromSegIndex[1], toNode, true, swapRowItemInDiffSections);
			applyRowMove(sections.get(toSegIndex[0]).rows, toSegIndex[1], fromNode, true, swapRowItemInDiffSections);

		} else {

			// Same section with a header index (-1): the row goes to the end of the previous
			// section. In section 0 nothing changes.
			if(fromSegIndex[0] == toSegIndex[0]) {
				swapRowItemInDiffSections = 0; // add in to index
				if(toSegIndex[0] == 0) {
					// 'to' section is the first section. return here from we can't add it
					// there is no index for it. row will be deleted an effectively that 
					// be treated as row deletion
					return;
				}

				// Changes the caller's array in place.
				toSegIndex[0] = toSegIndex[0] - 1; // move it to one section above

			} else {
				swapRowItemInDiffSections = 1; // add in top of section
			}

			// from and to are in diff sections. adjust the rows withing sections
			removeRowAt(sections.get(fromSegIndex[0]).rows, fromSegIndex[1]);
			applyRowMove(sections.get(toSegIndex[0]).rows, toSegIndex[1], fromNode, false, swapRowItemInDiffSections);				
		}		
	}


	private void applyRowMove(Vector<SectionItem> sectionRows, int rowIndex, SectionItem rowInfo,
			boolean isSameSection, int aSwapRowItemInDiffSections) {

		if(isSameSection) {
			removeRowAt(sectionRows, rowIndex);
			insertRowAt(sectionRows, rowIndex, rowInfo);			
		} else {
			if(aSwapRowItemInDiffSections == 0){
				sectionRows.add(sectionRows.size(),rowInfo);
			}else if(aSwapRowItemInDiffSections == 1){
				sectionRows.add(0,rowInfo);
			}
		}		

	}


	/**
	 * Out-of-range indices are ignored.
	 */
	private void removeRowAt(Vector<SectionItem> sectionRows, int removeIndex) {
		if(removeIndex >= 0 && removeIndex <= sectionRows.size() - 1) {
			sectionRows.remove(removeIndex);
		}			
	}

	/**
	 * Out-of-range indices append at the end.
	 */
	private void insertRowAt(Vector<SectionItem> sectionRows, int rowIndex, SectionItem rowInfo) {
		if(rowIndex >= 0 && rowIndex <= sectionRows.size()) {
			sectionRows.add(rowIndex, rowInfo);
		} else {
			sectionRows.add(rowInfo);
		}		
	}



	/**
	 * Negative indices or an empty row list give null. A row index past the end makes Vector.get
	 * throw.
	 */
	private SectionItem getRowItem(int sectionIndex, int rowIndex) {
		if(sectionIndex < 0 || rowIndex < 0) {
			return null;
		}


		SectionItem rowInfo =  null;
		SegSectionInfo sectionData = sections.get(sectionIndex);
		Vector<SectionItem> rows;
		if((rows = sectionData.rows) != null && rows.size() > 0) {
			rowInfo = sectionData.rows.get(rowIndex);
		}

		return rowInfo;


	}

}
