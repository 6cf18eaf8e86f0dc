package app.ui;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/**
 * Segment widget backed by a RecyclerView. It maps Lua property keys to the view, tracks row
 * selection through SelectionState, and serves search results as a ListDataSource.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener {

    public static String SEPARATOR_REQUIRED = "separatorRequired";
    public static String IMAGE_IDENTIFIER = "imageIdentifier";
    public static String selectedItemsKey = "selectedItems";
    public static String FOCUSED_INDEX = "focusedIndex";
    public static String ON_REACHING_END = "onReachingEnd";

    private UniversalAnimator2 rowAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private SegmentRecyclerView recyclerView;
    private SelectionState selectionState;

    private ItemTouchHelper itemTouchHelper = null;
    private Object pendingData = null;

    private boolean dockSectionHeaders = false;
    private boolean onPullEnabled = false;
    private boolean isDirty = false;
    private boolean isFiltering = false;
    private boolean dirty = false;

    private Vector<SectionInfoNode> headerNodes;

    private String imageIdentifier;

    // Represents the selection state of the row.
    private Object selectedStateImage = null; //image asset for the selected state
    private Object unselectedStateImage = null; //image asset for the unselected state

    private Vector<SectionGroup> sections = new Vector(1);

    private com.solvavo.api.ui.l0 sectionHeaderTemplate = null;
    private com.solvavo.api.ui.l0 fallbackTemplate = null;

    private LuaTable widgetDataMap;

    private LuaTable cachedSearchRows;
    private LuaTable searchableData;
    private LuaTable savedRowsTable;
    private LuaTable animationTable;
    private LuaTable emptyTable = new LuaTable();

    class RowClickHandler extends Function {
        @Override
        public Object[] execute(Object[] params) throws Exception {
            int sectionIndex = (Integer) params[1];
            int rowIndex = (Integer) params[2];
            ((Boolean) params[3]).booleanValue();
            // The clicked indices are recorded before the callback check, so selection tracks the
            // row even when no onRowClick handler is set.
            RecyclerSegUI segUI = RecyclerSegUI.this;
            SelectionState state = segUI.selectionState;
            state.lastSection = sectionIndex;
            state.lastRow = rowIndex;
            Object callback = RecyclerSegUI.super.getTable("onRowClick");
            if (callback != LuaNil.nil) {
                // Haptic feedback fires only when enabled and h is non-null, and only when a
                // handler exists.
                if (segUI.enableHapticFeedback && segUI.h != null) {
                    segUI.h.performHapticFeedback(0);
                }
                // The indices are converted with CommonUtil.c before the Lua callback receives
                // them.
                params[1] = CommonUtil.c(sectionIndex);
                params[2] = CommonUtil.c(rowIndex);
                segUI.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callback).execute(params);
            }
            return null;
        }
    }

    class TemplateTouchResetter implements TemplateListener {
        @Override
        public void onTemplateLoaded(com.solvavo.api.ui.l0 flexWidget) {
            // Only the outermost container has hasTemplateTouch_Dolayout_Registered cleared; the
            // nested containers passed on the way up keep theirs.
            com.solvavo.api.ui.l0 rootContainer = flexWidget;
            // climb up to the outermost flex container of the template
            while (rootContainer.getParent() instanceof com.solvavo.api.ui.l0) {
                rootContainer = (com.solvavo.api.ui.l0) rootContainer.getParent();
            }
            rootContainer.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    @Override
    protected void f(Object k, Object v) {
        // While e_2 equals KONY_WIDGET_BACKUP, no property change reaches the view.
        if (e_2 == KONY_WIDGET_BACKUP)
            return;
        if (k == "data") {
            // The layout manager is rebuilt each time. Editing uses ContentSizedLayoutManager,
            // which gets pull-to-refresh only while scrollListener is enabled.
            if (selectionState.editing) {
                this.layoutManager = new ContentSizedLayoutManager(recyclerView);
                if (scrollListener != null && scrollListener.isEnabled()) {
                    ((ContentSizedLayoutManager) layoutManager).setPullToRefreshEnabled(true);
                }
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
                this.layoutManager = linearLayoutManager;
                linearLayoutManager.setAutoMeasureEnabled(false);
            }
            ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        } else if (k == "rowTemplate" || k == "sectionHeaderTemplate") {
            if (selectionState.editing) {
                this.layoutManager = new ContentSizedLayoutManager(recyclerView);
                if (scrollListener != null && scrollListener.isEnabled()) {
                    ((ContentSizedLayoutManager) layoutManager).setPullToRefreshEnabled(true);
                }
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
                this.layoutManager = linearLayoutManager;
                linearLayoutManager.setAutoMeasureEnabled(false);
            }
            ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        } else if (k == "focusedIndex" || k == "selectedIndices" || k == "selectedIndex") {
            // not applied through this setter
        } else if (k == "selectedRowIndex" || k == "selectedRowIndices") {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + v);
            applySelectedIndex(v);
        } else if (k == "widgetSkin") {
            // A null or nil value, or one that SkinConverter cannot convert, clears the background
            // skin.
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    recyclerView.setBackgroundSkin(skin);
                } else {
                    recyclerView.setBackgroundSkin(null);
                }
            } else {
                recyclerView.setBackgroundSkin(null);
            }
        } else if (k == "rowSkin") {

            com.solvavo.api.ui.Skin rowSkin = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    rowSkin = skin;
                }
            }

            // The row skin is stored even when null, so an unconvertible value removes the skin.
            // The drawables are rebuilt before refreshSelection runs.
            selectionState.widgetB = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildOffDrawables();
            }

            refreshSelection();

        } else if (k == "rowFocusSkin") {

            com.solvavo.api.ui.Skin rowSkin = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    rowSkin = skin;
                }
            }

            selectionState.widgetD = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildOffDrawables();
                ((SegmentAdapter) rowAnimator).buildAltDrawables();
            }

            refreshSelection();
        } else if (k == "alternateRowSkin") {
            com.solvavo.api.ui.Skin rowSkin = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    rowSkin = skin;
                }
            }
            selectionState.widgetC = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildAltDrawables();
            }
            refreshSelection();

        } else if (k == "pressedSkin") {
            com.solvavo.api.ui.Skin skin2 = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    skin2 = skin;
                }
            }
            // Pressed and focus skins feed both the normal and the alternate drawables, so both
            // sets are rebuilt.
            selectionState.widgetE = skin2;
            if (rowAdapter != null) {
                ((SegmentAdapter) rowAdapter).buildOffDrawables();
                ((SegmentAdapter) rowAdapter).buildAltDrawables();
            }
            refreshSelection();
        } else if (k == "sectionHeaderSkin") {
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    selectionState.widgetA = skin;
                } else {
                    selectionState.widgetA = null;
                }
            } else {
                selectionState.widgetA = null;
            }
            refreshSelection();
        } else if (k == LuaWidget.ATTR_WIDGET_ISVISIBLE && v != LuaNil.nil) {
            boolean visibile = ((Boolean) v).booleanValue();
            recyclerView.setViewVisibility(toViewVisibility(visibile));
        } else if (k == "separatorThickness") {
            if (scrollHelper != null) {
                // Lua numbers arrive as Double. A nil thickness falls back to 1 before y.a is
                // applied.
                int separatorThickness = v != LuaNil.nil ? com.solvavo.api.ui.Skin.a(((Double) v).intValue()) : com.solvavo.api.ui.Skin.a(1);
                scrollHelper.setThickness(separatorThickness);
            }
            refreshSelection();
        } else if (k == "separatorColor") {
            String separatorColorString = v != LuaNil.nil ? (String) v : null;
            int separatorColor = parseSeparatorColor(separatorColorString);
            if (scrollHelper != null) {
                scrollHelper.setColor(separatorColor);
            }
            refreshSelection();
        } else if (k == "retainSelection" && v != LuaNil.nil) {
            refreshSelection();
        } else if (k == "selectionBehavior") {
            if (v != null && v != LuaNil.nil) {
                // A new behavior triggers a refresh only while selectedSection is not 0.
                if (selectionState.selectedSection != 0) {
                    refreshSelection();
                }
            }
        } else if (k == "selectionBehaviorConfig") {
            if (v != null && v != LuaNil.nil) {
                applySelectionBehavior(0);
                refreshSelection();
            }
        } else if (k == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            v = CommonUtil.b(v, 1);
            if (v != null && v != LuaNil.nil) {
                H = ((Double) v).intValue();
                updateLayoutMetrics();
            }
        } else if (k == "widgetDataMap" || k == "rowTemplate" || k == "sectionHeaderTemplate") {
            refreshSelection();
        } else if (k == LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT) {
            v = CommonUtil.b(v, 1);
            if (v != null && v != LuaNil.nil) {
                I = ((Double) v).floatValue();
                updateLayoutMetrics();
            }
        } else if (k == "scrollingEvents") {
            if (v != null && v != LuaNil.nil) {
                int firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // toggling the pull-to-refresh row shifts the first visible position
                boolean prevPullState = onPullEnabled;

                // Existing pull and push rows are removed before the new events are parsed. Each
                // row is then inserted again only when the new listener state asks for it, so a
                // row is never added twice.
                trimPullPushRows();

                parseScrollEvents((LuaTable) v);
                // The custom scroll listener is attached only when at least one of these flags is
                // set.
                if (isFiltering || dirty || onPullEnabled || isDirty) {
                    recyclerView.setCustomScrollListener(scrollListener);
                }

                if (scrollListener != null && scrollListener.isEnabled()) {
                    insertPullToRefreshRow();
                }
                if (scrollListener != null && scrollListener.isBusy()) {
                    insertPushToRefreshRow();
                }

                boolean onPullEnabledNewState = onPullEnabled;

                // Adding or removing the pull-to-refresh row shifts every adapter position by one,
                // so the saved first visible position is moved to match. For example, position 5
                // becomes 6 when the row is added, and the same item stays at the top.
                if(prevPullState && !onPullEnabledNewState) {
                    firstVisiblePos = firstVisiblePos - 1;
                } else if( !prevPullState && onPullEnabledNewState ){
                    firstVisiblePos = firstVisiblePos + 1;
                }
                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(firstVisiblePos, scrollHelper.getOffset());
            }
        } else if (k == "pullToRefreshI18NKey") {
            if (v != null && v != LuaNil.nil) {
                recyclerView.setPullLabelKey((String) v);
            } else {
                recyclerView.setPullLabelKey((String) null);
            }
        } else if (k == "releaseToPullRefreshI18NKey") {
            if (v != null && v != LuaNil.nil) {
                recyclerView.setReleaseLabelKey((String) v);
            } else {
                recyclerView.setReleaseLabelKey((String) null);
            }
        } else if (k == "pushToRefreshI18NKey") {
            if (v != null && v != LuaNil.nil) {
                recyclerView.setPushLabelKey((String) v);
            } else {
                recyclerView.setPushLabelKey((String) null);
            }
        } else if (k == "releaseToPushRefreshI18NKey") {
            if (v != null && v != LuaNil.nil) {
                recyclerView.setPushReleaseLabelKey((String) v);
            } else {
                recyclerView.setPushReleaseLabelKey((String) null);
            }
        } else if (k == "pullToRefreshSkin") {
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin pullLabelSkin = SkinConverter.convert(v);
                recyclerView.setPullSkin(pullLabelSkin != null ? pullLabelSkin : null);
            } else {
                recyclerView.setPullSkin((com.solvavo.api.ui.Skin) null);
            }
        } else if (k == "pushToRefreshSkin") {
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin pushLabelSkin = SkinConverter.convert(v);
                recyclerView.setPushSkin(pushLabelSkin != null ? pushLabelSkin : null);
            } else {
                recyclerView.setPushSkin((com.solvavo.api.ui.Skin) null);
            }
        } else if (k == "dockSectionHeaders") {
            if (v != null && v != LuaNil.nil) {
                dockSectionHeaders = (Boolean) v;
                // Turning docking off, or a nil value, resets the adapter. Turning it on sets the
                // head count only when header nodes exist.
                if (!dockSectionHeaders) {
                    resetAdapter();
                } else {
                    if (headerNodes != null && headerNodes.size() > 0)
                        recyclerView.setHeadCount(headerNodes.size());
                    refreshAdapter();
                }
                refreshSelection();
            } else {
                resetAdapter();
            }
        } else if (k == "onScrollStart" || k == "onScrolling" || k == "onScrollTouchReleased" || k == "onScrollEnd") {
            recyclerView.setScrollEventListener(this);
        } else if (k == "enableReordering") {
            // A null result from CommonUtil.a turns reordering off.
            Object enable = CommonUtil.a(v);
            if (enable != null) {
                setDragDropEnabled(((Boolean) enable).booleanValue());
            } else {
                setDragDropEnabled(false);
            }
        } else if (k == "onDragCompleted") {
            // Only a Function is kept as the drag callback; anything else clears it.
            if (v != null && (v instanceof Function)) {
                pendingData = v;
            } else {
                pendingData = null;
            }
        } else if (k == "dynamicImageLoading") {
            Object dynamicImageLoading = CommonUtil.a(v);
            if (dynamicImageLoading != null) {
                recyclerView.setDynImageLoaded(((Boolean) dynamicImageLoading).booleanValue());
            } else {
                recyclerView.setDynImageLoaded(false);
            }
        } else if (k == "contentOffset") {
            if (v != null && v != LuaNil.nil && (v instanceof LuaTable)) {
                scrollToContentOffset((LuaTable) v);
            }
        } else if (k == ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK) {
            setEnableHapticFeedback(v);
        } else if (k == "a11yEnableTableStructure") {
            Object enableTableStructure = CommonUtil.a(v, 0, false);
            // The result is unboxed, so CommonUtil.a must return a Boolean here.
            selectionState.isLoaded = (boolean) enableTableStructure;
        } else {
            super.f(k, v);
        }
    }

    @Override
    public Object getTable(Object key) {
        // The key is interned so the identity comparisons below match the literals. The key must
        // be a String, or the cast throws.
        String propertyKey = ((String) key).intern();
        Object ret = null;
        if (propertyKey == "selectedRowIndex") {
            ret = getSelectedRowIndex();
        } else if (propertyKey == "selectedRowIndices") {
            ret = getSelectedRowIndices();
        } else if (propertyKey == "focusedIndex") {
            // focusedIndex reads the same value as selectedRowIndex, and selectedIndices the same
            // as selectedRowIndices.
            ret = getSelectedRowIndex();
        } else if (propertyKey == "selectedIndex") {
            ret = getSelectedIndex();
        } else if (propertyKey == "selectedIndices") {
            ret = getSelectedRowIndices();
        } else {
            if (propertyKey == "selectedItems") {
                // selectedItems is returned directly, even when null, and never falls through to
                // super.getTable.
                return getSelectedRowItems();
            }
            if (propertyKey == "data") {
                ret = getData2();
            } else if (propertyKey == "selectedRowItems") {
                ret = getSelectedRowItems();
            } else if (propertyKey == "widgetDataMap") {
                ret = widgetDataMap;
            } else if (propertyKey == "rowTemplate") {
                // A template with a controller name is reported by its ID, not as the widget.
                if (fallbackTemplate != null && fallbackTemplate.getTable("_konyControllerName") != LuaNil.nil) {
                    ret = fallbackTemplate.getID();
                } else {
                    ret = fallbackTemplate;
                }
            } else if (propertyKey == "sectionHeaderTemplate") {
                if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_konyControllerName") != LuaNil.nil) {
                    ret = sectionHeaderTemplate.getID();
                } else {
                    ret = sectionHeaderTemplate;
                }
            } else if (propertyKey == "selectionBehavior") {
                // Returned as a Double because Lua numbers are Double.
                ret = new Double(selectionState.selectedSection);
            } else if (propertyKey == "retainSelection") {
                ret = selectionState.retainSelection;
            } else if (propertyKey == "imageIdentifier") {
                ret = imageIdentifier;
            } else if (propertyKey == "selectedStateImage") {
                ret = selectedStateImage;
            } else if (propertyKey == "unselectedStateImage") {
                ret = unselectedStateImage;
            } else if (propertyKey == "contentOffsetMeasured") {
                ret = getContentOffsetMeasured();
            }
        }
        // A null or nil result falls back to the stored property in super.
        if (ret != null && ret != LuaNil.nil) {
            return ret;
        }
        return super.getTable(propertyKey);
    }

    /**
     * Only selection behaviors 0 and 1 are handled row by row; any other behavior refreshes the
     * whole selection. The target row is the one last recorded by RowClickHandler in lastSection
     * and lastRow, not one read from indices.
     */
    protected void applySelectedIndex(Object indices) {
        try {
            if (selectionState.selectedSection == 0 || selectionState.selectedSection == 1) {
                int rowPosition = selectionState.getPositionForRow(selectionState.lastSection, selectionState.lastRow);

                // The last recorded row no longer maps to a position. Under behavior 1 the stale
                // single selection is cleared and dropped.
                if (rowPosition == -1) {
                    if (selectionState.selectedSection == 1 && selectionState.currentNode != null) {
                        clearPreviousSelection();
                        selectionState.currentNode = null;
                        return;
                    }
                    return;
                }

                // Indices may be {section, row} or {{section, {row, ...}}}; only the first entry
                // is read. A nil value skips this check and the scroll below.
                if (indices != LuaNil.nil) {
                    Vector input = ((LuaTable) indices).list;
                    if (((LuaTable) indices).list.size() == 0) {
                        return;
                    }
                    if (!input.isEmpty()) {
                        int secInd = -1;
                        int rowInd = -1;
                        Object val = input.get(0);
                        if (val instanceof LuaTable) {
                            Vector valIndices = ((LuaTable) val).list;
                            Double sectionIndex = (Double) valIndices.get(0);
                            secInd = sectionIndex.intValue();
                            Object sIndex = valIndices.get(1);
                            if (!(sIndex instanceof LuaTable)) {
                                KonyApplication.b().b(0, "LuaRecyclerSegUI", "Invalid input params");
                                return;
                            }
                            Vector list = ((LuaTable) sIndex).list;
                            Double ind = (Double) list.get(0);
                            rowInd = ind.intValue();
                        } else {
                            secInd = ((Double) input.get(0)).intValue();
                            rowInd = ((Double) input.get(1)).intValue();
                        }

                        //If input not in data
                        if (secInd != selectionState.lastSection) {
                            return;
                        }
                        if (rowInd != selectionState.lastRow) {
                            return;
                        }
                    }
                }

                if (selectionState.selectedSection == 1) {
                    SectionInfoNode infoNode = selectionState.currentNode;
                    int previousSelectPos = selectionState.indexOfNode(infoNode);
                    // The previous node is cleared only when it sits at a different position, so
                    // reselecting the same row keeps it selected.
                    if (previousSelectPos != rowPosition) {
                        clearPreviousSelection();
                        int position = selectionState.getPositionForRow(
                                selectionState.lastSection, selectionState.lastRow);
                        selectionState.currentNode = selectionState.getNodeForPosition(position);
                    }
                }

                if (rowPosition != -1) {
                    ((SegmentAdapter) rowAdapter).notifyRowsChanged(selectionState.lastSection, selectionState.lastRow, 1);
                }

                if (indices != LuaNil.nil) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(rowPosition, scrollHelper.getOffset());
                }
            } else {
                refreshSelection();
            }
        } catch(IllegalStateException e) {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Null indexes forget the last pair. Under behavior 2 this first calls
     * applySelectionBehavior(1).
     */
    protected void applySelectedRow(LuaTable indexes, Object nil) {
        if (sections != null && sections.size() > 0) {
            if (indexes == null) {

                if (this.selectionState.selectedSection == 2) {
                    this.applySelectionBehavior(1);
                }
                selectionState.lastSection = -1;
                selectionState.lastRow = -1;
                return;
            }
            if (this.selectionState.selectedSection == 0) {
                this.setSelectedIndex(indexes, nil);
            } else {
                int secIndex = -1;
                int rowIndex = -1;
                Vector list = indexes.list;
                if (!list.isEmpty()) {
                    int sectionIndex = ((Double) list.get(0)).intValue();
                    int rInd = ((Double) list.get(1)).intValue();
                    // A section or row past the end returns without touching the current
                    // selection.
                    if (sectionIndex < sections.size()
                            && rInd < sections.get(sectionIndex).items
                            .size()) {
                        secIndex = sectionIndex;
                        rowIndex = rInd;
                    } else {
                        return;
                    }
                }
                // Behavior 1 keeps one selected node, so the old node is deselected before the new
                // one is marked.
                if (this.selectionState.selectedSection == 1) {
                    if (this.rowAdapter != null
                            && this.selectionState.currentNode != null) {
                        this.selectionState.currentNode.selected = false;
                        this.notifySelectionChanged();
                    }
                }

                int selectedIndex = this.selectionState.getPositionForRow(secIndex, rowIndex);
                if (selectedIndex != -1) {
                    SectionInfoNode currentNode =
                            this.selectionState.getNodeForPosition(selectedIndex);

                    currentNode.selected = true;
                    this.selectionState.currentNode = currentNode;
                    this.notifySelectionChanged();
                }
                // After the row is applied the stored property is reset to nil. With no sections
                // yet, the raw value is stored through super.setTable instead.
                super.setTable(nil, LuaNil.nil);
            }
        } else {
            super.setTable(nil, indexes);
        }
    }

    /**
     * This moves the selected flag from the current node to the node at lastSection and lastRow.
     * If that pair has no position, nothing ends up selected.
     */
    public void refreshSelectedRow() {
        if (rowAdapter != null && selectionState.currentNode != null) {
            selectionState.currentNode.selected = false;
            notifySelectionChanged();
        }
        int selectedIndex = selectionState.getPositionForRow(
                selectionState.lastSection, selectionState.lastRow);
        if (selectedIndex != -1) {
            SectionInfoNode currentNode =
                    selectionState.getNodeForPosition(selectedIndex);
            currentNode.selected = true;
            selectionState.currentNode = currentNode;
            notifySelectionChanged();
        }
    }

    @Override
    public void applyPair(Object rowPairWidgetId, Object rowInfoTable) {

        if (e_2 == KONY_WIDGET_BACKUP)
            return;

        if (rowPairWidgetId instanceof String && rowInfoTable instanceof LuaTable) {
            LuaTable tempTable = (LuaTable) rowInfoTable;
            int sectionIndex = -1;
            int rowIndex = -1;
            Object indexTable = tempTable.getTable("sectionIndex");
            Object sectionIndexObject = CommonUtil.b(indexTable, 1);
            if (sectionIndexObject != null) {
                sectionIndex = ((Double) sectionIndexObject).intValue();
            }
            indexTable = tempTable.getTable("rowIndex");
            Object rowIndexObject = CommonUtil.b(indexTable, 1);
            if (rowIndexObject != null) {
                rowIndex = ((Double) rowIndexObject).intValue();
            }
            // Both indices must be present. A missing sectionIndex or rowIndex leaves -1 and
            // nothing is reset.
            if (sectionIndex != -1 && rowIndex != -1) {
                SegmentAdapter.RowHolder viewHolder = findViewHolder(sectionIndex, rowIndex);
                if (viewHolder != null) {
                    rowPairWidgetId = CommonUtil.b(rowPairWidgetId, 2);
                    if (rowPairWidgetId != null) {

                        // The id is compared without regard to case. A match on the clone box
                        // resets its own swipe; otherwise only the named child is reset.
                        if (viewHolder.cloneBox.getTable("id").toString()
                                .equalsIgnoreCase((String) rowPairWidgetId)) {
                            viewHolder.cloneBox.resetSwipeMove();
                        } else {
                            LuaWidget swipeWidget = viewHolder.cloneBox.getChildWidget(
                                    (String) rowPairWidgetId);
                            if (swipeWidget != null) {
                                swipeWidget.resetSwipeMove();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public LuaTable mergeTables(final LuaTable criteriaRows, LuaTable criteriaAnimation) {
        // emptyTable is one shared instance, cleared and refilled on every search. getHeaderData
        // returns this same table, so callers see later results in place.
        savedRowsTable = criteriaRows;
        animationTable = criteriaAnimation;

        cachedSearchRows = null;
        emptyTable.list.clear();

        // The data is captured only on the first search after refresh. Later searches filter that
        // snapshot, not the already filtered rows.
        if (searchableData == null) {
            searchableData = getData2();
            if (searchableData == null) {
                return emptyTable;
            }
        }

        // The shape of the data picks the search: sectioned rows or a flat row list.
        boolean isDataWithSectons = hasContentFrom(searchableData.list, 0);
        if (isDataWithSectons) {
            searchSections(criteriaRows.list, searchableData.list, emptyTable, 0);
        } else {
            searchRows(criteriaRows.list, searchableData.list, 0.0, 0.0, emptyTable);
        }
        filterData();
        return emptyTable;
    }

    @Override
    public void refresh() {
        // The full data is restored only when cachedSearchRows is set. searchableData is always
        // dropped, so the next search takes a new snapshot.
        if (cachedSearchRows != null) {
            cachedSearchRows = null;
            setSectionData(searchableData, null);
        }
        searchableData = null;
    }

    @Override
    public LuaTable getHeaderData() {
        return emptyTable;
    }

    @Override
    public LuaTable getSectionItems(int sectionIndex, int rowIndex) {
        // The pair -1, -1 means no row and returns null without a lookup.
        if (sectionIndex == -1 && rowIndex == -1) {
            return null;
        }
        int index = selectionState.getPositionForRow(sectionIndex, rowIndex);
        if (index == -1) {
            return null;
        }

        // Only rows on screen have a bound view holder. For a row outside the visible range this
        // returns null even though the row exists.
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (index >= firstVisible && index <= lastVisible) {
            SegmentAdapter.RowHolder viewHolder = (SegmentAdapter.RowHolder) ((RecyclerView) recyclerView).findViewHolderForAdapterPosition(index);
            com.solvavo.api.ui.l0 container = null;
            if (viewHolder != null) {
                container = viewHolder.cloneBox;
            }
            return container;
        }
        return null;
    }
}
