package app.ui;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.api.ui.recyclerview.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. Sections hold header nodes and rows; header and footer
 * nodes (pull and push to refresh) sit before and after all section rows in adapter positions.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource,
        SegmentRecyclerView.RefreshCallbacks {
    protected static int KONY_ROW_VIEW_TYPE = 1002;

    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private SegmentRecyclerView recyclerView;
    private SegmentedRowModel selectionState;
    private boolean dockSectionHeaders = false;
    private boolean refreshPending = false;
    private Vector<SectionGroup> sections = new Vector<>(1);
    /**
     * Distinct templates and view keys seen so far. A key's index in this list is the RecyclerView
     * view type, so entries must never be removed or reordered.
     */
    private ArrayList<Object> rowCache = new ArrayList<>();

    private LuaParentWidget fallbackTemplate = null;

    private Vector<SectionInfoNode> headerNodes;
    private Vector<SectionInfoNode> footerNodes;


    private int dataLayoutType;

    public static String selectedIndexKey = "selectedIndex";
    public static String selectedIndicesKey = "selectedIndices";
    public static String needPageIndicatorKey = "needPageIndicator";
    public static String separatorColorKey = "separatorColor";
    public static String selectionBehaviorKey = "selectionBehavior";
    public static String selectedStateImageKey = "selectedStateImage";

    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;

    public static String a11yEnableTableStructureKey = "a11yEnableTableStructure";


    // Records the tapped row and forwards the tap to the onRowClick callback.
    class RowClickFunction extends Function {
        @Override
        public Object[] execute(Object args[]) throws Exception {
            // args[1] and args[2] arrive as Integers and are replaced with Lua numbers before the
            // callback runs. The tap is recorded even when no onRowClick is set.
            int sectionIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];

            boolean isHeaderOrFooter = (Boolean) args[3];

            RecyclerSegUI.this.selectionState.lastSection = sectionIndex;
            RecyclerSegUI.this.selectionState.lastRow = rowIndex;

            Object callBack = RecyclerSegUI.super.getTable("onRowClick");
            if (callBack != LuaNil.nil) {
                if (RecyclerSegUI.this.enableHapticFeedback && RecyclerSegUI.this.view != null) {
                    RecyclerSegUI.this.view.performHapticFeedback(0);
                }
                args[1] = CommonUtil.toLuaNumber(sectionIndex);
                args[2] = CommonUtil.toLuaNumber(rowIndex);

                RecyclerSegUI.this.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callBack).execute(args);
            }
            return null;
        }
    }

    private void insertPullToRefreshRow() {
        View pullToRefreshView = recyclerView.getPullContainer();
        if (pullToRefreshView != null) {
            SectionInfoNode pullnode = new SectionInfoNode();

            int rowViewType = getViewTypeIndex(pullToRefreshView, pullnode);
            pullnode.isPullNode = true;

            pullnode.data = null;
            pullnode.viewType = rowViewType;

            if (this.headerNodes == null) {
                this.headerNodes = new Vector<SectionInfoNode>();
            }
            // Index 0 puts the pull node ahead of any other header node. The selection model gets
            // the updated list so its position math includes it.
            this.headerNodes.add(0, pullnode);
            if (this.selectionState != null) {
                this.selectionState.setHeaders(this.headerNodes);
            }
            recyclerView.onPullStart();
        }

    }

    private void insertPushToRefreshRow() {

        View pushToRefreshView = recyclerView.getPushContainer();
        if (pushToRefreshView != null) {
            SectionInfoNode pushnode = new SectionInfoNode();

            int rowViewType = getViewTypeIndex(pushToRefreshView, pushnode);
            pushnode.isPushNode = true;
            pushnode.data = null;

            pushnode.viewType = rowViewType;

            if (this.footerNodes == null) {
                this.footerNodes = new Vector<SectionInfoNode>();
            }
            // Appended last so the push node follows every other footer node.
            this.footerNodes.add(this.footerNodes.size(), pushnode);

            if (this.selectionState != null) {
                this.selectionState.setFooters(this.footerNodes);
            }
            recyclerView.onPushStart();
        }

    }

    /**
     * An insertAtSection of -1, or one past the last section, appends. Only the adapter range
     * starting at the computed position is notified.
     */
    private void insertSections(Vector sectionsToAdd, int insertAtSection, LuaTable rowAnimationObj) {
        int sectionsCount = sectionsToAdd.size();
        sections.ensureCapacity(sectionsCount);
        int position = 0;
        int noOfRowsAdded = 0;
        if (headerNodes != null) {
            // With no sections, rows start right after the header nodes.
            position = headerNodes.size();
        }
        int noOfSections = sections.size();
        if (noOfSections > 0) {
            int tempSecIndex;
            // Rows are placed after the last row of the section before the target. For example,
            // with 3 sections and insertAtSection 1, they go after section 0's last row. With
            // insertAtSection 0, tempSecIndex is -1 and position stays at the header count.
            if (insertAtSection != -1 && insertAtSection < noOfSections) {
                tempSecIndex = insertAtSection - 1;
            } else {
                tempSecIndex = noOfSections - 1;
                insertAtSection = tempSecIndex + 1;
            }

            if (tempSecIndex >= 0) {
                SectionGroup sectionAtIndex = sections.get(tempSecIndex);
                // A section with no row list yields -1, which asks for the position of its header.
                int lastRowIndex = (sectionAtIndex.rows != null ? sectionAtIndex.rows.size() - 1 : -1);
                position = selectionState.getPositionForRow(tempSecIndex, lastRowIndex);
                position++;
            }
        } else {
            // With no existing sections, inserting always starts at section 0, whatever index was
            // passed.
            insertAtSection = noOfSections;
        }
        // Clamped so a negative position from the selection model never reaches the adapter.
        if (position < 0) {
            position = 0;
        }
        for (int i = 0; i < sectionsCount; i++) {
            LuaTable curSection = (LuaTable) sectionsToAdd.elementAt(i);
            int rowCount = curSection.list.size();
            // Section tables with no elements are skipped and never added to sections.
            if (rowCount != 0) {
                Object h_data = curSection.list.get(0);
                SectionGroup curSectionInfo = null;
                // A header node is built only when element 0 is a String or a non-empty table.
                // Otherwise the section has no header.
                if ((h_data instanceof String) || ((h_data instanceof LuaTable) && (((LuaTable) h_data).map.size() > 0))) {
                    SectionInfoNode node_SectionInfo = new SectionInfoNode();
                    int rowViewType = 0;
                    Object h_tempData = h_data;

                    LuaTable accessConfig = null;
                    if (h_data instanceof String) {
                        rowViewType = getViewTypeIndex("title", node_SectionInfo);

                        // For a plain-text header, an optional third element holds its
                        // accessibility table.
                        if (rowCount > 2) {
                            Object accessibilityConfig = curSection.list.get(2);
                            if (accessibilityConfig instanceof LuaTable) {
                                accessConfig = (LuaTable) accessibilityConfig;
                            }
                        }

                        // Each header counts as one adapter row in the inserted range.
                        noOfRowsAdded++;
                    } else if ((h_data instanceof LuaTable) && (((LuaTable) h_data).map.size() > 0)) {
                        Hashtable sectionHeaderdata = ((LuaTable) h_data).map;
                        LuaParentWidget hdrTemplate = resolveHeaderTemplate(sectionHeaderdata);
                        if (hdrTemplate instanceof AppLevelContainer) {
                            Boolean[] boolArray = WidgetCloner.getCallbackFlags(hdrTemplate);
                            node_SectionInfo.primaryCallbackFlag = boolArray[0];
                            node_SectionInfo.secondaryCallbackFlag = boolArray[1];
                        }

                        accessConfig = getAccessibilityConfig(sectionHeaderdata, hdrTemplate);

                        rowViewType = getViewTypeIndex(hdrTemplate, node_SectionInfo);
                        node_SectionInfo.template = hdrTemplate;
                        noOfRowsAdded++;
                    }
                    node_SectionInfo.isSectionHeader = true;

                    Object rowData = h_tempData;
                    node_SectionInfo.data = rowData;
                    node_SectionInfo.viewType = rowViewType;
                    node_SectionInfo.metaInfo = buildSectionInfo(rowData);
                    node_SectionInfo.accessibilityConfig = accessConfig;
                    animateRow(node_SectionInfo, rowAnimationObj);
                    curSectionInfo = new SectionGroup(node_SectionInfo);
                } else {
                    curSectionInfo = new SectionGroup();
                }

                // Element 1 holds the section's row list. If it is null, the section has only its
                // header.
                Object sectiondata = curSection.list.get(1);
                if (sectiondata != null) {
                    Vector sectionData = ((LuaTable) sectiondata).list;
                    noOfRowsAdded += addRowsToSection(sectionData, curSectionInfo,
                            rowAnimationObj);
                }
                sections.add(insertAtSection + i, curSectionInfo);
            }
        }
        // The adapter is notified only in restore state. Otherwise only the model changes.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {

            if (this.dockSectionHeaders) {
                this.resetAdapter();
                this.refreshAdapter();
            }
            // Return view to its offset position on setdata
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

            // When the top row is fully visible, the stored offset is reapplied so the insertion
            // does not shift the view.
            if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                lm.scrollToPositionWithOffset(0, scrollHelper.getOffset());
            }

            // RecyclerView throws IllegalStateException when notified during layout or scrolling.
            // That case is logged and not propagated.
            try {
                adapter.notifyItemRangeInserted(position, noOfRowsAdded);

            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Rows are always appended to the last section. A section is created if there are none.
     */
    private void insertRows(Vector rowData, LuaTable rowAnimationObj) {
        int position;
        int rowIndex;
        SectionGroup sectionInfo;
        int noOfSections = sections.size();
        int noOfRowsAdded = 0;
        position = 0;
        if (headerNodes != null) {
            position = headerNodes.size();
        }
        if (noOfSections == 0) {
            rowIndex = 0;
            sectionInfo = new SectionGroup();
            sections.add(sectionInfo);
        } else {
            // rowIndex holds the last section's index here, not a row index.
            rowIndex = noOfSections - 1;
            sectionInfo = sections.get(rowIndex);
            // For an empty last section, size() - 1 is -1. That asks for the position of the
            // section's header.
            position += selectionState.getPositionForRow(rowIndex, sectionInfo.rows.size() - 1);
        }
        noOfRowsAdded += addRowsToSection(rowData, sectionInfo, rowAnimationObj);

        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {

            if (this.dockSectionHeaders) {
                this.resetAdapter();
            }

            // Restore the scroll position after adding rows to it.
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

            if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                lm.scrollToPositionWithOffset(0, scrollHelper.getOffset());
            }

            try {
                // The inserted range starts one past the last existing row.
                adapter.notifyItemRangeInserted(position + 1, noOfRowsAdded);
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Keys are matched with equals(). Only the first node seen for a new view type is recorded as
     * its representative. If selectionState is null at that moment, the view type is never
     * recorded.
     */
    private int getViewTypeIndex(Object viewType, SectionInfoNode aTemplateNode) {
        int viewTypeIndex = rowCache.indexOf(viewType);
        if (viewTypeIndex == -1) {
            rowCache.add(viewType);
            viewTypeIndex = rowCache.size() - 1;

            if (this.selectionState != null) {
                this.selectionState.nodesByViewType.put(viewTypeIndex, aTemplateNode);
            }
        }
        return viewTypeIndex;
    }

    /**
     * A row-data entry takes precedence over the template's. A null template returns null even
     * when the row data has a config.
     */
    private LuaTable getAccessibilityConfig(Hashtable rowData, LuaParentWidget rowTemplate) {
        // Return fast.
        if (rowTemplate == null)
            return null;

        Object accConfig = rowData.get(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        LuaTable accessibilityConfig = null;

        // Return from row data.
        if (accConfig != null && accConfig instanceof LuaTable) {
            accessibilityConfig = (LuaTable) accConfig;
            // If nothing is specified in the widget, check if it is specified in the template (widget) itself.
        } else if ((accConfig = rowTemplate.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            if (accConfig instanceof LuaTable) {
                accessibilityConfig = (LuaTable) accConfig;
            }
        }
        return accessibilityConfig;
    }

    private void addRowsWithAnimation(Vector rowData, LuaTable rowAnimationObj) {
        if (selectionState.hasSections) {
            // -1 appends the new sections after the existing ones.
            insertSections(rowData, -1, rowAnimationObj);
        } else {
            insertRows(rowData, rowAnimationObj);
        }
        // Apply the templates collected at SEGUI level.
        applyTemplateWidgets();
    }

    private ArrayList<LuaWidget> templateWidgets;

    private void applyTemplateWidgets() {
        if (this.templateWidgets != null && !this.templateWidgets.isEmpty()) {
            CommonUtil.applyTemplates(RecyclerSegUI.this, this.templateWidgets);
        }
    }

    /**
     * fromIndex must be between 0 and the list size, or subList throws IndexOutOfBoundsException.
     */
    private void applyTemplateWidgetsFrom(int fromIndex) {
        if (this.templateWidgets != null && !this.templateWidgets.isEmpty()) {
            ArrayList<LuaWidget> arr = new ArrayList<LuaWidget>(
                    this.templateWidgets.subList(fromIndex, this.templateWidgets.size()));
            CommonUtil.applyTemplates(RecyclerSegUI.this, arr);
        }
    }

    /**
     * Returns null for non-table header data, such as a plain title string. "metainfo" is checked
     * before "metaInfo". A metainfo that is not a table raises a LuaError.
     */
    private RowMetaInfo buildSectionInfo(Object data) {
        RowMetaInfo rowInfo = null;

        if (!(data instanceof LuaTable))
            return rowInfo;

        LuaTable hdrData = (LuaTable) data;
        Object value = hdrData.getTable("metainfo");
        if (value == LuaNil.nil) {// Check for metaInfo or metainfo
            value = hdrData.getTable("metaInfo");
        }

        Skin hdrTemplateSkin = null;
        if (value != LuaNil.nil && value != null) {
            if (value instanceof LuaTable) {
                LuaTable metainfo = (LuaTable) value;

                rowInfo = new RowMetaInfo();

                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    hdrTemplateSkin = SkinConverter.convert(skin);
                    rowInfo.skin = hdrTemplateSkin;
                } else {
                    hdrTemplateSkin = getRowSkin(metainfo);
                    rowInfo.skin = hdrTemplateSkin;
                }
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }
        } else {
            // With no metainfo, the skin is read from the header data itself.
            hdrTemplateSkin = getRowSkin(hdrData);

            rowInfo = new RowMetaInfo();
            rowInfo.skin = hdrTemplateSkin;
        }
        return rowInfo;
    }

    private RowMetaInfo buildRowInfo(LuaTable data) {
        RowMetaInfo rowInfo = null;
        Object value = data.getTable("metainfo");
        if (value == LuaNil.nil) {
            value = data.getTable("metaInfo");
        }
        if (value != LuaNil.nil) {
            if (value instanceof LuaTable) {
                LuaTable metainfo = (LuaTable) value;
                // A metainfo with no keyed entries is treated as an array. Its first Lua element
                // (key 1.0) is used, and it must be a table.
                if (metainfo.hashSize() == 0) {
                    metainfo = (LuaTable) metainfo
                            .getTable(Double
                                    .valueOf(1));
                }
                rowInfo = new RowMetaInfo();
                // Rows are clickable by default. A String value is compared case-insensitively,
                // and any other value must be a Boolean.
                rowInfo.clickable = true;
                value = metainfo.getTable("clickable");
                if (value != LuaNil.nil) {
                    if (value instanceof String)
                        rowInfo.clickable = ((String) value)
                                .equalsIgnoreCase("true");
                    else
                        rowInfo.clickable = ((Boolean) value).booleanValue();
                }

                Skin rowSkin = null;
                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    rowSkin = SkinConverter.convert(skin);
                    rowInfo.skin = rowSkin;
                } else {
                    rowSkin = getItemSkin(data);
                    rowInfo.skin = rowSkin;
                }

                value = metainfo.getTable("a11yEnableTableStructure");
                if (value != LuaNil.nil) {
                    rowInfo.enableTableStructure = (Boolean) value;
                }

                // The selected and unselected state images must be Strings when set.
                rowInfo.selectedStateImage = selectedStateImage != null ? (String) selectedStateImage : null;
                rowInfo.unselectedStateImage = unselectedStateImage != null ? (String) unselectedStateImage : null;

            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }
        } else {
            Skin rowSkin = getItemSkin(data);
            rowInfo = new RowMetaInfo();
            rowInfo.clickable = true;
            rowInfo.skin = rowSkin;
            rowInfo.selectedStateImage = selectedStateImage != null ? (String) selectedStateImage : null;
            rowInfo.unselectedStateImage = unselectedStateImage != null ? (String) unselectedStateImage : null;
        }
        return rowInfo;
    }

    /**
     * Only positions in the visible range can have a focused view to clear.
     */
    private void clearFocusIfVisible(SectionInfoNode rowNodeInfo, int absPosition) {
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            int firstVisibleRow = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleRow = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if ((absPosition >= firstVisibleRow) && (absPosition <= lastVisibleRow)) {
                //we are trying to clear focus from the visible widgets
                FlexLayout rowNode = null;
                View fchild = null;
                if (rowNodeInfo.rowView instanceof FlexLayout) {
                    rowNode = (FlexLayout) rowNodeInfo.rowView;
                    fchild = ((View) rowNode).findFocus();
                }
                // The fchild check passes only when rowView is a FlexLayout, so rowNode is
                // non-null in both branches.
                if (fchild instanceof KonyEditTextView && ((KonyEditTextView) fchild).getWidgetName().equals("KonyTextView2.KonyEditText")) {
                    TextBoxWidget.KonyEditText childView = (TextBoxWidget.KonyEditText) fchild;
                    // The focus listener is detached around clearFocus so the field's own focus
                    // handler does not run for this programmatic clear, then it is reattached.
                    View.OnFocusChangeListener focusChangeListener = ((EditText) childView).getOnFocusChangeListener();
                    rowNode.setDescendantFocusability(393216);
                    ((EditText) childView).setOnFocusChangeListener(null);
                    ((EditText) childView).clearFocus();
                    ((EditText) childView).setOnFocusChangeListener(focusChangeListener);
                    rowNode.setDescendantFocusability(262144);
                } else if (fchild != null) {
                    rowNode.setDescendantFocusability(393216);
                    fchild.clearFocus();
                    rowNode.setDescendantFocusability(262144);
                }
            }
        }
    }

    /**
     * Keeps the last tapped section index valid after a section is removed. With lastSection 3,
     * removing section 1 gives 2. Removing section 3 resets both indices to -1.
     */
    private void adjustSelectionAfterSectionRemoval(int sectionIndex) {
        if (this.selectionState.lastSection == sectionIndex) {
            this.selectionState.lastSection = -1;
            this.selectionState.lastRow = -1;
        } else if (this.selectionState.lastSection > sectionIndex) {
            this.selectionState.lastSection--;
        }
    }

    private void setRowData(LuaTable data, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        try {
            SectionGroup curSectionInfo = sections.get(sectionIndex);
            Vector<RowInfo> curSectionRows = (Vector<RowInfo>) (Vector) curSectionInfo.rows;
            int noOfRowsInSection = curSectionRows.size();
            // An out-of-range rowIndex only logs and leaves the data unchanged.
            if (rowIndex < noOfRowsInSection) {
                // A replace is done as a removal followed by an insert at the same index. The
                // removal is notified first so the adapter count matches the model before the
                // insert is notified.
                int pos = removeRowInSection(rowIndex, sectionIndex, null, false);
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    adapter.notifyItemRangeRemoved(pos, 1);
                }

                dataLayoutType = 2;
                // false keeps lastRow as it is, because the row count of the section is unchanged
                // after the replace.
                addRowData(data, rowIndex, sectionIndex, aRowAnimationObj, false/*bRetainSelectedRowIndex*/);

                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {

                    if (selectionState.hasAutoGrowRows && layoutManager != null) {
                        ((ContentSizedLayoutManager) layoutManager).resetDefaultSize();
                    }

                    int position = this.selectionState.getPositionForRow(sectionIndex, rowIndex);
                    if (position != -1) {
                        adapter.notifyItemInserted(position);
                    }
                }
            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    private int removeRowsRange(Vector<SectionItem> sectionRows, int aStartIndex, int aEndIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        int secRowCnt = sectionRows.size();
        // aEndIndex arrives inclusive and becomes exclusive, clamped to the row count. With 5
        // rows, start 3 and end 10, rows 3 and 4 are removed.
        aEndIndex = ++aEndIndex > secRowCnt ? secRowCnt : aEndIndex;
        List removeRows = sectionRows.subList(aStartIndex, aEndIndex);
        int removedRowscnt = removeRows.size();
        for (int i = 0; i < removedRowscnt; i++) {
            SectionItem iRowData = (SectionItem) removeRows.get(i);
            SectionInfoNode iNode = iRowData.node;
            animateRow(iNode, aRowAnimationObj);
        }

        if (this.selectionState.lastSection == sectionIndex) {
            if (this.selectionState.lastRow >= aStartIndex && this.selectionState.lastRow < aEndIndex) {
                this.selectionState.lastSection = -1;
                this.selectionState.lastRow = -1;
            } else if (this.selectionState.lastRow >= aEndIndex) {
                // Later rows move up. Removing rows 1 and 2 with lastRow 5 gives 3.
                this.selectionState.lastRow -= removedRowscnt;
            }

            if (this.selectionState.selectedSection == 1) {
                int prevSelIndex = this.selectionState.removeRowAt(sectionRows, this.selectionState.currentNode);

                if (prevSelIndex != -1) {
                    this.selectionState.currentNode = null;
                }
            }
        }

        // The position is read before clear(), while the first removed row still exists.
        int rmRowPosition = this.selectionState.getPositionForRow(sectionIndex, aStartIndex);
        // Clearing the subList removes the rows from the section's own vector.
        removeRows.clear();
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            try {
                // A negative position falls back to a full refresh.
                if (rmRowPosition >= 0) {
                    ((BaseSegmentAdapter) adapter).notifyRowsRemoved(rmRowPosition, removedRowscnt);
                } else {
                    ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
        return removedRowscnt;
    }

    /**
     * Only animates the header and rows. Nothing is removed from the section here.
     */
    private void removeSectionRows(SectionGroup aSectionData, LuaTable aRemoveRowAnimationObj) {
        SectionInfoNode iNode = aSectionData.headerNode;
        if (iNode != null) {
            animateRow(iNode, aRemoveRowAnimationObj);
        }

        Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) aSectionData.rows;
        int rowCnt = rows.size();
        for (int j = 0; j < rowCnt; j++) {
            SectionItem iRowData = (SectionItem) rows.get(j);
            SectionInfoNode iRowNode = iRowData.node;
            animateRow(iRowNode, aRemoveRowAnimationObj);
        }
    }

    /**
     * Does not itself remove anything from sections.
     */
    private void removeAllSections(LuaTable aRemoveRowAnimationObj) {
        int isectioncnt = sections.size();
        for (int i = 0; i < isectioncnt; i++) {
            SectionGroup iSectionData = sections.get(i);
            //for each section animate section header and section rows remove state

            removeSectionRows(iSectionData, aRemoveRowAnimationObj);
        }
    }

    private void addRowData(LuaTable data, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj, boolean bRetainSelectedRowIndex) {
        Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sections.get(sectionIndex).rows;
        Hashtable rowdata = data.map;
        LuaParentWidget rowTemplate = resolveRowTemplate(rowdata);
        // The fallback template is not applied here.
        if (rowTemplate != fallbackTemplate) {
            CommonUtil.applyTemplate(RecyclerSegUI.this, rowTemplate);
        }
        LuaTable rowAccessibilityInfo = getAccessibilityConfig(rowdata, rowTemplate);
        SectionInfoNode rowNodeInfo = new SectionInfoNode();
        rowNodeInfo.viewType = getViewTypeIndex(rowTemplate, rowNodeInfo);
        rowNodeInfo.template = rowTemplate;

        if (rowTemplate instanceof AppLevelContainer) {
            Boolean[] boolArray = WidgetCloner.getCallbackFlags(rowTemplate);
            rowNodeInfo.primaryCallbackFlag = boolArray[0];
            rowNodeInfo.secondaryCallbackFlag = boolArray[1];
        }

        rowNodeInfo.data = data;
        rowNodeInfo.accessibilityConfig = rowAccessibilityInfo;
        rowNodeInfo.metaInfo = buildRowInfo(data);
        animateRow(rowNodeInfo, aRowAnimationObj);
        SectionItem rowInfo = new SectionItem(rowNodeInfo);
        // An index at or past the end appends the row.
        if (rowIndex < sectionRows.size()) {
            ((Vector) sectionRows).add(rowIndex, rowInfo);
        } else {
            ((Vector) sectionRows).add(rowInfo);
        }
        // Rows at or after the inserted index move down by one.
        if (bRetainSelectedRowIndex && this.selectionState.lastSection == sectionIndex) {
            if (this.selectionState.lastRow >= rowIndex) {
                ++this.selectionState.lastRow;
            }
        }
    }

}
