package app.ui;
import android.view.HapticFeedbackConstants;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. Rows live in sections as SectionGroup entries, and
 * selection lives in selectionState: selectedSection 0 keeps only the lastSection/lastRow pair, 1
 * keeps that pair plus a selected flag on one node, and 2 keeps a selected flag on any number of
 * nodes.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource,
        RefreshHandler.RefreshCallbacks {

    public static String needPageIndicatorKey = "needPageIndicator";
    public static String unselectedStateImageKey = "unselectedStateImage";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String dynamicImageLoadingKey = "dynamicImageLoading";

    private SegmentAdapter segmentAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private RefreshHandler recyclerView;
    private SegmentedRowModel selectionState;
    private ItemTouchHelper itemTouchHelper = null;
    private DragDropListener adapter;
    private Object pendingData = null;
    private boolean dockSectionHeaders = false;
    private boolean isFiltering = false;

    private boolean dirty = false;

    // Stores the image path of selected state
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;

    private Vector<SectionGroup> sections = new Vector<SectionGroup>(1); // internal data carrier
    private LuaTable cachedSearchRows;
    private LuaTable searchableData;
    private Hashtable filteredIndices = new Hashtable();
    private LuaTable animationTable;

    private LuaTable emptyTable = new LuaTable();

    class RowClickFunction extends Function {

        @Override
        public Object[] execute(Object[] params) throws Exception {
            int sectionIndex = (int) params[1];
            int rowIndex = (int) params[2];

            boolean preventSelectCallBack = (boolean) params[3];

            selectionState.lastSection = sectionIndex;
            selectionState.lastRow = rowIndex;

            // call back the callback if set
            Object fn = RecyclerSegUI.super.getTable("onRowClick");
            // Haptic feedback and event reporting only happen when an onRowClick handler exists.
            if (fn != LuaNil.nil) {
                // perform haptic feedback to denote row selection.
                if (enableHapticFeedback && h != null)
                    h.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // The caller's params array is changed in place, so the handler and the caller
                // both see the converted index values.
                params[1] = CommonUtil.c(sectionIndex);
                params[2] = CommonUtil.c(rowIndex);
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) fn).execute(params);
            }
            return null;
        }
    }

    /**
     * A nil param is treated as null, which clears the selection.
     */
    private void setSelectedRow(Object param, Object key) {
        LuaTable table = null;
        if(param != LuaNil.nil) {
            table = (LuaTable) param;
        }
        setSelectedIndex(table, key);
        // Scrolling is only attempted when e_2 equals KONY_WIDGET_RESTORE. An absolute index of -1
        // means the pair maps to no row, so nothing is scrolled.
        if (e_2 == KONY_WIDGET_RESTORE) {
            // scroll to the selected row
            int absRowIndex = selectionState.getAbsoluteIndex(
                    selectionState.lastSection, selectionState.lastRow);
            if (absRowIndex != -1) {
                ((RecyclerView)recyclerView).post(new Runnable() {

                    @Override
                    public void run() {
                        // The state is checked again because it can change between posting the
                        // Runnable and running it.
                        if (e_2 == KONY_WIDGET_RESTORE) {
                            ((LinearLayoutManager) layoutManager)
                                    .scrollToPositionWithOffset(absRowIndex,
                                            scrollHelper.getOffset());
                        }
                    }
                });
            }
        }
    }

    /**
     * Repeated calls with the same flag do nothing after the first one, so a second listener or
     * ItemTouchHelper is never attached.
     */
    private void setDragDropEnabled(boolean enableDragDrop) {
        // if we have disabled drag and drop, detach the callback
        // and attached listener from the view.
        if (!enableDragDrop) {
            if (adapter != null) {
                recyclerView.setDragDropListener(null);
                adapter = null;
            }

            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }
        } else {
            if (adapter == null) {
                // The listener has to exist before the ItemTouchHelper is built, because
                // DragDropCallback wraps it.
                DragDropListener dragHandler = new DragDropHandler();
                adapter = dragHandler;
                recyclerView.setDragDropListener(adapter);
            }

            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new DragDropCallback(
                        adapter));
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }

    /**
     * Mode 0 returns the recorded pair. Modes 1 and 2 scan the node flags and return only the
     * first selected row in section order. For example, with rows (1,3) and (2,0) selected this
     * returns {1,3}. It returns null when nothing is selected or the mode is any other value.
     */
    private LuaTable getSelectedIndex() {
        LuaTable ret = null;
        int s = selectionState.selectedSection;
        if (s == 0) {
            ret = getSelectedIndexTable();
        } else if (s == 2
                || s == 1) {
            int cnt = sections.size();
            if (sections == null || cnt <= 0) {
                return null;
            }

            int selectedSectionIndex = -1;
            int selectedRowIndex = -1;

            for (int seci = 0; seci < cnt; seci++) {
                LuaTable section = null;
                Vector rows = sections.get(seci).items;
                int rowCnt = rows.size();
                LuaTable secRows = null;

                for (int rowj = 0; rowj < rowCnt; rowj++) {
                    SectionInfoNode node = ((SectionItem) rows.get(rowj)).node;
                    if (node.selected) {
                        selectedRowIndex = rowj;
                        break;
                    }
                }

                // selectedRowIndex keeps its value after the inner break, and that is what stops
                // the outer loop.
                if (selectedRowIndex != -1) {
                    selectedSectionIndex = seci;
                    break;
                }
            }

            if (selectedSectionIndex != -1 && selectedRowIndex != -1) {
                ret = new LuaTable(2, 0);
                ret.add(CommonUtil.c(selectedSectionIndex));
                ret.add(CommonUtil.c(selectedRowIndex));
            }
        }
        return ret;
    }

    /**
     * A null result from getSectionAndRow means the current node maps to no row, and nothing is
     * updated. An IllegalStateException from the adapter is logged and not rethrown.
     */
    private void clearPreviousSelection() {
        try {
            int prevSelectedIndex = selectionState
                    .indexOfNode(selectionState.currentNode);
            int[] indices = selectionState.getSectionAndRow(prevSelectedIndex);
            if(null != indices) {
                segmentAdapter.updateRowState(indices[0], indices[1], 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
        }
    }

    private LuaTable getSelectedIndexTable() {
        LuaTable ret = null;
        if (selectionState.lastSection != -1 && selectionState.lastRow != -1) {
            ret = new LuaTable(2, 0);
            ret.add(CommonUtil.c(selectionState.lastSection));
            ret.add(CommonUtil.c(selectionState.lastRow));
        }
        return ret;
    }

    /**
     * The result has the shape {{section, {row, ...}}, ...}. In mode 2 each section with at least
     * one selected row gets one entry, and sections with none are left out. For example, rows 0
     * and 2 of section 1 give {{1,{0,2}}}. Modes 0 and 1 give one entry built from the recorded
     * pair. The result is null when nothing is selected.
     */
    private LuaTable getSelectedIndices() {
        LuaTable ret = null;

        // Get the selection type
        int s = selectionState.selectedSection;
        if (s == 2) {
            int cnt = sections.size();
            if (sections == null || cnt <= 0) {
                return null;
            }

            for (int seci = 0; seci < cnt; seci++) {
                LuaTable section = null;
                Vector rows = sections.get(seci).items;
                int rowCnt = rows.size();
                LuaTable secRows = null;

                for (int rowj = 0; rowj < rowCnt; rowj++) {
                    SectionInfoNode node = ((SectionItem) rows.get(rowj)).node;
                    if (node.selected) {
                        if (secRows == null) {
                            secRows = new LuaTable(1, 0);
                        }
                        secRows.add(CommonUtil.c(rowj));
                    }
                }

                if (secRows != null) {
                    if (ret == null)
                        ret = new LuaTable(1, 0);
                    if (section == null)
                        section = new LuaTable(2, 0);
                    section.add(CommonUtil.c(seci));
                    section.add(secRows);
                    ret.add(section);
                }
            }
        } else if (s == 1
                || s == 0) {
            if (selectionState.lastSection != -1
                    && selectionState.lastRow != -1) {
                ret = new LuaTable(1, 0);
                LuaTable section = new LuaTable(2, 0);
                section.add(CommonUtil.c(selectionState.lastSection));
                LuaTable rowIndex = new LuaTable(1, 0);
                rowIndex.add(CommonUtil.c(selectionState.lastRow));
                section.add(rowIndex);
                ret.add(section);
            }
        }

        return ret;
    }

    /**
     * While cachedSearchRows is set, the recorded pair is resolved against searchableData rather
     * than against sections. Out-of-range indices there give null.
     */
    private LuaTable getSelectedRowData() {
        LuaTable ret = null;
        if (cachedSearchRows != null) {
            // Get the selection type
            int s = selectionState.selectedSection;

            if (s == 0
                    || s == 1) {
                if (selectionState.lastSection != -1
                        && selectionState.lastRow != -1) {
                    Vector segmentData = searchableData.list;
                    if (hasContentFrom(segmentData, 0)) {
                        if (segmentData.size() <= selectionState.lastSection) {
                            return null;
                        }
                        // In sectioned data, element 1 of each section entry holds that section's
                        // rows.
                        segmentData = ((LuaTable) ((LuaTable) segmentData
                                .get(selectionState.lastSection))
                                .list.get(1)).list;
                    }
                    if (segmentData.size() <= selectionState.lastRow) {
                        return null;
                    }
                    ret = new LuaTable(1, 0);
                    ret.add((LuaTable) segmentData.get(selectionState.lastRow));
                }
            } else {
                ret = getSelectedRowsData();
            }
        } else {
            // Get the selection type
            int s = selectionState.selectedSection;

            if (s == 0
                    || s == 1) {
                int sectionIdx = selectionState.lastSection;

                if (sectionIdx != -1 && selectionState.lastRow != -1) {
                    SectionGroup secHeader = sections
                            .get(sectionIdx);
                    SectionItem rowInfo = secHeader.items
                            .get(selectionState.lastRow);
                    SectionInfoNode selectedRowNode = rowInfo.node;
                    ret = new LuaTable(1, 0);
                    ret.add((LuaTable) selectedRowNode.data);
                }
            } else {
                ret = getSelectedRowsData();
            }
        }

        return ret;
    }

    /**
     * Flattens every selected row's data into one list, in section order and then row order. The
     * indices are read back as Double because they were stored through CommonUtil.c.
     */
    private LuaTable getSelectedRowsData() {
        LuaTable ret = null;
        LuaTable selRowIndices = getSelectedIndices();
        if (selRowIndices == null) {
            return ret;
        }

        Vector selectedList = selRowIndices.list;
        int secCnt = selectedList.size();
        if (secCnt > 0) { // multi section representation is used
            ret = new LuaTable(1, 0);
            for (int i = 0; i < secCnt; i++) {
                int secIndex = ((Double) ((LuaTable) selectedList.get(i)).list.get(0)).intValue();
                LuaTable rowIndicies = (LuaTable) ((LuaTable) selectedList.get(i)).list.get(1);
                Vector rowsList = rowIndicies.list;
                int rCnt = rowIndicies.size();
                for (int j = 0; j < rCnt; j++) {
                    int rowIndex = ((Double) rowsList.get(j)).intValue();
                    int absIndex = selectionState.getAbsoluteIndex(secIndex, rowIndex);
                    SectionInfoNode node = selectionState.getNodeAt(absIndex);
                    ret.add(node.data);
                }
            }
        }
        return ret;
    }

    /**
     * With sections, each entry is {header, rows}. A missing header node is replaced by " " so the
     * rows always sit at position 1. Without sections, only the first group's rows are returned,
     * as a flat list. It returns null when there is no data.
     */
    private LuaTable getData2() {
        LuaTable data = null;

        Vector sectionList = sections;

        if (sectionList == null || sectionList.size() == 0) {
            return null;
        }

        if (selectionState.hasSections) {
            int noOfSections = sections.size();
            data = new LuaTable(noOfSections, 0);

            for (int sectionIndex = 0; sectionIndex < noOfSections; sectionIndex++) {
                SectionGroup sectionGroup = sections.get(sectionIndex);

                LuaTable section = null;
                SectionInfoNode sectionHdrNode = sectionGroup.sectionInfo;
                section = new LuaTable(2, 0);

                if (sectionHdrNode != null) {
                    Object hdrData = sectionHdrNode.data;
                    section.add(hdrData);
                } else {
                    section.add(" ");
                }

                Vector<SectionItem> rowInfoList = sectionGroup.items;
                int noOfRows = rowInfoList.size();
                LuaTable rows = new LuaTable(noOfRows, 0);

                for (int rowIndex = 0; rowIndex < noOfRows; rowIndex++) {
                    SectionInfoNode rowNode = rowInfoList.get(rowIndex).node;
                    rows.add(rowNode.data);
                }

                section.add(rows);
                data.add(section);
            }
        } else {
            Vector<SectionItem> rowInfoList = null;
            int noOfRows = 0;
            if (sections.size() > 0) {
                SectionGroup sectionInfo = sections.get(0);
                rowInfoList = sectionInfo.items;
                noOfRows = rowInfoList.size();
            }

            data = new LuaTable(noOfRows, 0);

            if (rowInfoList != null) {
                for (int rowIndex = 0; rowIndex < noOfRows; rowIndex++) {
                    SectionInfoNode rowNode = rowInfoList.get(rowIndex).node;
                    data.add(rowNode.data);
                }
            }
        }

        return data;
    }

    private void setSelectedIndex(LuaTable param, Object key) {
        Vector sectionList = sections;
        // While no data is loaded, the raw table is kept under key and no selection state changes.
        if (sectionList == null || sectionList.size() <= 0) {
            super.setTable(key, param);
            return;
        }

        if (param != null) {
            Vector indices = (Vector) param.list;
            // An empty table neither sets nor clears the pair, but the row is still refreshed and
            // key is still reset.
            if (!indices.isEmpty()) {
                int sectionIndex = ((Double) indices.get(0)).intValue();
                int rowIndex = ((Double) indices.get(1)).intValue();
                // An out-of-range pair is ignored completely. The selection is not refreshed and
                // key is not reset.
                if (sectionIndex >= sections.size()
                        || rowIndex >= (sections.get(sectionIndex).items
                                .size())) {
                    return;
                }
                selectionState.lastSection = sectionIndex;
                selectionState.lastRow = rowIndex;
            }

        } else {
            // In mode 2 a null param also clears the flag on every row.
            if (selectionState.selectedSection == 2) {
                applyToAllRows(1);
            }

            selectionState.lastSection = -1;
            selectionState.lastRow = -1;
        }

        refreshSelectedRow();

        // Once applied, the property value is reset to nil.
        super.setTable(key, LuaNil.nil);
    }

    /**
     * In mode 2 only the node flags are cleared. In the other modes the pair is cleared, and so is
     * the single flag in mode 1.
     */
    private void clearSelection() {
        int s = selectionState.selectedSection;
        if (s == 2) {
            applyToAllRows(1);
        } else if (selectionState.lastSection != -1
                && selectionState.lastRow != -1) {

            if (s == 1) {
                int absIndex = selectionState.getAbsoluteIndex(
                        selectionState.lastSection, selectionState.lastRow);
                SectionInfoNode node = selectionState.getNodeAt(absIndex);
                node.selected = false;
            }

            // This must run before currentNode is reset, because it looks up the index of
            // currentNode.
            notifySelectedRowChanged();

            selectionState.currentNode = null; // clear the selection
            selectionState.lastSection = -1;
            selectionState.lastRow = -1;
        }
    }

    private void notifySelectedRowChanged() {
        if (e_2 == KONY_WIDGET_RESTORE) {
            // The index is computed before posting, so resetting currentNode afterwards does not
            // change which item gets refreshed.
            final int prevIndex = selectionState
                    .indexOfNode(selectionState.currentNode);
            ((RecyclerView)recyclerView).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (e_2 == KONY_WIDGET_RESTORE) {
                            segmentAdapter.notifyItemChanged(prevIndex);
                        }
                    } catch (IllegalStateException e) {
                        KonyApplication.b().b(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Each entry is {section, {row, ...}}. For example, {{0,{2,5}},{1,{1}}} selects only (0,2) in
     * modes 0 and 1, but selects all three rows in mode 2.
     */
    private void setSelectedIndices(LuaTable param, Object key) {
        if (param == null) {
            clearSelection();
            return;
        }

        Vector indices = (Vector) param.list;
        Vector sectionList = sections;

        // An empty list, or no loaded data, keeps the raw table under key.
        if (indices.isEmpty() || sectionList == null || sectionList.size() <= 0) {
            super.setTable(key, param);
            return;
        }

        // The earlier selection is cleared before the new one is applied.
        clearSelection();

        int cnt = indices.size();
        int noOfSections = sections.size();

        for (int i = 0; i < cnt; i++) {
            Vector section = (Vector) ((LuaTable) indices.get(i)).list;

            // An entry with fewer than two elements is skipped in mode 2 and ends the whole call
            // in the other modes.
            if (section.isEmpty() || section.size() < 2) {
                if (selectionState.selectedSection == 2) {
                    continue;
                } else {
                    return;
                }
            }

            int sectionIndex = ((Double) section.get(0)).intValue();
            Vector<Double> selectedRows = (Vector<Double>) ((LuaTable) section
                    .get(1)).list;

            // Entries with no rows or with a section index past the end are skipped.
            if (selectedRows.isEmpty() || sectionIndex >= noOfSections) {
                continue;
            }

            int rCnt = selectedRows.size();
            Vector<SectionItem> sectionRows = sections
                    .get(sectionIndex).items;

            int s = selectionState.selectedSection;
            if (s == 0
                    || s == 1) {
                int selRow = selectedRows.get(0).intValue();
                if (selRow < sectionRows.size()) {
                    // found the correct value in our range
                    selectionState.lastSection = sectionIndex;
                    selectionState.lastRow = selRow;
                    if (selectionState.selectedSection == 1) {
                        int absIndex = selectionState.getAbsoluteIndex(
                                selectionState.lastSection,
                                selectionState.lastRow);
                        SectionInfoNode node = selectionState
                                .getNodeAt(absIndex);
                        node.selected = true;
                        selectionState.currentNode = node;
                    }
                }
                // Only the first row of the first usable entry is applied, and the method returns
                // here.
                return;
            } else {
                for (int j = 0; j < rCnt; j++) {
                    int selRow = selectedRows.get(j).intValue();
                    if (selRow < sectionRows.size()) {
                        // found the correct value in our range
                        int absIndex = selectionState.getAbsoluteIndex(
                                sectionIndex, selRow);
                        // Rows whose absolute index resolves to -1 are left unselected.
                        if (absIndex == -1) {
                            // set an invalid value, discard it.
                            continue;
                        } else {
                            SectionInfoNode node = selectionState
                                    .getNodeAt(absIndex);
                            node.selected = true;
                        }
                    }
                }
            }
        }
        super.setTable(key, LuaNil.nil);
    }

    private void reloadAdapter() {
        try {
            if (segmentAdapter != null) {
                // Row animations are cancelled before the full data-set change is announced.
                segmentAdapter.cancelRowAnimations();
                segmentAdapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
        }
    }

    // 0 applies the row state images, 1 clears the selection of every row
    private void applyToAllRows(int aOperationType) {
        Vector sectionList = sections;
        if (sectionList == null) {
            return;
        }

        if (sections.size() > 0) {
            int cnt = sections.size();

            for (int i = 0; i < cnt; i++) {
                SectionGroup header = sections.get(i);
                Vector<SectionItem> rows = header.items;
                int rowCnt = rows.size();
                for (int j = 0; j < rowCnt; j++) {
                    SectionInfoNode node = rows.get(j).node;

                    if (aOperationType == 0) {
                        applyRowMeta(node);
                    } else if (aOperationType == 1) {
                        node.selected = false;
                    }
                }
            }
        }
    }

    private void applyRowMeta(SectionInfoNode node) {
        RowMetaInfo rowMetaInfo = node.rowMetaInfo;

        if (rowMetaInfo != null) {
            // Both images are cast to String, so they must hold String values or null. Nodes
            // without rowMetaInfo are skipped.
            rowMetaInfo.selectedImage = (String) selectedStateImage;
            rowMetaInfo.unselectedImage = (String) unselectedStateImage;
        }
    }

    private void updateSkin(String aProp) {
        com.solvavo.api.ui.Skin aSkin = null;

        Object param = super.getTable(aProp);
        // A nil value, or one SkinConverter cannot convert, leaves aSkin null, which clears that
        // skin.
        if (param != LuaNil.nil) {
            com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(param);
            if (skin != null)
                aSkin = skin;
        }

        if (aProp.equalsIgnoreCase("rowSkin")) {
            selectionState.rowSkin = aSkin;
            // The row skin is also cloned into widgetSkin.
            widgetSkin = getClonedSkin(aSkin);
            // Drawables are rebuilt only when the adapter exists. Alternate drawables are rebuilt
            // only when an alternate row skin is set.
            if (segmentAdapter != null)
                segmentAdapter.buildOffDrawables();
        } else if (aProp.equalsIgnoreCase("rowFocusSkin")) {
            selectionState.rowFocusSkin = aSkin;
            if (segmentAdapter != null) {
                segmentAdapter.buildOffDrawables();
                if (selectionState.alternateRowSkin != null)
                    segmentAdapter.buildAltDrawables();
            }
        } else if (aProp.equalsIgnoreCase("pressedSkin")) {
            selectionState.pressedSkin = aSkin;
            if (segmentAdapter != null) {
                segmentAdapter.buildOffDrawables();
                if (selectionState.alternateRowSkin != null)
                    segmentAdapter.buildAltDrawables();
            }
        } else if (aProp.equalsIgnoreCase("alternateRowSkin")) {
            selectionState.alternateRowSkin = aSkin;
            if (segmentAdapter != null) {
                segmentAdapter.buildOffDrawables();
                segmentAdapter.buildAltDrawables();
            }
        } else if (aProp.equalsIgnoreCase("sectionHeaderSkin")) {
            // The section header skin triggers no drawable rebuild.
            selectionState.sectionHeaderSkin = aSkin;
        }
    }

    private int parseSeparatorColor(String sepColor) {
        // Used when sepColor is null. Otherwise the value is trimmed before parsing.
        int color = -1618442104;
        if (sepColor != null)
            color = ColorParser.parseColor(sepColor.trim());
        return color;

    }

    private void filterData() {
        // The result decides whether searchableData is handled as sectioned entries or as a flat
        // row list.
        boolean isDataWithSectons = hasContentFrom(searchableData.list, 0);
        boolean updateSegment = true;
        Object updateSegmentObject = CommonUtil.a(animationTable
                .getTable("updateSegment"));
        if (updateSegmentObject != null) {
            updateSegment = (Boolean) updateSegmentObject;
        }
        // When updateSegment in animationTable is false, the displayed data is left as it is.
        if (!updateSegment) {
            return;
        }
        if (isDataWithSectons) {
            Object showSectionHeaderFooterObject = CommonUtil
                    .a(animationTable
                            .getTable("showSectionHeaderFooter"));
            if (showSectionHeaderFooterObject != null) {
                boolean showSectionHeaderFooter;
                showSectionHeaderFooter = (Boolean) showSectionHeaderFooterObject;

                // When showSectionHeaderFooter is false, matches from every section are flattened
                // into one list. When it is true or absent, the section grouping is kept.
                if (!showSectionHeaderFooter) {
                    cachedSearchRows = buildFilteredData(
                            emptyTable.toString(), false);
                } else {
                    cachedSearchRows = buildFilteredData(
                            emptyTable.toString(), true);
                }
            } else {
                cachedSearchRows = buildFilteredData(emptyTable.toString(),
                        true);
            }
        } else {
            String searchResultIndicesString = emptyTable.toString();
            int rowCnt = searchableData.size();
            cachedSearchRows = new LuaTable(0, 0);
            int sectionIndex = 0;
            int rowIndex;
            for (double seci = 0, rowj = 0; rowj < rowCnt; rowj++) {
                if (searchResultIndicesString.contains(seci + ", " + rowj)) {
                    rowIndex = cachedSearchRows.list.size();
                    // filteredIndices maps "filteredSection filteredRow" to "originalSection
                    // originalRow".
                    filteredIndices.put(sectionIndex + " " + rowIndex,
                            (int) seci + " " + (int) rowj);
                    LuaTable rowData = (LuaTable) searchableData.list
                            .elementAt((int) rowj);
                    cachedSearchRows.add(rowData);
                }
            }
        }
        if (cachedSearchRows != null) {
            setSectionData(cachedSearchRows, null);
        }
    }

    private void searchSections(Vector searchCriteriaList, Vector sections,
            LuaTable searchResultIndices, int sectionIndexOffset) {
        int noOfSections = sections.size();
        // Only the section index gets an offset. rowOffSet stays 0 for every section.
        for (double seci = 0, rowOffSet = 0; seci < noOfSections; seci++) {
            LuaTable iSectionData = (LuaTable) sections.elementAt((int) seci);
            Vector rows = ((LuaTable) iSectionData.list.elementAt(1)).list;
            searchRows(searchCriteriaList, rows, seci + sectionIndexOffset,
                    rowOffSet, searchResultIndices);
        }
    }

    /**
     * Each match is appended as {section, row + offset}, using doubles.
     */
    private void searchRows(Vector searchCriteriaList, Vector rows,
            double sectionIndex, double rowIndexOffset,
            LuaTable searchResultIndices) {
        int rowCnt = rows.size();
        for (double rowj = 0; rowj < rowCnt; rowj++) {
            LuaTable rowData = (LuaTable) rows.elementAt((int) rowj);
            boolean result = matchesCriteria(searchCriteriaList, rowData.map);
            if (result) {
                LuaTable section = new LuaTable();
                // These are doubles, so the match keys built from them read like "1.0, 3.0".
                section.add(sectionIndex);
                double finalRowIndex = rowj + rowIndexOffset;
                section.add(finalRowIndex);
                searchResultIndices.add(section);
            }
        }
    }

    /**
     * With sections, a section that has no match is dropped, so the surviving sections get
     * compacted indices. Each kept section reuses its original header from element 0. For example,
     * if the first match in original section 2 is row 5 and that section is the second one kept,
     * the map gets "1 0" -> "2 5". Without sections, every match goes into one list as section 0.
     */
    private LuaTable buildFilteredData(String searchResultIndices,
            boolean withSections) {
        int noOfSections = searchableData.size();
        LuaTable data = new LuaTable(noOfSections, 0);
        LuaTable iSectionData = null;

        for (double seci = 0; seci < noOfSections; seci++) {
            iSectionData = (LuaTable) searchableData.list.elementAt((int) seci);
            LuaTable sectionData = null;
            Vector rows = ((LuaTable) iSectionData.list.elementAt(1)).list;
            int rowCnt = rows.size();
            LuaTable rowsData = new LuaTable(0, 0);
            int sectionIndex;
            int rowIndex;
            for (double rowj = 0; rowj < rowCnt; rowj++) {
                // The key is formed from double values, for example "2.0, 5.0", so it has to be
                // written the same way as the indices added in searchRows.
                if (searchResultIndices.contains(seci + ", " + rowj)) {
                    LuaTable rowData = (LuaTable) rows.elementAt((int) rowj);
                    if (withSections) {
                        if (sectionData == null) {
                            sectionData = new LuaTable(2, 0);
                            sectionData.add(iSectionData.list.elementAt(0));
                        }
                        // This is read before sectionData is appended below, so it equals the
                        // index the section gets once it is added.
                        sectionIndex = data.list.size();
                        rowIndex = rowsData.list.size();
                        rowsData.add(rowData);
                    } else {
                        sectionIndex = 0;
                        rowIndex = data.list.size();
                        data.add(rowData);
                    }
                    // The int casts keep the keys as "2 5" instead of "2.0 5.0".
                    filteredIndices.put(sectionIndex + " " + rowIndex, (int) seci + " " + (int) rowj);

                }
            }
            if (withSections) {
                if (sectionData != null) {
                    sectionData.add(rowsData);
                    data.add(sectionData);
                }
            }
        }
        return data;
    }

}
