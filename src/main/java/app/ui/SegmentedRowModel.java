package app.ui;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Flat position model over sections: list headers first, then each section's optional header row
 * followed by its items, then footers. Section header rows count only when sectionHeadersEnabled
 * is set, and sections must be non-null.
 */
public class SegmentedRowModel {

  protected Skin sectionHeaderSkin;
  protected Skin rowSkin;
  protected Skin alternateRowSkin;
  protected Skin rowFocusSkin;
  protected Skin pressedSkin;

  private Vector<SectionInfoNode> headers;
  private Vector<SectionInfoNode> footers;
  private Vector<SectionGroup> sections;
  int cachedCount =0;
  protected LinkedHashMap<Integer, Object> nodesByViewType;
  protected boolean sectionHeadersEnabled = false;

  protected boolean retainSelection = false;
  protected boolean editing = false;

  protected int lastSection = -1;
  protected int lastRow = -1;

  protected SectionInfoNode currentNode = null;

  protected LuaTable segConfig = null;
  protected LuaTable rowConfig = null;

  protected int selectedSection = 0;
  protected int selectedRow = 0;

  /** The node selected last in single selection (selectedSection 1). */
  protected SectionInfoNode selectedNode = null;
  /** The segment's own skin (set by the skin, background and border properties). */
  protected Skin widgetSkin = null;
  protected boolean hasAutoGrowRows = false;
  protected boolean cloneControllerEnabled = false;
  protected boolean accessibilityHidingEnabled = false;

  public boolean animateSwap = false;

  public boolean isLoaded = false;

  static {
    Boolean.valueOf(true);
    Boolean.valueOf(false);
  }

  public SegmentedRowModel(Vector<SectionGroup> in) {

    sections = in;
    nodesByViewType = new LinkedHashMap<Integer, Object>();
  }

  /**
   * These are the extra rows added when sectionHeadersEnabled is set.
   */
  private int countSectionHeaders() {

    int hdrCnt = 0, icnt = sections.size();

    for (int j = 0; j < icnt; j++) {
      SectionGroup secData = (SectionGroup) sections.get(j);
      if (secData.sectionInfo != null) {
        hdrCnt++;
      }
    }
    return hdrCnt;
  }


  /**
   * Returns the absolute row for the given section index and row index.
   * sectionindex and rowindex are zero based.
   *
   * Algo is straight forward, and runs in O(n).
   *
   * @param aSectionIndex
   * @param aRowIndex
   * @return -1 if not found.
   */
  int toAbsoluteRow(int aSectionIndex, int aRowIndex) {

    int iReturnVal = -1;
    int cnt = sections.size();

    if (cnt <= 0) {
      return iReturnVal;
    }

    if (aSectionIndex < 0  || aSectionIndex >= this.sections.size()) {
      return iReturnVal;
    }

    // abs sums the items of earlier sections plus one per earlier section header, whatever
    // sectionHeadersEnabled is. With sections [header+3] and [header+2], (1,0) gives 1+3+1+0 = 5.
    int i=0, rowcnt=0, abs = 0;
    for (i=0 ; i < cnt; abs += rowcnt, i++) {

      SectionGroup sec = this.sections.get(i);
      rowcnt = sec.items.size();

      if (i == aSectionIndex) {

        // a row index of -1 selects the section itself
        if ( aRowIndex != -1 && aRowIndex < rowcnt) {

          abs += sec.sectionInfo  != null? aRowIndex + 1 : aRowIndex;
          break;
        }
        else if (aRowIndex == -1) {
          //  return the absolute position of the section header, if there is one
          return sec.sectionInfo == null ? -1  : abs ;
        }
        else if (aRowIndex >= rowcnt) {
          return -1;
        }
      }

      abs += sec.sectionInfo  != null? 1 : 0 ;
    }

    // A negative row other than -1 can drive abs below zero, and that is reported as -1.
    iReturnVal = abs < 0? -1 : abs;
    return iReturnVal;

  }

  SectionInfoNode getNodeAt(int aPosition) {

    SectionInfoNode node = null;

    if (sectionHeadersEnabled) {
      node = getNodeFromSectionsWithHeaders(aPosition);
    }
    else {
      node = getNodeFromSections(aPosition);
    }

    return node;
  }

  private SectionInfoNode getNodeFromSections(int position) {

    SectionInfoNode node = null;
    int seekpos = position;
    int cnt = this.sections.size();

    SectionGroup row = null;
    for (int j=0; j < cnt; j++) {

      row = this.sections.get(j);
      Vector<SectionItem> rows = row.items;
      // A position past all rows leaves node null.
      if (seekpos < rows.size()) {
        node = rows.get(seekpos).node;
        break;
      }
      else {
        seekpos -= rows.size();
      }
    }

    return node;
  }

  private SectionInfoNode getNodeFromSectionsWithHeaders(int position) {

    SectionInfoNode node = null;
    int seekpos = position;
    int cnt = this.sections.size();

    for (int j=0; j < cnt; j++) {

      SectionGroup sec = this.sections.get(j);
      Vector<SectionItem> rows = sec.items;
      int secRowsCnt = (sec.sectionInfo  !=null? 1 : 0) +  rows.size();
      if (seekpos < secRowsCnt) {

        //  section header
        if (seekpos == 0 && sec.sectionInfo != null) {
          node = sec.sectionInfo;
          break;
        }

        // Skips the header row when the section has one.
        SectionItem item = rows.get(seekpos - (sec.sectionInfo != null? 1 : 0) );
        node = item.node;
        break;
      }
      else {
        seekpos -= secRowsCnt;
      }
    }

    return node;
  }

  private int indexOfNodeInSections(SectionInfoNode aNode) {

    int nodeIndex = -1;
    if (sectionHeadersEnabled) {
      nodeIndex = indexOfNodeAcrossSections(aNode);
    }
    else {
      nodeIndex = indexOfNodeInFirstSection(aNode);
    }

    return nodeIndex;
  }

  /**
   * Only the first section is searched, matching getSectionAndRowAt when headers are disabled. An
   * empty sections vector makes get(0) throw.
   */
  private int indexOfNodeInFirstSection(SectionInfoNode aNode) {

    int nodeIndex = -1;
    Vector<SectionGroup> h = this.sections;

    if (h != null) {
      //  check in the first section row nodes
      SectionGroup s = h.get(0);
      Vector<SectionItem> rows = s.items;
      nodeIndex = indexOfNodeInRows(rows, aNode);
    }

    return nodeIndex;
  }

  private int indexOfNodeAcrossSections(SectionInfoNode aNode) {

    int returnVal = 0;
    Vector<SectionGroup> h = this.sections;

    if (h != null) {

      int cnt = h.size();
      SectionGroup sectionInfo = null;
      for (int j=0; j < cnt; j++) {

        sectionInfo = h.get(j);

        // check if it is a section header
        if (sectionInfo.sectionInfo == aNode) {
          return ( j == 0 ? 0 : returnVal); //  as section headers are not unique,
          //  so returning their section start
        }

        //  Check if the section has the node
        Vector<SectionItem> rows = sectionInfo.items;
        int rowPos = indexOfNodeInRows(rows, aNode);
        if (rowPos != -1) {

          returnVal += (sectionInfo.sectionInfo  != null? 1 : 0) + rowPos;
          return returnVal;
        }

        //  Not found in this section
        //  calculate the absolute row value
        //  to check in next section

        int secRowsCnt =
            (sectionInfo.sectionInfo  != null
                                               ? 1 : 0) +  rows.size();

        returnVal += secRowsCnt;
      }

      if (returnVal >= getTotalCount()) {
        return -1;
      }
    }

    return -1;
  }

  /**
   * Check in each row until the node is found
   *
   * @param rows
   * @param aNode
   * @return index of the row holding the node, or -1
   */
  public int indexOfNodeInRows(Vector<SectionItem> rows, SectionInfoNode aNode) {

    int nodeIndex = -1;
    if (aNode == null) {
      return nodeIndex;
    }

    int cnt = rows.size();
    SectionItem rowInfo = null;
    for (int i=0; i < cnt; i++)	{

      rowInfo = rows.get(i);
      if (rowInfo.node== aNode) {

        nodeIndex = i;
        break;
      }
    }
    return nodeIndex;
  }

  /**
   * Returns the rowinfo object corresponding to the section index and rowIndex
   *
   * @param sectionIndex
   * @param rowIndex
   * @return
   */
  private SectionItem getRowInfo(int sectionIndex, int rowIndex) {

    // Negative indexes and empty sections give null, but an out-of-range non-negative index throws
    // from Vector.get.
    if (sectionIndex < 0 || rowIndex < 0) {
      return null;
    }

    SectionItem rowInfo = null;
    SectionGroup sectionData = this.sections.get(sectionIndex);
    Vector<SectionItem> sectionRows = sectionData.items;
    if (sectionRows != null && sectionRows.size() > 0) {

      rowInfo = sectionData.items.get(rowIndex);
    }

    return rowInfo;
  }

  /**
   * Place row item
   *
   * @param sectionRows
   * @param rowIndex
   * @param rowInfo
   * @param isSameSection
   * @param aSwapRowItemInDiffSections : 0 add at the end, 1 add at the start
   */
  private void placeRow(Vector<SectionItem> sectionRows,
                        int rowIndex, SectionItem rowInfo,
                        boolean isSameSection, int aSwapRowItemInDiffSections) {

    // Within a section the row is replaced in place: removing then inserting at the same index
    // keeps the size unchanged.
    if (isSameSection) {
      removeRowAt(sectionRows, rowIndex);
      insertRowAt(sectionRows, rowIndex, rowInfo);
    }
    else {

      //	add at the last
      if (aSwapRowItemInDiffSections == 0) {
        sectionRows.add(sectionRows.size(), rowInfo);
      }
      else if (aSwapRowItemInDiffSections == 1) {
        //	add at the first
        sectionRows.add(0, rowInfo);
      }
    }
  }

  private void removeRowAt(Vector<SectionItem> sectionRows, int removeIndex) {

    // Out-of-range indexes are ignored rather than throwing.
    if (removeIndex < 0 || removeIndex > sectionRows.size() - 1) {
      return;
    }

    sectionRows.remove(removeIndex);
  }

  private void insertRowAt(Vector<SectionItem> sectionRows,
                           int addIndex,
                           SectionItem rowInfo) {

    // An out-of-range index appends instead of failing.
    if (addIndex < 0 || addIndex > sectionRows.size()) {

      //	add at the last.
      sectionRows.add(rowInfo);
    }
    else {
      //	insert
      sectionRows.add(addIndex, rowInfo);
    }
  }

  //------------- Public methods-------------------------------//
  public void setHeaders(Vector<SectionInfoNode> aHeaders) {

    this.headers = aHeaders;
  }

  public void setFooters(Vector<SectionInfoNode> aFooters) {

    this.footers = aFooters;
  }

  /**
   * Calculates the total count of rows across sections, including headers, footers
   *
   * @return
   */
  public int getTotalCount() {

    // Also stores the result in cachedCount. Example: 1 header, headed sections of 3 and 2 items,
    // 1 footer, headers enabled gives 1+5+2+1 = 9.
    int rowcount = 0;

    Vector<SectionInfoNode> f = this.headers;
    if (f != null) {
      rowcount += f.size();
    }

    int i=0;
    int icnt = this.sections.size();
    for (; i < icnt; i++)  {
      rowcount += this.sections.get(i).items.size();
    }

    f = this.footers;
    if (f != null) {
      rowcount += f.size();
    }

    if (this.sectionHeadersEnabled) {
      rowcount += countSectionHeaders();
    }
    cachedCount = rowcount;
    return rowcount;
  }

  /**
   * If nothing is found, returns -1.
   * @param aSectionIndex
   * @param aRowIndex
   * @return
   */
  public int getPositionForRow(int aSectionIndex, int aRowIndex) {
    int hdrCnt = 0;
    // toAbsoluteRow counts section headers even when they are disabled. The list header offset is
    // added only to a found row, so -1 passes through unshifted.
    int iReturnVal = toAbsoluteRow(aSectionIndex, aRowIndex);
    if(iReturnVal != -1){
      Vector<SectionInfoNode> f = this.headers;
      if (f != null) {
        hdrCnt = f.size();
      }
      return hdrCnt + iReturnVal;
    }
    return iReturnVal;
  }

  public int getDataRowCount() {

    int rowcount = 0;
    int i=0;
    int icnt = this.sections.size();
    for (; i < icnt; i++){
      rowcount += this.sections.get(i).items.size();
    }

    if (sectionHeadersEnabled) {

      rowcount += countSectionHeaders();
    }

    return rowcount;
  }

  /**
   *
   * @param position
   * @return SectionInfoNode
   */
  public SectionInfoNode getNodeForPosition(int position) {

    if (position < 0) {
      return null;
    }

    int hdrCnt = 0;
    int ftrCnt = 0;

    SectionInfoNode node = null;
    Vector<SectionInfoNode> f = this.headers;

    if (f != null) {
      hdrCnt = f.size();
    }

    // Includes section header rows only when enabled, matching how getNodeAt walks the sections.
    int segDataRowsCnt = getDataRowCount();

    //	Check header
    if (position < hdrCnt) {
      node = this.headers.get(position);
    }
    else if (position < hdrCnt + segDataRowsCnt) {
      node = getNodeAt(position - hdrCnt);
    }
    else {

      f = this.footers;
      if (f != null) {
        ftrCnt = f.size();
      }

      if (ftrCnt <= 0 || position < hdrCnt + segDataRowsCnt) {
        return node;
      }
      else {
        // A position past the last footer throws from Vector.get.
        int footerIndex = position - (hdrCnt + segDataRowsCnt);
        node = this.footers.get(footerIndex);
      }
    }

    return node;
  }

  public SectionInfoNode getNodeForViewType(int aViewType) {

    return (SectionInfoNode) nodesByViewType.get(aViewType);
  }

  /**
   * This method gives back the view type at a perticular position.
   *
   * @param position
   * @return viewType
   */
  public int getViewTypeAt(int position) {

    int hdrCnt = 0;
    int ftrCnt = 0;

    Vector<SectionInfoNode> f = this.headers;
    if (f != null) {
      hdrCnt = f.size();
    }

    int segDataRowsCnt = getDataRowCount();

    //	Check header
    if (position < hdrCnt) {
      return this.headers.get(position).viewType;
    }
    else if (position < hdrCnt + segDataRowsCnt) {

      SectionInfoNode node = getNodeAt(position - hdrCnt);
      // View type 0 when no node maps to the position.
      return node != null ? node.viewType : 0;
    }
    else {

      f = this.footers;
      if (f != null) {
        ftrCnt = f.size();
      }

      if (ftrCnt <= 0 || position < hdrCnt + segDataRowsCnt) {
        return 0;
      }
      else {
        int footerIndex = position - (hdrCnt + segDataRowsCnt);
        return this.footers.get(footerIndex).viewType;
      }
    }
  }


  /**
   * Returns the sectionIndex and rowIndex for a given AbsoluteIndex.
   * Returns null if not found.
   * @param aAbsRowIndex
   * @return sectionIndex and rowIndex
   */
  public int[] getSectionAndRowOf(int aAbsRowIndex) {

    // The index is into data items only, with list headers and section header rows not counted. An
    // index at or past the total item count returns null.
    int actualIndex = aAbsRowIndex;

    if (actualIndex < 0) {
      return null;
    }

    boolean bIsValidIndex = false;
    int i=0;
    int sectionIndex = i - 1;
    int lastSectionIndex = this.sections.size() -1;


    for (SectionGroup sectionInfo: this.sections) {

      sectionIndex ++;

      int noOfRowsInSection = sectionInfo.items.size();

      if (actualIndex < noOfRowsInSection) {
        bIsValidIndex = true;
        break;
      }

      actualIndex -= noOfRowsInSection;

      if ((actualIndex == 0) && (sectionIndex == lastSectionIndex)) {
        break;
      }
    }

    int[] retArray = null;
    if (bIsValidIndex) {
      retArray = new int[] {sectionIndex, actualIndex};
    }

    return retArray;
  }

  /**
   *
   * @param aAbsIndex AbsoluteIndex
   * @return [sectionIndex, rowIndex] if found, else null
   */
  public int[] getSectionAndRowAt(int aAbsIndex) {

    Vector<SectionGroup> h = this.sections;
    if (h == null || h.isEmpty()) {
      // No segment data
      //  so return null;
      return null;
    }

    Vector<SectionInfoNode> f = null;
    int hdrCnt = 0;

    //	Adjust the data
    f = this.headers;
    if (f != null) {
      hdrCnt = f.size();
    }
    // List headers are removed first, and a position inside them maps to no section.
    aAbsIndex -= hdrCnt;
    if (aAbsIndex < 0) {

      //	it is a header
      return null;
    }

    //	Adjust for headers
    if (!sectionHeadersEnabled) {

      //  check in the first section row nodes
      SectionGroup sectionInfo = h.get(0);
      // With section headers disabled only the first section is mapped; positions beyond it return
      // null.
      Vector<SectionItem> rows = sectionInfo.items;
      int secRowsCnt = rows.size();
      if (aAbsIndex < secRowsCnt) {
        //  found in the first section
        return new int[]{0, aAbsIndex};
      }
      return null;
    }
    else {

      int cnt = h.size();
      int seekpos = aAbsIndex;

      for (int secIndex=0; secIndex < cnt; secIndex++) {

        SectionGroup sectionInfo = h.get(secIndex);

        Vector<SectionItem> rows = sectionInfo.items;
        int secRowsCnt = rows.size() + (sectionInfo.sectionInfo  != null? 1 : 0);
        if (seekpos < secRowsCnt) {

          if (sectionInfo.sectionInfo == null) {

            //	Section header is enabled but not defined for this section
            // so calculate as usual
            return new int[] {secIndex, seekpos};
          }

          //	section header
          if (seekpos == 0) {
            // Row -1 denotes the section header, the same convention toAbsoluteRow uses.
            return new int[] {secIndex, -1};
          }

          // check in rows

          // -1 because of section header used in data
          return new int[] {secIndex, seekpos-1};

        }
        else {
          seekpos -= secRowsCnt;
        }
      }
    }
    return null;
  }

  /**
   * The position is relative to the data rows, and section headers are always counted. With
   * sections [header+3] and [header+2], position 5 gives 4. Past the end it returns the total.
   */
  public int getSectionStartPosition(int position) {

    int seekpos = position;
    int cnt = this.sections.size();

    if (cnt <= 0) {
      return -1;
    }

    int hdrIndex = 0;
    for (int j=0; j < cnt; j++) {

      SectionGroup sec = this.sections.get(j);
      Vector<SectionItem> rows = sec.items;
      int secRowsCnt = rows.size() + (sec.sectionInfo  != null? 1 : 0);
      if (seekpos < secRowsCnt) {
        return hdrIndex;
      }
      seekpos -= secRowsCnt;
      hdrIndex += secRowsCnt;
    }

    return hdrIndex;
  }


  /**
   *
   * @param aNode
   * @return index of the node, or -1 if not found
   */
  public int indexOfNode(SectionInfoNode aNode) {

    if (aNode == null) {
      return -1;
    }

    int nodeIndex = -1;

    Vector<SectionInfoNode> f = this.headers;

    //  Check in headers first
    if (f != null && f.size() > 0) {
      // Each match returns an index local to its region: header index, data-row position without
      // the header offset, or footer index.
      nodeIndex = this.headers.indexOf(aNode);
      if (nodeIndex != -1) {
        return nodeIndex;
      }
    }

    //  Check in sections
    nodeIndex = indexOfNodeInSections(aNode);
    if (nodeIndex != -1) {
      return nodeIndex;
    }

    //  Check in footers
    f = this.footers;
    if (f != null && f.size() > 0) {
      nodeIndex = this.footers.indexOf(aNode);
      if (nodeIndex != -1) {
        return nodeIndex;
      }
    }

    return nodeIndex;
  }

  /**
   * called for swaping the items in segments when displaying  rows with animation
   * @param fromSegIndex
   * @param toSegIndex
   */
  public void swapRows( int[] fromSegIndex , int[] toSegIndex) {

    // Both items are fetched before any mutation, so each placeRow call inserts the other's
    // original item.
    SectionItem fromNode = getRowInfo(fromSegIndex[0],fromSegIndex[1]);
    SectionItem toNode = getRowInfo(toSegIndex[0], toSegIndex[1]);

    boolean isSameSection;
    int swapRowItemInDiffSections = -1;
    //	Update both positions

    if (fromSegIndex[0] == toSegIndex[0] && (fromSegIndex[1] > -1 && toSegIndex[1] > -1)) {
      isSameSection = true;
      //  From location
      placeRow(this.sections.get(fromSegIndex[0]).items,
          fromSegIndex[1], toNode, isSameSection, swapRowItemInDiffSections);

      //  To location
      placeRow(this.sections.get(toSegIndex[0]).items,
          toSegIndex[1], fromNode, isSameSection, swapRowItemInDiffSections);
    }
    else {
      //  Transfer to new section , at top or bottom

      if (fromSegIndex[0] == toSegIndex[0]) {

        //	Moved outside the dropzone, either top or bottom of  table
        if (toSegIndex[0] == 0) {

          //	no section above the first one, so ignore
          return;
        }

        isSameSection = false;
        swapRowItemInDiffSections = 0;
        //	move to bottom
        // adjust the to section index, so the it will map to the above section
        toSegIndex[0] = toSegIndex[0] - 1;
      }
      else {

        //	move to top
        isSameSection = false;
        // A move between different sections always inserts at the top of the target.
        swapRowItemInDiffSections = 1;

      }

      //	Remove the row from fromSection
      removeRowAt(this.sections.get(fromSegIndex[0]).items,
          fromSegIndex[1]);


      //	Add the row in toSection
      placeRow(this.sections.get(toSegIndex[0]).items,
          toSegIndex[1], fromNode, isSameSection, swapRowItemInDiffSections);
    }

  }

}
