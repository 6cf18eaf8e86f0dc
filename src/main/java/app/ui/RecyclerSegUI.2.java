package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener {
    public static String imageIdentifierKey = "imageIdentifier";
    public static String selectedItemsKey = "selectedItems";

    private RecyclerView.LayoutManager layoutManager = null;
    private SeparatorDecoration scrollHelper = null;
    private SegmentRecyclerView recyclerView;
    private boolean focusPending;
    private boolean onPullEnabled;
    private boolean dirty;
    private boolean isFiltering;
    private boolean isDirty;
    private Vector<RowNode> footerNodes;
    private Vector<RowNode> headerNodes;

    private SegmentedRowModel selectionState;
    private RowInfoProvider eventListener;
    private ArEventListener dataChangeListener;
    private Object storedValue = null;

    private Vector<SectionGroup> sections; //[[index, size]]

    class ClearTemplateTouchListener implements RowAnimator {
        @Override
        public void unregisterTouchListener(LuaParentWidget flexWidget) {
            // Walks up to the outermost LuaParentWidget ancestor and stops at the first parent
            // that is not one, so the flag is cleared on the top template container only.
            LuaParentWidget parentWidget=flexWidget;
            while(parentWidget.getParent() instanceof LuaParentWidget){
                parentWidget=(LuaParentWidget)parentWidget.getParent();
            }
            parentWidget.hasTemplateTouch_Dolayout_Registered =null;
        }
    }

    private RowAnimator flexResetListener;
    private LuaTable widgetDataMap;
    private Map<LuaWidget.PropertyScope, HashSet<String>> resetPropertyMap;
    private int dataLoadState;
    private ItemTouchHelper itemTouchHelper;
    private Object pendingData;
    private boolean dockSectionHeaders;


    public RecyclerSegUI(LuaTable aMainTable, LuaTable aLayoutTable, LuaTable aParentMap,
                         long lJSObjVal) {
        // The capacity passed up is the total entry count of the three tables, with a null table
        // counting as zero; for example 10 main, 4 layout and 2 parent entries give 16.
        super((int)0,(int)((aMainTable!=null?aMainTable.map.size():0)+
                ((aLayoutTable!=null)?aLayoutTable.map.size():0)+((aParentMap!=null)?aParentMap.map.size():0)),1.0f,true);
        itemTouchHelper = null;
        pendingData = null;
        dockSectionHeaders = false;
        jsObjectRef = lJSObjVal;
        onPullEnabled = false;
        isDirty = false;
        isFiltering = false;
        dirty = false;
        sections = new Vector<SectionGroup>(1);
        eventListener = createHolderFactory();
        dataChangeListener = newListenerAdapter();
        flexResetListener = createTemplateTouchListener();
        initDefaults();
        Object lValAttribute = null;
        // aMainTable is dereferenced without a null check from here on, so callers must always
        // pass a main table even though the capacity sum above tolerates null.
        lValAttribute = aMainTable.getTable(ATTR_WIDGET_ID);
        super.setTable(ATTR_WIDGET_ID, lValAttribute);
        super.init(aMainTable, aLayoutTable, aParentMap);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("widgetSkin")))
            super.setTable( "widgetSkin", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("rowSkin")))
            super.setTable( "rowSkin", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("rowFocusSkin")))
            super.setTable( "rowFocusSkin", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("alternateRowSkin")))
            super.setTable( "alternateRowSkin", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("sectionHeaderSkin")))
            super.setTable( "sectionHeaderSkin", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("widgetDataMap")))
            widgetDataMap = (LuaTable)lValAttribute;

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("rowTemplate"))) {
            // A template given as a string name is resolved through the template cache; anything
            // else must already be a LuaParentWidget or the cast below throws.
            if (lValAttribute instanceof String) {
                lValAttribute = getCachedTemplate(lValAttribute);
            }
            replaceRowTemplate((LuaParentWidget)lValAttribute, null);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("sectionHeaderTemplate"))) {
            if (lValAttribute instanceof String) {
                lValAttribute = getCachedTemplate(lValAttribute);
            }
            replaceSectionHeaderTemplate((LuaParentWidget)lValAttribute, null);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("data")))
            super.setTable( "data", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("separatorRequired")))
            super.setTable( "separatorRequired", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("separatorThickness")))
            super.setTable( "separatorThickness", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("separatorColor")))
            super.setTable( "separatorColor", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("viewType")))
            super.setTable( "viewType", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onRowClick")))
            super.setTable( "onRowClick", lValAttribute);

        // Reads the value already stored on the widget, not the incoming main table.
        if (LuaNil.nil != (lValAttribute = super.getTable("screenLevelWidget"))) {
            focusPending = lValAttribute != LuaNil.nil ? (boolean)lValAttribute : false;
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("enableCloneControllerForRowTemplates")))
            super.setTable( "enableCloneControllerForRowTemplates", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable(ATTR_WIDGET_ISVISIBLE)))
            super.setTable( ATTR_WIDGET_ISVISIBLE, lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("groupCells")))
            super.setTable( "groupCells", lValAttribute);

        // Selection settings go straight into the selection model instead of the property table,
        // so applyConfig never re-reads them.
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("retainSelection")))
            selectionState.animating = (boolean)lValAttribute;

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("needPageIndicator")))
            super.setTable( "needPageIndicator", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pageOnDotImage")))
            super.setTable( "pageOnDotImage", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pageOffDotImage")))
            super.setTable( "pageOffDotImage", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onSwipe")))
            super.setTable( "onSwipe", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("selectionBehavior"))){
            // selectionBehavior arrives as a Lua number and is truncated to an int.
            selectionState.selectedSection = ((Double) lValAttribute).intValue();
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("selectionBehaviorConfig"))){
            applySelectionConfig((LuaTable) lValAttribute);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("selectedIndex")))
            super.setTable("selectedIndex", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("selectedIndices")))
            super.setTable("selectedIndices", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("autogrowMode")))
            super.setTable( "autogrowMode", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("scrollingEvents")))
            super.setTable( "scrollingEvents", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pullToRefreshI18NKey")))
            super.setTable( "pullToRefreshI18NKey", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("releaseToPullRefreshI18NKey")))
            super.setTable( "releaseToPullRefreshI18NKey", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pushToRefreshI18NKey")))
            super.setTable( "pushToRefreshI18NKey", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("releaseToPushRefreshI18NKey")))
            super.setTable( "releaseToPushRefreshI18NKey", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pullToRefreshSkin")))
            super.setTable( "pullToRefreshSkin", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("pushToRefreshSkin")))
            super.setTable( "pushToRefreshSkin", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onScrollStart")))
            super.setTable("onScrollStart", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onScrolling")))
            super.setTable("onScrolling", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onScrollTouchReleased")))
            super.setTable("onScrollTouchReleased", lValAttribute);
        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onScrollEnd")))
            super.setTable("onScrollEnd", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("enableReordering"))) {
            super.setTable("enableReordering", lValAttribute);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("onDragCompleted"))) {
            super.setTable("onDragCompleted", lValAttribute);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("dynamicImageLoading")))
            super.setTable("dynamicImageLoading", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("contentOffset")))
            super.setTable("contentOffset", lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("retainScrollPositionMode"))) {
            super.setTable("retainScrollPositionMode", lValAttribute);
        }

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable(ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK)))
            super.setTable(ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK, lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable(ATTR_WIDGET_ENABLE)))
            super.setTable(ATTR_WIDGET_ENABLE, lValAttribute);

        if (LuaNil.nil != (lValAttribute = aMainTable.getTable("a11yEnableTableStructure")))
            super.setTable("a11yEnableTableStructure", lValAttribute);

        if (aLayoutTable != null) {
            // widget padding
            if (LuaNil.nil != (lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_PADDING))) {
                super.setTable(ATTR_WIDGET_PADDING, lValAttribute);
            }

            // margin
            if (LuaNil.nil != (lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_MARGIN))) {
                super.setTable(ATTR_WIDGET_MARGIN, lValAttribute);
            }

            if(LuaNil.nil!=(lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL))) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, lValAttribute);
            }

            if (LuaNil.nil != (lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL))) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, lValAttribute);
            }

            if (LuaNil.nil != (lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT))) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, lValAttribute);
                // The raw value is stored first; the float field is updated only when it converts
                // to a number, yet height-change registration happens either way.
                if ((lValAttribute = CommonUtil.toTypedValue(lValAttribute, 1)) != null) {
                    containerHeight = ((Double) lValAttribute).floatValue();
                }
                bRegisterForHeightChange = true;
            }

            if (LuaNil.nil != (lValAttribute = aLayoutTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE))) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, lValAttribute);
            }
        }

        // These three keys are read from the parent map, not the main table.
        if(aParentMap != null) {
            lValAttribute = aParentMap.getTable("contextMenu");
            if (lValAttribute!=LuaNil.nil)
                super.setTable("contextMenu", lValAttribute);
            lValAttribute = aParentMap.getTable("pressedSkin");
            if (lValAttribute!=LuaNil.nil)
                super.setTable("pressedSkin", lValAttribute);
            lValAttribute = aParentMap.getTable("dockSectionHeaders");
            if (lValAttribute!=LuaNil.nil)
                super.setTable("dockSectionHeaders", lValAttribute);
        }
    }

    private void initDefaults() {
        selectionState = new SegmentedRowModel(sections);
        resetPropertyMap = new HashMap<LuaWidget.PropertyScope,HashSet<String>>();
        dataLoadState = 0;
    }

    private void trimPullPushRows(){
        if (onPullEnabled && headerNodes != null && headerNodes.size() > 0) {
            headerNodes.remove(0);
        }

        if (isDirty && footerNodes != null && footerNodes.size() > 0) {
            footerNodes.remove(footerNodes.size() - 1);
        }
    }

    private void applyConfig() {
        // A new view is built on every configuration pass, so all view-level settings below must
        // be reapplied each time.
        recyclerView = new SegmentRecyclerView(KonyMain.getActContext());
        initRecyclerView();

        releaseTemplates();

        Object prop;
        if (LuaNil.nil != (prop = super.getTable("widgetSkin"))) {
            Skin backgroundSkin = SkinConverter.toSkin(prop);
            if (backgroundSkin != null) {
                recyclerView.setBackgroundSkin(backgroundSkin);
            }
        }

        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE))) {
            boolean visible = ((boolean) prop);
            recyclerView.setViewVisibility(toViewVisibility(visible));
        }

        if (LuaNil.nil != (prop = super.getTable("enableCloneControllerForRowTemplates"))) {
            // A missing or non-boolean value counts as false.
            selectionState.animateSwap = ((boolean) Boolean.class.cast(CommonUtil.toTypedValueOrDefault(prop, 0,
                    Boolean.valueOf(false))));
        } else {
            selectionState.animateSwap = false;
        }

        // margin
        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN))) {
            recyclerView.setMargins(convertMarginsToPixels(prop, widgetScale));
        }

        // padding
        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_PADDING))) {
            recyclerView.setPaddings(convertPaddingToPixels(prop, widgetScale));
        }

        if (LuaNil.nil != (prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE))) {
            if ((prop = CommonUtil.toTypedValue(prop, 1)) != null) {
                containerHeightRef = ((Double) prop).intValue();
            }
        }

        if (LuaNil.nil != (prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT))) {
            if ((prop = CommonUtil.toTypedValue(prop, 1)) != null) {
                containerHeight = ((Double) prop).floatValue();
                applyContainerHeight();
            }
        }

        //Apply the row skins
        applySkinProperty("rowSkin");
        applySkinProperty("rowFocusSkin");
        applySkinProperty("pressedSkin");
        applySkinProperty("alternateRowSkin");
        applySkinProperty("sectionHeaderSkin");

        if ((prop = super.getTable("separatorRequired")) != LuaNil.nil && ((boolean) prop)) {
            if ((prop = super.getTable("separatorThickness")) != LuaNil.nil) {
                int color;
                int thickness = ((Double) prop).intValue();
                // A negative thickness leaves the separator decoration as it is; zero or more sets
                // both color and thickness, with the thickness scaled to pixels.
                if (thickness >= 0) {
                    if (LuaNil.nil != (prop = super.getTable("separatorColor"))) {
                        color = parseSeparatorColor((String) prop);
                    } else {
                        // With no separatorColor, the parser is given null so it falls back to its
                        // default color.
                        color = parseSeparatorColor(null);
                    }
                    //Converted to pixel
                    if (scrollHelper != null) {
                        scrollHelper.setSeparatorColor(color);
                        scrollHelper.setSeparatorThickness(Skin.toPixels(thickness));
                    }
                }
            }
        } else {
            if (scrollHelper != null) {
                scrollHelper.setSeparatorThickness(0);
            }
        }

        if (LuaNil.nil != (prop = super.getTable("dockSectionHeaders"))) {
            dockSectionHeaders = (boolean) prop;
        }

        if (LuaNil.nil != (prop = super.getTable("scrollingEvents"))) {
            // Runs before parseScrollEvents so it still sees the flags from the previous
            // configuration and drops the pull header row and push footer row added for them;
            // swapping the two calls would trim by the new flags instead.
            trimPullPushRows();
            parseScrollEvents(((LuaTable) prop));
            // The custom scroll listener is installed only when at least one of the four reach,
            // pull or push events is configured.
            if (isFiltering || dirty || onPullEnabled || isDirty) {
                recyclerView.setCustomScrollListener(scrollListener);
            }
        }

        if (LuaNil.nil != (prop = super.getTable("pullToRefreshI18NKey")))
            recyclerView.setPullLabelKey(prop instanceof String ? (String) prop : null);
        if (LuaNil.nil != (prop = super.getTable("releaseToPullRefreshI18NKey")))
            recyclerView.setReleaseLabelKey(prop instanceof String ? (String) prop : null);
        if (LuaNil.nil != (prop = super.getTable("pushToRefreshI18NKey")))
            recyclerView.setPushLabelKey(prop instanceof String ? (String) prop : null);
        if (LuaNil.nil != (prop = super.getTable("releaseToPushRefreshI18NKey")))
            recyclerView.setPushReleaseLabelKey(prop instanceof String ? (String) prop : null);
        if (LuaNil.nil != (prop = super.getTable("pullToRefreshSkin"))) {
            Skin pullSkin = SkinConverter.toSkin(prop);
            if (pullSkin != null) {
                recyclerView.setPullSkin(pullSkin);
            }
        }
        if (LuaNil.nil != (prop = super.getTable("pushToRefreshSkin"))) {
            Skin pushSkin = SkinConverter.toSkin(prop);
            if (pushSkin != null) {
                recyclerView.setPushSkin(pushSkin);
            }
        }

        // The listener is registered if any one of the four scroll callbacks is set;
        // short-circuiting stops at the first one found.
        if (LuaNil.nil != (prop = super.getTable("onScrollStart")) ||
                LuaNil.nil != (prop = super.getTable("onScrolling")) ||
                LuaNil.nil != (prop = super.getTable("onScrollTouchReleased")) ||
                LuaNil.nil != (prop = super.getTable("onScrollEnd"))) {
            recyclerView.setScrollEventListener((SegmentRecyclerView.ScrollEventListener) this);
        }

        if (LuaNil.nil != (prop = super.getTable("enableReordering"))) {
            // A value that does not convert to a boolean disables reordering.
            if (((prop = CommonUtil.toBooleanValue(prop))) != null) {
                setDragDropEnabled((boolean) prop);
            } else {
                setDragDropEnabled(false);
            }
        }

        if (LuaNil.nil != (prop = super.getTable("onDragCompleted"))) {
            // Only a Function is kept; any other value clears the drag callback.
            this.pendingData = prop instanceof Function ? prop : null;
        }

        if (LuaNil.nil != (prop = super.getTable("dynamicImageLoading"))) {
            if (((prop = CommonUtil.toBooleanValue(prop))) != null) {
                recyclerView.setDynImageLoaded((boolean) prop);
            } else {
                recyclerView.setDynImageLoaded(false);
            }
        }


        restoreMode = LuaWidget.KONY_WIDGET_RESTORE;
        dataLoadState = 1;
        // Data must be populated before the selection and content offset steps below, since those
        // index into the rows it creates; restoreMode and dataLoadState are set first so
        // population sees the restore state.
        populateData2();


        if (LuaNil.nil != (prop = super.getTable("selectedRowIndex")))
            setSelectedRow(prop, "selectedRowIndex");

        if (LuaNil.nil != (prop = super.getTable("contentOffset")))
            scrollToContentOffset(((LuaTable) prop));

        if (LuaNil.nil != (prop = super.getTable("selectedRowIndices")))
            setSelectedIndices((LuaTable) prop, "selectedRowIndices");

        if (LuaNil.nil != (prop = super.getTable("retainScrollPositionMode"))) {
            if ((prop = CommonUtil.toTypedValue(prop, 1)) != null) {
                // A non-numeric mode falls back to mode 0.
                restoreScrollPosition((int) ((Double) prop).intValue());
            } else {
                restoreScrollPosition(0);
            }
        }

        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE_HAPTIC_FEEDBACK)))
            setEnableHapticFeedback(prop);

        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE))) {
            setEnabled(((boolean) prop));
        }

        if (LuaNil.nil != (prop = super.getTable("a11yEnableTableStructure")))
            selectionState.isLoaded= (boolean)Boolean.class.cast(CommonUtil.toTypedValueOrDefault(prop, 0, Boolean.valueOf(false)));

        if (LuaNil.nil != (prop = super.getTable("focusedIndex")))
            setSelectedRow(prop, "focusedIndex");
        if (LuaNil.nil != (prop = super.getTable("selectedIndex")))
            applySelectedRow((LuaTable) prop, "selectedIndex");
        if (LuaNil.nil != (prop = super.getTable("selectedIndices"))) {
            // Selection behaviour 0 or 1 routes selectedIndices through the same path as
            // selectedIndex; any other value applies them as a set of indices.
            if (selectionState.selectedSection == 0
                    || selectionState.selectedSection == 1) {
                applySelectedRow((LuaTable) prop,
                        "selectedIndices");
            } else {
                setSelectedIndices((LuaTable) prop,
                        "selectedIndices");
            }
        }
        // Reloads only after every selection has been applied, so the adapter binds rows with
        // their final selected state.
        reloadAdapter();

        setWidgetEvents();

        // An explicit height takes precedence; autogrowMode is consulted only when no height is
        // set or the height parses to the content-sized value.
        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_HEIGHT))) {
            applyHeight(prop);
        } else {
            applyAutogrowMode();
        }

        // Done last so the id is attached to the fully configured view.
        if (KonyMain.widgetIdsEnabled) setWidgetID(recyclerView.asView());
    }


    private void applyHeight(Object prop) {
        long size = FlexLayout.SizeSpec
                .parseSize(prop);
        // canonical NaN bit pattern: the height is sized by its content
        if (size == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setAutoGrow(false);
        }
    }

    private void applyAutogrowMode() {
        Object prop;
        if (LuaNil.nil != (prop = super.getTable("autogrowMode"))) {
            // Only the numeric value 1 enables autogrow; any other value, or a non-numeric one,
            // leaves the current layout unchanged rather than disabling it.
            if ((prop = CommonUtil.toTypedValue(prop, 1)) != null && 1 == ((Double) prop).intValue()) {
                setAutoGrow(true);
            }
        }
    }

    private void setAutoGrow(boolean aIsSegAutoGrow) {
        if (aIsSegAutoGrow) {
            // A content-sized layout manager is created only when enabling; disabling keeps
            // whatever layout manager the view already has.
            layoutManager = new ContentSizedLayoutManager(recyclerView);
            // Pull-to-refresh is forwarded only if the scroll listener exists and is enabled at
            // the moment autogrow is switched on.
            if (scrollListener != null && scrollListener.isEnabled()) {
                ((ContentSizedLayoutManager) layoutManager).setPullToRefreshEnabled(true);
            }

            ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        }
        recyclerView.setAutogrow(aIsSegAutoGrow);
        // selectionState.editing always mirrors the autogrow flag, in both directions.
        selectionState.editing = aIsSegAutoGrow;
    }

    /**
     * Only the presence of each key matters; its value is ignored. A missing key resets the flag
     * to false, so every call fully replaces the previous scroll-event state.
     */
    private void parseScrollEvents(LuaTable param) {
        Object value;
        if (LuaNil.nil != (value = param.getTable("onReachingBegining"))) {
            // isFiltering records onReachingBegining, dirty records onReachingEnd, onPullEnabled
            // records onPull, and isDirty records onPush.
            isFiltering = true;
        } else {
            isFiltering = false;
        }

        if (LuaNil.nil != (value = param.getTable("onReachingEnd"))) {
            dirty = true;
        } else {
            dirty = false;
        }

        if (LuaNil.nil != (value = param.getTable("onPull"))) {
            onPullEnabled = true;
        } else {
            onPullEnabled = false;
        }

        if (LuaNil.nil != (value = param.getTable("onPush"))) {
            isDirty = true;
        } else {
            isDirty = false;
        }
    }
}
