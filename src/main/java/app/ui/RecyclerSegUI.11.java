package app.ui;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.recyclerview.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener {

    public static String selectionBehaviorKey = "selectionBehavior";
    public static String selectedItemsKey = "selectedItems";

    private static int DEFAULT_MODE = 1;

    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;

    private SegmentRecyclerView recyclerView;
    private SegmentedRowModel selectionState;
    private boolean dockSectionHeaders = false;
    private boolean isDirty = false;
    private Vector<SectionInfoNode> headerNodes;
    private Vector<SectionInfoNode> footerNodes;
    private RowAnimator flexResetListener;
    private String imageIdentifier;
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;
    private int dataLayoutType;
    private Vector<SectionGroup> sections = new Vector<>(1);
    private LuaParentWidget sectionHeaderTemplate = null;
    private LuaParentWidget fallbackTemplate = null;
    private LuaTable widgetDataMap;
    private ArrayList<LuaWidget> templateWidgets;
    private Map<LuaWidget.WidgetKey, HashSet<String>> resetPropertyMap = null;
    private SegmentRowAnimator rowAnimator = null;
    private int dataLoadState;
    private LuaTable cachedSearchRows;
    private LuaTable savedRowsTable;
    private LuaTable savedOptionsTable;

    class RowClickFunction extends Function {
        @Override
        public Object[] execute(Object[] dataObj) throws Exception {
            // Slots 1 to 3 must hold the section, the row and a Boolean; a different type throws
            // on the cast. Slot 0 is passed on unchanged.
            Object obj = dataObj[1];
            int x = (Integer) obj;

            obj = dataObj[2];
            int y = (Integer) obj;

            obj = dataObj[3];
            boolean hasState = (Boolean) obj;

            // The clicked position is stored even with no onRowClick handler, so a later reload
            // can scroll back to it.
            selectionState.lastSection = x;
            selectionState.lastRow = y;
            Object fTemp = RecyclerSegUI.super.getTable("onRowClick");
            if (fTemp != LuaNil.nil) {
                if (enableHapticFeedback) {
                    if (widgetView != null) {
                        widgetView.performHapticFeedback(0);
                    }
                }
                // The indices are written back as Lua numbers because the same array is handed to
                // the Lua handler.
                dataObj[1] = CommonUtil.toLuaNumber(x);
                dataObj[2] = CommonUtil.toLuaNumber(y);
                reportUIEvent("Touch","Segment_onRowClick");
                ((Function) fTemp).execute(dataObj);
            }
            return null;
        }
    }

    @Override
    public void focusRow(int rowIndex, int sectionIndex, String widgetId) {
        try {
            // -1 means the row is not in the list, and then neither focus nor scroll happens.
            int index = selectionState.getPositionForRow(sectionIndex, rowIndex);
            if (index != -1) {
                final int secArgIndex = sectionIndex;
                final int rowArgIndex = rowIndex;

                ((RecyclerView) recyclerView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (secArgIndex != -1 && rowArgIndex != -1) {
                            SegmentAdapter.RowHolder holder = findViewHolder(secArgIndex, rowArgIndex);
                            if (holder != null) {
                                View focusWidgetView = holder.itemView;
                                // Focus falls back to the whole row view when no widget id is
                                // given or the path finds no widget.
                                if (widgetId != null) {
                                    Object widget = findWidgetByPath(holder.cloneBox, widgetId);
                                    if (widget != null && widget != LuaNil.nil) {
                                        LuaWidget luaWidget = (LuaWidget) widget;
                                        focusWidgetView = luaWidget.getWidget();
                                    }
                                }

                                if (focusWidgetView != null) {
                                    focusWidgetView.requestFocus();
                                    focusWidgetView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                }
                            }
                        }
                    }
                }, 1L);

                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, scrollHelper.getOffset());
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
        }
    }

    public boolean hasListEntries(LuaTable table) {
        if (table.list.size() > 0) {
            return true;
        }

        return false;
    }

    public boolean hasMapEntries(LuaTable table) {
        if (table.map.size() > 0) {
            return true;
        }

        return false;
    }

    // Even positions hold criteria, odd positions the operator joining the next criteria to the result so far.
    public boolean matchesCriteria(Vector criteriaList, Hashtable rowData) {
        boolean returnVal = false;
        int listSize = criteriaList.size();
        if (listSize > 1) {
            Object temp = null;
            int nextCriteriaLogic = 1; //1 for or, 0 for and
            boolean nextCriteriaFlag = false;
            boolean nextEvalResult = false;

            for (int i = 0; i < listSize; ++i) {
                if (i % 2 == 0) {
                    nextEvalResult = false;
                    temp = criteriaList.get(i);
                    // A criterion that is not a table counts as false. A table with list entries
                    // is a nested group and wins over its map entries.
                    if (temp instanceof LuaTable) {
                        LuaTable orTable = (LuaTable) temp;
                        if (hasListEntries(orTable)) {
                            nextEvalResult = matchesCriteria(orTable.list, rowData);
                        } else if (hasMapEntries(orTable)) {
                            nextEvalResult = matchesSearchCriteria(orTable.map, rowData);
                        }
                    }

                    // The first criterion sets the result outright; each later one is folded in
                    // strictly left to right with no precedence, so [A, 0, B, 1, C] gives (A and
                    // B) or C. Grouping needs a nested table.
                    if (nextCriteriaFlag) {
                        nextCriteriaFlag = false;
                        if (nextCriteriaLogic == 0) {
                            returnVal = returnVal && nextEvalResult;
                        } else {
                            returnVal = returnVal || nextEvalResult;
                        }
                    } else {
                        returnVal = nextEvalResult;
                    }
                } else {
                    nextCriteriaFlag = true;
                    temp = criteriaList.get(i);
                    // An operator that is not a Double still marks the next criterion for
                    // combining, but keeps the operator used before it ("or" at the start).
                    if (temp instanceof Double) {
                        double val = (Double) temp;
                        // The operator is truncated to an int before the test, so 0.5 also means
                        // "and", while any other whole value, such as 2, means "or".
                        if (((int) val) == 0) {
                            nextCriteriaLogic = 0; //and logic
                        } else {
                            nextCriteriaLogic = 1;
                        }
                    }
                }
            }

        } else if (listSize == 1) {
            Object o1 = criteriaList.get(0);
            if (o1 instanceof LuaTable) {
                LuaTable table = (LuaTable) o1;
                if (hasListEntries(table)) {
                    returnVal = matchesCriteria(table.list, rowData);
                } else if (hasMapEntries(table)) {
                    returnVal = matchesSearchCriteria(table.map, rowData);
                }
            }
        }
        return returnVal;
    }

    public boolean matchesSearchCriteria(Hashtable searchCriteriaMap, Hashtable rowData) {
        boolean caseSensitive = false;
        LuaTable searchableWidgets = null;
        Object temp = searchCriteriaMap.get("searchableWidgets");
        if (temp instanceof LuaTable) {
            searchableWidgets = (LuaTable) temp;
        }

        // Matching is case sensitive unless "caseSensitive" converts to a Boolean.
        caseSensitive = true;
        temp = CommonUtil.toBoolean(searchCriteriaMap.get("caseSensitive"));
        if (temp != null) {
            caseSensitive = (Boolean) temp;
        }

        // A search type that is missing or not a Double stays 0. A fractional value is truncated.
        int searchType = 0;
        temp = searchCriteriaMap.get("searchType");
        if (temp instanceof Double) {
            searchType = ((Double) temp).intValue();
        }

        temp = searchCriteriaMap.get("textToSearch");
        return matchRowData(searchableWidgets, rowData, temp, searchType, caseSensitive);
    }

    public LuaParentWidget resolveHeaderTemplate(Hashtable sectionHdrData) {
        LuaParentWidget headerTemplate;
        Object temp = sectionHdrData.get("template");
        // A template given by name is swapped in the data table for the cached widget, so later
        // calls skip the lookup.
        if (temp instanceof String) {
            temp = getCachedTemplate(temp);
            sectionHdrData.put("template", temp);
        }

        // Only templates other than the default header template are tracked in templateWidgets and
        // given box type 100. The default is reused as it is.
        if (temp != LuaNil.nil && temp != null && temp instanceof LuaParentWidget && temp != this.sectionHeaderTemplate) {
            if (this.templateWidgets == null) {
                this.templateWidgets = new ArrayList<>();
            }

            headerTemplate = (LuaParentWidget) temp;
            this.templateWidgets.add(headerTemplate);
            headerTemplate.setTemplateBoxType(100);
            this.collectPendingWidgetIds(headerTemplate);
        } else {
            headerTemplate = this.sectionHeaderTemplate;
        }

        // Returns null when the data names no template and there is no default header template.
        if (headerTemplate != null) {
            if (this.resetPropertyMap != null) {
                this.applyRowData(headerTemplate, sectionHdrData);
            }

            headerTemplate.setRowTemplateListener(this.flexResetListener);
        }

        return headerTemplate;
    }

    protected void applySelectionConfig(LuaTable selectionTable) {
        Object selectionProperty = null;
        // A null or empty table keeps the previous images.
        if (selectionTable != null && selectionTable.hashSize() > 0) {
            this.imageIdentifier = (String) selectionTable.getTable("imageIdentifier");

            selectionProperty = selectionTable.getTable("selectedStateImage");
            if (selectionProperty != LuaNil.nil) {
                this.selectedStateImage = (String) selectionProperty;
            }

            selectionProperty = selectionTable.getTable("unselectedStateImage");
            if (selectionProperty != LuaNil.nil) {
                this.unselectedStateImage = (String) selectionProperty;
            }
        }

        // The base table keys are cleared in every case, once the values have been copied into
        // fields.
        super.setTable("imageIdentifier", null);
        super.setTable("selectedStateImage", null);
        super.setTable("unselectedStateImage", null);
    }

    protected void setSelectionMode(int mode) {
        // Changing the mode clears the selection first. Setting the same mode keeps it.
        if (this.selectionState.selectedSection != mode) {
            this.clearSelection(1);
            this.selectionState.selectedSection = mode;
        }
    }

    protected void populateData2() {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter populateData()");

        // The pull-to-refresh row is inserted before the push-to-refresh row.
        if (this.scrollListener != null && this.scrollListener.isEnabled()) {
            this.insertPullToRefreshRow();
        }

        if (this.scrollListener != null && this.scrollListener.isBusy()) {
            this.insertPushToRefreshRow();
        }


        if (this.dockSectionHeaders && this.headerNodes != null && this.headerNodes.size() > 0) {
            this.recyclerView.setHeadCount(this.headerNodes.size());
        }

        int size = 0;
        if (this.sections != null) {
            size = this.sections.size();
        }

        Object dataObj;
        // With no sections loaded yet, stored "data" goes through setData. Otherwise the adapter
        // reloads and the list returns to the last clicked row.
        if (size == 0 && (dataObj = super.getTable("data")) != LuaNil.nil) {
            this.setData((LuaTable) dataObj, null);
        } else {
            this.reloadAdapter();
            if (this.selectionState.lastSection != -1 && this.selectionState.lastSection != -1) {
                int index = this.selectionState.getPositionForRow(this.selectionState.lastSection, this.selectionState.lastRow);
                if (index != -1 && this.layoutManager != null) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(index, this.scrollHelper.getOffset());
                }
            }
        }

        if (this.selectionState.sectionHeadersEnabled && this.dockSectionHeaders) {
            this.refreshAdapter();
        }
    }

    protected Skin getItemSkin(LuaTable dataSource) {
        Object template = null;
        LuaParentWidget newTemplate;
        // An absent "template" key falls back to the default template. A present value must be a
        // LuaParentWidget, or the cast throws.
        if ((template = dataSource.map.get("template")) != null) {
            newTemplate = (LuaParentWidget) template;
        } else {
            newTemplate = this.fallbackTemplate;
        }

        if (newTemplate == null) {
            return null;
        } else {
            template = newTemplate.getTable(LuaWidget.ATTR_WIDGET_SKIN);
            return template != LuaNil.nil ? SkinConverter.convert(template) : null;
        }
    }

    protected Skin getSectionHeaderSkin(LuaTable dataSource) {
        Object template = null;
        LuaParentWidget sectionTemplate;
        if ((template = dataSource.map.get("template")) != null) {
            sectionTemplate = (LuaParentWidget) template;
        } else {
            sectionTemplate = this.sectionHeaderTemplate;
        }

        if (sectionTemplate == null) {
            return null;
        } else {
            template = sectionTemplate.getTable(LuaWidget.ATTR_WIDGET_SKIN);
            return template != LuaNil.nil ? SkinConverter.convert(template) : null;
        }
    }

    public int removeRowAt(Vector<SectionItem> section, int rowIndex, int sectionIndex, LuaTable rowAnimObj) {
        SectionInfoNode rowNode = section.get(rowIndex).node;
        LuaParentWidget nodeTemplate = rowNode.template;
        // The fallback template is shared by rows and is never released here.
        if (nodeTemplate != null && nodeTemplate != this.fallbackTemplate) {
            CommonUtil.releaseTemplate(this, nodeTemplate);
            if (this.templateWidgets != null) {
                this.templateWidgets.remove(nodeTemplate);
            }
        }

        SectionInfoNode node = section.get(rowIndex).node;
        // The animation is applied while the node is still part of the section.
        this.applyRowAnimation(node, rowAnimObj);

        // The position is taken before the row is removed, because removing it shifts the rows
        // after it.
        int positionForRow = this.selectionState.getPositionForRow(sectionIndex, rowIndex);
        this.clearFocusIfVisible(rowNode, positionForRow);
        Object removedRowID = section.remove(rowIndex);
        if (removedRowID != null) {
            if (this.selectionState.currentNode == removedRowID) {
                this.selectionState.currentNode = null;
            }
            // The return value is the adapter position of the removed row, or -1 when nothing was
            // removed.
            return positionForRow;
        } else {
            return -1;
        }
    }

    public void setSectionHeaders(Vector<LuaParentWidget> headersList) {

        if (headersList == null) {
            return;
        }

        int size = headersList.size();

        if (size <= 0) {
            return;
        }

        // New header nodes are appended to any existing ones, not swapped in for them.
        if (this.headerNodes == null) {
            this.headerNodes = new Vector<>(size);
        }

        LuaParentWidget template = null;
        SectionInfoNode ih = null;
        for (int i = 0; i < size; i++) {
            ih = new SectionInfoNode();
            ih.isHeader = true;
            template = headersList.get(i);
            ih.viewTypeIndex = this.getViewTypeIndex(template, ih);
            ih.template = template;
            this.headerNodes.add(ih);
        }

        if (this.selectionState != null) {
            this.selectionState.setHeaders(this.headerNodes);
        }

        // The adapter reloads only when the widget is in restore state. Otherwise the new headers
        // show on the next load.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.reloadAdapter();
        }

    }

    public void setSectionFooters(Vector<LuaParentWidget> footerList) {

        if (footerList == null) {
            return;
        }

        int size = footerList.size();

        if (size <= 0) {
            return;
        }

        if (this.footerNodes == null) {
            this.footerNodes = new Vector<>(size);
        }

        LuaParentWidget template = null;
        SectionInfoNode ih = null;
        for (int i = 0; i < size; i++) {
            ih = new SectionInfoNode();
            ih.isFooter = true;
            template = footerList.get(i);
            ih.viewTypeIndex = this.getViewTypeIndex(template, ih);
            ih.template = template;
            this.footerNodes.add(ih);
        }

        if (this.selectionState != null) {
            this.selectionState.setFooters(this.footerNodes);
        }

        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.reloadAdapter();
        }

    }


    public void setSectionData(LuaTable data, Object rowAnimData) {
        this.dataLayoutType = 2;

        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");

        // Throws error 9999 before any rows change when no widgetDataMap is set.
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap" + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // Before the first load, with no sections, the data is only stored under "data" for
        // populateData2 to pick up later.
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            super.setTable("data", data);
            return;
        }

        // Rows are cleared before the null check, so null data empties the list.
        this.clearAllRows(null);
        if (data == null) {
            super.setTable("data", LuaNil.nil);
            return;
        }
        Vector rows = data.list;

        // An empty list leaves the rows cleared and "data" unchanged.
        if (rows.size() <= 0) {
            return;
        }
        // Whether section headers are shown is decided from the rows, starting at index 0.
        this.selectionState.sectionHeadersEnabled = this.hasContentFrom(rows, 0);

        this.releaseTemplates();
        LuaTable animationTable = null;
        if (rowAnimData != null) {
            // A non-table animation throws error 11001 after the old rows have been cleared.
            if (!(rowAnimData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            animationTable = (LuaTable) rowAnimData;
        }
        addRowsWithAnimation(rows, animationTable);
        // "data" is reset once the rows are built, so populateData2 will not add them again.
        super.setTable("data", LuaNil.nil);
    }

    @Override
    public void addAll(LuaTable data, Object rowAnimationObject) {
        // While cachedSearchRows is set, changes go to the cached rows, and the view is left
        // alone.
        if (this.cachedSearchRows != null) {
            this.addAllCached(data);
        } else {
            // The layout type records the kind of change: 0 for add, 1 for remove, 2 for set.
            this.dataLayoutType = 0;
            this.addAllRows(data, rowAnimationObject);
        }
    }

    @Override
    public void addDataAt(LuaTable row, int rowIndex, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.addCachedRow(row, rowIndex, section);
        } else {
            this.dataLayoutType = 0;
            this.addRowData(row, rowIndex, section, animationObject);
        }
    }

    @Override
    public void addSectionAt(LuaTable arrayOfRows, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.addCachedSection(arrayOfRows, section);
        } else {
            this.dataLayoutType = 0;
            this.addSection(arrayOfRows, section, animationObject, true);
        }
    }

    @Override
    public void removeAll(Object animationObject) {
        // removeAll clears the cached rows and then the visible rows.
        if (this.cachedSearchRows != null) {
            this.clearCachedRows();
        }

        this.dataLayoutType = 1;
        this.clearAllRows(animationObject);
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.reloadAdapter();
        }

    }

    @Override
    public void removeAt(int rowIndex, int section, Object usAnimationObject) {
        if (this.cachedSearchRows != null) {
            this.removeCachedRow(rowIndex, section);
        } else {
            this.dataLayoutType = 1;
            this.removeRow(rowIndex, section, usAnimationObject, true);
        }
    }

    @Override
    public void setData(LuaTable row, Object animationObject) {
        // During a search, the cache is dropped, the new data is set, and then the saved rows and
        // options are restored.
        if (this.cachedSearchRows != null) {
            this.clearCachedRows();
            this.setSectionData(row, animationObject);
            this.restoreSavedRows(this.savedRowsTable, this.savedOptionsTable);
        } else {
            this.dataLayoutType = 2;
            this.setSectionData(row, animationObject);
        }
    }

    @Override
    public void removeSectionAt(int position, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.removeCachedSection(position);
        } else {
            this.dataLayoutType = 1;
            this.removeSection(position, animationObject, true);
        }

    }

    @Override
    public void setDataAt(LuaTable row, int rowIndex, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.setCachedRow(row, rowIndex, section);
        } else {
            this.dataLayoutType = 2;
            this.setRowData(row, rowIndex, section, animationObject);
        }
    }

    @Override
    public void setSectionAt(LuaTable item, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.setCachedSection(item, section);
        } else {
            this.dataLayoutType = 2;
            this.setSection(item, section, animationObject);
        }

    }

    @Override
    public int removeRowsInRange(Object[] paramAsObjectArray) {
        int numElements = paramAsObjectArray.length;
        int row1 = 0;
        int row2 = 0;
        int section = 0;
        byte begin = 0;
        int end = 0;
        Object param;

        LuaTable animationTable = null;

        // Slot 0 is skipped, and slot 1 must be present, so the array needs at least two entries.
        // A start index of the wrong type returns 0 without removing anything.
        if (paramAsObjectArray[1] != null && paramAsObjectArray[1] != LuaNil.nil) {
            if ((param = CommonUtil.checkType(paramAsObjectArray[1], 1)) == null) {
                return begin;
            }

            row1 = ((Double) param).intValue();//startIndex
        }

        if (numElements >= 3) {

            if (paramAsObjectArray[2] == null || paramAsObjectArray[2] == LuaNil.nil
                    || (param = CommonUtil.checkType(paramAsObjectArray[2], 1)) == null) {
                // A missing end index becomes -1, and later means "through the last row".
                row2 = -1;
            } else {
                row2 = ((Double) param).intValue();//endIndex
            }

            if (numElements >= 4) {
                if (paramAsObjectArray[3] == null || paramAsObjectArray[3] == LuaNil.nil
                        || (param = CommonUtil.checkType(paramAsObjectArray[3], 1)) == null) {
                    section = 0;
                } else {
                    section = ((Double) param).intValue();//section
                }

                if (numElements == 5) {
                    // A fifth argument must be a table, or error 11001 is thrown.
                    if (paramAsObjectArray[4] != null && paramAsObjectArray[4] instanceof LuaTable) {
                        animationTable = (LuaTable) paramAsObjectArray[4];
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                }
            }
        }

        if (this.cachedSearchRows != null) {
            end = this.removeCachedRowsInRange(section, row1, row2, numElements);
        } else {
            if (this.sections == null) {
                return begin;
            }

            // A section index out of range falls back to section 0.
            if (section > this.sections.size() - 1 || section < 0) {
                section = 0;
            }

            SectionGroup group = this.sections.elementAt(section);
            Vector<RowInfo> items = (Vector<RowInfo>) (Vector) group.items;
            int sizeOfRows = items.size();
            if (numElements >= 3) {
                if (row2 < 0) {
                    row2 = sizeOfRows;//End index
                }
            } else {
                row2 = sizeOfRows;//End index
            }

            // Example with 5 rows: start 1 and end -1 gives end 5. End 4 (the last row) also gives
            // 5. End 3 stays 3. A start of 5 or more removes nothing and returns 0.
            if (row1 >= 0 && row1 < sizeOfRows && row1 <= row2) {
                if (row2 > sizeOfRows || row2 == sizeOfRows - 1) {//Past the end or at the last row: use the row count
                    row2 = sizeOfRows;
                }

                this.dataLayoutType = 1;
                end = this.removeRowsRange((Vector) items, row1, row2, section, animationTable);
            }
        }
        return end;
    }

    @Override
    public void animateRows(Object[] paramAsObjectArray) {
        Object param;
        if (paramAsObjectArray[1] != null && paramAsObjectArray[1] instanceof LuaTable) {
            LuaTable rowsTable = (LuaTable) paramAsObjectArray[1];
            // "context" is read first; "rows" is used only when "context" is nil.
            if ((param = rowsTable.getTable("context")) != LuaNil.nil || (param = rowsTable.getTable("rows")) != LuaNil.nil) {
                LuaTable contextRows;
                if (param instanceof LuaTable) {
                    contextRows = (LuaTable) param;
                    int contextRowsCount = contextRows.list.size();
                    // An empty row list returns quietly with no error.
                    if (contextRowsCount <= 0) {
                        return;
                    }

                    Vector<Object> animWidgetsList = new Vector<>();
                    if ((param = rowsTable.getTable("widgets")) != LuaNil.nil) {
                        if (!(param instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }

                        LuaTable rowWidgets = (LuaTable) param;
                        int widgetCount = rowWidgets.list.size();
                        // An empty "widgets" list means all animatable widgets of the rows.
                        if (widgetCount > 0) {
                            this.collectRowWidgets(contextRows, rowWidgets, animWidgetsList);
                        } else {
                            this.collectAnimWidgets(contextRows, animWidgetsList);
                        }
                    } else if ((param = rowsTable.getTable("widgetID")) != LuaNil.nil) {
                        Object property = CommonUtil.checkType(param, 2);
                        if (property == null) {
                            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                        }

                        // A single widgetID is wrapped in a one-entry list so it follows the same
                        // path as "widgets".
                        LuaTable rowWidgetsTable = new LuaTable();
                        rowWidgetsTable.add((String) property);
                        this.collectRowWidgets(contextRows, rowWidgetsTable, animWidgetsList);
                    } else {
                        this.collectAnimWidgets(contextRows, animWidgetsList);
                    }

                    if (animWidgetsList.size() > 0) {
                        // The animator is set up first. If it is still null afterwards, nothing is
                        // animated.
                        this.maybeUpdateAnimator(null, null);
                        if (this.rowAnimator != null) {
                            this.rowAnimator.animateRows(animWidgetsList, rowsTable);
                        }

                    }
                } else {
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
                }
            } else {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
    }

}
