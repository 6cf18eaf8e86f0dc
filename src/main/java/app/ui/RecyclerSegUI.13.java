package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.FormManager;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.recyclerview.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener {
    public static String SEPARATOR_THICKNESS = "separatorThickness";
    public static String GROUP_CELLS = "groupCells";
    public static String PAGE_ON_DOT_IMAGE = "pageOnDotImage";
    public static String SELECTION_BEHAVIOR = "selectionBehavior";
    public static String SELECTION_BEHAVIOR_CONFIG = "selectionBehaviorConfig";
    public static String WIDGET_DATA_MAP = "widgetDataMap";
    public static String DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    private SegmentRecyclerView recyclerView;
    private DragDropListener adapter;
    private Vector<SectionGroup> sections = new Vector<>(1);
    private SegmentAdapter rowAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private RowInfoProvider eventListener;
    private ArEventListener dataChangeListener;
    private RowAnimator rowAnimator = null;
    private FlexTouchResetListener flexResetListener;
    TouchListener dragListener = null;
    private Object animationState = null;
    private ItemTouchHelper touchHelper = null;

    private boolean focusPending = false;
    private Object pendingData = null;

    private Object dragEndCallback = null;
    private InputMethodManager inputMethodManager = null;

    private HashMap<String, Object> templateCache = new HashMap<String, Object>();

	@Override
    public void setTouchListener() {
        installTouchListener();
        installDragListener();
    }

	@Override
    public void cleanup() {
        // Returns at once if the widget is already backed up, so teardown runs at most once per
        // restore.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        } else {
            preCleanup();
            // The scroll offset is read before super.cleanup() and before the view references are
            // nulled, then kept under prevScrollPosition.
            LuaTable prevScrollPos = getScrollOffset();
            if (prevScrollPos != null) {
                super.setTable("prevScrollPosition", prevScrollPos);
            }
            super.cleanup();
            if (recyclerView != null) {
                recyclerView.resetState();
                dragListener = null;
                recyclerView = null;
                rowAnimator = null;
                adapter = null;
                touchHelper = null;
            }
            if (headerNodes != null) {
                for (RowNode node : headerNodes) {
                    LuaWidget widget = node.widget;
                    if (widget != null) {
                        widget.cleanup();
                    }
                }
                headerNodes.clear();
                headerNodes = null;
            }
            if (footerNodes != null) {
                for (RowNode node : footerNodes) {
                    LuaWidget widget = node.widget;
                    if (widget != null) {
                        widget.cleanup();
                    }
                }
                footerNodes.clear();
                footerNodes = null;
            }
            onWidgetRestore();
            // Set last so any later cleanup() call returns at the top and does nothing.
            widgetState = KONY_WIDGET_BACKUP;
        }

    }

    @Override
    public boolean canPropagateChildrenToParent() {
        return false;
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }

	public boolean isFillParent() {
        return focusPending;
    }

    public boolean hasSpecifiedHeight() {
        return heightValue != -1.0F;
    }


    @Override
    protected void updateHeight() {
        // Inside a flex parent, height comes from the flex layout, so nothing is set here.
        if (isParentTypeFlex()) {
            return;
        }
        int height = 0;
        // 0 leaves the height alone. 1 is a percentage of the parent height, or of the screen
        // height when the parent height is -1. For example, a parent of 800 px at 25 gives 200 px.
        // 2 is a percentage of the screen width: 1080 px at 50 gives 540 px.
        switch (heightType) {
            case 0:
                break;

            case 1:
                if (heightValue >= 0) {
                    if (parentHeight != -1) {
                        height = (int) ((parentHeight * heightValue) / (float) 100);
                    } else {
                        height = (int) ((KonyMain.getActContext().getScreenHeight() * heightValue) / (float) 100);
                    }
                    recyclerView.setLayoutHeight(height);
                } else if (heightValue < 0 && isFillParent() && !hasSpecifiedHeight()) {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case 2:
                if (heightValue >= 0) {
                    int parentWidth = KonyMain.getActContext().getScreenWidth();
                    height = (int) ((parentWidth * heightValue) / (float) 100);
                    recyclerView.setLayoutHeight(height);
                }
                else if (heightValue < 0 && isFillParent()) {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }


    public void fireEvent(String eventType) {
        Object callback = super.getTable(eventType);
        // No callback registered means nothing to fire.
        if (callback == LuaNil.nil) {
            return;
        }
        try {
            // The callback runs later on the Lua handler thread with this widget as its only
            // argument. Failures, including a non-Function callback, are logged and not thrown.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = (Function) callback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", this);
            data.putSerializable("hideProgress", true);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
        }
    }

	@Override
    public void setGradientBackground(Object value, int angle, Object colorStops) {
        // Skin changes apply only in the restored state and are dropped otherwise. The off-state
        // drawables are rebuilt before the reload so rebound rows pick up the new skin.
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getSkin((int[]) value, angle, (float[]) colorStops);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBackgroundColor(Object value){
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getSkin(value);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBorderColor(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getGradientBorderSkin(value);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setGradientBorder(Object value, int angle, Object colorStops) {
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getGradientBorderSkin((int[]) value, angle, (float[]) colorStops);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBorderWidth(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getUpdatedSkinWithBorderWidth(value);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setCornerRadius(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            selectionState.widgetSkin = getUpdatedSkinWithCornerRadius(value);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public Skin getDefaultSkin(){
        Object value = super.getTable("rowSkin");
        Skin defaultSkin = SkinConverter.toSkin(value);
        return defaultSkin;
    }

    public StateHandler getRowListener(){
        return scrollListener;
    }

    public SegmentedRowModel getSegmentModel() {
        return selectionState;
    }

	@Override
    public View getViewForAutomation() {
        return recyclerView;
    }

    public void clearTemplates() {
        // Each cached template's controller is destroyed before the cache is emptied. Values must
        // be LuaParentWidget.
        Iterator<String> iterator = templateCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            LuaParentWidget template = (LuaParentWidget)templateCache.get(key);
            Object templateController = template.getTable("_konyControllerName");
            if(templateController != LuaNil.nil){
                MvcUtils.destroyController(templateController);
            }
        }
        templateCache.clear();
        eventListener = null;
        dataChangeListener = null;
        flexResetListener = null;
    }

    private SegmentedRowModel selectionState;
    private Vector<RowNode> headerNodes;
    private Vector<RowNode> footerNodes;

    class RowClickFunction extends Function {
        RowClickFunction() {
        }

		@Override
        public Object[] execute(Object[] params) throws Exception {
            // params[1] and params[2] must be Integers and params[3] a Boolean. The selection is
            // recorded even when no onRowClick callback is set.
            int sectionIndex = (Integer) params[1];
            int rowIndex = (Integer) params[2];
            boolean state = (Boolean) params[3];
            selectionState.lastSection = sectionIndex;
            selectionState.lastRow = rowIndex;
            Object callback = RecyclerSegUI.super.getTable("onRowClick");
            if (callback != LuaNil.nil) {
                if (enableHapticFeedback && hostView != null)
                    hostView.performHapticFeedback(0);
                // The indices are replaced in the caller's array with Lua numbers before it is
                // passed on to the callback.
                params[1] = CommonUtil.toLuaNumber(sectionIndex);
                params[2] = CommonUtil.toLuaNumber(rowIndex);
                reportUIEvent("Touch","Segment_onRowClick");
                ((Function) callback).execute(params);
            }
            return null;
        }
    }

    class RowSelectionListener implements RowInfoProvider {
        @Override
        public LuaTable getRowContext(View clickedRow, LuaParentWidget cloneBox, boolean hasToUpdateSelectedIndex) {
            LuaTable context = null;
            if (cloneBox.isRowTemplate()) {
                context = getRowContextForView(cloneBox.getWidget(), hasToUpdateSelectedIndex);
            } else if (cloneBox.isTemplateBox()) {
                context = getRowContextForView(cloneBox.getWidget(), false);
            }
            if (context == null) {
                return new LuaTable();
            }
            // Controllers are bound once per clone. Clones whose JS object already exists are
            // skipped.
            if (!cloneBox.isJsObjectCloneCreated()) {
                boolean isControllerExists = WidgetCloner.bindControllers(cloneBox, false);
				cloneBox.layoutPending = isControllerExists;
                if (isControllerExists) {
                    WidgetCloner.rebindControllerEvents(cloneBox, cloneBox.controller);
                }
                WidgetCloner.cloneControllerLater(cloneBox, RecyclerSegUI.this, isControllerExists);
            }
            return context;
        }

        protected LuaTable getRowContextForView(View clickedRow, boolean hasToUpdateSelectedIndex) {
            // A null tag gives null. An Integer tag is an absolute position and never updates the
            // selection. Any other tag must be a RowHolder, and its adapter position is used.
            LuaTable context = null;
            Object vHolder = clickedRow.getTag();
            if (vHolder == null) {
                return null;
            } else if (vHolder instanceof Integer) {
                int selIndex  = ((Integer) vHolder).intValue();
                int[] indices = selectionState.getSectionAndRowAt(selIndex);
                if (indices == null) {
                    return null;
                }
                context = new LuaTable();
                context.setTable("sectionIndex", new Double(indices[0]));
                // rowIndex is left out for section headers, whose row index is -1.
                if (indices[1] != -1) {
                    context.setTable("rowIndex", new Double(indices[1]));
                }
                context.setTable("widgetInfo", RecyclerSegUI.this);
                return context;
            }
            SegmentAdapter.RowHolder holder = (SegmentAdapter.RowHolder) vHolder;
            int selIndex  = ((RecyclerView.ViewHolder) holder).getAdapterPosition();

            int[] indices = selectionState.getSectionAndRowAt(selIndex);
            if (indices != null) {
                if (hasToUpdateSelectedIndex) {
                    selectionState.lastSection = indices[0];
                    selectionState.lastRow = indices[1];
                }
                context = new LuaTable();
                context.setTable("sectionIndex", new Double(indices[0]));
                if (indices[1] != -1) {
                    context.setTable("rowIndex", new Double(indices[1]));
                }
                context.setTable("widgetInfo", RecyclerSegUI.this);
            }
            return context;
        }
    }

    class SegmentDataChangeListener implements ArEventListener {
        public SegmentDataChangeListener() {
        }

        private void applyChangeToRow(int[] indices, LuaWidget widget,
                WidgetRowData aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            SectionGroup sectiondata = sections.get(indices[0]);
            Vector<RowInfo> rowInfoList = (Vector<RowInfo>) (Vector) sectiondata.items;

            // A row index of -1 means the section header node. Valid values run from -1 to size -
            // 1, and anything else drops the change.
            if (indices[1] < -1 || indices[1] >= rowInfoList.size()) {
                return;
            }
            RowNode node = null;
            if (indices[1] == -1) {
                node = sectiondata.sectionInfo;
            } else {
                RowWrapper rowData = (RowWrapper) rowInfoList.get(indices[1]);
                node = rowData.node;
            }
            LuaTable rowData = (LuaTable) node.rowTable;
            Object datavalue = rowData.getTable(aSegUIWidgetDataChangeHolder.dataMapKey);
            // A non-table value is wrapped in a table under the widget's default property so the
            // update code below always gets a table.
            if ((widget.hasToUpdateModelDataAndEnableControllerClone) 
                    && (!(datavalue instanceof LuaTable))) {
                Object val = datavalue;
                datavalue = new LuaTable();
                ((LuaTable) datavalue).setTable(
                        widget.getWidgetDefaultProperty(), val);
            }

            if (datavalue instanceof LuaTable) {
                // An empty table for an image widget is nested under the default property, not
                // applied as a property table.
                if (((LuaTable) datavalue).map.size() == 0 && widget instanceof ImageWidget) {
                    LuaTable lTable = new LuaTable();
                    lTable.setTable(widget.getWidgetDefaultProperty(), datavalue);
                    datavalue = lTable;
                }
                applyWidgetMetadata((LuaTable) datavalue, aChangedPropVal);
                aSegUIWidgetDataChangeHolder.updateWidgetData(widget, datavalue);
                // The merged table from the holder replaces the row's stored value, and the whole
                // row is re-applied to its clone.
                rowData.setTable( aSegUIWidgetDataChangeHolder.dataMapKey, aSegUIWidgetDataChangeHolder.changedDataTable);
                applyRowData(
                        (LuaParentWidget)aSegUIWidgetDataChangeHolder.rowCloneBox,
                        rowData.map);
            } else {
                // For input widgets the current value is stored back only when the change includes
                // the default property, which keeps the row model in step with what the user
                // typed.
                if (widget.isInputWidget()) {
					String defaultProp = widget.getWidgetDefaultProperty();
                    Object param = aChangedPropVal.getTable(defaultProp);
                    if (param != LuaNil.nil) {
                        rowData.setTable(aSegUIWidgetDataChangeHolder.dataMapKey, widget
                                .getWidgetDefaultPropertyValue(defaultProp));
                    }
                }
                if (aChangedPropVal instanceof LuaTable) {
                    Enumeration keyEnum = aChangedPropVal.map.keys();
                    String key;
                    while (keyEnum.hasMoreElements()) {
                        // Every key must be a String, or the cast throws. Each changed key is
                        // recorded as a property to reset on recycled rows.
                        key = ((String)keyEnum.nextElement()).intern();
                        addResetProperty(widget.getSegUIWidgetType(), key);
                    }
                }

            }
        }

        @Override
        public void handleSceneEvent(LuaWidget widget, WidgetRowData aSegUIWidgetDataChangeHolder, LuaTable aChangedPropVal) {
            // A null holder from an image widget only means an image size changed, so only a
            // relayout is requested.
            if (aSegUIWidgetDataChangeHolder == null && widget instanceof ImageWidget) {
                recyclerView.relayoutIfDynImage();
                return;
            }
            SegmentAdapter.RowHolder holder = (SegmentAdapter.RowHolder) aSegUIWidgetDataChangeHolder.rowView.getTag();
            // A row view with no holder tag is not bound, and the change is ignored.
            if (holder == null) {
                return;
            }
            int adaptorRowIndex = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
            int[] indices = selectionState.getSectionAndRowAt(adaptorRowIndex);
            if (indices == null) {
                return;
            }
            applyChangeToRow(indices, widget, aSegUIWidgetDataChangeHolder, aChangedPropVal);
        }

        @Override
        public void handleNodeEvent(LuaWidget.SegUIWidgetType widgetType, String property) {
            addResetProperty(widgetType, property);
        }
    }
    class ClearTemplateTouchListener implements FlexTouchResetListener {
        public void unregisterTouchListener(LuaParentWidget flexWidget) {
            LuaParentWidget flexContainerWidget = flexWidget;
            // Walks up to the outermost LuaParentWidget ancestor and clears the registration flag
            // only on that widget.
            while (true) {
                if ((flexContainerWidget.getParent() instanceof LuaParentWidget)) {
                    flexContainerWidget = (LuaParentWidget)flexContainerWidget.getParent();
                } else {
                    flexContainerWidget.hasTemplateTouch_Dolayout_Registered = null;
                    return;
                }
            }
        }
    }
    class SegmentAdapter extends BaseSegmentAdapter {


        public SegmentAdapter(SegmentedRowModel segmentModel, LuaWidget parent) {
            super(segmentModel, parent);
        }

        private void clearHolder(RowHolder holder) {
            if (holder != null) {
                if (holder.cloneBox != null && holder.cloneBox.hasActiveAnimation()) {
                    holder.cloneBox.cleanAnimations(true);
                }

            }
            holder.footerTable = null;
            holder.rowTable = null;
            holder.headerTable = null;
            holder.widgetTable = null;

            // rowType -1 marks the holder as unbound until its next bind.
            holder.rowType = -1;
        }
        @Override
        public RowHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return super.onCreateViewHolder(viewGroup, position);
        }
        public void hideKeyboardOnDetach(RowHolder holder){
            super.onViewDetachedFromWindow(holder);
            clearHolder(holder);
            if (KonyMain.getActContext() != null) {
                // The InputMethodManager is looked up once and then reused for later detaches.
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) ((AppCompatActivity) KonyMain.getActContext())
                            .getSystemService("input_method");
                }
                // The keyboard is hidden only when a view inside the detaching row holds focus, so
                // typing in rows that stay on screen is not interrupted.
                if (inputMethodManager.isActive() && !(((RecyclerView.ViewHolder) holder).itemView.findFocus() == null)) {
                    inputMethodManager.hideSoftInputFromWindow(((RelativeLayout)FormManager.getInstance().getRootLayout()).getWindowToken(), 0);
                }
            }
        }

        public void recycleHolder(RowHolder holder){
            super.onViewRecycled(holder);
            clearHolder(holder);
        }

        public void attachHolder(RowHolder holder){
            super.onViewAttachedToWindow(holder);
            maybeUpdateAnimator(holder, (RowNode)null);
            // A row attached during a scroll gets a visibility animation unless its clone is
            // already animating.
            if (recyclerView.getScrollState() != 0 && rowAnimator != null ) {
                if ( holder.cloneBox != null && !holder.cloneBox.hasActiveAnimation()) {
                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:"
                            + "holder clonebox is :" + holder.itemView);

                    rowAnimator.animateVisibilityChange(selectionState.segConfig, selectionState.rowConfig, holder, null);
                }
            }
        }

        @Override
        public void onBindViewHolder2(RowHolder holder, int position) {
             super.onBindViewHolder2(holder, position);
			if ((((RecyclerView.ViewHolder) holder).itemView instanceof FlexLayout)) {
                View rowContainer = ((RecyclerView.ViewHolder) holder).itemView;
                ((FlexLayout) rowContainer).setTemplate(true);
                // Outside edit mode a FlexLayout row gets the list's measured height as its height
                // override.
                if (!selectionState.editing) {
                    ((FlexLayout) rowContainer).setHeightOverride(recyclerView.getMeasuredHeight());
                }

            }

            RowNode node = selectionState.getNodeForPosition(position);
            // getOldPosition() is -1 when the holder has no earlier position. Only then is a
            // header or footer table attached: nodeKind 0 gives a header (rowType 0), anything
            // else gives a footer (rowType 2).
            if (((RecyclerView.ViewHolder) holder).getOldPosition() == -1) {
                if (node.nodeKind == 0) {
                    holder.headerTable = node.headerTable;
                    holder.rowType = 0;
                } else {
                    holder.footerTable = node.footerTable;
                    holder.rowType = 2;

                }
            }
            // Scroll state 0 is idle. The visibility animation runs only while the list is
            // scrolling and animationState is unset.
            if (recyclerView.getScrollState() != 0) {
                maybeUpdateAnimator(holder, node);
                if (rowAnimator != null && holder.cloneBox != null && animationState == null) {
                    rowAnimator.animateVisible(selectionState.segConfig, holder);

                }
            }
        }

        @Override
        protected void bindRowTable(RowHolder holder, Hashtable data,
                LuaParentWidget aRowTemplate) {
            bindRowData(holder, data, aRowTemplate);
        }

        @Override
        protected void setRowSelected(int sectionIndex, int rowIndex,
                boolean rowState) {
            onRowClick(sectionIndex, rowIndex, rowState);
        }

        @Override
        protected View createSegmentRow(RowNode aSectionNode) {
            return createSectionHeaderView(aSectionNode);
        }
        @Override
        protected View createHeaderRow(RowNode aNode) {
            // Returns the pull-to-refresh container, or null when none is set.
            View pullToRefreshView = recyclerView.getPullContainer();
            if (pullToRefreshView != null) {
                return pullToRefreshView;
            }
            return null;
        }
        @Override
        protected View createCheckRow(RowNode aNode) {
            View pushToRefreshView = recyclerView.getPushContainer();
            if (pushToRefreshView != null) {
                return pushToRefreshView;
            }
            return null;
        }

        @Override
        protected String getSectionTitle(Object mAccessibilityInfo, String secTitleTxt) {
            LuaTable accessConfig = null;
            // A Lua nil is treated the same as a missing accessibility config.
            if(mAccessibilityInfo == null || mAccessibilityInfo == LuaNil.nil){
                accessConfig = null;
            } else {
                accessConfig = (LuaTable) mAccessibilityInfo ;
            }
           return buildSectionTitle(accessConfig, secTitleTxt);

        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            hideKeyboardOnDetach((RowHolder) holder);
        }


        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            attachHolder((RowHolder) holder);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleHolder((RowHolder) holder);
        }


        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder2((RowHolder) holder, position);
        }
    }

    class DragDropHandler implements DragDropListener {
        private int dragState = -1;
        private int dropIndex = -1;
        private int[] dragStartIndices = null;
        private int[] dragEndIndices = null;

        /**
         * Only real rows can be dragged. Section headers (row index -1) and positions that don't
         * resolve are refused.
         */
        public boolean canDrag(int absRowIndex) {
            int[] dragIndex = selectionState.getSectionAndRowAt(absRowIndex);
            if (dragIndex != null && dragIndex[1] != -1) {
                return true;
            }
            return false;
        }

        public int getDragState() {
            return dragState;
        }

        public void setDragState(int dragState, int dragIndex, int dropIndex) {
            // dragIndex is not stored. Only the state and the drop position are kept.
            this.dragState = dragState;
            this.dropIndex = dropIndex;
        }

        public void onDragStateChanged(int dragState, int aDragIndex, int aDropIndex) {
            // States: 0 records the start position, 1 moves the row in the adapter, 2 ends the
            // drag and reports it.
            switch (dragState) {
                case 0:
                    dragStartIndices = selectionState.getSectionAndRowAt(aDragIndex);
                    break;
                case 1:
                    rowAdapter.moveRow(aDragIndex, aDropIndex);
                    break;
                case 2:
                    // Reset to idle before any early return below, so a drop with unresolved
                    // indices or no callback still leaves the handler idle.
                    this.dragState = -1;
                    // Uses the dropIndex stored by setDragState(), not aDropIndex, so the end
                    // position is wherever the last setDragState() call left it.
                    dragEndIndices = selectionState.getSectionAndRowAt(dropIndex);
                    if (dragStartIndices == null || dragEndIndices == null) {
                        return;
                    }
                    // The last selection moves to the drop position even when no drag-end callback
                    // is set.
                    selectionState.lastSection = dragEndIndices[0];
                    selectionState.lastRow = dragEndIndices[1];
                    if (dragEndCallback == null) {
                        return;
                    }
                    // Pass the start and end positions of the dragged row to the drag-end callback
                    LuaTable dragStartContext = new LuaTable(2, 0);
                    dragStartContext.setTable("sectionIndex", CommonUtil.toLuaNumber(dragStartIndices[0]));
                    if (dragStartIndices[1] != -1) {
                        dragStartContext.setTable("rowIndex", CommonUtil.toLuaNumber(dragStartIndices[1]));
                    }
                    LuaTable dragEndContext = new LuaTable(2, 0);
                    dragEndContext.setTable("sectionIndex", CommonUtil.toLuaNumber(dragEndIndices[0]));
                    if (dragEndIndices[1] != -1) {
                        dragEndContext.setTable("rowIndex", CommonUtil.toLuaNumber(dragEndIndices[1]));
                    }
                    // Posted to the Lua handler, so the callback runs later and gets the widget,
                    // the start context and the end context in that order.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) dragEndCallback;
                    Bundle data = new Bundle(3);
                    data.putSerializable("key0", RecyclerSegUI.this);
                    data.putSerializable("key1", dragStartContext);
                    data.putSerializable("key2", dragEndContext);
                    msg.setData(data);
                    KonyMain.getLuaHandler().sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
