package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.solvavo.vmintf.KonyJavaScriptVM;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import android.widget.EditText;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.vm.LuaError;
import java.util.List;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.TextView;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.UserWidgetWrapper;
import com.solvavo.vm.JSNull;
import com.solvavo.vmintf.KonyJSVM;
import java.util.TreeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Segmented list widget configured from a LuaTable of properties. Absent properties come back as
 * LuaNil.nil rather than null, which is why every lookup compares against LuaNil.nil.
 *
 * Segment widget backed by a RecyclerView. Rows live in sections as SectionGroup entries, and
 * selection lives in selectionState: selectedSection 0 keeps only the lastSection/lastRow pair, 1
 * keeps that pair plus a selected flag on one node, and 2 keeps a selected flag on any number of
 * nodes.
 *
 * Segment widget backed by a RecyclerView. Sections hold header nodes and rows; header and footer
 * nodes (pull and push to refresh) sit before and after all section rows in adapter positions.
 *
 * Segment widget that keeps search results in step with edits to its data. The results are
 * {section, row} pairs held as doubles, in section and row order. Each add or set searches only
 * the changed rows or sections, then shifts or rebuilds the stored pairs before filterData runs.
 *
 * Segment widget backed by a RecyclerView. It maps Lua property keys to the view, tracks row
 * selection through SelectionState, and serves search results as a ListDataSource.
 *
 * A segment widget backed by a RecyclerView. Absolute row indices are turned into section and row
 * pairs through selectionState, then handed to the section-and-row overloads.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource, RefreshHandler.ScrollEventListener {


	private static String ROWS = "rows";
	private static String CONTEXT = "context";
	private static String WIDGETS = "widgets";
	private static String WIDGET_ID = "widgetID";
	private static String SECTION_INDEX = "sectionIndex";
	private static String ROW_INDEX = "rowIndex";
	private static String ON_ROW_DISPLAY = "onRowDisplay";

	private static int STATE_IDLE = 0;
	private static int DEFAULT_MODE = 1;
	protected static int DEFAULT_LIMIT = 1000;

	protected static int MSG_SCROLL_END = 1001;
	protected static int KONY_ROW_VIEW_TYPE = 1002;

	private PropertyWidgetAnimator widgetAnimator = null;

	private RecyclerView.LayoutManager layoutManager = null;
	private ScrollOffsetHelper scrollHelper = null;

	private RefreshHandler recyclerView;
	private DragDropListener adapter;
	private SegmentedRowModel selectionState;

    private boolean focusPending = false;

	private ItemTouchHelper itemTouchHelper = null;


	private boolean dockSectionHeaders = false;

	private boolean onPullEnabled = false;

	private boolean isDirty = false;
	private boolean isFiltering = false;

	private boolean dirty = false;

	private Vector<SectionInfoNode> headerNodes;
	private Vector<SectionInfoNode> footerNodes;

	private RowInfoProvider eventListener;
	private ArEventListener dataChangeListener;
	private RowAnimator flexResetListener;

	private String imageIdentifier;

	private Object selectedStateImage = null;
	private Object unselectedStateImage = null;

	private int dataLayoutType;

	private LinkedHashSet<String> templateWidgetIds = new LinkedHashSet<>();
	private Object lock = new Object();
	/**
	 * Pending actions are queued under a Vector created with an initial capacity of one; it grows
	 * as more actions are added.
	 */
	private Vector<Runnable> pendingActions = new Vector<>(1);


	public static String WIDGET_SKIN = "widgetSkin";
	public static String ROW_SKIN = "rowSkin";
	public static String ROW_FOCUS_SKIN = "rowFocusSkin";
	public static String ALTERNATE_ROW_SKIN = "alternateRowSkin";
	public static String SECTION_HEADER_SKIN = "sectionHeaderSkin";
	public static String ROW_TEMPLATE = "rowTemplate";
	public static String SECTION_HEADER_TEMPLATE = "sectionHeaderTemplate";
	public static String ON_ROW_CLICK = "onRowClick";
	public static String CONTEXT_MENU = "contextMenu";
	public static String SCREEN_LEVEL_WIDGET = "screenLevelWidget";
	public static String DOCK_SECTION_HEADERS = "dockSectionHeaders";

	public static String PRESSED_SKIN = "pressedSkin";

	public static String RETAIN_SELECTION = "retainSelection";

	public static String SEPARATOR_REQUIRED = "separatorRequired";
	public static String separatorColorKey = "separatorColor";
	public static String separatorThicknessKey = "separatorThickness";
	public static String groupCellsKey = "groupCells";
	public static String needPageIndicatorKey = "needPageIndicator";
	public static String pageOnDotImageKey = "pageOnDotImage";
	public static String PAGE_OFF_DOT_IMAGE = "pageOffDotImage";
	public static String ON_SWIPE = "onSwipe";
	public static String selectionBehaviorKey = "selectionBehavior";
	public static String SELECTION_BEHAVIOR_CONFIG_KEY = "selectionBehaviorConfig";
	public static String selectedStateImageKey = "selectedStateImage";
	public static String unselectedStateImageKey = "unselectedStateImage";
	public static String IMAGE_IDENTIFIER = "imageIdentifier";
	public static String selectedItemsKey = "selectedItems";
	public static String selectedIndexKey = "selectedIndex";
	public static String FOCUSED_INDEX = "focusedIndex";
	public static String widgetDataMapKey = "widgetDataMap";
	public static String VIEW_TYPE = "viewType";
	public static String selectedIndicesKey = "selectedIndices";
	public static String SELECTED_ROW_INDEX = "selectedRowIndex";
	public static String SELECTED_ROW_INDICES = "selectedRowIndices";
	public static String SELECTED_ROW_ITEMS = "selectedRowItems";

	public static String SCROLLING_EVENTS = "scrollingEvents";
	public static String ON_REACHING_BEGINING = "onReachingBegining";
	public static String ON_REACHING_END = "onReachingEnd";
	public static String ON_PULL = "onPull";
	public static String ON_PUSH = "onPush";
	public static String PULL_TO_REFRESH_I18N_KEY = "pullToRefreshI18NKey";
	public static String RELEASE_TO_PULL_REFRESH_I18N_KEY = "releaseToPullRefreshI18NKey";
	public static String PUSH_TO_REFRESH_I18N_KEY = "pushToRefreshI18NKey";
	public static String RELEASE_TO_PUSH_REFRESH_I18N_KEY = "releaseToPushRefreshI18NKey";

	public static String PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
	public static String PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";

	public static String DATA = "data";

	public static String CONTENT_OFFSET = "contentOffset";

	public static String CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";

	public static String AUTOGROW_MODE = "autogrowMode";

	public static String VISIBLE = "visible";
	public static String INVISIBLE = "invisible";
	public static int VIEW_MODE_ROWS = 0;
	public static int VIEW_MODE_SECTIONS = 1;

	/* Events */
	public static String ON_SCROLL_START = "onScrollStart";
	public static String ON_SCROLLING = "onScrolling";
	public static String ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
	public static String ON_SCROLL_END = "onScrollEnd";

	public static String ENABLE_REORDERING = "enableReordering";
	public static String ON_DRAG_COMPLETED = "onDragCompleted";
	
	public static String dynamicImageLoadingKey = "dynamicImageLoading";

	public static String RETAIN_SCROLL_POSITION_MODE = "retainScrollPositionMode";

	private static String PREV_SCROLL_POSITION = "prevScrollPosition";
	
	public static String ENABLE_CLONE_CONTROLLER_FOR_ROW_TEMPLATES = "enableCloneControllerForRowTemplates";
	
	public static String a11yEnableTableStructureKey = "a11yEnableTableStructure";

	private LuaParentWidget sectionHeaderTemplate = null;
	private LuaParentWidget fallbackTemplate = null;
	private LuaTable widgetDataMap;
	private ArrayList<LuaWidget> childWidgets;

	Object animationState = null;
	private LuaTable cachedSearchRows;
	private Hashtable filteredIndices = new Hashtable();

	private LuaTable searchableData;
	private LuaTable savedRowsTable;
	private LuaTable animationTable;
    TouchListener dragListener = null;
	private Object foundWidget = null;

	private int scrollPosition;

	private InputMethodManager inputMethodManager = null;

	private ArrayList<Object> rowCache = new ArrayList<>();
	private HashMap<String, Object> templateCache = new HashMap<>();
	class RowClickFunction extends Function {
		/**
		 * Expects paramInfo[1] and paramInfo[2] to be Integer and paramInfo[3] to be Boolean; any
		 * other type throws ClassCastException before the selection state is touched.
		 */
		public Object[] execute(Object[] paramInfo) throws Exception {
			int sectionIndex = ((Integer) paramInfo[1]).intValue();
			int rowIndex = ((Integer) paramInfo[2]).intValue();
			boolean prevRowSelection = ((Boolean) paramInfo[3]).booleanValue();

			// The last clicked section and row are recorded even when no onRowClick handler is
			// set, so selection state stays current without a handler.
			selectionState.lastSection = sectionIndex;
			selectionState.lastRow = rowIndex;

			Object prop = RecyclerSegUI.super.getTable(ON_ROW_CLICK);

			if (prop != com.solvavo.vm.LuaNil.nil) {
				if (enableHapticFeedback) {
					if (widgetView != null) {
						widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					}
				}

				// The indices are rewritten in place through CommonUtil.c before the same array is
				// handed to the handler, so the handler receives the converted values rather than
				// the raw Integers.
				paramInfo[1] = CommonUtil.toLuaNumber((int)sectionIndex);
				paramInfo[2] = CommonUtil.toLuaNumber((int)rowIndex);

				RecyclerSegUI.this.reportUIEvent("Touch", "Segment_onRowClick");
				((Function)prop).execute(paramInfo);
			}

			// Always returns null; any result from the handler is discarded.
			return null;
		}
	};

	/**
	 * Shared row-click handler instance; one object serves every row.
	 */
	Function messageTarget = new RowClickFunction();
	private Map<LuaWidget.n, HashSet<String>> resetPropertyMap = null;

	private LuaTable emptyTable = new LuaTable();

	RefreshHandler.DockingListener headerListener;
	/**
	 * Each lifecycle method maps to one scrollingEvents callback: start to onReachingBegining,
	 * stop to onReachingEnd, pause to onPull, reset to onPush. If scrollingEvents or that entry is
	 * LuaNil.nil, the method does nothing.
	 */
	StateHandler scrollListener = new StateHandler() {

		@Override
		public void start() {
			Object obj = getTable(SCROLLING_EVENTS);
			if (com.solvavo.vm.LuaNil.nil != obj) {
				LuaTable scrollEvents = ((LuaTable) obj);

				obj = scrollEvents.getTable(ON_REACHING_BEGINING);
				if (com.solvavo.vm.LuaNil.nil != obj) {
					// A record entry is written only while KonyMain.automationEnabled is set and automation is in
					// RECORD mode; the callback is posted either way.
					if (KonyMain.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "scrollToTop");
						KonyApplication.getAutomationManager().recordAction(recordDataMap, RecyclerSegUI.this, null);
					}

					// The callback is not run here. It is posted as message what=1, with the
					// widget under "key0" in the bundle, and runs when KonyMain.getVmThreadHandler() handles the
					// message.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.getVmThreadHandler().sendMessage(msg);
				}
			}
		}

		@Override
		public void stop() {
			Object obj = getTable(SCROLLING_EVENTS);
			if (com.solvavo.vm.LuaNil.nil != obj) {
				LuaTable scrollEvents = ((LuaTable) obj);

				obj = scrollEvents.getTable(ON_REACHING_END);
				if (com.solvavo.vm.LuaNil.nil != obj) {
					if (KonyMain.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "scrollToBottom");
						KonyApplication.getAutomationManager().recordAction(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.getVmThreadHandler().sendMessage(msg);
				}
			}
		}

		@Override
		public void pause() {
			Object obj = getTable(SCROLLING_EVENTS);
			if (com.solvavo.vm.LuaNil.nil != obj) {
				LuaTable scrollEvents = ((LuaTable) obj);

				obj = scrollEvents.getTable(ON_PULL);
				if (com.solvavo.vm.LuaNil.nil != obj) {
					if (KonyMain.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "pull");
						KonyApplication.getAutomationManager().recordAction(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.getVmThreadHandler().sendMessage(msg);
				}
			}
		}

		@Override
		public void reset() {
			Object obj = getTable(SCROLLING_EVENTS);
			if (com.solvavo.vm.LuaNil.nil != obj) {
				LuaTable scrollEvents = ((LuaTable) obj);

				obj = scrollEvents.getTable(ON_PUSH);
				if (com.solvavo.vm.LuaNil.nil != obj) {
					if (KonyMain.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "push");
						KonyApplication.getAutomationManager().recordAction(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.getVmThreadHandler().sendMessage(msg);
				}
			}
		}

		// The four state queries only report the widget's flags: isActive returns isFiltering,
		// isVisible returns dirty, isEnabled returns onPullEnabled and isBusy returns isDirty.
		@Override
		public boolean isActive() {
			return isFiltering;
		}

		@Override
		public boolean isVisible() {
			return dirty;
		}

		@Override
		public boolean isEnabled() {
			return onPullEnabled;
		}

		@Override
		public boolean isBusy() {
			return isDirty;
		}

		@Override
		public void release() {
			// nothing to release here
		}
	};
	Object segmentHelper = null;

	public RecyclerSegUI(LuaTable propConfig, long jsObj) {
		super(propConfig, WidgetConfigProvider.getDefault());
		jsObject = jsObj;

		// These three listeners are created before initDefaults and before any property is read,
		// so they already exist when the template and selection steps below run.
		eventListener = createEventListener();
		dataChangeListener = newListenerAdapter();
		flexResetListener = createTemplateTouchListener();

		initDefaults();
		
		Object obj = super.getTable(widgetDataMapKey);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			widgetDataMap = (LuaTable) obj;
		}

		obj = super.getTable(ROW_TEMPLATE);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			// A template given by name is resolved through the cache first. Any other non-nil
			// value must already be an l0, or the cast below throws ClassCastException.
			if (obj instanceof String) {
				obj = getCachedTemplate(obj);
			}

			replaceRowTemplate((LuaParentWidget) obj, (LuaParentWidget) null);
		}

		obj = super.getTable(SECTION_HEADER_TEMPLATE);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			if (obj instanceof String) {
				obj = getCachedTemplate(obj);
			}

			replaceSectionHeaderTemplate((LuaParentWidget) obj, (LuaParentWidget) null);
		}

		obj = super.getTable(SCREEN_LEVEL_WIDGET);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			// Only reached when the property is set, so the nil branch never applies. When the
			// property is absent, focusPending keeps its default of false.
			focusPending = (obj != com.solvavo.vm.LuaNil.nil) ? ((Boolean) obj).booleanValue() : false;
		}

		obj = super.getTable(RETAIN_SELECTION);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			// selectionState is dereferenced here and below, so it must be non-null by the time
			// initDefaults returns.
			selectionState.retainSelection = ((Boolean) obj).booleanValue();
		}

		obj = super.getTable(selectionBehaviorKey);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			// Lua numbers arrive as Double and are truncated toward zero, so 2.0 becomes 2 and 2.9
			// also becomes 2.
			selectionState.selectedSection = (int) ((Double) obj).doubleValue();
		}

		obj = super.getTable(SELECTION_BEHAVIOR_CONFIG_KEY);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			applySelectionConfig((LuaTable) obj);
		}

		obj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			// The mere presence of a container height, whatever its value, turns on height-change
			// registration.
			bRegisterForHeightChange = true;
		}
	}
    public static String imageIdentifierKey = "imageIdentifier";
    private Object storedValue = null;

    private Vector<SectionGroup> sections = new Vector<SectionGroup>(1); // internal data carrier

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
    private int dataLoadState;


    public RecyclerSegUI(LuaTable aMainTable, LuaTable aLayoutTable, LuaTable aParentMap,
                         long lJSObjVal) {
        // The capacity passed up is the total entry count of the three tables, with a null table
        // counting as zero; for example 10 main, 4 layout and 2 parent entries give 16.
        super((int)0,(int)((aMainTable!=null?aMainTable.map.size():0)+
                ((aLayoutTable!=null)?aLayoutTable.map.size():0)+((aParentMap!=null)?aParentMap.map.size():0)),1.0f,true);
        itemTouchHelper = null;
        dragEndCallback = null;
        dockSectionHeaders = false;
        jsObject = lJSObjVal;
        onPullEnabled = false;
        isDirty = false;
        isFiltering = false;
        dirty = false;
        sections = new Vector<SectionGroup>(1);
        eventListener = createEventListener();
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
            selectionState.retainSelection = (boolean)lValAttribute;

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
                if ((lValAttribute = CommonUtil.convertType(lValAttribute, 1)) != null) {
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
        resetPropertyMap = new HashMap<LuaWidget.n,HashSet<String>>();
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
        recyclerView = new RefreshHandler(KonyMain.getActContext());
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
            selectionState.animateSwap = ((boolean) Boolean.class.cast(CommonUtil.convertToType(prop, 0,
                    Boolean.valueOf(false))));
        } else {
            selectionState.animateSwap = false;
        }

        // margin
        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN))) {
            recyclerView.setMargins(convertMarginsToPixels(prop, parentWidget));
        }

        // padding
        if (LuaNil.nil != (prop = super.getTable(LuaWidget.ATTR_WIDGET_PADDING))) {
            recyclerView.setPaddings(convertPaddingToPixels(prop, parentWidget));
        }

        if (LuaNil.nil != (prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE))) {
            if ((prop = CommonUtil.convertType(prop, 1)) != null) {
                heightReferenceMode = ((Double) prop).intValue();
            }
        }

        if (LuaNil.nil != (prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT))) {
            if ((prop = CommonUtil.convertType(prop, 1)) != null) {
                containerHeight = ((Double) prop).floatValue();
                updateHeight();
            }
        }

        //Apply the row skins
        updateSkin("rowSkin");
        updateSkin("rowFocusSkin");
        updateSkin("pressedSkin");
        updateSkin("alternateRowSkin");
        updateSkin("sectionHeaderSkin");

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
                        scrollHelper.setSeparatorThickness(Skin.dpToPx(thickness));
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
            recyclerView.setScrollEventListener((RefreshHandler.ScrollEventListener) this);
        }

        if (LuaNil.nil != (prop = super.getTable("enableReordering"))) {
            // A value that does not convert to a boolean disables reordering.
            if (((prop = CommonUtil.toBoolean(prop))) != null) {
                setDragDropEnabled((boolean) prop);
            } else {
                setDragDropEnabled(false);
            }
        }

        if (LuaNil.nil != (prop = super.getTable("onDragCompleted"))) {
            // Only a Function is kept; any other value clears the drag callback.
            this.dragEndCallback = prop instanceof Function ? prop : null;
        }

        if (LuaNil.nil != (prop = super.getTable("dynamicImageLoading"))) {
            if (((prop = CommonUtil.toBoolean(prop))) != null) {
                recyclerView.setDynImageLoaded((boolean) prop);
            } else {
                recyclerView.setDynImageLoaded(false);
            }
        }


        widgetState = LuaWidget.KONY_WIDGET_RESTORE;
        dataLoadState = 1;
        // Data must be populated before the selection and content offset steps below, since those
        // index into the rows it creates; widgetState and dataLoadState are set first so
        // population sees the restore state.
        populateData2();


        if (LuaNil.nil != (prop = super.getTable("selectedRowIndex")))
            setSelectedRow(prop, "selectedRowIndex");

        if (LuaNil.nil != (prop = super.getTable("contentOffset")))
            scrollToContentOffset(((LuaTable) prop));

        if (LuaNil.nil != (prop = super.getTable("selectedRowIndices")))
            setSelectedIndices((LuaTable) prop, "selectedRowIndices");

        if (LuaNil.nil != (prop = super.getTable("retainScrollPositionMode"))) {
            if ((prop = CommonUtil.convertType(prop, 1)) != null) {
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
            selectionState.isLoaded= (boolean)Boolean.class.cast(CommonUtil.convertToType(prop, 0, Boolean.valueOf(false)));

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
            if ((prop = CommonUtil.convertType(prop, 1)) != null && 1 == ((Double) prop).intValue()) {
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


    /**
     * A nil param is treated as null, which clears the selection.
     */
    private void setSelectedRow(Object param, Object key) {
        LuaTable table = null;
        if(param != LuaNil.nil) {
            table = (LuaTable) param;
        }
        setSelectedIndex(table, key);
        // Scrolling is only attempted when widgetState equals KONY_WIDGET_RESTORE. An absolute index of -1
        // means the pair maps to no row, so nothing is scrolled.
        if (widgetState == KONY_WIDGET_RESTORE) {
            // scroll to the selected row
            int absRowIndex = selectionState.toAbsoluteRow(
                    selectionState.lastSection, selectionState.lastRow);
            if (absRowIndex != -1) {
                ((RecyclerView)recyclerView).post(new Runnable() {

                    @Override
                    public void run() {
                        // The state is checked again because it can change between posting the
                        // Runnable and running it.
                        if (widgetState == KONY_WIDGET_RESTORE) {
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
                ret.add(CommonUtil.toLuaNumber(selectedSectionIndex));
                ret.add(CommonUtil.toLuaNumber(selectedRowIndex));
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
            int[] indices = selectionState.getSectionAndRowAt(prevSelectedIndex);
            if(null != indices) {
                rowAdapter.notifyRowsChanged(indices[0], indices[1], 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
        }
    }

    private LuaTable getSelectedIndexTable() {
        LuaTable ret = null;
        if (selectionState.lastSection != -1 && selectionState.lastRow != -1) {
            ret = new LuaTable(2, 0);
            ret.add(CommonUtil.toLuaNumber(selectionState.lastSection));
            ret.add(CommonUtil.toLuaNumber(selectionState.lastRow));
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
                        secRows.add(CommonUtil.toLuaNumber(rowj));
                    }
                }

                if (secRows != null) {
                    if (ret == null)
                        ret = new LuaTable(1, 0);
                    if (section == null)
                        section = new LuaTable(2, 0);
                    section.add(CommonUtil.toLuaNumber(seci));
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
                section.add(CommonUtil.toLuaNumber(selectionState.lastSection));
                LuaTable rowIndex = new LuaTable(1, 0);
                rowIndex.add(CommonUtil.toLuaNumber(selectionState.lastRow));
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
                    if (isSectionedData(segmentData, 0)) {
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
                    int absIndex = selectionState.toAbsoluteRow(secIndex, rowIndex);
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

        if (selectionState.sectionHeadersEnabled) {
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
                int absIndex = selectionState.toAbsoluteRow(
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
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The index is computed before posting, so resetting currentNode afterwards does not
            // change which item gets refreshed.
            final int prevIndex = selectionState
                    .indexOfNode(selectionState.currentNode);
            ((RecyclerView)recyclerView).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (widgetState == KONY_WIDGET_RESTORE) {
                            rowAdapter.notifyItemChanged(prevIndex);
                        }
                    } catch (IllegalStateException e) {
                        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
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
            Vector<Double> selectedRows = (Vector) ((LuaTable) section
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
                        int absIndex = selectionState.toAbsoluteRow(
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
                        int absIndex = selectionState.toAbsoluteRow(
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
            if (rowAdapter != null) {
                // Row animations are cancelled before the full data-set change is announced.
                rowAdapter.cancelRowAnimations();
                rowAdapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - "+e.getMessage());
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
            rowMetaInfo.selectedStateImage = (String) selectedStateImage;
            rowMetaInfo.unselectedStateImage = (String) unselectedStateImage;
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
            if (rowAdapter != null)
                rowAdapter.buildOffDrawables();
        } else if (aProp.equalsIgnoreCase("rowFocusSkin")) {
            selectionState.rowFocusSkin = aSkin;
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
                if (selectionState.alternateRowSkin != null)
                    rowAdapter.buildAltDrawables();
            }
        } else if (aProp.equalsIgnoreCase("pressedSkin")) {
            selectionState.pressedSkin = aSkin;
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
                if (selectionState.alternateRowSkin != null)
                    rowAdapter.buildAltDrawables();
            }
        } else if (aProp.equalsIgnoreCase("alternateRowSkin")) {
            selectionState.alternateRowSkin = aSkin;
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
                rowAdapter.buildAltDrawables();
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
        boolean isDataWithSectons = isSectionedData(searchableData.list, 0);
        boolean updateSegment = true;
        Object updateSegmentObject = CommonUtil.toBoolean(animationTable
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
                    .toBoolean(animationTable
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
                // The pair is compared as double values, the same way as the indices added in
                // searchRows.
                if (containsResultPair(seci, rowj)) {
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

    private boolean containsResultPair(double section, double row) {
        for (Object pair : emptyTable.list) {
            Vector indices = ((LuaTable) pair).list;
            if (((Double) indices.elementAt(0)).doubleValue() == section && ((Double) indices.elementAt(1)).doubleValue() == row) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSectionResults(int section) {
        for (Object pair : emptyTable.list) {
            if (((Double) ((LuaTable) pair).list.elementAt(0)).intValue() == section) {
                return true;
            }
        }
        return false;
    }

    private int findSectionResultStart(int section) {
        int size = emptyTable.list.size();
        for (int i = 0; i < size; i++) {
            if (((Double) ((LuaTable) emptyTable.list.elementAt(i)).list.elementAt(0)).intValue() >= section) {
                return i;
            }
        }
        return size;
    }
  public static String PAGE_ON_DOT_IMAGE = "pageOnDotImage";
  public static String SELECTION_BEHAVIOR = "selectionBehavior";
  public static String SELECTION_BEHAVIOR_CONFIG = "selectionBehaviorConfig";
  public static String SELECTED_INDEX = "selectedIndex";
  private static int defaultCount = 1;
  protected static int defaultThreshold = 1000;
  private boolean initialized = false;
  private Object cachedData = null;
  /**
   * These ids are cleared and read under lock.
   */
  private LinkedHashSet<String> changedWidgetIds = new LinkedHashSet<>();
  private ArrayList<LuaWidget> templateWidgets;

  /**
   * Checks whether a row matches the search input in any of the searchable widgets
   * of its template. Without searchable widgets all widgets of the template are searched.
   */
  private boolean matchesSearch(LuaTable searchableWidgets, Hashtable rowData, Object searchInput, int searchType,
      boolean caseSensitive) {
    boolean result = false;
    Object rowTemplateBox = rowData.get("template");
    if (rowTemplateBox instanceof String) {
      rowTemplateBox = getCachedTemplate(rowTemplateBox);
    }
    LuaParentWidget template;
    // Rows without a usable template are searched in the fallback template.
    if (rowTemplateBox != LuaNil.nil && rowTemplateBox != null && rowTemplateBox instanceof LuaParentWidget
        && rowTemplateBox != this.fallbackTemplate) {
      template = (LuaParentWidget) rowTemplateBox;
    } else {
      template = this.fallbackTemplate;
    }
    Iterator iterator;
    // An empty or missing list of searchable widgets means every widget of the row template is
    // searched.
    if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
      iterator = searchableWidgets.list.iterator();
    } else {
      LinkedHashSet<String> templateWidgetIds = new LinkedHashSet<>();
      collectTemplateWidgetIds(template, templateWidgetIds);
      iterator = templateWidgetIds.iterator();
    }
    Hashtable dataMap = this.widgetDataMap.map;
    while (iterator.hasNext()) {
      Object widgetId = iterator.next();
      if (!(widgetId instanceof String)) {
        continue;
      }
      Object widgetDataMapId = dataMap.get(widgetId);
      // Only widgets mapped to a String data key take part in the search.
      if (!(widgetDataMapId instanceof String)) {
        continue;
      }
      Object widget = findWidgetByPath(template, (String) widgetId);
      if (widget == null) {
        continue;
      }
      if (searchInput instanceof String) {
        result = matchesTextSearch((LuaWidget) widget, rowData, widgetDataMapId, (String) searchInput, searchType,
            caseSensitive);
      } else if (searchInput instanceof LuaTable) {
        result = matchesDateSearch((LuaWidget) widget, rowData, widgetDataMapId, (LuaTable) searchInput, searchType);
      }
      // The first matching widget ends the search. Otherwise the result of the last searched
      // widget is returned.
      if (result) {
        break;
      }
    }
    return result;
  }

  /**
   * Collects the widget ids of all widgets inside the template, the template's own id last.
   */
  private void collectTemplateWidgetIds(LuaParentWidget template, LinkedHashSet templateWidgetIDs) {
    ArrayList<LuaWidget> templateBoxWidgets = template.children;
    int noOfWidgets = template.children.size();
    for (int i = 0; i < noOfWidgets; i++) {
      LuaWidget child = templateBoxWidgets.get(i);
      if (child instanceof LuaParentWidget) {
        collectTemplateWidgetIds((LuaParentWidget) child, templateWidgetIDs);
      }
      child.setSegUIWidgetType();
      templateWidgetIDs.add(child.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
    }
    templateWidgetIDs.add(template.getTable(LuaWidget.ATTR_WIDGET_ID).toString());
  }

  /**
   * Only the comparison search types 6 to 10 are valid for date searches.
   */
  private boolean isComparisonSearchType(int searchType) {
    boolean validSearchType = false;
    switch (searchType) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        validSearchType = true;
        break;
      default:
        break;
    }
    return validSearchType;
  }

  private boolean matchesTextSearch(LuaWidget widget, Hashtable rowData, Object widgetDataMapId, String searchText, int searchType,
      boolean caseSensitive) {
    if (!isTextSearchable(widget)) {
      return false;
    }
    boolean result = false;
    String content = null;
    Object value = rowData.get(widgetDataMapId);
    if (value instanceof String) {
      content = (String) value;
    } else if (value instanceof LuaTable) {
      // Complex row data: search in the widget's default property
      value = ((LuaTable) value).getTable(widget.getWidgetDefaultProperty());
      if (value instanceof String) {
        content = (String) value;
      }
    }
    if (content != null) {
      if (caseSensitive) {
        result = matchesSearchText(searchText, content, searchType);
      } else {
        // Both texts are lowercased for a case-insensitive comparison.
        result = matchesSearchText(searchText.toLowerCase(), content.toLowerCase(), searchType);
      }
    }
    return result;
  }

  /**
   * Compares the dates of a Calendar widget, the date components being given as a table.
   */
  private boolean matchesDateSearch(LuaWidget widget, Hashtable rowData, Object widgetDataMapId, LuaTable searchInput, int searchType) {
    // An empty date table never matches.
    if (searchInput.size() == 0) {
      return false;
    }
    // Type 11 is excluded, so not-equal is never used for dates.
    if (!isComparisonSearchType(searchType)) {
      return false;
    }
    boolean result = false;
    if (widget != null && widget.getType().intern().equals("Calendar")) {
      com.solvavo.api.ui.CalendarWidget calendar = (com.solvavo.api.ui.CalendarWidget) widget;
      int[] searchInputDate = calendar.toDate(searchInput);
      if (searchInputDate != null) {
        Object value = rowData.get(widgetDataMapId);
        if (value instanceof LuaTable) {
          LuaTable table = (LuaTable) value;
          int[] widgetDate = calendar.toDate(table);
          if (widgetDate == null) {
            value = table.getTable(widget.getWidgetDefaultProperty());
            if (value instanceof LuaTable) {
              widgetDate = calendar.toDate((LuaTable) value);
            }
          }
          if (widgetDate != null) {
            Calendar widgetCalendar = Calendar.getInstance();
            // Calendar.set takes year, month and day, so the date array holds the day at 0, the
            // month at 1 and the year at 2. Both dates are set on the same instance, so they share
            // its current time of day and only the date decides the comparison.
            widgetCalendar.set(widgetDate[2], widgetDate[1], widgetDate[0]);
            long widgetDateInMillis = widgetCalendar.getTimeInMillis();
            widgetCalendar.set(searchInputDate[2], searchInputDate[1], searchInputDate[0]);
            long searchInputDateInMillis = widgetCalendar.getTimeInMillis();
            // The search date is passed as the search text, so type 6 matches rows whose date is
            // after the searched date. Both values are millisecond strings and always take the
            // numeric path.
            result = matchesSearchText(searchInputDateInMillis + "", widgetDateInMillis + "", searchType);
          }
        }
      }
    }
    return result;
  }

  private boolean isTextSearchable(LuaWidget widget) {
    if (widget != null) {
      String widgetType = widget.getType().intern();
      if (widgetType.equals("Label")) {
        return true;
      }
      if (widgetType.equals("Button")) {
        return true;
      }
      if (widgetType.equals("TextBox2")) {
        return true;
      }
      if (widgetType.equals("TextArea2")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Search types: 1 starts with, 2 ends with, 3 does not contain, 4 does not start with,
   * 5 does not end with, 6 to 11 numeric greater, greater or equal, less, less or equal,
   * equal and not equal. Any other type, and a numeric type on non-numeric text, means contains.
   */
  private boolean matchesSearchText(String searchText, String value, int searchType) {
    switch (searchType) {
      case 1:
        return value.startsWith(searchText);
      case 2:
        return value.endsWith(searchText);
      case 3:
        return !value.contains(searchText);
      case 4:
        return !value.startsWith(searchText);
      case 5:
        return !value.endsWith(searchText);
      // Non-numeric text falls through the numeric cases
      case 6:
        // When either side is not numeric, each later numeric case repeats the same failing test
        // until the break after case 11, so the result is a contains check. For example, type 6
        // with "abc" ends as value.contains("abc").
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) > Double.parseDouble(searchText);
        }
      case 7:
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) >= Double.parseDouble(searchText);
        }
      case 8:
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) < Double.parseDouble(searchText);
        }
      case 9:
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) <= Double.parseDouble(searchText);
        }
      case 10:
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) == Double.parseDouble(searchText);
        }
      case 11:
        if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
          return Double.parseDouble(value) != Double.parseDouble(searchText);
        }
        break;
      default:
        break;
    }
    return value.contains(searchText);
  }

  private void replaceRowTemplate(LuaParentWidget newTemplate, LuaParentWidget oldTemplate) {
    // The field is updated before the old template is detached, so the caller must pass the old
    // template explicitly.
    this.fallbackTemplate = newTemplate;
    // Row templates get code 101 here and in resolveRowTemplate. Section header templates get 100.
    newTemplate.setTemplateBoxType(101);

    // Detach the Previous Template
    if (oldTemplate != null) {
      ((KonyJavaScriptVM)KonyMain.getScriptVM()).detachTemplate(this, oldTemplate);
    }
    // Attach this new Template
    ((KonyJavaScriptVM)KonyMain.getScriptVM()).attachTemplate(this, newTemplate);

  }

  /**
   * Resolves the row template of a row, looking up a template given by name,
   * and records the properties the row data sets on it.
   *
   * @param rowData is the data for the row item
   */
  private LuaParentWidget resolveRowTemplate(Hashtable rowData) {
    Object tmpObj = rowData.get("template");

    // Check if the row has an associated template
    if (tmpObj instanceof String) {
      // Look up the template by its name
      tmpObj = getCachedTemplate(tmpObj);
      // Replace the name with the resolved template
      rowData.put("template", tmpObj);
    }
    // A nil, missing or non-template value, or the fallback itself, resolves to the fallback
    // template. Only a distinct template is recorded in templateWidgets, and it is added again on
    // every call.
    if (tmpObj == LuaNil.nil || tmpObj == null || !(tmpObj instanceof LuaParentWidget) || tmpObj == this.fallbackTemplate) {
      tmpObj = this.fallbackTemplate;
    } else {
      if (this.templateWidgets == null) {
        this.templateWidgets = new ArrayList<LuaWidget>();
      }
      ((LuaParentWidget)tmpObj).setTemplateBoxType(101);
      this.templateWidgets.add((LuaWidget) tmpObj);
      collectPendingWidgetIds((LuaParentWidget)tmpObj);
    }

    // Apply the Row Data changes to the template
    if (tmpObj != null) {
    	// Row data is recorded only when a reset property map exists.
    	if(this.resetPropertyMap != null) {
              this.applyRowData((LuaParentWidget)tmpObj, rowData);
    	}
      ((LuaParentWidget)tmpObj).setRowTemplateListener(this.flexResetListener);
    }
    return (LuaParentWidget)tmpObj;
  }

  /**
   * Applies new Row Template for all the RowItems
   *
   * @param newRowTemplate is the new Template
   *
   */
  private void applyRowTemplate(LuaParentWidget newRowTemplate) {

    synchronized(this.lock) {
      // The changed ids are cleared first, so only widgets of the templates in use after this
      // change are collected.
      this.changedWidgetIds.clear();
    }

    int noOfSections = sections != null ? sections.size() : 0;
    SectionGroup group;
    Vector rows;
    for(int i=0; i<noOfSections; i++){
      group = sections.get(i);

      SectionInfoNode secNode = group.sectionInfo;
      if (secNode != null) {
        LuaParentWidget rowTemplate = secNode.template;
        if (rowTemplate != null && rowTemplate != this.sectionHeaderTemplate) {
          this.collectPendingWidgetIds(rowTemplate);
        }
      }

      rows = group.items;

      // Process all row items
      int noOfRows = rows.size();
      for(int j=0; j<noOfRows; j++){
        SectionInfoNode node = ((SectionItem)rows.get(j)).node;
        LuaParentWidget rowTemplate = node.template;
        // Rows that used the old fallback move to the new one. Rows with their own template keep
        // it, and their widgets are collected as changed.
        if(rowTemplate == this.fallbackTemplate){
          node.template = newRowTemplate;
        } else if (rowTemplate != null) {
          this.collectPendingWidgetIds(rowTemplate);
        }
        // The view type is recomputed because the row's template may have changed just above.
        node.viewType = getViewTypeIndex((Object) node.template, node);
      }

      for(int j=0; j<noOfRows; j++){
        SectionInfoNode node = ((SectionItem)rows.get(j)).node;
      }
    }

    // This must run after the row loop, because the loop finds the rows to switch by comparing
    // them with the old fallbackTemplate. This call replaces that field.
    replaceRowTemplate(newRowTemplate, this.fallbackTemplate);
    collectPendingWidgetIds(this.fallbackTemplate);
    // Collect Section Header Updated Widgets
    if (this.sectionHeaderTemplate != null) {
      this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    }

    // runs the pending changes for the changed widgets in the template
    reloadAdapter();
  }

  /**
   * Replace the SectionHeader Template with the New Template
   *
   * @param newSectionHeaderTemplate is the new SectionHeader Template
   *
   */
  private void replaceSectionHeaderTemplate(LuaParentWidget newSectionHeaderTemplate, LuaParentWidget oldSectionHeaderTemplate) {
    this.sectionHeaderTemplate = newSectionHeaderTemplate;
    newSectionHeaderTemplate.setTemplateBoxType(100);

    // Detach the Previous Template
    if (oldSectionHeaderTemplate != null) {
      ((KonyJavaScriptVM)KonyMain.getScriptVM()).detachTemplate(this, oldSectionHeaderTemplate);
    }
    // Attach this new Template
    ((KonyJavaScriptVM)KonyMain.getScriptVM()).attachTemplate(this, newSectionHeaderTemplate);

  }

  /**
   * Replaces the section header template with the new template and collects
   * the changed widgets of all the rows
   *
   * @param newSectionHdrTemplate is the new Template
   *
   */
  private void applySectionHeaderTemplate(LuaParentWidget newSectionHdrTemplate) {
    // With section headers disabled, the template is only stored: it is not attached, and no
    // widgets are collected.
    if (this.selectionState.sectionHeadersEnabled == false) {
      this.sectionHeaderTemplate = newSectionHdrTemplate;
      return;
    }

    synchronized(this.lock) {
      this.changedWidgetIds.clear();
    }

    SectionGroup group;
    int noOfSections = sections != null ? sections.size() : 0;
    for(int i = 0; i<noOfSections; i++) {
      group = sections.get(i);

      SectionInfoNode secNode = group.sectionInfo;
      LuaParentWidget rowTemplate = secNode.template;
      if (rowTemplate != null) {
        if (rowTemplate == this.sectionHeaderTemplate) {
          secNode.template = newSectionHdrTemplate;
        } else if (rowTemplate != null) {
          this.collectPendingWidgetIds(rowTemplate);
        }    
      }

      // Collect Row Updated Widgets
      Vector rows = group.items;
      int noOfRows = rows.size();
      for(int j=0; j<noOfRows; j++) {
        SectionInfoNode node = ((SectionItem)rows.get(j)).node;
        rowTemplate = node.template;
        if (rowTemplate != null && rowTemplate != this.fallbackTemplate) {
          this.collectPendingWidgetIds(rowTemplate);
        }
      }

    }

    // The old header template is passed before the field changes. The loop above relied on the old
    // value to move sections onto the new template.
    this.replaceSectionHeaderTemplate(newSectionHdrTemplate, this.sectionHeaderTemplate);
    // Collect Section Header Updated Widgets
    this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    this.collectPendingWidgetIds(this.fallbackTemplate);

  }

  private void initRecyclerView(){
    this.rowAdapter = new RowAdapter(this.selectionState, this);
    Context context = KonyMain.getActContext();
    this.recyclerView.setAdapter(this.rowAdapter);
    this.scrollHelper = new ScrollOffsetHelper(1);
    this.recyclerView.addItemDecoration(this.scrollHelper);
    this.layoutManager = new LinearLayoutManager(context);
    // Auto-measuring is off for this layout manager.
    this.layoutManager.setAutoMeasureEnabled(false);
    this.recyclerView.setLayoutManager(this.layoutManager);
    // No item animator is set, so data changes are applied without item animations.
    this.recyclerView.setItemAnimator(null);
  }
  /**
   * Collects the changed widget ids of the row and section header templates
   */
  private void releaseTemplates() {
    if(this.fallbackTemplate != null) {
      collectPendingWidgetIds(this.fallbackTemplate);
    }
    if (this.sectionHeaderTemplate != null) {
      this.collectPendingWidgetIds(this.sectionHeaderTemplate);
    }
  }

  private void collectPendingWidgetIds(LuaParentWidget aTemplate) {
    synchronized (this.lock) {
      WidgetCloner.collectTemplateWidgetIds(aTemplate, this.changedWidgetIds);
    }
  }

  /**
   * Records the properties that the row data sets on the changed widgets of a template,
   * so that they can be reset
   *
   * @param templateBox is the template
   * @param rowData is the data to be applied to all the widgets in templateBox
   *
   */
  private void applyRowData(LuaParentWidget templateBox, Hashtable rowData) {
    if (this.resetPropertyMap == null) {
      return;
    }
    Hashtable dataMap = this.widgetDataMap.map;

    synchronized(this.lock) {
      // Java monitors are reentrant, so the retry below can take the lock again. The retry only
      // happens when releaseTemplates added ids, so it recurses at most once.
      if(!this.changedWidgetIds.isEmpty()) {
        String widgetid;

        Iterator<String> changedWidgetIDIterator = this.changedWidgetIds.iterator();
        while(changedWidgetIDIterator.hasNext()) {
         widgetid = changedWidgetIDIterator.next();
         Object childwidget = findWidgetByPath(templateBox,widgetid);
         if(childwidget != null && childwidget != LuaNil.nil) {
           // Look up the data key mapped to this widget id
           Object datakey = dataMap.get(widgetid);
           LuaWidget.n widgetType = ((LuaWidget)childwidget).getSegUIWidgetType();
           Object datavalue = (datakey != null) ? rowData.get(datakey) : null;

           // If datavalue is Complex table, get all Keys and Loop and add to change Properties Map.
           if (datavalue instanceof LuaTable){
             Enumeration<Object> enumKeys = ((LuaTable)datavalue).map.keys();
             while(enumKeys.hasMoreElements()) {
               String key = ((String)enumKeys.nextElement()).intern();
               addResetProperty(widgetType, key);
             }
           } else {
             // If null/simple value, reset to template defined values
             addResetProperty(widgetType, LuaWidget.ATTR_WIDGET_VISIBLE);
             // Box, Flex and Line can't have default property, skip default property 
             if (widgetType != LuaWidget.n.BOX && widgetType != LuaWidget.n.FLEX && widgetType != LuaWidget.n.LINE) {
               addResetProperty(widgetType, ((LuaWidget)childwidget).getWidgetDefaultProperty());
             }
           }
         }
        }
      } else {
        // No changed widgets yet: collect them from the templates and retry
        this.releaseTemplates();

        if(!changedWidgetIds.isEmpty()) {
          this.applyRowData(templateBox, rowData);
        }
      }
    }
  }

  private void addResetProperty(LuaWidget.n widgetType, String property) {
    // The controller property is never reset
    if(property.equals("controller")) return;

    // Without a reset map, nothing is recorded.
    if(this.resetPropertyMap == null) {
      return;
    }
    HashSet<String> resetPropList = this.resetPropertyMap.get(widgetType);
    if(resetPropList == null) {
      resetPropList = new HashSet<String>();
    }
    // Visibility is recorded under the isVisible attribute name.
    if(property.equals(LuaWidget.ATTR_WIDGET_VISIBLE)){
      resetPropList.add(LuaWidget.ATTR_WIDGET_ISVISIBLE);
    }else {
    resetPropList.add(property);
    }

    // Reset properties are keyed by widget type, so all widgets of one type share one set.
    this.resetPropertyMap.put(widgetType, resetPropList);
  }

  /**
   * Checks whether the data is given in sections: the first row table that is
   * not empty holds list entries.
   */
  private boolean isSectionedData(Vector rowdata, int index) {
    // Empty row tables are skipped. The first table with list entries means sectioned data, and
    // the first with map entries means flat data. All empty tables give false. The index must be
    // within rowdata.
    LuaTable row = (LuaTable) rowdata.elementAt(index);
    if (row.list.size() > 0) {
      return true;
    }
    if (row.map.size() > 0) {
      return false;
    }
    index++;
    if (index < rowdata.size()) {
      if (isSectionedData(rowdata, index)) {
        return true;
      }
    }
    return false;
  }

  private void removeDockingListener() {
    this.recyclerView.clearHeader();
    this.recyclerView.setDockingListener((RefreshHandler.DockingListener) null);
    // Clearing the field makes the next ensureSectionAdapter create a new listener.
    this.headerListener = null;
  }

  private void refreshAdapter() {
    ensureSectionAdapter();
    this.recyclerView.registerScrollListener();
  }

  /**
   * Marks all image widgets inside the container and its child containers as attached.
   */
  private void markChildImagesAttached(LuaWidget widget) {
    // Image widgets at any depth are flagged, including inside nested containers. A widget that is
    // not a container is left unchanged.
    if (widget instanceof LuaParentWidget) {
      ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
      int noOfChilds = childWidgets.size();
      for (int i = 0; i < noOfChilds; i++) {
        LuaWidget childWidget = childWidgets.get(i);
        if (childWidget instanceof ImageWidget) {
          childWidget.setTable("isImageAttached", true);
        }
        if (childWidget instanceof LuaParentWidget) {
          markChildImagesAttached(childWidget);
        }
      }
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void ensureSectionAdapter() {

    // The listener is created once and reused. A later call only registers it again.
    if (this.headerListener == null) {
      this.headerListener = new RefreshHandler.DockingListener() {

        @Override
        public View getDockedHeaderView(int i) {
          View dockHeaderView = null;

          // Positions outside the data rows produce no docked header, and the method returns null.
          if (i >=0 && i <= RecyclerSegUI.this.selectionState.getDataRowCount() - 1) {

            // Get Current Section Header Node from SegmentModel
            int sectionHeaderOpPos = RecyclerSegUI.this.selectionState.getSectionStartPosition(i);
            // Adapter positions include the header rows, so the section start is shifted by their
            // count. For example, start 4 with 2 header nodes is adapter position 6.
            int translatedSectionPos = sectionHeaderOpPos+(RecyclerSegUI.this.headerNodes !=null ? RecyclerSegUI.this.headerNodes.size() : 0);
            SectionInfoNode secHeadNode = RecyclerSegUI.this.selectionState.getNodeForPosition(translatedSectionPos);

            // Create the view only for a section header node
            if (secHeadNode.isSectionHeader) {
              if(secHeadNode.template == null) {
                dockHeaderView = RecyclerSegUI.this.createSectionHeaderView(secHeadNode);
              } else {

                // Each call clones the header template, so the docked view is a new widget tree
                // every time.
                LuaParentWidget headerCloneBox = (LuaParentWidget)secHeadNode.template.cloneWidget(RecyclerSegUI.this);
                headerCloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,secHeadNode.accessibilityConfig);
                RecyclerSegUI.this.markChildImagesAttached(headerCloneBox);
                RecyclerSegUI.this.bindRowData(null, ((LuaTable)secHeadNode.data).map, headerCloneBox);

                dockHeaderView = headerCloneBox.getWidget();
                if (dockHeaderView instanceof FlexLayout) {
                  ((FlexLayout) dockHeaderView).setTemplate(true);
                  // The height override is applied only outside editing mode.
                  if (!RecyclerSegUI.this.selectionState.editing) {
                    ((FlexLayout) dockHeaderView).setHeightOverride(((RecyclerView) RecyclerSegUI.this.recyclerView).getMeasuredHeight());
                  }
                }

                com.solvavo.api.ui.Skin templateSkin = RecyclerSegUI.this.getSectionHeaderSkin((LuaTable)secHeadNode.data);
                // The background is chosen in this order: the header template's skin, then the
                // section header skin, then a blue-to-white gradient.
                if (templateSkin == null) {
                  if(RecyclerSegUI.this.selectionState.sectionHeaderSkin != null) {
                    Drawable dr = RecyclerSegUI.this.selectionState.sectionHeaderSkin.getBackgroundDrawable(true);
                    // A section header skin drawable that is not a GradientShapeDrawable leaves
                    // the background null.
                    GradientShapeDrawable gradShpDr = (dr instanceof GradientShapeDrawable) ? (GradientShapeDrawable)dr : null;

                    dockHeaderView.setBackgroundDrawable(gradShpDr);
                  } else {
                    int[] colors = {Color.BLUE, Color.WHITE};
                    float[] positions = {0, 1};
                    dockHeaderView.setBackgroundDrawable(new GradientShapeDrawable(180, colors, positions));
                  }
                }else {
                  dockHeaderView.setBackgroundDrawable(templateSkin.getBackgroundDrawable());
                }
              }

            }

            if (dockHeaderView != null) {
              // The tag is the adapter position, offset by the header rows in the same way as the
              // section lookup.
              dockHeaderView.setTag(Integer.valueOf(RecyclerSegUI.this.headerNodes != null ? (i + RecyclerSegUI.this.headerNodes.size()) : i));
            }

          }

          return dockHeaderView;
        }

        @Override
        public int getSectionStartPosition(int i) {
          return RecyclerSegUI.this.selectionState.getSectionStartPosition(i);
        }
      };

    }

    this.recyclerView.setDockingListener(this.headerListener);

  }
    private boolean refreshPending = false;

    private void insertPullToRefreshRow() {
        View pullToRefreshView = recyclerView.getPullContainer();
        if (pullToRefreshView != null) {
            SectionInfoNode pullnode = new SectionInfoNode();

            int rowViewType = getViewTypeIndex(pullToRefreshView, pullnode);
            pullnode.isHeaderRow = true;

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
            pushnode.isCheckRow = true;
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
                int lastRowIndex = (sectionAtIndex.items != null ? sectionAtIndex.items.size() - 1 : -1);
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
                            Boolean[] boolArray = WidgetCloner.getTemplateCallbackFlags(hdrTemplate);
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
                    node_SectionInfo.rowMetaInfo = buildSectionInfo(rowData);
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
                this.reloadAdapter();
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
                rowAdapter.notifyItemRangeInserted(position, noOfRowsAdded);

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
            position += selectionState.getPositionForRow(rowIndex, sectionInfo.items.size() - 1);
        }
        noOfRowsAdded += addRowsToSection(rowData, sectionInfo, rowAnimationObj);

        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {

            if (this.dockSectionHeaders) {
                this.reloadAdapter();
            }

            // Restore the scroll position after adding rows to it.
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

            if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                lm.scrollToPositionWithOffset(0, scrollHelper.getOffset());
            }

            try {
                // The inserted range starts one past the last existing row, or at the first row
                // when the section is new.
                rowAdapter.notifyItemRangeInserted(noOfSections == 0 ? position : position + 1, noOfRowsAdded);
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
        if (selectionState.sectionHeadersEnabled) {
            // -1 appends the new sections after the existing ones.
            insertSections(rowData, -1, rowAnimationObj);
        } else {
            insertRows(rowData, rowAnimationObj);
        }
        // Apply the templates collected at SEGUI level.
        applyTemplateWidgets();
    }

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
                    hdrTemplateSkin = getSectionHeaderSkin(metainfo);
                    rowInfo.skin = hdrTemplateSkin;
                }
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }
        } else {
            // With no metainfo, the skin is the header's template's (its data's or the segment's).
            hdrTemplateSkin = getSectionHeaderSkin(hdrData);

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
                if (fchild instanceof android.widget.EditText) {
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
            Vector<SectionItem> curSectionRows = curSectionInfo.items;
            int noOfRowsInSection = curSectionRows.size();
            // An out-of-range rowIndex only logs and leaves the data unchanged.
            if (rowIndex < noOfRowsInSection) {
                // A replace is done as a removal followed by an insert at the same index. The
                // removal is notified first so the adapter count matches the model before the
                // insert is notified.
                int pos = removeRowInSection(rowIndex, sectionIndex, null, false);
                if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    rowAdapter.notifyItemRangeRemoved(pos, 1);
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
                        rowAdapter.notifyItemInserted(position);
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
                int prevSelIndex = this.selectionState.indexOfNodeInRows(sectionRows, this.selectionState.currentNode);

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
                    ((SegmentAdapter) rowAdapter).notifyRowsRemoved(rmRowPosition, removedRowscnt);
                } else {
                    ((RecyclerView.Adapter) rowAdapter).notifyDataSetChanged();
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
        SectionInfoNode iNode = aSectionData.sectionInfo;
        if (iNode != null) {
            animateRow(iNode, aRemoveRowAnimationObj);
        }

        Vector<SectionItem> rows = aSectionData.items;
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
        Vector<SectionItem> sectionRows = sections.get(sectionIndex).items;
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
            Boolean[] boolArray = WidgetCloner.getTemplateCallbackFlags(rowTemplate);
            rowNodeInfo.primaryCallbackFlag = boolArray[0];
            rowNodeInfo.secondaryCallbackFlag = boolArray[1];
        }

        rowNodeInfo.data = data;
        rowNodeInfo.accessibilityConfig = rowAccessibilityInfo;
        rowNodeInfo.rowMetaInfo = buildRowInfo(data);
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
    private RowAdapter rowAdapter = null;
    private int updateMode;
    private Vector<SectionInfoNode> sectionHdrsData;
    private Vector<SectionInfoNode> sectionFtrsData;
    private DragDropListener dragDropListener;

    /**
     * Maps a section and row to an adapter position and returns that row's holder, or null when
     * the row has no position or no laid-out view.
     */
    private SegmentAdapter.RowHolder findViewHolder(int aSectionIndex, int aRowIndex) {
        SegmentAdapter.RowHolder holder = null;
        int contextRowIndex = this.selectionState.getPositionForRow(aSectionIndex, aRowIndex);
        if (contextRowIndex < 0) {
            return null;
        }
        SectionInfoNode iNode = this.selectionState.getNodeForPosition(contextRowIndex);
        View rowView;
        if (iNode != null && (rowView = iNode.rowView) != null) {
            holder = (SegmentAdapter.RowHolder) rowView.getTag();
            // The view cached on the node can have been rebound to another position. Its holder is
            // used only when the positions still agree.
            if (((RecyclerView.ViewHolder) holder).getAdapterPosition() != contextRowIndex) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", new StringBuilder().append("Mismatch with adapter position getting viewholder using findViewByPosition for position ").append(contextRowIndex).toString());
                // The cached view is bound to another position; look it up through the layout manager instead.
                View view = this.layoutManager.findViewByPosition(contextRowIndex);
                if (view != null && view.getTag() != null) {
                    holder = (SegmentAdapter.RowHolder) view.getTag();
                    return holder;
                }
                // The row is not laid out at that position, so there is no holder to return.
                return null;
            }
        }
        return holder;
    }

    private void restoreFocus() {
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            View focusedChild = ((RecyclerView) this.recyclerView).findFocus();
            if (focusedChild != null) {
                ((RecyclerView) this.recyclerView).setDescendantFocusability(393216);
                focusedChild.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().hideKeyboard();
                }
                ((RecyclerView) this.recyclerView).setDescendantFocusability(262144);
            }
        }

    }

    /**
     * Collects the holders of the listed rows, each at most once, and only when the row's root is
     * an AppLevelContainer with an item view. A missing rowIndex stays -1 and is still looked up.
     */
    private void collectAnimWidgets(LuaTable aRowContextInfo, Vector<Object> aAnimWidgetsList) {
        int aRowsCnt = aRowContextInfo.list.size();

        for (int i = 0; i < aRowsCnt; ++i) {
            Object rowContextInfo = aRowContextInfo.list.get(i);
            if (rowContextInfo instanceof LuaTable) {
                LuaTable rowContext = (LuaTable) rowContextInfo;
                int sectionIndex = -1;
                int rowIndex = -1;
                Object rowParam = CommonUtil.convertType(rowContext.getTable("sectionIndex"), 1);
                if (rowParam != null) {
                    // Indices come in as Lua numbers, so a value that is not a Double fails the
                    // cast.
                    sectionIndex = ((Double) rowParam).intValue();
                }

                rowParam = CommonUtil.convertType(rowContext.getTable("rowIndex"), 1);
                if (rowParam != null) {
                    rowIndex = ((Double) rowParam).intValue();
                }

                if (sectionIndex != -1) {
                    SegmentAdapter.RowHolder holder = this.findViewHolder(sectionIndex, rowIndex);
                    if (holder != null && !aAnimWidgetsList.contains(holder)) {
                        if (holder.cloneBox instanceof AppLevelContainer && ((RecyclerView.ViewHolder) holder).itemView != null) {
                            aAnimWidgetsList.add(holder);
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects widgets by id in each listed row, and both indices are required. The row root
     * matches case-insensitively and is added without further checks. A child is added only if it
     * has a flex parent or is an AppLevelContainer. The same widget can be added more than once.
     */
    private void collectRowWidgets(LuaTable aRowContextInfo, LuaTable aAnimRowWidgetsInfo, Vector<Object> aAnimWidgetsList) {
        int aRowsCnt = aRowContextInfo.list.size();

        for (int i = 0; i < aRowsCnt; ++i) {
            Object rowContextInfo = aRowContextInfo.list.get(i);
            if (rowContextInfo instanceof LuaTable) {
                LuaTable rowContext = (LuaTable) rowContextInfo;
                int sectionIndex = -1;
                int rowIndex = -1;

                Object rowParam = CommonUtil.convertType(rowContext.getTable("sectionIndex"), 1);
                if (rowParam != null) {
                    sectionIndex = ((Double) rowParam).intValue();
                }

                rowParam = CommonUtil.convertType(rowContext.getTable("rowIndex"), 1);
                if (rowParam != null) {
                    rowIndex = ((Double) rowParam).intValue();
                }

                if (sectionIndex != -1 && rowIndex != -1) {
                    SegmentAdapter.RowHolder holder = this.findViewHolder(sectionIndex, rowIndex);
                    if (holder != null) {
                        int widgetIdcnt = aAnimRowWidgetsInfo.list.size();

                        for (int j = 0; j < widgetIdcnt; ++j) {
                            rowParam = CommonUtil.convertType(aAnimRowWidgetsInfo.list.get(j), 2);
                            if (rowParam != null) {
                                if (holder.cloneBox.getTable("id").toString().equalsIgnoreCase((String) rowParam)) {
                                    aAnimWidgetsList.add(holder.cloneBox);
                                } else {
                                    LuaWidget widget = holder.cloneBox.getChildWidget((String) rowParam);
                                    if (widget != null && ((RecyclerView.ViewHolder) holder).itemView != null && (widget.isParentTypeFlex() || widget instanceof AppLevelContainer)) {
                                        aAnimWidgetsList.add(widget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void addAll2(LuaTable data, Object rowAnimationObj) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAll()");
        // Every path below needs a non-empty widgetDataMap. Without one, error 9999 is raised.
        if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
            // A segment that has never loaded data and has no sections takes the whole table as
            // its initial sections.
            if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addAllSections(data);
                return;
            }

            Vector rowdata = data.list;
            // An empty row list leaves the segment unchanged.
            if (rowdata.size() <= 0) {
                return;
            }

            this.releaseTemplates();
            boolean isDataWithSections = this.isSectionedData(rowdata, 0);
            LuaTable aRowAnimationObj = null;
            // The animation argument may be null. Otherwise it must be a table, or error 11001 is
            // raised.
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            // This is true exactly when the segment's header setting and the shape of the new data
            // disagree. Existing sections make that an error; an empty segment instead takes the
            // format of the new data.
            if ((!this.selectionState.sectionHeadersEnabled || !isDataWithSections) && (this.selectionState.sectionHeadersEnabled || isDataWithSections)) {
                if (this.sections.size() != 0) {
                    throw new LuaError(new StringBuilder().append("The format of data set for SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' through addAll() is not in sync with the format of existing data").toString(), 9999);
                }

                this.selectionState.sectionHeadersEnabled = isDataWithSections;
                this.addRowsWithAnimation(rowdata, aRowAnimationObj);
            } else {
                this.addRowsWithAnimation(rowdata, aRowAnimationObj);
            }

            return;
        }

        throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
    }

    /**
     * Clears all sections, focus and selection state and turns off section headers. The adapter is
     * told of the removal only when the widget is in the restore state.
     */
    private void setData(Object rowAnimationObj) {
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (!(rowAnimationObj instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            aRowAnimationObj = (LuaTable) rowAnimationObj;
        }

        this.restoreFocus();
        // changedWidgetIds is cleared while holding lock.
        synchronized (this.lock) {
            this.changedWidgetIds.clear();
        }

        this.clearPendingState();
        int iRowsCnt = 0;
        // iRowsCnt stays 0 when there are no sections, so no removal is sent to the adapter.
        if (this.sections != null && !this.sections.isEmpty()) {
            iRowsCnt = this.selectionState.getTotalCount();
            this.removeAllSections(aRowAnimationObj);
            this.sections.clear();
            // Clears the current node and sets the selected section and row to -1, the "no
            // selection" value used by removeRowInSection.
            this.selectionState.currentNode = null;
            this.selectionState.lastSection = -1;
            this.selectionState.lastRow = -1;
            super.setTable("focusedIndex", LuaNil.nil);
            super.setTable("prevScrollPosition", null);
        } else {
            super.setTable("data", LuaNil.nil);
        }

        this.selectionState.sectionHeadersEnabled = false;
        int hdrCount = this.headerNodes != null ? this.headerNodes.size() : 0;
        int ftrCount = this.footerNodes != null ? this.footerNodes.size() : 0;
        // The adapter count also includes header and footer entries, so those are subtracted. For
        // example, 12 entries with 2 headers and 1 footer give 9 rows removed starting at position
        // 2.
        iRowsCnt -= hdrCount;
        iRowsCnt -= ftrCount;
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            if (iRowsCnt > 0) {
                ((SegmentAdapter) this.rowAdapter).notifyRowsRemoved(hdrCount, iRowsCnt);
            }
        }

    }

    /**
     * Negative indices and section indices past the end are only logged. A segment with no loaded
     * data and no sections goes through removeRow2 instead.
     */
    private void removeRow(int rowIndex, int sectionIndex, Object rowAnimationObj, boolean bRetainSelectedRowIndex) {
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (sectionIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" to remove row at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            this.removeRow2(rowIndex, sectionIndex);
        } else {
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            if (sectionIndex < this.sections.size()) {
                int rmRowPosition = this.removeRowInSection(rowIndex, sectionIndex, aRowAnimationObj, bRetainSelectedRowIndex);
                // A position of -1 means nothing was removed, so the adapter is not notified.
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE && rmRowPosition >= 0) {
                    ((SegmentAdapter) this.rowAdapter).notifyRowsRemoved(rmRowPosition, 1);
                }

            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            }
        }
    }

    /**
     * Returns the removed row's adapter position, or -1 when the row index is past the end of the
     * section.
     */
    private int removeRowInSection(int rowIndex, int sectionIndex, LuaTable aRowAnimationObj, boolean bRetainSelectedRowIndex) {
        int removeRowPos = -1;
        SectionGroup sectionInfo = this.sections.get(sectionIndex);
        Vector sectionRows = sectionInfo.items;
        if (rowIndex < sectionRows.size()) {
            removeRowPos = this.removeRowAt(sectionRows, rowIndex, sectionIndex, aRowAnimationObj);
            // Keeps the retained selection pointing at the same row. Removing the selected row
            // clears it. Removing an earlier row shifts it down, so with selection at row 5,
            // removing row 2 gives row 4.
            if (bRetainSelectedRowIndex && removeRowPos != -1 && this.selectionState.lastSection == sectionIndex) {
                if (this.selectionState.lastRow == rowIndex) {
                    this.selectionState.lastRow = -1;
                    this.selectionState.lastSection = -1;
                } else if (this.selectionState.lastRow > rowIndex) {
                    --this.selectionState.lastRow;
                }
            }

            return removeRowPos;
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex).append(" in  section ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            return removeRowPos;
        }
    }

    /**
     * Replaces the row at the given position through addRow. A negative row index is logged before
     * releaseTemplates runs. A negative section index is logged after it.
     */
    private void setRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else {
            this.releaseTemplates();
            if (sectionIndex < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                this.setRowDataAt(data, rowIndex, sectionIndex);
            } else if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
                LuaTable aRowAnimationObj = null;
                if (rowAnimationObj != null) {
                    if (!(rowAnimationObj instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }

                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                }

                if (sectionIndex < this.sections.size()) {
                    this.setRowData(data, rowIndex, sectionIndex, aRowAnimationObj);
                } else {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
                }

            } else {
                throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
            }
        }
    }

    /**
     * Inserts one row. When the segment has loaded data but no sections, a single section without
     * headers is created first.
     */
    private void addRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to add data at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (sectionIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to add data at: ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            this.addRowAt(data, rowIndex, sectionIndex);
        } else {
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            this.releaseTemplates();
            if (this.sections.size() == 0) {
                SectionGroup sectionData = new SectionGroup();
                sectionData.items = new Vector<>();
                this.sections.add(sectionData);
                this.selectionState.sectionHeadersEnabled = false;
            }

            if (sectionIndex < this.sections.size()) {
                int rowCnt = this.sections.get(sectionIndex).items.size();
                // An index past the end appends instead, so with 3 rows, index 10 becomes 3. The
                // clamped index is also the one sent to the adapter.
                if (rowIndex >= rowCnt) {
                    rowIndex = rowCnt;
                }

                this.addRowData(data, rowIndex, sectionIndex, aRowAnimationObj, true);
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    // Without section headers, a list whose first item is fully visible is pinned
                    // back to position 0 with the helper's offset before the insert is announced.
                    if (!this.selectionState.sectionHeadersEnabled && ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, this.scrollHelper.getScrollOffset());
                    }

                    ((SegmentAdapter) this.rowAdapter).notifyRowsInserted(sectionIndex, rowIndex, 1);
                }

            } else {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            }
        }
    }

    /**
     * Inserts the sections listed in data.list at sectionIndex. A negative index is only logged. A
     * missing or empty widgetDataMap raises error 9999.
     */
    private void addSection(LuaTable data, int sectionIndex, Object rowAnimationObj, boolean bRetainSelectedRowIndex) {
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", new StringBuilder().append("Invalid sectionIndex: ").append(sectionIndex).append(" to add section at").toString());
        } else if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
            if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addSectionToData(data, sectionIndex);
            } else {
                // Adding a section is allowed only when the data already uses section headers or
                // when no sections exist yet. It then switches the segment to section headers.
                if (this.selectionState.sectionHeadersEnabled || this.sections.size() <= 0) {
                    LuaTable aRowAnimationObj = null;
                    if (rowAnimationObj != null) {
                        if (!(rowAnimationObj instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
                        }

                        aRowAnimationObj = (LuaTable) rowAnimationObj;
                    }

                    this.releaseTemplates();
                    this.selectionState.sectionHeadersEnabled = true;
                    // Inserting sections can add template widgets. Only the ones added after the
                    // previous count are applied.
                    int templatesCountBefore = this.templateWidgets != null ? this.templateWidgets.size() : 0;
                    this.insertSections(data.list, sectionIndex, aRowAnimationObj);
                    int templatesCountAfter = this.templateWidgets != null ? this.templateWidgets.size() : 0;
                    if (templatesCountBefore != templatesCountAfter) {
                        this.applyTemplateWidgetsFrom(templatesCountBefore);
                    }

                    // Sections at or after the insert point move down by the number inserted. With
                    // section 2 selected, inserting 3 sections at index 1 gives section 5.
                    if (bRetainSelectedRowIndex && this.selectionState.lastSection >= sectionIndex) {
                        this.selectionState.lastSection += data.list.size();
                    }

                } else {
                    throw new LuaError(new StringBuilder().append("calling addSectionAt() on SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
                }
            }
        } else {
            throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
        }
    }

    /**
     * Replaces one existing section. An index outside the current sections is only logged, unless
     * the segment has no loaded data and no sections, in which case the call goes to
     * setSectionAt2.
     */
    private void setSection(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            this.setSectionInData(data, sectionIndex);
        } else if (sectionIndex >= 0 && sectionIndex < this.sections.size()) {
            // Only a segment whose data uses section headers accepts setSectionAt.
            if (!this.selectionState.sectionHeadersEnabled && this.sections.size() > 0) {
                throw new LuaError(new StringBuilder().append("calling setSectionAt() on SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            this.releaseTemplates();
            // The section must have exactly two entries, and the second must be a non-empty table
            // of rows. Anything else raises error 11001.
            if (data.size() == 2) {
                Object sectionRows = data.list.get(1);
                if (sectionRows instanceof LuaTable && ((LuaTable) sectionRows).list.size() > 0) {
                    // Replace the section by removing it and inserting the new data at the same index.
                    LuaTable newSections = new LuaTable(1, 0);
                    newSections.list.add(data);
                    // Retention is off for both the remove and the add, so the selected section
                    // index is not shifted by the replace.
                    this.removeSection(sectionIndex, null, false);
                    // Set before re-adding, so the insertion runs with update mode 2.
                    this.updateMode = 2;
                    this.addSection(newSections, sectionIndex, aRowAnimationObj, false);
                    return;
                }

                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        } else {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", new StringBuilder().append("Invalid sectionIndex: ").append(sectionIndex).append(" to set section at").toString());
        }
    }

    private boolean isFullChange;
    private SegmentRowAnimator rowAnimator = null;

    /**
     * remove section
     */
    private void removeSection( int section, Object animate, boolean flush ) {

        // Selection is adjusted first, while the section's indices still match the current data.
        if ( flush ) {
            adjustSelectionAfterSectionRemoval( section );
        }

        // If nothing is loaded yet and no sections exist, only the backing data is changed. No
        // adapter work is done.
        if ( dataLoadState == 0 && sections.size() == 0 ) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Segment is empty" );
            removeSection2( section );
            return;
        }

        if ( section < 0 || section >= sections.size() ) {
            return;
        }

        LuaTable animationConfigs = null;
        if ( animate != null ) {
            // Animation settings, when given, must be a LuaTable. Any other type raises error
            // 11001.
            if ( !(animate instanceof LuaTable) ) {
                throw new LuaError( "Invalid type of arguments to Segment addAll() method", 11001 );
            }
            animationConfigs = (LuaTable) animate;
        }

        restoreFocus();

        ArrayList<LuaWidget> templateObjects = null;

        // The adapter position of the section header must be read before sections.remove, because
        // later sections shift once this one is gone.
        int pos = selectionState.getPositionForRow( section, -1 );

        SectionGroup currSection = sections.get( section );
        removeSectionRows( currSection, animationConfigs );

        LuaParentWidget sectionHeaderCtemplate = currSection.sectionInfo != null ? currSection.sectionInfo.template : null;
        // Only a section-specific header template is released. The shared sectionHeaderTemplate is
        // kept for the remaining sections.
        if ( sectionHeaderCtemplate != null && sectionHeaderCtemplate != sectionHeaderTemplate ) {
            templateObjects = new ArrayList();
            templateObjects.add( sectionHeaderCtemplate );

            if (templateWidgets != null) {
                templateWidgets.remove(sectionHeaderCtemplate);
            }
        }

        if(templateObjects != null) {
            CommonUtil.releaseWidgets( this, templateObjects );
        }

        // When selectedSection is 1 and the current node is one of this section's rows, the
        // reference is dropped so it never points at a removed row.
        if ( selectionState.selectedSection == 1 ) {
            int selIndex = selectionState.indexOfNodeInRows( currSection.items, selectionState.currentNode );

            if ( selIndex != -1 ) {
                selectionState.currentNode = null;
            }
        }
        sections.remove( section );
        if(widgetState == KONY_WIDGET_RESTORE) {
            // Removes the header plus every row. For example, a section with 3 rows removes 4
            // adapter positions starting at pos. The adapter is notified only while the widget is
            // in the restored state.
            rowAdapter.notifyRowsRemoved( pos, currSection.items.size() + 1 );
        }
    }

    private void clearPendingState() {
    }

    private ArEventListener newListenerAdapter() {
        return new SegmentDataChangeListener();
    }


    private void applyWidgetMetadata(LuaTable widget, LuaTable metadata) {
        Enumeration enumKeys = metadata.map.keys();
        Object key = null;
        Object isVisibleKey = null;
        while(enumKeys.hasMoreElements()) {
            key = enumKeys.nextElement();
            // Keys are interned so the == comparisons with the attribute constants below match by
            // identity.
            key = ((String)key).intern();
            // For masterType 1 or extended widgets, every key goes through the JS property setter,
            // posted to the main handler, so these updates apply later, not during this call.
            if((widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals((double)1)) || (widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET)!= LuaNil.nil && (Boolean)widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))) {
                final Object propKey = key;
                KonyMain.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KonyJSVM.setModelProperty(((LuaWidget) widget).getJSObject(),(String)propKey,metadata.getTable(propKey));
                    }
                });
            } else if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                isVisibleKey = key;
            } else if(key == LuaWidget.ATTR_WIDGET_ENABLE) {
                widget.setTable(LuaWidget.ATTR_WIDGET_ENABLE,metadata.getTable(key));
            } else if(key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                widget.setTable(LuaWidget.ATTR_WIDGET_LABEL,I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] {metadata.getTable(key)}));
            } else {
                Object val = metadata.getTable(key);
                // JSNull from script clears the property instead of storing the marker object.
                if(val == JSNull.jsNull) {
                    widget.setTable(key,null);
                } else {
                    widget.setTable(key,val);
                }

            }
        }
        //Setting the visibility key at last.
        if (isVisibleKey != null) {
            widget.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, (Object) metadata.getTable(isVisibleKey));
        }
    }

    private void styleTitleView(TextView view) {
        if (selectionState.widgetSkin != null) {
            selectionState.widgetSkin.applyFont(view);
        } else {
            // Fallback header text style used when no skin is set.
            view.setTextSize(10);
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            view.setTextColor(Color.WHITE);
        }
    }

    private Drawable createSectionBackground() {
        Drawable bg = null;
        if (selectionState.widgetSkin != null) {
            Drawable d = selectionState.widgetSkin.getBackgroundDrawable(true);
            // A skin background is used only when it is a GradientShapeDrawable. Otherwise the
            // header gets no background.
            bg = d instanceof GradientShapeDrawable? (GradientShapeDrawable) d : null;
        } else {
            int[] colors = new int[2];

            colors[0] = Color.BLUE;
            colors[1] = Color.WHITE;
            float[] ratios = new float[2];
            ratios[0] = 0.0F;
            ratios[1] = 1.0F;
            // Without a skin, headers get a blue-to-white gradient.
            bg = new GradientShapeDrawable(180, colors, ratios);

        }

        return bg;
    }

    private void attachEventListenersRecursive(LuaParentWidget cmp, LuaParentWidget cloneBox) {
        if(cmp == null) {
            return;
        }
        ArrayList widgets = cmp.children;
        int noOfWidgets = cmp.children.size();

        for(int i = 0; i < noOfWidgets; ++i) {
            LuaWidget w = (LuaWidget)widgets.get(i);
            if(w instanceof LuaParentWidget) {
                this.attachEventListenersRecursive((LuaParentWidget)w,cloneBox);
            } else if(w instanceof UserWidgetWrapper) {
                this.attachEventListenersRecursive(((UserWidgetWrapper) w).reference,cloneBox);
            }
            // Children are wired before their container. A user widget is entered through its
            // content box.
            w.setWidgetInSegUIEventListener(eventListener,cloneBox);
        }
    }
   
    private void bindRowMetadata(SegmentAdapter.RowHolder viewHolder, LuaTable rowData) {
        // The holder may already be detached from the adapter, in which case there is no node to
        // bind.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return; 
        }
        SectionInfoNode temp = selectionState.getNodeForPosition(position);
        RowMetaInfo rowMetaInfo = temp.rowMetaInfo;
        if(rowMetaInfo == null) {
            return;    //return if RowMetaInfo not already set
        }
        //Will not enter if rowMetaInfo.properties != null; set only once.
        if(rowMetaInfo.properties == null) {
            rowMetaInfo.properties = ((ImageWidget)rowData).getProperties();
        }
        if(rowMetaInfo.unselectedStateImage == null) {
            rowMetaInfo.unselectedStateImage = unselectedStateImage != null? (String)unselectedStateImage:null;
        }
        if(rowMetaInfo.selectedStateImage == null) {
            rowMetaInfo.selectedStateImage = selectedStateImage != null? (String)selectedStateImage:null;
        }

        // The unselected image is always set first, so a row that is no longer selected drops the
        // selected image.
        rowData.setTable("src", rowMetaInfo.unselectedStateImage);
        if(temp.selected) {
            rowData.setTable("src", rowMetaInfo.selectedStateImage);
        }
    }

    /**
     * @return table with the x and y offset in px of the first visible row and its rowPosition, or null.
     */
    private LuaTable getScrollOffset() {
        if(widgetState == KONY_WIDGET_BACKUP || recyclerView == null || layoutManager == null) {
            return null;
        }
        LuaTable offset = null;
        int yOffset;
        int firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        if (firstVisiblePos != RecyclerView.NO_POSITION) {
            View firstVisibleView = ((LinearLayoutManager)layoutManager).getChildAt(0);
            if(firstVisiblePos > 0) {
                /**
                 * Start offset where the first visible view starts + abs value of disappeared content
                 */
                int tempAbsolute = getRowAbsoluteTop(firstVisiblePos);
                // Absolute y of the viewport top is the height of all rows above plus the hidden
                // part of the first visible row. For example, three 100px rows with 1px dividers
                // give 303, and a top of -40 gives 343.
                yOffset = tempAbsolute + Math.abs(firstVisibleView.getTop());
            } else {
                /**
                 * There is nothing above the first visible row
                 */
                yOffset = Math.abs(firstVisibleView.getTop());
            }
            offset = new LuaTable(2, 0);
            // x is always 0 because this list only scrolls vertically.
            offset.setTable("x", CommonUtil.toLuaNumber(0));
            offset.setTable("y", CommonUtil.toLuaNumber(yOffset));
            offset.setTable("rowPosition", CommonUtil.toLuaNumber(firstVisiblePos));
        }

        return offset;
    }

    private void scrollToContentOffset(LuaTable contentOffset) {
        if(widgetState == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        Object yValue = contentOffset.getTable("y");
        long paramValueY = FlexLayout.SizeSpec.parseSize(yValue);
        // The y value is resolved to pixels against the list's measured height, so the stored
        // offset is reproduced in pixels whatever unit it was saved in.
        int yPx = (int)FlexLayout.SizeSpec.resolveSize(paramValueY, 268435456L, ((RecyclerView) recyclerView).getMeasuredHeight());
        int[] startOffset = this.findRowAtOffset(yPx);
        if(startOffset == null || startOffset.length < 2) {
            return;
        }
        // Usually zero or negative. For example, yPx 250 inside a row whose top is 202 gives -48,
        // which scrolls that row so it starts 48px above the viewport.
        final int offsetVal = startOffset[1] - yPx;
        final int rowPosAndTop[] = startOffset;
        ((RecyclerView) recyclerView).post(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(rowPosAndTop[0], offsetVal);
                }
            }
        });
    }
    /**
     * @param param  1 restores the previous scroll position; other values do nothing.
     */
    private void restoreScrollPosition(int param) {
        if(param == 1) {
            Object prevScrollPos = super.getTable("prevScrollPosition");
            if(prevScrollPos != LuaNil.nil) {
                scrollToContentOffset((LuaTable)prevScrollPos);
            }
        }
    }

    /**
     * Updates the SegmentRowAnimator with the stored row animation callback.
     */
    private void updateRowAnimator() {
        if(widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // The animator is created once and attached to the list. Later calls only replace its row
        // callback.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && rowAnimator == null) {
            rowAnimator = new SegmentRowAnimator(this, recyclerView, selectionState);
            ((RecyclerView) recyclerView).setItemAnimator(rowAnimator);
        }
        rowAnimator.setRowCallback(animationState);
    }

    /**
     * Refreshes the row animator when a row animation may apply.
     */
    private void maybeUpdateAnimator(SegmentAdapter.RowHolder viewHolder, SectionInfoNode node) {
        // The animator is refreshed when a row animation callback is stored, when called with
        // neither holder nor node, for an AppLevelContainer row whose node carries an animation,
        // or for any holder while segConfig is set.
        if ( animationState != null || viewHolder == null && node == null
                || node != null && viewHolder != null && viewHolder.cloneBox instanceof AppLevelContainer
                && (node.headerTable != null || node.rowTable != null || node.footerTable != null)
                || viewHolder != null && selectionState.segConfig != null ) {
            updateRowAnimator();
        }
    }

    /**
     * Intercept touch events on the main view to forward them to the drag listener.
     */
    private void installTouchListener() {
        // Installed only once per widget.
        if(touchListener != null) {
            return;
        }
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handleDragEvent(event);
                // Returning false leaves the event unconsumed, so normal touch handling still runs
                // after the drag handler.
                return false;
            }
        };
        this.getWidget().setOnTouchListener(touchListener);
    }

    /**
     * Installs the touch listener for drag operation.
     */
    private void installDragListener() {
        if (dragListener == null) {
            TouchListener coeListener = new TouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    handleDragEvent(event);
                }
            };
            dragListener = coeListener;
            recyclerView.setTouchListener(coeListener);
        }
    }


    /**
     * @param position row position
     * @return absolute top of the row in px
     */
    private int getRowAbsoluteTop(int position) {
        if(sections == null || sections.isEmpty()) {
            return 0;
        }
        int sum = 0;

        int cnt = rowAdapter.getItemCount();
        if(position < 0 && position >= cnt) {
            return 0;
        }

        // Every row above the position is measured, so the cost grows with position. Autogrow rows
        // also bind a clone each time. Rows without a template add nothing.
        for(int i = 0 ; i < position; ++i) {
            SectionInfoNode node = selectionState.getNodeForPosition(i);
            if (node != null && node.template != null) {
                int height = measureRowHeight(node);
                sum += (height + scrollHelper.getDividerHeight());
            }
        }
        return sum;
    }

    private int measureRowHeight(SectionInfoNode rowNode) {
        int height = 0;
        if (!isAutogrowTemplate(rowNode.template)) {

            if (rowNode.isSectionHeader || rowNode.isCheckRow) {
                height = rowNode.template.getWidget().getMeasuredHeight();
            } else {
                // The per-row height comes from the row data keyed by the template id and takes
                // precedence over the template's own height.
                LuaTable templateInfo = (LuaTable) ((LuaTable) rowNode.data).map.get(rowNode.template.getTable("id"));
                Object heightValue = null;
                if (templateInfo != null) {
                    heightValue = templateInfo.getTable(ATTR_WIDGET_HEIGHT);
                }

                if (heightValue == LuaNil.nil || heightValue == null) {
                    heightValue = rowNode.template.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }

                long paramValueY = FlexLayout.SizeSpec.parseSize(heightValue);
                height = (int) FlexLayout.SizeSpec.resolveSize(paramValueY, 805306368L, ((RecyclerView) recyclerView).getMeasuredHeight());
            }
        } else {
            // An autogrow height cannot be read from the template, so a fresh clone is bound with
            // this row's data and measured.
            LuaParentWidget rowClonebox = (LuaParentWidget) rowNode.template.wrapWidget(this);

            bindRowData(null, ((LuaTable) rowNode.data).map, rowClonebox);

            /**
             * Autogrow templates are measured from a bound clone of the row
             */
            final View rowView = rowClonebox.getWidget();
            if (rowView instanceof FlexLayout) {
                ((FlexLayout) rowView).setTemplate(true);
                ((FlexLayout) rowView).setHeightOverride(((RecyclerView) recyclerView).getMeasuredHeight());
            }
            height = recyclerView.measureRowHeight(rowView);
        }
        return height;
    }

    private boolean isAutogrowTemplate(LuaWidget aTemplate) {
        Object value = aTemplate.getTable("autogrowMode");
        if (value != LuaNil.nil) {
            value = CommonUtil.convertType(value, 1);
            // Only an autogrowMode that converts to the number 1 counts as autogrow. Any other
            // value, or a missing one, means fixed height.
            if (value != null
                    && (1 == ((Double) value).intValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param conOffsetY content y px offset.
     * @return row position and its absolute top in px, or null
     */
    private int[] findRowAtOffset(int conOffsetY) {
        if(sections == null || sections.isEmpty() ||conOffsetY < 0) {
            return null;
        }
        int cnt = rowAdapter.getItemCount();
        int sum = 0;
        for(int pos = 0; pos < cnt ; ++pos) {
            SectionInfoNode node = selectionState.getNodeForPosition(pos);
            if(node != null && node.template != null) {
                int h = measureRowHeight(node);
                h += scrollHelper.getDividerHeight();
                // The boundary pixel belongs to the upper row. With 100px rows and 2px dividers,
                // offset 102 returns {0, 0} and offset 150 returns {1, 102}. Offsets past the last
                // row return null.
                if(conOffsetY <= sum + h) {
                    return new int[] { pos, sum};
                } else {
                    sum += h;
                }
            }
        }
        return null;
    }


    private void addRowAt(LuaTable rowData, int rowIndex, int section) {
        Object sectionAt = super.getTable("data");

        // With no data yet, the row becomes the only entry and the row and section indices are
        // ignored.
        if(sectionAt == LuaNil.nil) {
            // No data yet: start with this row.
            LuaTable data = new LuaTable();
            data.add(rowData);
            super.setTable("data", data);
            return;
        }

        LuaTable sectionAtTable = (LuaTable)sectionAt;
        Vector sectionDataWrapperVector = sectionAtTable.list;
        if(!isSectionedData(sectionDataWrapperVector, 0)) {
            // non-sectioned data.
            if(section != 0) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }

            // Single section is there. May or may not have data. add to that.
            if(sectionDataWrapperVector.size() <= rowIndex) {
                sectionDataWrapperVector.add(rowData);
            } else {
                sectionDataWrapperVector.add(rowIndex, rowData);
            }
            // The table is set again even though it was changed in place, so the widget processes
            // the new data.
            super.setTable("data", sectionAt);
            return;
        }

        if(sectionDataWrapperVector.size() <= section) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }

        LuaTable sectionDataWrapper = (LuaTable) sectionDataWrapperVector.get(section);
        Vector list = sectionDataWrapper.list;

        // A section wrapper holds its rows at index 1. Element 0 is not touched here.
        list = ((LuaTable)list.get(1)).list;

        if(list.size() <= rowIndex) {
            // index at or past the end, so add at the end.
            list.add(rowData);
        } else {
            list.add(rowIndex, rowData);
        }

        super.setTable("data", sectionAt);
    }

    private void addSectionToData(LuaTable sectionTable, int sectionIndex) {
        Object value = super.getTable("data");
        LuaTable oldData = value != LuaNil.nil ? (LuaTable) value : new LuaTable();
        Vector segList = oldData.list;
        Vector newItems = sectionTable.list;
        if (newItems.size() == 0) {
            return; // nothing to add
        }

        // if the segment is empty, then nothing to compare with.
        if (segList.size() != 0) {
            // Once data exists, both the existing data and the new items must be sectioned. Mixing
            // formats throws.
            if (!isSectionedData(segList, 0) || !isSectionedData(newItems, 0)) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
            }
        }

        // An index at or past the end appends the sections.
        if (segList.size() <= sectionIndex) {
            segList.addAll(newItems);
        } else {
            segList.addAll(sectionIndex, newItems);
        }

        super.setTable("data", oldData);
    }

    private void addAllSections(LuaTable sectionTable) {
        Object value = super.getTable("data");
        LuaTable oldData = value != LuaNil.nil ? (LuaTable) value : new LuaTable();
        Vector list = oldData.list;
        Vector newItems = sectionTable.list;
        if (newItems.size() == 0) {
            return; // nothing to add
        }

        // if the segment is not empty, then check format of both.
        if (list.size() != 0) {
            boolean oldSectioned = isSectionedData(list, 0);
            boolean newSectioned = isSectionedData(newItems, 0);
            // An empty segment accepts either format. Otherwise the new items must match the
            // existing format.
            if (oldSectioned != newSectioned) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
        list.addAll(newItems);

        super.setTable("data", oldData);
    }

    private void setRowDataAt(LuaTable rowData, int rowIndex, int section) {
        Object value = super.getTable("data");
        if (value == LuaNil.nil) {
            // no data there. can't change anything.
            return;
        }
        LuaTable oldData = (LuaTable) value;
        Vector list = oldData.list;

        if (!isSectionedData(list, 0)) {
            // non-sectioned data.
            if (section != 0) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment " +
                                super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }

            // Setting never grows the data. Row and section indices outside the current data are
            // logged and ignored.
            if (list.size() <= rowIndex) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at " + rowIndex + " in section " + section + " in segment " +
                                super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }
            list.set(rowIndex, rowData);
            super.setTable("data", oldData);
            return;
        }


        if (list.size() <= section) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                    "Invalid section index " + section + " in segment " +
                            super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }

        LuaTable sectionDataWrapper = (LuaTable) list.get(section);
        list = sectionDataWrapper.list;
        /**
         * Read the second element of sectionDataWrapper
         */
        list = ((LuaTable) list.get(1)).list;
        if (list.size() <= rowIndex) {
            // invalid row index to set data
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                    "Invalid row index to set data at " + rowIndex + " in section " + section + " in segment " +
                            super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }
        /**
         * set at second element of sectionDataWrapper
         */
        list.set(rowIndex, rowData);
        super.setTable("data", oldData);
    }

    private void setSectionInData(LuaTable sectionTable, int sectionIndex) {
        Object value = super.getTable("data");
        // With no data, nothing is validated or replaced.
        if (value == LuaNil.nil) {
            return; // no data to replace
        }
        LuaTable oldData = (LuaTable) value;
        Vector segList = oldData.list;
        Vector newList = sectionTable.list;

        // A section must have exactly two entries, and the second must be a non-empty row table.
        if (sectionTable.size() != 2) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
        Object rowDataObj = newList.get(1);
        if (!(rowDataObj instanceof LuaTable && ((LuaTable) rowDataObj).list.size() > 0)) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }

        // Replacing only applies to sectioned data at an existing index. It never appends.
        if (!isSectionedData(segList, 0)) {
            return;	// non-sectioned data: nothing to replace
        } else {
            if (segList.size() <= sectionIndex) {
                return;  // no new section is added here
            }

            segList.set(sectionIndex, sectionTable);
            super.setTable("data", oldData);
        }
    }

    private void removeRow2(int rowIndex, int sectionIndex) {
        Object dataObj =  super.getTable("data");
        if (dataObj != LuaNil.nil) {
            LuaTable data = (LuaTable) dataObj;
            Vector dataList = data.list;

            // isSectionedData(…, 0) tells sectioned data from flat data, and each branch below
            // handles one of the two forms.
            boolean isEmpty = !isSectionedData(dataList, 0);

            if (!isEmpty) {
                if (dataList.size() <= sectionIndex) {
                    KonyApplication.getLogger().log(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid section index " + sectionIndex + " in segment "
                                    + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                LuaTable sectionTable = (LuaTable) dataList.get(sectionIndex);
                Vector sectionVector = sectionTable.list;
                // Each section is a table whose second element, list index 1, holds its rows. Flat
                // data keeps rows directly in the outer list, and only section 0 is valid for it.
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);
                Vector rowsVector = rowsTable.list;
                if (rowsVector.size() <= rowIndex) {
                    KonyApplication.getLogger().log(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                rowsVector.remove(rowIndex);
                super.setTable("data", data);
            } else if (sectionIndex == 0) {
                if (dataList.size() <= rowIndex) {
                    KonyApplication.getLogger().log(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
                dataList.remove(rowIndex);
                super.setTable("data", data);
            } else {
                KonyApplication.getLogger().log(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + sectionIndex + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    /**
     * Removes the section at the given index, if the data has sections and the index is valid.
     *
     * @param section The section index
     */
    private void removeSection2(int section) {
        Object dataObj =  super.getTable("data");
        if (dataObj != LuaNil.nil) {
            LuaTable data = (LuaTable) dataObj;
            Vector dataList = data.list;

            boolean isEmpty = !isSectionedData(dataList, 0);
            // Only sectioned data loses a section. Flat data and out-of-range indices are ignored
            // without a log.
            if(!isEmpty && data.size() > section) {
                dataList.remove(section);
                super.setTable("data", data);
            }
        }
    }

    /**
     * Returns the template cached for the given id, creating and caching it on first use.
     *
     * @param tempId The template id
     * @return The template object
     */
    private Object getCachedTemplate(Object tempId) {
        Object template = templateCache.get(tempId);
        if (template == null) {
            template = MvcUtils.initializeSubViewController(tempId);
            // tempId is stored as a String key. An id of another type fails this cast after the
            // template was already built.
            templateCache.put((String) tempId, template);
        }
        return template;
    }

    private void addAllData(LuaTable data) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
        Vector dataList = data.list;
        // Empty data returns before templates are released.
        if (dataList.size() == 0) {
            return;
        }

        releaseTemplates();

        boolean hasContentFrom = isSectionedData(searchableData.list, 0);
        // Flat and sectioned data cannot be mixed. Appended data must have the same form as the
        // data already held, as judged by hasContentFrom, or LuaError 9999 is thrown.
        if (hasContentFrom != isSectionedData(dataList, 0)) {
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) +
                    "' through addAll() is not in sync with the format of existing data", 9999);
        }

        if (hasContentFrom) {
            // sectionIndex starts at the current size, so new sections are always appended. The
            // search then numbers them from the first new section.
            int sectionIndex =  searchableData.list.size();

            Vector rawDataList = searchableData.list;
            if (rawDataList.size() <= sectionIndex) {
                sectionIndex =  rawDataList.size();
                rawDataList.addAll(dataList);
            } else {
                rawDataList.addAll(sectionIndex, dataList);
            }
            // The stored pairs are compared by string form before and after the search, so
            // filterData runs only when the new data added a match.
            String originalResult = emptyTable.toString();
            searchSections(savedRowsTable.list, dataList, emptyTable, sectionIndex);
            String newResults = emptyTable.toString();
            if(!originalResult.equals(newResults)) {
                filterData();
            }
        } else {
            int sectionIndex = 0;
            int rowOffset = searchableData.list.size();
            searchableData.list.addAll(dataList);

            String originalResult = emptyTable.toString();
            searchRows(savedRowsTable.list, dataList, sectionIndex, rowOffset, emptyTable);
            String newResults = emptyTable.toString();
            if(!originalResult.equals(newResults)) {
                filterData();
            }
        }
    }

    /**
     * Adds row data at the given row index to the given section.
     *
     * @param data The row data
     * @param rowIndex The row index
     * @param section The section index
     */
    private void addRow(LuaTable data, int rowIndex, int section) {
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid row index to add data at: " + rowIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (section < 0) {
            KonyApplication.getLogger().log(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid section index to add data at: " + section + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        // Templates are released only after both indices pass the negative checks. The later
        // section check can still return after they were released.
        releaseTemplates();

        boolean isEmpty = !isSectionedData(searchableData.list, 0);

        Vector rawDataList = searchableData.list;
        if (!isEmpty) {
            Vector sectionRows;
            int validRowIndex;
            if (rawDataList.size() > section) {
                LuaTable sectionTable = (LuaTable) rawDataList.get(section);
                Vector sectionVector = sectionTable.list;
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);

                sectionRows = rowsTable.list;
                if (sectionRows.size() > rowIndex) {
                    // A row index past the end appends instead. validRowIndex records where the
                    // row really landed, and the shift uses that. For example, rowIndex 10 in a
                    // 3-row section gives 3.
                    sectionRows.add(rowIndex, data);
                    validRowIndex = rowIndex;
                } else {
                    //append
                    validRowIndex = sectionRows.size();
                    sectionRows.add(data);
                }
            } else {
                KonyApplication.getLogger().log(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            addRowIndices(sectionRows, data, section, validRowIndex);
        } else {
            if (section == 0) {
                if (rawDataList.size() <= rowIndex) {
                    //append
                    rowIndex = rawDataList.size();
                    rawDataList.add(data);
                } else {
                    rawDataList.add(rowIndex, data);
                }
                shiftRowIndices(data, section, rowIndex);
            } else {
                KonyApplication.getLogger().log(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    private void addRowIndices(Vector sectionRows, LuaTable data, int section, int validRowIndex) {
        int insertedIndex = -1;
        int rowSize = sectionRows.size();
        Vector sampleRows = new Vector();
        sampleRows.add(data);

        //Recalculates cached indices
        int size = emptyTable.list.size();
        for (int i = 0; i < size; i++) {
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
            int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
            // Shift cached rows of the same section at or after the inserted row;
            // the first shifted one marks where the new row's result goes
            if (sectionIdx == section) {
                // Only stored rows of the same section shift by one. rowSize is taken after the
                // insert, so it covers every existing row. Example: pairs {0,2},{0,5} with a row
                // inserted at 3 become {0,2},{0,6}.
                if (rowIdx >= validRowIndex && rowIdx <= rowSize) {
                    if (insertedIndex == -1) {
                        insertedIndex = i;
                    }
                    rowIdx = rowIdx + 1;
                    indexTable.list.set(1, (double)rowIdx);
                }
            }
        }
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRows, section, validRowIndex, resultIdxTable);
        // searchRows is given only the new row and its final index, so a match yields exactly one
        // pair, read from position 0.
        if (resultIdxTable.size() > 0) {
            LuaTable indexTable = (LuaTable) resultIdxTable.list.elementAt(0);
            // The new pair goes in front of the first shifted one, which keeps that section's
            // pairs in row order. If no pair shifted, it is appended.
            if (insertedIndex != -1) {
                emptyTable.list.add(insertedIndex, indexTable);
            } else {
                emptyTable.list.add(indexTable);
            }

            filterData();
        }
    }

    /**
     * For data without sections, shifts the cached row indices at or after the inserted row
     * and adds the new row to the search results if it matches.
     * @param data
     * @param section
     * @param validRowIndex
     */
    private void shiftRowIndices(LuaTable data, int section, int validRowIndex) {
        int insertedIndex = -1;
        int rowSize = searchableData.list.size();
        Vector sampleRows = new Vector();
        sampleRows.add(data);

        int size = emptyTable.list.size();
        for (int i = 0; i < size; i++) {
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
            if (rowIdx >= validRowIndex && rowIdx <= rowSize) {
                if (insertedIndex == -1) {
                    insertedIndex = i;
                }
                rowIdx = rowIdx + 1;
                indexTable.list.set(1, (double)rowIdx);
            }
        }
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRows, section, validRowIndex, resultIdxTable);
        if (resultIdxTable.size() > 0) {
            LuaTable indexTable = (LuaTable) resultIdxTable.list.elementAt(0);
            if (insertedIndex != -1) {
                emptyTable.list.add(insertedIndex, indexTable);
            } else {
                emptyTable.list.add(indexTable);
            }
            filterData();
        }
    }

    /**
     * Adds section at the specified index in Segment data.
     * @param data
     * @param sectionIndex
     */
    private void addSectionAt3(LuaTable data, int sectionIndex) {
        if(sectionIndex < 0) {
            // Unlike the other methods, a negative index here is logged at level 0.
            KonyApplication.getLogger().log(
                    0,
                    "LuaRecyclerSegUI",
                    "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }
        releaseTemplates();

        Vector currentData = searchableData.list;
        Vector newData = data.list;
        // Empty section data returns only after templates were already released.
        if(newData.size() == 0) {
            return;
        }

        // Sections can only be added when both the held data and the new data are sectioned.
        if (!isSectionedData(currentData, 0) || !isSectionedData(newData, 0)) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) +
                    "' is invalid if it is already set with data having no sections", 9999);
        }
        // An index beyond the last section appends. sectionIndex is then set to where the new
        // sections really begin, so the shift uses the real position.
        if(currentData.size() <= sectionIndex) {
            sectionIndex =  currentData.size();
            currentData.addAll(newData);
        } else {
            currentData.addAll(sectionIndex, newData);
        }

        addSectionIndices(newData, sectionIndex);

    }

    /**
     * Searches the newly added sections and shifts the cached indices of the sections after them.
     * @param newData
     * @param sectionIndex
     */
    private void addSectionIndices(Vector newData, int sectionIndex) {
        LuaTable newIndicesTable = new LuaTable();
        // The new sections are searched before the shift, numbered from sectionIndex, so their
        // pairs already carry their final section numbers.
        searchSections(savedRowsTable.list, newData, newIndicesTable, sectionIndex);

        int rowSize = newData.size();
        int insertedIndex = -1;
        int iSize = emptyTable.list.size();
        for(int i = 0; i < iSize; i++) {
            int rowsSize = searchableData.list.size();
            LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
            int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
            if(sectionIdx >= sectionIndex) {
                if(sectionIndex <= rowsSize-1) {
                    if (insertedIndex == -1) {
                        insertedIndex = i;
                    }
                    // rowSize counts the added sections, not rows. Inserting 2 sections at index 1
                    // moves a stored {3, 4} to {5, 4}.
                    sectionIdx += rowSize;
                    indexTable.list.set(0,(double)sectionIdx);
                }

            }
        }
        if(newIndicesTable.size() > 0) {
            iSize = newIndicesTable.size();
            for(int i = 0; i < iSize; i++) {
                LuaTable indexTable = (LuaTable) newIndicesTable.list.elementAt(i);
                if (insertedIndex != -1) {
                    emptyTable.list.add(insertedIndex, indexTable);
                    // Advancing the insert position keeps the new pairs in the order
                    // searchSections produced, ahead of the shifted ones.
                    insertedIndex++;
                } else {
                    emptyTable.list.add(indexTable);
                }
            }
            filterData();
        }
    }

    private void setRowData(LuaTable data, int rowIndex, int section) {
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid row index to set data at: " + rowIndex + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        // releaseTemplates runs after the row check but before the section check, so a negative
        // section still releases them.
        releaseTemplates();

        if (section < 0) {
            KonyApplication.getLogger().log(
                    2,
                    "LuaRecyclerSegUI",
                    "Invalid section index to set data at: " + section + " in segment "
                            + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        Vector rawDataList = searchableData.list;
        boolean hasContent = isSectionedData(rawDataList, 0);
        LuaTable sectionTable;
        if (hasContent) {
            if(rawDataList.size() > section) {
                sectionTable = (LuaTable) rawDataList.get(section);
                Vector sectionVector = sectionTable.list;
                LuaTable rowsTable = (LuaTable) sectionVector.get(1);

                Vector rowsVector = rowsTable.list;
                if (rowsVector.size() > rowIndex) {
                    // The row is replaced in place, so no stored index shifts. Only whether this
                    // row matches can change.
                    rowsVector.set(rowIndex, data);
                    updateRowIndices(data, section, rowIndex);
                } else {
                    KonyApplication.getLogger().log(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + section
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else {
                KonyApplication.getLogger().log(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
                return;
            }
        } else {
            if (section == 0) {
                if(rawDataList.size() > rowIndex) {
                    rawDataList.set(rowIndex, data);
                    updateRowIndicesAfterSet(data, section, rowIndex);
                } else {
                    KonyApplication.getLogger().log(
                            2,
                            "LuaRecyclerSegUI",
                            "Invalid row index to set data at " + rowIndex + " in section " + section
                                    + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else {
                KonyApplication.getLogger().log(
                        2,
                        "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment "
                                + super.getTable(ATTR_WIDGET_ID));
            }
        }
    }

    private void updateRowIndices(LuaTable data, int section, int rowIndex) {
        Vector sampleRow = new Vector();
        sampleRow.add(data);
        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRow, section, rowIndex, resultIdxTable);
        // Whether this row is already a result is read from the stored pairs, section then row.
        if(containsResultPair(section, rowIndex)) {
            // The row was a result but its new data no longer matches, so its single pair is
            // dropped. If it still matches, the pairs stay as they are and only filterData runs.
            if(resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                int insertedIndex = -1;
                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int modifiedSectionIndex = ((Double)indexTable.list.elementAt(0)).intValue();
                    int modifiedRowIndex = ((Double)indexTable.list.elementAt(1)).intValue();
                    if(modifiedSectionIndex == section && modifiedRowIndex == rowIndex) {
                        insertedIndex = i;
                        break;
                    }
                }
                if(insertedIndex != -1) {
                    emptyTable.list.remove(insertedIndex);
                }
            }
            filterData();
        } else {
            // A row that newly matches is merged into its section's results. The TreeSet holds the
            // section's rows plus the new one, sorted and without duplicates, and the rebuilt
            // pairs go back where the section's pairs began. For example, rows {2, 7} plus new row
            // 4 become {2, 4, 7}.
            if(resultIdxTable.size() > 0) {
                int sectionStartIndex = -1;
                Vector validRowIndices = new Vector();
                TreeSet<Integer> availableRows = new TreeSet<Integer>();
                availableRows.add(rowIndex);
                int size = emptyTable.list.size();

                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double)indexTable.list.elementAt(0)).intValue();
                    int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
                    if(sectionIdx == section) {
                        if (sectionStartIndex == -1) {
                            sectionStartIndex = i;
                        }
                        availableRows.add(rowIdx);
                        validRowIndices.add(indexTable);
                    }
                }
                //Sort rows
                LuaTable sortedIndices = new LuaTable();
                Iterator<Integer> itr = availableRows.iterator();
                while(itr.hasNext()) {
                    int row = itr.next();
                    LuaTable tbi = new LuaTable();
                    tbi.add((double)section);
                    tbi.add((double)row);
                    sortedIndices.add(tbi);
                }

                if (sectionStartIndex == -1) {
                    sectionStartIndex = findSectionResultStart(section);
                }
                emptyTable.list.removeAll(validRowIndices);
                emptyTable.list.addAll(sectionStartIndex, sortedIndices.list);
                filterData();
            }
        }
    }

    private void updateRowIndicesAfterSet(LuaTable data, int section, int rowIndex) {
        Vector sampleRow = new Vector();
        sampleRow.add(data);
        String originalResult = emptyTable.toString();

        LuaTable resultIdxTable = new LuaTable();
        searchRows(savedRowsTable.list, sampleRow, section, rowIndex, resultIdxTable);
        if(originalResult.contains((double) section + ", " + (double) rowIndex)) {
            if(resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                int insertedIndex = -1;
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int modifiedSectionIndex = ((Double) indexTable.list.elementAt(0)).intValue();
                    int modifiedRowIndex = ((Double) indexTable.list.elementAt(1)).intValue();
                    if (modifiedRowIndex == rowIndex && modifiedSectionIndex == section) {
                        insertedIndex = i;
                        break;
                    }
                }
                if (insertedIndex != -1) {
                    emptyTable.list.remove(insertedIndex);
                }
            }
            filterData();
        } else {
            if(resultIdxTable.size() > 0) {
                // Flat data has one section, so all stored pairs are rebuilt. The rows plus the
                // new one are sorted and deduplicated, and each is paired with section.
                TreeSet<Integer> availableRows = new TreeSet<Integer>();
                availableRows.add(rowIndex);
                int size = emptyTable.list.size();
                for(int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int rowIdx = ((Double)indexTable.list.elementAt(1)).intValue();
                    availableRows.add(rowIdx);
                }
                emptyTable.list.clear();
                //Sort properly
                Iterator<Integer> itr = availableRows.iterator();
                while(itr.hasNext()) {
                    int row = itr.next();
                    LuaTable tbi = new LuaTable();
                    tbi.add((double)section);
                    tbi.add((double)row);
                    emptyTable.list.add(tbi);
                }
                filterData();
            }
        }
    }

    /**
     * Sets section at the specified section index with the section data
     * @param data
     * @param sectionIndex
     */
    private void setSectionAt3(LuaTable data, int sectionIndex) {
        Vector currentData = searchableData.list;
        Vector sectionData = data.list;
        // Section data must be a pair whose element at index 1 is a table of at least one row.
        // Anything else throws LuaError 11001.
        if (data.size() != 2) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        } else {
            Object sectionRows = sectionData.get(1);
            if (sectionRows instanceof LuaTable) {
                LuaTable rowData = (LuaTable) sectionRows;
                int rowSize = rowData.list.size();
                if (rowSize > 0) {
                    boolean hasContent = isSectionedData(currentData, 0);
                    // On flat data, or an index past the last section, the call is ignored without
                    // a log, unlike addSectionAt3, which appends.
                    if (hasContent) {
                        if(currentData.size() > sectionIndex) {
                            currentData.set(sectionIndex, sectionData);
                            updateSectionIndices(sectionData, sectionIndex);
                        } else {
                            //Invalid index
                            return;
                        }
                    } else {
                        return;
                    }

                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        }
    }

    private void updateSectionIndices(Vector sectionData, int sectionIndex) {
        LuaTable resultIdxTable = new LuaTable();
        searchSections(savedRowsTable.list, sectionData, resultIdxTable, sectionIndex);
        if(hasSectionResults(sectionIndex)) {
            // When the section already had results, the stored pairs change only if the new
            // section has no match at all. In that case every pair of that section is removed.
            // filterData runs either way.
            if (resultIdxTable.size() == 0) {
                int size = emptyTable.list.size();
                Vector indicesToBeRemoved = new Vector();
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double) indexTable.list.elementAt(0)).intValue();
                    if (sectionIdx == sectionIndex) {
                        indicesToBeRemoved.add(indexTable);
                    }
                }
                emptyTable.list.removeAll(indicesToBeRemoved);
            }
            filterData();
        } else {
            // Otherwise the section had no stored pairs, so the new matches are inserted in
            // section order.
            if (resultIdxTable.size() > 0) {
                int size = emptyTable.list.size();
                int sectionStartIndex = -1;
                Vector rowsToBeRemoved = new Vector();
                for (int i = 0; i < size; i++) {
                    LuaTable indexTable = (LuaTable) emptyTable.list.elementAt(i);
                    int sectionIdx = ((Double) indexTable.list.elementAt(0)).intValue();
                    if (sectionIdx == sectionIndex) {
                        if (sectionStartIndex == -1) {
                            sectionStartIndex = i;
                        }
                        rowsToBeRemoved.add(indexTable);
                    }
                }
                if (sectionStartIndex == -1) {
                    sectionStartIndex = findSectionResultStart(sectionIndex);
                }
                emptyTable.list.removeAll(rowsToBeRemoved);
                emptyTable.list.addAll(sectionStartIndex, resultIdxTable.list);
                filterData();
            }
        }
    }
	public static String ATTR_SELECTED_STATE_IMAGE = "selectedStateImage";
	public static String ATTR_SELECTED_INDEX = "selectedIndex";
	private boolean updateFlag = false;
	private Object cachedValue = null;
	private int currentAnimationType;
	private Object onRowDisplay = null;
	// each entry is a table of {sectionIndex, rowIndex}
	private LuaTable searchResultIndices = new LuaTable();

	private void removeRowAt(int rowIndex, int sectionIndex) {
		if (rowIndex < 0) {
			KonyApplication.getLogger()
					.log(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
					.append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
			return;
		}
		if (sectionIndex < 0) {
			KonyApplication.getLogger()
					.log(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid section index ").append(sectionIndex)
					.append(" to remove row at: ").append(rowIndex).append(" in segment ")
					.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
			return;
		}
		// Sectioned data keeps each section's rows in element 1 of the section table. Flat data
		// only accepts section 0, where the row index points straight into the list.
		if (isSectionedData(searchableData.list, 0)) {
			if (searchableData.list.size() <= sectionIndex) {
				KonyApplication.getLogger()
						.log(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			Vector sectionData = ((LuaTable) searchableData.list.get(sectionIndex)).list;
			Vector rowData = ((LuaTable) sectionData.get(1)).list;
			if (rowData.size() <= rowIndex) {
				KonyApplication.getLogger()
						.log(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
						.append(" in  section ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			rowData.remove(rowIndex);
			onSectionRowRemoved(sectionIndex, rowIndex);
		} else if (sectionIndex == 0) {
			if (searchableData.list.size() <= rowIndex) {
				KonyApplication.getLogger()
						.log(2, "LuaRecyclerSegUI",
						new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex)
						.append(" in  section ").append(sectionIndex).append(" in segment ")
						.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
				return;
			}
			searchableData.list.remove(rowIndex);
			onRowRemoved(rowIndex);
		} else {
			KonyApplication.getLogger()
					.log(2, "LuaRecyclerSegUI",
					new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ")
					.append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
		}
	}

	private void onSectionRowRemoved(int sectionIndex, int rowIndex) {
		int indicesCount = searchResultIndices.list.size();
		int removeRowIndex = -1;
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			// Search indices hold Lua numbers, so they are read as Double and written back as
			// double.
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentSectionIndex == sectionIndex && currentRowIndex == rowIndex) {
				removeRowIndex = i;
				break;
			}
		}
		// Only the single matching entry is dropped. Shifting later rows alone does not fire
		// onSearchResultsChanged. Removing row 2 of section 1 turns {1, 3} into {1, 2}.
		if (removeRowIndex != -1) {
			searchResultIndices.list.remove(removeRowIndex);
		}
		indicesCount = searchResultIndices.list.size();
		// rows after the removed one in the same section move up by one
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex == sectionIndex) {
				int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
				if (currentRowIndex > rowIndex) {
					int modifiedIndex = currentRowIndex - 1;
					indices.list.set(1, (double) modifiedIndex);
				}
			}
		}
		if (removeRowIndex != -1) {
			filterData();
		}
	}

	private void removeSectionAt(int sectionIndex) {
		if (searchableData.size() > sectionIndex && isSectionedData(searchableData.list, 0)) {
			searchableData.list.remove(sectionIndex);
			onSectionRemoved(sectionIndex);
			return;
		}
	}

	private void onSectionRemoved(int sectionIndex) {
		Vector removeIndices = new Vector<>();
		int indicesCount = searchResultIndices.list.size();
		String oldResults = searchResultIndices.toString();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex == sectionIndex) {
				removeIndices.add(indices);
			}
		}
		if (removeIndices.size() > 0) {
			searchResultIndices.list.removeAll(removeIndices);
		}
		indicesCount = searchResultIndices.list.size();
		// sections after the removed one move up by one
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			if (currentSectionIndex > sectionIndex) {
				int modifiedIndex = currentSectionIndex - 1;
				indices.list.set(0, (double) modifiedIndex);
			}
		}
		// Compares string snapshots so that a shift of later sections counts as a change as well
		// as a dropped entry. Removing section 1 drops every {1, n} and turns {2, 0} into {1, 0}.
		if (!oldResults.equals(searchResultIndices.toString())) {
			filterData();
		}
	}

	private int removeRowsInRange(int sectionIndex, int startIndex, int endIndex, int paramscnt) {
		int rowCount = 0;
		// A section index out of range falls back to section 0 rather than failing.
		if (sectionIndex > searchableData.list.size() - 1 || sectionIndex < 0) {
			sectionIndex = 0;
		}
		boolean sectioned = isSectionedData(searchableData.list, 0);
		LuaTable sectionInfo = sectioned ? (LuaTable) searchableData.list.elementAt(sectionIndex) : searchableData;
		Vector sectionRows = sectioned ? ((LuaTable) sectionInfo.list.elementAt(1)).list : sectionInfo.list;
		int rowscnt = sectionRows.size();
		// Fewer than three parameters or a negative end means "to the end of the section".
		if (paramscnt < 3 || endIndex < 0) {
			endIndex = rowscnt;
		}
		// A start index outside the section, or past the end, removes nothing and returns 0
		// without touching the search results.
		if (startIndex >= 0 && startIndex < rowscnt && startIndex <= endIndex) {
			if (endIndex > rowscnt || endIndex == rowscnt - 1) {
				endIndex = rowscnt;
			}
			int secRowCnt = sectionRows.size();
			// the end index is inclusive
			if (++endIndex > secRowCnt) {
				endIndex = secRowCnt;
			}
			List removeRows = sectionRows.subList(startIndex, endIndex);
			if (removeRows != null) {
				rowCount = removeRows.size();
				// removes the range from the section rows
				removeRows.clear();
			}
			onRowsRemoved(sectionIndex, startIndex, endIndex);
		}
		return rowCount;
	}

	private void onRowsRemoved(int sectionIndex, int startIndex, int endIndex) {
		int indicesCount = searchResultIndices.list.size();
		int newDataIndex = -1;
		Vector removeIndices = new Vector<>();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentSectionIndex == sectionIndex && currentRowIndex >= startIndex && currentRowIndex < endIndex) {
				if (newDataIndex == -1) {
					newDataIndex = currentRowIndex;
				}
				removeIndices.add(indices);
			}
		}
		if (removeIndices.size() > 0) {
			searchResultIndices.list.removeAll(removeIndices);
		}
		indicesCount = searchResultIndices.list.size();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentSectionIndex = ((Double) indices.list.elementAt(0)).intValue();
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			// Rows of the range [startIndex, endIndex) in this section are dropped from the search
			// results; endIndex is already exclusive here. Only a dropped entry triggers the
			// refresh below.
			if (currentSectionIndex == sectionIndex && currentRowIndex >= endIndex) {
				int modifiedIndex = currentRowIndex - (endIndex - startIndex);
				indices.list.set(1, (double) modifiedIndex);
			}
		}
		if (removeIndices.size() > 0) {
			filterData();
		}
	}

	// resolves a dotted widget path such as "container.child" inside a row template
	private Object findWidgetByPath(LuaParentWidget aClonebox, String widgetIdWithPath) {
		if (aClonebox == null) {
			return null;
		}
		String[] keys = widgetIdWithPath.split("\\.");
		// A path without dots is a plain lookup on the template.
		if (keys != null && keys.length == 1) {
			return aClonebox.getTable(widgetIdWithPath);
		}
		LuaWidget childWidget = aClonebox;
		int length = keys.length;
		int keyIndex = 0;
		while (keyIndex < length) {
			String key = keys[keyIndex];
			// Each key is first tried as a direct property. When one is missing, a recursive
			// search by that key ends the walk, and any keys after it are not followed.
			if (childWidget.getTable(key) != LuaNil.nil) {
				childWidget = (LuaWidget) childWidget.getTable(key);
				keyIndex++;
				continue;
			}
			if (!(childWidget instanceof UserWidgetWrapper)) {
				return null;
			}
			// findChildWidgetById leaves its match in the shared foundWidget field, so it must be
			// cleared before every search or an earlier match would be returned.
			foundWidget = null;
			Object child = findChildWidgetById(((UserWidgetWrapper) childWidget).reference, key);
			if (child == null) {
				return null;
			}
			childWidget = (LuaWidget) child;
			break;
		}
		return childWidget;
	}

	// searches the container recursively, the match is kept in foundWidget
	private Object findChildWidgetById(LuaParentWidget aContainerWidget, String widgetId) {
		if (aContainerWidget == null) {
			return null;
		}
		ArrayList<LuaWidget> childWidgets = aContainerWidget.children;
		int cnt = childWidgets.size();
		for (int i = 0; i < cnt; i++) {
			LuaWidget widget = childWidgets.get(i);
			// Nested containers are searched depth first and are never matched by their own id.
			// The comparison ignores case and the first match wins.
			if (widget instanceof LuaParentWidget) {
				findChildWidgetById((LuaParentWidget) widget, widgetId);
				if (foundWidget != null) {
					break;
				}
			} else {
				Object childId = widget.getTable(LuaWidget.ATTR_WIDGET_ID);
				if (childId != null && childId.toString().equalsIgnoreCase(widgetId)) {
					foundWidget = widget;
					break;
				}
			}
		}
		return foundWidget;
	}

	private int addRowsToSection(Vector rowsData, SectionGroup sectionInfo, LuaTable rowAnimationObj) {
		int sectionIndex = 0;
		int noOfRows = rowsData.size();
		Vector<SectionItem> sectionRows = sectionInfo.items;
		// The section's row list is created lazily on the first add.
		if (sectionRows == null) {
			sectionRows = new Vector<>(noOfRows);
			sectionInfo.items = sectionRows;
		}
		int noOfAddedRowsIntoSection = 0;
		for (int i = 0; i < noOfRows; i++) {
			LuaTable data = (LuaTable) rowsData.elementAt(i);
			// Rows with an empty map are skipped, so the returned count can be lower than
			// rowsData.size().
			if (data.map.size() != 0) {
				SectionInfoNode rowNodeInfo = new SectionInfoNode();
				Hashtable rowdata = data.map;
				LuaParentWidget rowTemplate = resolveRowTemplate(rowdata);
				LuaTable rowAccessibilityInfo = null;
				if (rowTemplate != null) {
					rowAccessibilityInfo = getAccessibilityConfig(rowdata, rowTemplate);
				}
				rowNodeInfo.viewType = getViewTypeIndex((Object) rowTemplate, rowNodeInfo);
				rowNodeInfo.template = rowTemplate;
				if (rowTemplate instanceof AppLevelContainer) {
					Boolean[] states = WidgetCloner.getTemplateCallbackFlags(rowTemplate);
					rowNodeInfo.primaryCallbackFlag = states[0];
					rowNodeInfo.secondaryCallbackFlag = states[1];
				}
				rowNodeInfo.data = data;
				rowNodeInfo.accessibilityConfig = rowAccessibilityInfo;
				rowNodeInfo.rowMetaInfo = buildRowInfo(data);
				animateRow(rowNodeInfo, rowAnimationObj);
				SectionItem iRowInfo = new SectionItem(rowNodeInfo);
				sectionRows.add(iRowInfo);
				noOfAddedRowsIntoSection++;
			}
		}
		return noOfAddedRowsIntoSection;
	}

	private void animateRow(SectionInfoNode aNode, LuaTable aRowAnimationObj) {
		int aRowIndex = 0;
		int aSectionIndex = 0;
		// Nothing happens unless the template is an AppLevelContainer and an animation object is
		// given.
		if (aNode.template instanceof AppLevelContainer && aRowAnimationObj != null) {
			SegmentAdapter.RowHolder holder = null;
			View rowView;
			if ((rowView = aNode.rowView) != null) {
				holder = (SegmentAdapter.RowHolder) rowView.getTag();
			}
			int animationType;
			// The animation type picks which slot receives the object: 0 goes to the header, 1 to
			// the row and 2 to the footer. The holder is only present when the node already has a
			// bound view.
			if ((animationType = this.currentAnimationType) == 0) {
				aNode.animationType = 0;
				aNode.headerTable = aRowAnimationObj;
				if (holder != null) {
					holder.headerTable = aRowAnimationObj;
				}
			} else if (animationType == 1) {
				aNode.animationType = 1;
				aNode.rowTable = aRowAnimationObj;
				if (holder != null) {
					holder.rowTable = aRowAnimationObj;
					// The row context is built once per holder from its adapter position. It stays
					// unset if the position maps to no section and row.
					if (holder.rowContext == null) {
						LuaTable rowContext = new LuaTable();
						int adaptorRowIndex = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
						int[] contextRowInfo = selectionState.getSectionAndRowAt(adaptorRowIndex);
						if (contextRowInfo != null && contextRowInfo.length > 0) {
							rowContext.setTable("sectionIndex", new Double(contextRowInfo[0]));
							rowContext.setTable("rowIndex", new Double(contextRowInfo[1]));
							holder.rowContext = rowContext;
						}
					}
				}
			} else if (animationType == 2) {
				aNode.animationType = 2;
				aNode.footerTable = aRowAnimationObj;
				if (holder != null) {
					holder.footerTable = aRowAnimationObj;
				}
			}
			if (holder == null) {
				maybeUpdateAnimator((SegmentAdapter.RowHolder) null, (SectionInfoNode) null);
			} else {
				maybeUpdateAnimator(holder, aNode);
			}
			return;
		}
	}

	private void onRowRemoved(int rowIndex) {
		int sectionIndex = 0;
		// Flat data has no sections, so only the row index of each search entry is compared and
		// shifted.
		int indicesCount = searchResultIndices.list.size();
		int removeRowIndex = -1;
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentRowIndex == rowIndex) {
				removeRowIndex = i;
				break;
			}
		}
		if (removeRowIndex != -1) {
			searchResultIndices.list.remove(removeRowIndex);
		}
		indicesCount = searchResultIndices.list.size();
		for (int i = 0; i < indicesCount; i++) {
			LuaTable indices = (LuaTable) searchResultIndices.list.elementAt(i);
			int currentRowIndex = ((Double) indices.list.elementAt(1)).intValue();
			if (currentRowIndex > rowIndex) {
				int modifiedIndex = currentRowIndex - 1;
				indices.list.set(1, (double) modifiedIndex);
			}
		}
		if (removeRowIndex != -1) {
			filterData();
		}
	}

	@Override
	public void setTable(Object key, Object value) {
		// Interning lets the branches below compare keys with == against string literals.
		String key1 = ((String) key).intern();
		if (key1 == "data") {
			// Data is applied on the UI thread, and this call blocks until it finishes, so the new
			// rows are in place when setTable returns.
			RunnableLatch uirunnable = new RunnableLatch(new Runnable() {
				@Override
				public void run() {
					RecyclerSegUI segment = RecyclerSegUI.this;
					Object newData;
					LuaTable dataTable;
					if ((newData = value) != LuaNil.nil) {
						dataTable = (LuaTable) newData;
					} else {
						dataTable = null;
					}
					segment.setSectionData(dataTable, (Object) null);
				}
			});
			KonyMain.postToUiThreadReportingErrors(uirunnable);
			uirunnable.await();
		} else if (key1 == "contentOffset") {
			// The remembered scroll position is cleared so the explicit offset takes effect.
			super.setTable("prevScrollPosition", null);
			super.setTable(key1, value);
		} else if (key1 == "selectedRowIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSelectedRow((Object) table, "selectedRowIndex");
			// A new selected row also discards the remembered scroll position.
			super.setTable("prevScrollPosition", null);
		} else if (key1 == "selectedRowIndices") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSelectedIndices(table, "selectedRowIndices");
		} else if (key1 == "widgetDataMap") {
			// Nil clears the map.
			if (value != null && value != LuaNil.nil) {
				widgetDataMap = (LuaTable) value;
			} else {
				widgetDataMap = null;
			}
		} else if (key1 == "rowTemplate") {
			// A nil template is ignored, and the current template is kept.
			if (value == null || value == LuaNil.nil) {
				return;
			}
			Object template = value;
			if (value instanceof String) {
				template = getCachedTemplate(value);
			}
			applyRowTemplate((LuaParentWidget) template);
		} else if (key1 == "sectionHeaderTemplate") {
			if (value == null || value == LuaNil.nil) {
				return;
			}
			Object template = value;
			if (value instanceof String) {
				template = getCachedTemplate(value);
			}
			applySectionHeaderTemplate((LuaParentWidget) template);
		} else if (key1 == "retainSelection") {
			SegmentedRowModel model = selectionState;
			boolean booleanValue;
			// Nil resets retainSelection to false.
			if (value != null && value != LuaNil.nil) {
				booleanValue = (Boolean) value;
			} else {
				booleanValue = false;
			}
			model.retainSelection = booleanValue;
		} else if (key1 == "focusedIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			setSelectedRow((Object) table, "focusedIndex");
		} else if (key1 == "selectedIndex") {
			LuaTable table;
			if (value != LuaNil.nil) {
				table = (LuaTable) value;
			} else {
				table = null;
			}
			applySelectedRow(table, "selectedIndex");
		} else if (key1 == "selectedIndices") {
			int mode;
			// Selection modes 0 and 1 take the single-index path. Every other mode takes the list
			// of indices.
			if ((mode = selectionState.selectedSection) != 0 && mode != 1) {
				LuaTable table;
				if (value != LuaNil.nil) {
					table = (LuaTable) value;
				} else {
					table = null;
				}
				setSelectedIndices(table, "selectedIndices");
			} else {
				LuaTable table;
				if (value != LuaNil.nil) {
					table = (LuaTable) value;
				} else {
					table = null;
				}
				applySelectedRow(table, "selectedIndices");
			}
		} else if (key1 == "onRowDisplay") {
			Object callback;
			// The animator is refreshed whenever the callback changes, including when it is
			// cleared.
			if (value != null && value != LuaNil.nil) {
				callback = value;
			} else {
				callback = null;
			}
			onRowDisplay = callback;
			maybeUpdateAnimator((SegmentAdapter.RowHolder) null, (SectionInfoNode) null);
		} else {
			if (key1 != "separatorColor" && key1 != "separatorThickness") {
				if (key1 == "selectionBehavior") {
					if (value != null && value != LuaNil.nil) {
						int newMode = ((Double) value).intValue();
						setSelectionMode(newMode);
					}
				} else if (key1 == "selectionBehaviorConfig") {
					if (value != null && value != LuaNil.nil) {
						applySelectionConfig((LuaTable) value);
					}
				} else if (key1 == "enableCloneControllerForRowTemplates") {
					selectionState.cloneControllerEnabled = (Boolean) CommonUtil.convertToType(value, 0, Boolean.valueOf(false));
				}
			} else {
				// separator properties apply only when separators are required
				Object param = null;
				// Separator properties are dropped entirely unless separatorRequired is true. This
				// return, like the one for a nil rowTemplate, also skips the restore step at the
				// end.
				if ((param = super.getTable("separatorRequired")) == LuaNil.nil || !(Boolean) param) {
					return;
				}
			}
			super.setTable(key1, value);
		}
		if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			// The restore step touches the views, so it runs on the main thread.
			KonyMain.runOnMainThread(() -> applyListProperty(key1, value));
		}
	}

    class RowClickHandler extends Function {
        @Override
        public Object[] execute(Object[] params) throws Exception {
            int sectionIndex = (Integer) params[1];
            int rowIndex = (Integer) params[2];
            ((Boolean) params[3]).booleanValue();
            // The clicked indices are recorded before the callback check, so selection tracks the
            // row even when no onRowClick handler is set.
            RecyclerSegUI segUI = RecyclerSegUI.this;
            SegmentedRowModel state = segUI.selectionState;
            state.lastSection = sectionIndex;
            state.lastRow = rowIndex;
            Object callback = RecyclerSegUI.super.getTable("onRowClick");
            if (callback != LuaNil.nil) {
                // Haptic feedback fires only when enabled and h is non-null, and only when a
                // handler exists.
                if (segUI.enableHapticFeedback && segUI.widgetView != null) {
                    segUI.widgetView.performHapticFeedback(0);
                }
                // The indices are converted with CommonUtil.c before the Lua callback receives
                // them.
                params[1] = CommonUtil.toLuaNumber(sectionIndex);
                params[2] = CommonUtil.toLuaNumber(rowIndex);
                segUI.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callback).execute(params);
            }
            return null;
        }
    }

    class TemplateTouchResetter implements RowAnimator {
        @Override
        public void unregisterTouchListener(LuaParentWidget flexWidget) {
            // Only the outermost container has hasTemplateTouch_Dolayout_Registered cleared; the
            // nested containers passed on the way up keep theirs.
            LuaParentWidget rootContainer = flexWidget;
            // climb up to the outermost flex container of the template
            while (rootContainer.getParent() instanceof LuaParentWidget) {
                rootContainer = (LuaParentWidget) rootContainer.getParent();
            }
            rootContainer.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    protected void applyListProperty(Object k, Object v) {
        // While widgetState equals KONY_WIDGET_BACKUP, no property change reaches the view.
        if (widgetState == KONY_WIDGET_BACKUP)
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
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + v);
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
            selectionState.rowSkin = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildOffDrawables();
            }

            refreshSelectedRow();

        } else if (k == "rowFocusSkin") {

            com.solvavo.api.ui.Skin rowSkin = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    rowSkin = skin;
                }
            }

            selectionState.rowFocusSkin = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildOffDrawables();
                ((SegmentAdapter) rowAnimator).buildAltDrawables();
            }

            refreshSelectedRow();
        } else if (k == "alternateRowSkin") {
            com.solvavo.api.ui.Skin rowSkin = null;
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    rowSkin = skin;
                }
            }
            selectionState.alternateRowSkin = rowSkin;

            SegmentAdapter rowAnimator = this.rowAdapter;
            if (rowAnimator != null) {
                ((SegmentAdapter) rowAnimator).buildAltDrawables();
            }
            refreshSelectedRow();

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
            selectionState.pressedSkin = skin2;
            if (rowAdapter != null) {
                ((SegmentAdapter) rowAdapter).buildOffDrawables();
                ((SegmentAdapter) rowAdapter).buildAltDrawables();
            }
            refreshSelectedRow();
        } else if (k == "sectionHeaderSkin") {
            if (v != null && v != LuaNil.nil) {
                com.solvavo.api.ui.Skin skin = SkinConverter.convert(v);
                if (skin != null) {
                    selectionState.sectionHeaderSkin = skin;
                } else {
                    selectionState.sectionHeaderSkin = null;
                }
            } else {
                selectionState.sectionHeaderSkin = null;
            }
            refreshSelectedRow();
        } else if (k == LuaWidget.ATTR_WIDGET_ISVISIBLE && v != LuaNil.nil) {
            boolean visibile = ((Boolean) v).booleanValue();
            recyclerView.setViewVisibility(toViewVisibility(visibile));
        } else if (k == "separatorThickness") {
            if (scrollHelper != null) {
                // Lua numbers arrive as Double. A nil thickness falls back to 1 before y.a is
                // applied.
                int separatorThickness = v != LuaNil.nil ? com.solvavo.api.ui.Skin.dpToPx(((Double) v).intValue()) : com.solvavo.api.ui.Skin.dpToPx(1);
                scrollHelper.setThickness(separatorThickness);
            }
            refreshSelectedRow();
        } else if (k == "separatorColor") {
            String separatorColorString = v != LuaNil.nil ? (String) v : null;
            int separatorColor = parseSeparatorColor(separatorColorString);
            if (scrollHelper != null) {
                scrollHelper.setColor(separatorColor);
            }
            refreshSelectedRow();
        } else if (k == "retainSelection" && v != LuaNil.nil) {
            refreshSelectedRow();
        } else if (k == "selectionBehavior") {
            if (v != null && v != LuaNil.nil) {
                // A new behavior triggers a refresh only while selectedSection is not 0.
                if (selectionState.selectedSection != 0) {
                    refreshSelectedRow();
                }
            }
        } else if (k == "selectionBehaviorConfig") {
            if (v != null && v != LuaNil.nil) {
                applyToAllRows(0);
                refreshSelectedRow();
            }
        } else if (k == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            v = CommonUtil.convertType(v, 1);
            if (v != null && v != LuaNil.nil) {
                heightReferenceMode = ((Double) v).intValue();
                updateHeight();
            }
        } else if (k == "widgetDataMap" || k == "rowTemplate" || k == "sectionHeaderTemplate") {
            refreshSelectedRow();
        } else if (k == LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT) {
            v = CommonUtil.convertType(v, 1);
            if (v != null && v != LuaNil.nil) {
                containerHeight = ((Double) v).floatValue();
                updateHeight();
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
                    reloadAdapter();
                } else {
                    if (headerNodes != null && headerNodes.size() > 0)
                        recyclerView.setHeadCount(headerNodes.size());
                    refreshAdapter();
                }
                refreshSelectedRow();
            } else {
                reloadAdapter();
            }
        } else if (k == "onScrollStart" || k == "onScrolling" || k == "onScrollTouchReleased" || k == "onScrollEnd") {
            recyclerView.setScrollEventListener(this);
        } else if (k == "enableReordering") {
            // A null result from CommonUtil.toBoolean turns reordering off.
            Object enable = CommonUtil.toBoolean(v);
            if (enable != null) {
                setDragDropEnabled(((Boolean) enable).booleanValue());
            } else {
                setDragDropEnabled(false);
            }
        } else if (k == "onDragCompleted") {
            // Only a Function is kept as the drag callback; anything else clears it.
            if (v != null && (v instanceof Function)) {
                dragEndCallback = v;
            } else {
                dragEndCallback = null;
            }
        } else if (k == "dynamicImageLoading") {
            Object dynamicImageLoading = CommonUtil.toBoolean(v);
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
            Object enableTableStructure = CommonUtil.convertToType(v, 0, false);
            // The result is unboxed, so CommonUtil.convertToType must return a Boolean here.
            selectionState.isLoaded = (boolean) enableTableStructure;
        } else {
            if (k instanceof String) super.applyProperty((String) k, v);
        }
    }

    @Override
    public Object getTable(Object key) {
        // The key is interned so the identity comparisons below match the literals. The key must
        // be a String, or the cast throws.
        String propertyKey = ((String) key).intern();
        Object ret = null;
        if (propertyKey == "selectedRowIndex") {
            ret = getSelectedIndexTable();
        } else if (propertyKey == "selectedRowIndices") {
            ret = getSelectedIndices();
        } else if (propertyKey == "focusedIndex") {
            // focusedIndex reads the same value as selectedRowIndex, and selectedIndices the same
            // as selectedRowIndices.
            ret = getSelectedIndexTable();
        } else if (propertyKey == "selectedIndex") {
            ret = getSelectedIndex();
        } else if (propertyKey == "selectedIndices") {
            ret = getSelectedIndices();
        } else {
            if (propertyKey == "selectedItems") {
                // selectedItems is returned directly, even when null, and never falls through to
                // super.getTable.
                return getSelectedRowsData();
            }
            if (propertyKey == "data") {
                ret = getData2();
            } else if (propertyKey == "selectedRowItems") {
                ret = getSelectedRowsData();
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
                ret = getScrollOffset();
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
                                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid input params");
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
                refreshSelectedRow();
            }
        } catch(IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Null indexes forget the last pair. Under behavior 2 this first calls
     * applyToAllRows(1).
     */
    protected void applySelectedRow(LuaTable indexes, Object nil) {
        if (sections != null && sections.size() > 0) {
            if (indexes == null) {

                if (this.selectionState.selectedSection == 2) {
                    this.applyToAllRows(1);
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
                        this.notifySelectedRowChanged();
                    }
                }

                int selectedIndex = this.selectionState.getPositionForRow(secIndex, rowIndex);
                if (selectedIndex != -1) {
                    SectionInfoNode currentNode =
                            this.selectionState.getNodeForPosition(selectedIndex);

                    currentNode.selected = true;
                    this.selectionState.currentNode = currentNode;
                    this.notifySelectedRowChanged();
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
            notifySelectedRowChanged();
        }
        int selectedIndex = selectionState.getPositionForRow(
                selectionState.lastSection, selectionState.lastRow);
        if (selectedIndex != -1) {
            SectionInfoNode currentNode =
                    selectionState.getNodeForPosition(selectedIndex);
            currentNode.selected = true;
            selectionState.currentNode = currentNode;
            notifySelectedRowChanged();
        }
    }

    @Override
    public void applyPair(Object rowPairWidgetId, Object rowInfoTable) {

        if (widgetState == KONY_WIDGET_BACKUP)
            return;

        if (rowPairWidgetId instanceof String && rowInfoTable instanceof LuaTable) {
            LuaTable tempTable = (LuaTable) rowInfoTable;
            int sectionIndex = -1;
            int rowIndex = -1;
            Object indexTable = tempTable.getTable("sectionIndex");
            Object sectionIndexObject = CommonUtil.convertType(indexTable, 1);
            if (sectionIndexObject != null) {
                sectionIndex = ((Double) sectionIndexObject).intValue();
            }
            indexTable = tempTable.getTable("rowIndex");
            Object rowIndexObject = CommonUtil.convertType(indexTable, 1);
            if (rowIndexObject != null) {
                rowIndex = ((Double) rowIndexObject).intValue();
            }
            // Both indices must be present. A missing sectionIndex or rowIndex leaves -1 and
            // nothing is reset.
            if (sectionIndex != -1 && rowIndex != -1) {
                SegmentAdapter.RowHolder viewHolder = findViewHolder(sectionIndex, rowIndex);
                if (viewHolder != null) {
                    rowPairWidgetId = CommonUtil.convertType(rowPairWidgetId, 2);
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
        boolean isDataWithSectons = isSectionedData(searchableData.list, 0);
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
            LuaParentWidget container = null;
            if (viewHolder != null) {
                container = viewHolder.cloneBox;
            }
            return container;
        }
        return null;
    }
    private LuaTable savedOptionsTable;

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
        return matchesSearch(searchableWidgets, rowData, temp, searchType, caseSensitive);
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
            selectionProperty = selectionTable.getTable("imageIdentifier");
            if (selectionProperty != LuaNil.nil) {
                this.imageIdentifier = (String) selectionProperty;
            }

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
            this.clearSelection();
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
        this.animateRow(node, rowAnimObj);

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
            ih.isHeaderRow = true;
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
            ih.isCheckRow = true;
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
        this.setData(null);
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
        this.selectionState.sectionHeadersEnabled = this.isSectionedData(rows, 0);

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

    public void addAll(LuaTable data, Object rowAnimationObject) {
        // While cachedSearchRows is set, changes go to the cached rows, and the view is left
        // alone.
        if (this.cachedSearchRows != null) {
            this.addAllData(data);
        } else {
            // The layout type records the kind of change: 0 for add, 1 for remove, 2 for set.
            this.dataLayoutType = 0;
            this.addAll2(data, rowAnimationObject);
        }
    }

    public void addDataAt(LuaTable row, int rowIndex, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.addRow(row, rowIndex, section);
        } else {
            this.dataLayoutType = 0;
            this.addRowData(row, rowIndex, section, animationObject);
        }
    }

    public void addSectionAt(LuaTable arrayOfRows, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.addSectionAt3(arrayOfRows, section);
        } else {
            this.dataLayoutType = 0;
            this.addSection(arrayOfRows, section, animationObject, true);
        }
    }

    public void removeAll(Object animationObject) {
        // removeAll clears the cached rows and then the visible rows.
        if (this.cachedSearchRows != null) {
            this.cachedSearchRows = null;
        }

        this.dataLayoutType = 1;
        this.setData(animationObject);
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.reloadAdapter();
        }

    }

    public void removeAt(int rowIndex, int section, Object usAnimationObject) {
        if (this.cachedSearchRows != null) {
            this.removeRowAt(rowIndex, section);
        } else {
            this.dataLayoutType = 1;
            this.removeRow(rowIndex, section, usAnimationObject, true);
        }
    }

    public void setData(LuaTable row, Object animationObject) {
        // During a search, the cache is dropped, the new data is set, and then the saved rows and
        // options are restored.
        if (this.cachedSearchRows != null) {
            this.cachedSearchRows = null;
            this.setSectionData(row, animationObject);
            this.mergeTables(this.savedRowsTable, this.animationTable);
        } else {
            this.dataLayoutType = 2;
            this.setSectionData(row, animationObject);
        }
    }

    public void removeSectionAt(int position, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.removeSectionAt(position);
        } else {
            this.dataLayoutType = 1;
            this.removeSection(position, animationObject, true);
        }

    }

    public void setDataAt(LuaTable row, int rowIndex, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.setRowData(row, rowIndex, section);
        } else {
            this.dataLayoutType = 2;
            this.setRowData(row, rowIndex, section, animationObject);
        }
    }

    public void setSectionAt(LuaTable item, int section, Object animationObject) {
        if (this.cachedSearchRows != null) {
            this.setSectionAt3(item, section);
        } else {
            this.dataLayoutType = 2;
            this.setSection(item, section, animationObject);
        }

    }

    // ListDataSource: each is one of the data methods above (absolute row indexes where no section is given).
    @Override
    public void appendItem(Object val) { addAll((LuaTable) val, null); }
    @Override
    public void removeItemAt(int i) { removeAt(i); }
    @Override
    public void setItemAt(int index, int id, Object val) { setDataAt((LuaTable) val, index, id, null); }
    @Override
    public void insertItem(int index, Object val) { addDataAt((LuaTable) val, index); }
    @Override
    public void addItem(LuaTable segment, Object val) { addAll(segment, val); }
    @Override
    public void removeTableEntry(LuaTable segment, int row) { removeAt(row); }
    @Override
    public void setTableCell(LuaTable jsObject, int index, int id, Object value) { setDataAt(jsObject, index, id, value); }
    @Override
    public void setTableRowValue(LuaTable jsObject, int index, Object value) { setDataAt(jsObject, index); }
    @Override
    public void setTableRange(LuaTable jsObject, int index, int id, Object value) { setSectionAt(jsObject, index, value); }
    @Override
    public void setTableProperty(LuaTable jsObject, Object value) { setData(jsObject, value); }
    @Override
    public void insertTableRow(LuaTable jsObject, int index, Object value) { addDataAt(jsObject, index); }
    @Override
    public void removeTableRow(LuaTable jsObject, int index) { removeAt(index); }
    @Override
    public int countItems(Object[] val) { return selectionState.getTotalCount(); }
    @Override
    public LuaTable getItems() { return getData2(); }
    @Override
    public LuaTable getData() { return getData2(); }
    @Override
    public void reloadItems(Object[] value) { reloadAdapter(); }
    @Override
    public void updateItems(Object[] value) { setData(tableArg(value, 0, "setData"), animArg(value, 1)); }
    @Override
    public void setItemText(int secIndex, int itemIndex, String widgetName) { focusRow(itemIndex, secIndex, widgetName); }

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
            if ((param = CommonUtil.convertType(paramAsObjectArray[1], 1)) == null) {
                return begin;
            }

            row1 = ((Double) param).intValue();//startIndex
        }

        if (numElements >= 3) {

            if (paramAsObjectArray[2] == null || paramAsObjectArray[2] == LuaNil.nil
                    || (param = CommonUtil.convertType(paramAsObjectArray[2], 1)) == null) {
                // A missing end index becomes -1, and later means "through the last row".
                row2 = -1;
            } else {
                row2 = ((Double) param).intValue();//endIndex
            }

            if (numElements >= 4) {
                if (paramAsObjectArray[3] == null || paramAsObjectArray[3] == LuaNil.nil
                        || (param = CommonUtil.convertType(paramAsObjectArray[3], 1)) == null) {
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
            end = this.removeRowsInRange(section, row1, row2, numElements);
        } else {
            if (this.sections == null) {
                return begin;
            }

            // A section index out of range falls back to section 0.
            if (section > this.sections.size() - 1 || section < 0) {
                section = 0;
            }

            SectionGroup group = this.sections.elementAt(section);
            Vector<SectionItem> items = group.items;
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
                        Object property = CommonUtil.convertType(param, 2);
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
                            this.rowAnimator.animateRows2(animWidgetsList, rowsTable);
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
    private boolean onPushEnabled = false;

    public void addDataAt(LuaTable data, int absoluteRowIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAt()");
        // A non-empty array part is taken as section information, which this absolute-index form
        // rejects.
        if (data.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "', the data parameter should contain only rows & no section information", 9999);
        }
        // A null or empty widgetDataMap throws, whereas a bad index below only returns.
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap" + " is not set for the Segment widget " + toString(), 9999);
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        releaseTemplates();
        // An empty segment is refused only while dataLoadState is 0. In any other state, one
        // headerless section is created below so the row can be appended.
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (this.sections.size() == 0) {
            SectionGroup sectionInfo = new SectionGroup();
            sectionInfo.items = new Vector();
            this.sections.add(sectionInfo);
            // The synthesized section has no header, so section headers are switched off.
            this.selectionState.sectionHeadersEnabled = false;
        }
        int rowIndex = -1;
        int sectionIndex = -1;
        SectionGroup sectionInfo2 = null;
        Vector vector = null;
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
        } else {
            // Index past the end: append to the last section.
            sectionIndex = this.sections.size() - 1;
            sectionInfo2 = this.sections.get(sectionIndex);
            vector = (Vector) sectionInfo2.items;
            // rowIndex equal to the section size appends. For example, a last section of 5 rows
            // gives rowIndex 5.
            rowIndex = vector.size();
        }
        addRowData(data, rowIndex, sectionIndex, (Object) null);
    }

    public void setDataAt(LuaTable data, int absoluteRowIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        releaseTemplates();
        // Unlike addDataAt, an index past the end is not appended. It is reported and nothing
        // changes.
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            int sectionIndex = values[0];
            int rowIndex = values[1];
            setRowData(data, rowIndex, sectionIndex, (Object) null);
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    public void removeAt(int absoluteRowIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        // As in setDataAt, an index past the last row removes nothing.
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            int sectionIndex = values[0];
            int rowIndex = values[1];
            removeRow(rowIndex, sectionIndex, (Object) null, true);
            return;
        }
        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    public LuaTable getFirstVisibleRow() {
        LuaTable ret = null;
        // In the backup state, null is returned without querying the layout manager.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        if (this.layoutManager != null) {
            // layoutManager must be a LinearLayoutManager. Any other type fails this cast.
            int firstVisiblePos = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            // Skip the pull-to-refresh header row.
            if (this.onPullEnabled && firstVisiblePos == 0) {
                firstVisiblePos++;
            }
            int[] indices = null;
            // -1 is RecyclerView.NO_POSITION, meaning nothing is visible, so the result stays
            // null.
            if (firstVisiblePos != -1) {
                indices = this.selectionState.getSectionAndRowAt(firstVisiblePos);
            }
            int[] segRowIndex = indices;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable("sectionIndex", CommonUtil.toLuaNumber(segRowIndex[0]));
                // A row index of -1 leaves rowIndex out of the table, so callers get only
                // sectionIndex.
                if (segRowIndex[1] != -1) {
                    ret.setTable("rowIndex", CommonUtil.toLuaNumber(segRowIndex[1]));
                }
            }
        }
        return ret;
    }

    public LuaTable getLastVisibleRow() {
        LuaTable ret = null;
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        if (this.layoutManager != null) {
            int lastVisiblePos = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
            // Skip the push-to-refresh footer row.
            if (this.isDirty && lastVisiblePos == ((LinearLayoutManager) this.layoutManager).getItemCount() - 1) {
                lastVisiblePos--;
            }
            int[] indices = null;
            if (lastVisiblePos != -1) {
                indices = this.selectionState.getSectionAndRowAt(lastVisiblePos);
            }
            int[] segRowIndex = indices;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable("sectionIndex", CommonUtil.toLuaNumber(segRowIndex[0]));
                if (segRowIndex[1] != -1) {
                    ret.setTable("rowIndex", CommonUtil.toLuaNumber(segRowIndex[1]));
                }
            }
        }
        return ret;
    }

    public void setAnimations(Object[] params) {
        // Error codes: 101 for a wrong argument count, 100 for a non-table config, 102 for an
        // empty config. params[0] is not read.
        if (params.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable visibleInvisibleConfig = (LuaTable) params[1];
        // A config whose hash part lacks both keys passes without changing anything. "visible" is
        // stored in segConfig and "invisible" in rowConfig.
        if (visibleInvisibleConfig.hashSize() > 0) {
            Object param = visibleInvisibleConfig.getTable("visible");
            if (param != LuaNil.nil) {
                this.selectionState.segConfig = (LuaTable) param;
            }
            Object param2 = visibleInvisibleConfig.getTable("invisible");
            if (param2 != LuaNil.nil) {
                this.selectionState.rowConfig = (LuaTable) param2;
                return;
            }
            return;
        }
        throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
    }

    protected void onWidgetRestore() {
        SegmentAdapter segAdapter;
        if (widgetState == KONY_WIDGET_RESTORE && (segAdapter = this.rowAdapter) != null) {
            segAdapter.clearRows();
        }
    }

    public ArrayList<LuaWidget> getCloneBoxes() {
        SegmentAdapter segAdapter;
        // This returns null unless both KonyMain flags are set and an adapter exists. When the
        // adapter yields no clone boxes, the header and fallback templates are added in that
        // order.
        if (KonyMain.automationEnabled && KonyMain.cloneBoxReleaseEnabled && (segAdapter = this.rowAdapter) != null) {
            ArrayList<LuaWidget> cloneBoxes = segAdapter.getCloneBoxes();
            if (cloneBoxes.size() == 0) {
                LuaParentWidget headerTemplate = this.sectionHeaderTemplate;
                if (headerTemplate != null) {
                    cloneBoxes.add(headerTemplate);
                }
                LuaParentWidget fallback = this.fallbackTemplate;
                if (fallback != null) {
                    cloneBoxes.add(fallback);
                }
                return cloneBoxes;
            }
            return cloneBoxes;
        }
        return null;
    }

    @Override
    public void setVisibility(boolean visibility) {
        // The view is touched only in the restore state, but the property is recorded in every
        // state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            this.recyclerView.setViewVisibility(toViewVisibility(visibility));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visibility));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void setFontColor(Object[] params) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public View getWidget() {
        // The view is built once and cached. Widgets in the backup state get applyConfig before
        // their first build.
        View h1 = this.widgetView;
        if (h1 == null) {
            if (widgetState == KONY_WIDGET_BACKUP) {
                applyConfig();
            }
            this.recyclerView.restoreLayoutParams();
            this.widgetView = this.recyclerView.asView();
            return this.widgetView;
        }
        return h1;
    }

    @Override
    public void setWeight() {
    }

    @Override
    public LuaWidget getParent() {
        return this.parentWidget;
    }

    @Override
    public int getWidth() {
        // Width is always reported as 0.
        return 0;
    }

    @Override
    public Object getProperty(String propertyID) {
        Object param = super.getTable(propertyID);
        return param;
    }

    @Override
    public Hashtable getProperties() {
        // Maps each exposed property name to its type name.
        Hashtable<String, String> propertyHash = new Hashtable<>();
        propertyHash.put("selectedItems", "table");
        propertyHash.put("selectedIndex", "number");
        propertyHash.put("selectedIndices", "table");
        propertyHash.put(ATTR_WIDGET_SKIN, "table");
        propertyHash.put("alternateRowSkin", "table");
        propertyHash.put("rowFocusSkin", "table");
        propertyHash.put("sectionHeaderSkin", "table");
        propertyHash.put("contextMenu", "table");
        return propertyHash;
    }

    @Override
    public LuaWidget getChildWidget(String childID) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // Padding and margins are reconverted to pixels from the stored property values on each
        // orientation change.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object param = super.getTable(ATTR_WIDGET_PADDING);
        if (!(param == null || param == LuaNil.nil)) {
            this.recyclerView.setPaddings(convertPaddingToPixels(param, this.parentWidget));
        }
        Object param2 = super.getTable(ATTR_WIDGET_MARGIN);
        if (!(param2 == null || param2 == LuaNil.nil)) {
            this.recyclerView.setMargins(convertMarginsToPixels(param2, this.parentWidget));
        }
        this.recyclerView.requestLayout();
        updateHeight();
        ((RecyclerView) this.recyclerView).post(new Runnable() {
            @Override
            public void run() {
                if (RecyclerSegUI.this.widgetState == KONY_WIDGET_RESTORE) {
                    RecyclerSegUI.this.reloadAdapter();
                }
            }
        });
    }

    protected RowInfoProvider createEventListener() {
        return new RowSelectionListener();
    }

    protected RowAnimator createTemplateTouchListener() {
        return new ClearTemplateTouchListener();
    }

    protected View createSectionHeaderView(SectionInfoNode aSectionNode) {
        TextView view = new TextView(((RecyclerView) this.recyclerView).getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // A single space gives the view a line of text even when aSectionNode is null.
        view.setText(" ");
        styleTitleView(view);
        if (aSectionNode != null) {
            // The section title must be a String, or this cast fails.
            String secTitle = (String) aSectionNode.data;
            view.setText(secTitle);
            view.setContentDescription(rowAdapter.getSectionTitle(aSectionNode.accessibilityConfig, secTitle));
        }
        view.setBackgroundDrawable(createSectionBackground());
        return view;
    }

    // Binds one row's data onto the row's clone box (or onto the template when there is no holder).
    protected void bindRowData(SegmentAdapter.RowHolder holder, Hashtable data, LuaParentWidget rowTemplate) {
        LuaParentWidget boxSource;
        if (holder != null) {
            boxSource = holder.cloneBox;
        } else {
            boxSource = rowTemplate;
        }
        LuaParentWidget clonebox = boxSource;
        clonebox.setWidgetInSegUIEventListener(eventListener, clonebox);
        Hashtable widgetdatamap = this.widgetDataMap.map;
        // Iteration happens under lock, so any code that changes changedWidgetIds while rows bind
        // must hold the same lock, or this loop can throw ConcurrentModificationException.
        synchronized (this.lock) {
            // Only widget ids in changedWidgetIds are rebound. Other children keep whatever the
            // clone box already shows. The LinkedHashSet keeps insertion order.
            for (String widgetid : this.changedWidgetIds) {
                Object childwidget = findWidgetByPath(clonebox, widgetid);
                if (childwidget != null && childwidget != LuaNil.nil) {
                    LuaTable child = (LuaTable) childwidget;
                    LuaWidget widget = (LuaWidget) child;
                    // Master and extended widgets only take their metadata table.
                    if ((widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(Double.valueOf(1.0d))) || (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && ((Boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue())) {
                        Object datakey = widgetdatamap.get(widgetid);
                        if (datakey != null) {
                            Object datavalue = data.get(datakey);
                            if (datavalue instanceof LuaTable) {
                                applyWidgetMetadata(child, (LuaTable) datavalue);
                                if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                    widget.setSegUISwipeConfigGestures();
                                }
                            }
                            if (holder != null && (child instanceof ImageWidget) && widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && ((Boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue() && (widgetid.equals(this.imageIdentifier) || child.getTable(ATTR_WIDGET_ID).equals(this.imageIdentifier))) {
                                // The image path runs only for a real holder and only when
                                // selectedSection is 1 or 2.
                                int i = this.selectionState.selectedSection;
                                if (i == 2 || i == 1) {
                                    bindRowMetadata(holder, child);
                                }
                            }
                            if (widget instanceof UserWidgetWrapper) {
                                attachEventListenersRecursive(((UserWidgetWrapper) widget).reference, clonebox);
                            } else {
                                widget.setWidgetInSegUIEventListener(eventListener, clonebox);
                            }
                        }
                    } else {
                        // Reset recycled widgets to the template's properties before applying new data.
                        if (this.resetPropertyMap != null) {
                            // The reset source is the widget with the same id in rowTemplate. The
                            // properties reset are the set registered for this widget's type.
                            Object templatewidget = findWidgetByPath(rowTemplate, widgetid);
                            if (!(templatewidget == null || templatewidget == LuaNil.nil)) {
                                LuaWidget.n widgetType = widget.getSegUIWidgetType();
                                if (widget.flexParams == null) {
                                    widget.setFlexLayoutParams();
                                }
                                // Rotation is always cleared on a recycled widget. Translation is
                                // cleared only when a swipe gesture was registered on it.
                                ViewTransformUtil.resetRotation(widget.getWidget());
                                if (widget.bIsSwipgeGestureRegistered) {
                                    ViewTransformUtil.resetTranslation(widget.getWidget());
                                }
                                widget.resetWidget((LuaWidget) templatewidget, this.resetPropertyMap.get(widgetType));
                            }
                        }
                        widget.setWidgetInSegUIEventListener(eventListener, clonebox);
                        Object datakey2 = widgetdatamap.get(widgetid);
                        if (datakey2 != null) {
                            WidgetRowData widgetDataHolder = (WidgetRowData) widget.mSegUIWidgetDataChangeHolder;
                            // A data-change holder is created once per widget and then reused.
                            // Binding onto the template, with no holder, never creates one.
                            if (widgetDataHolder == null && holder != null) {
                                widgetDataHolder = new WidgetRowData(((RecyclerView.ViewHolder) holder).itemView, datakey2);
                                widgetDataHolder.rowCloneBox = clonebox;
                                widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataHolder);
                            }
                            if ((child instanceof ImageWidget) && holder == null) {
                                widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, null);
                            }
                            Object datavalue2 = data.get(datakey2);
                            if (!(datavalue2 == null || datavalue2 == LuaNil.nil)) {
                                if (datavalue2 instanceof LuaTable) {
                                    LuaTable metadatavalue = (LuaTable) datavalue2;
                                    applyWidgetMetadata(child, metadatavalue);
                                    // An empty metadata table on a q0 child is also written to its
                                    // default property, after the metadata pass.
                                    if (metadatavalue.map.size() == 0 && (child instanceof ImageWidget)) {
                                        child.setTable(widget.getWidgetDefaultProperty(), datavalue2);
                                    }
                                    if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                        widget.setSegUISwipeConfigGestures();
                                    }
                                } else {
                                    // Non-table values go straight to the widget's default
                                    // property.
                                    child.setTable(widget.getWidgetDefaultProperty(), datavalue2);
                                }
                                if (holder != null && (child instanceof ImageWidget) && (widgetid.equals(this.imageIdentifier) || child.getTable(ATTR_WIDGET_ID).equals(this.imageIdentifier))) {
                                    int i2 = this.selectionState.selectedSection;
                                    if (i2 == 2 || i2 == 1) {
                                        bindRowMetadata(holder, child);
                                    }
                                }
                                // Hide non-input widgets bound to an empty string.
                                if ((Boolean) CommonUtil.convertToType(child.getTable(ATTR_WIDGET_ISVISIBLE), 0, Boolean.valueOf(true))) {
                                    // equals("") is true only for an empty String value. Input
                                    // widgets stay visible even when bound to an empty string.
                                    if (datavalue2.equals("") && !widget.isInputWidget()) {
                                        widget.setVisibility(false);
                                    } else {
                                        widget.setVisibility(true);
                                    }
                                }
                            } else {
                                // With no value for this widget, an empty table stands in so the
                                // reset properties are still updated. A visible, non-input widget
                                // that is neither an l0 nor an e0 is hidden instead, and the
                                // continue skips that update.
                                datavalue2 = new LuaTable();
                                boolean childVisibility = (Boolean) CommonUtil.convertToType(child.getTable(ATTR_WIDGET_ISVISIBLE), 0, Boolean.valueOf(true));
                                if (!(child instanceof LuaParentWidget) && !(child instanceof UserWidgetWrapper) && childVisibility && !widget.isInputWidget()) {
                                    widget.setVisibility(false);
                                    continue;
                                }
                            }
                            if (datavalue2 instanceof LuaTable) {
                                updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue2);
                            }
                        }
                    }
                }
            }
        }
        // The row container's own data is looked up by its widget id directly, not through
        // widgetDataMap.
        String templateId = (String) clonebox.getTable(ATTR_WIDGET_ID);
        // The container is reset after its children have been bound.
        if (this.resetPropertyMap != null) {
            HashSet<String> propList = this.resetPropertyMap.get(clonebox.getSegUIWidgetType());
            if (propList != null) {
                ViewTransformUtil.resetRotation(clonebox.getWidget());
                clonebox.resetWidget(rowTemplate, propList);
            }
        }
        Object datavalue3 = data.get(templateId);
        if (datavalue3 instanceof LuaTable) {
            LuaTable metadatavalue2 = (LuaTable) datavalue3;
            applyWidgetMetadata(clonebox, metadatavalue2);
        } else {
            // Missing or non-table container data becomes an empty table, so
            // updateResetPropsToSegmentWidgets still runs with no values.
            datavalue3 = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(clonebox, (LuaTable) datavalue3);
        WidgetRowData widgetDataHolder2 = (WidgetRowData) clonebox.mSegUIWidgetDataChangeHolder;
        if (widgetDataHolder2 == null && holder != null) {
            widgetDataHolder2 = new WidgetRowData(((RecyclerView.ViewHolder) holder).itemView, templateId);
            widgetDataHolder2.rowCloneBox = clonebox;
            clonebox.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataHolder2);
        }
        if (clonebox.hasControllerClone) {
            WidgetCloner.reapplyControllerEvents(clonebox, clonebox.controller);
        }
    }

    @Override
    public void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (widgetState == KONY_WIDGET_RESTORE && this.layoutManager != null) {
            // The first visible position is read before the reload and reapplied after it with the
            // helper's offset, so the list keeps its place.
            int firstVisiblePos = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            reloadAdapter();
            ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(firstVisiblePos, this.scrollHelper.getOffset());
        }
    }

    public void onRowClick(int sectionIndex, int rowIndex, boolean rowState) {
        // The click is recorded with the displayed indices, before any search remapping below. The
        // indices are stored as Doubles to match Lua numbers.
        if (KonyMain.automationEnabled && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
            HashMap userDefinedLegosProps = new HashMap<>();
            userDefinedLegosProps.put("widgetType", "segmentedui");
            userDefinedLegosProps.put("ActionType", "click");
            LuaTable rowInfo = new LuaTable();
            Hashtable rowTable = new Hashtable<>();
            rowTable.put("sectionIndex", Double.valueOf((double) sectionIndex));
            rowTable.put("rowIndex", Double.valueOf((double) rowIndex));
            rowInfo.map = rowTable;
            KonyApplication.getAutomationManager().recordAction(userDefinedLegosProps, this, rowInfo);
        }
        // While search results are shown, map the visible indices back to the original ones.
        if (this.cachedSearchRows != null) {
            // Both the key and the stored value are "section row" strings joined by one space, for
            // example key "0 3" holding "2 7". Every displayed pair needs an entry while
            // cachedSearchRows is non-null, or the remap below cannot run.
            String[] actualIndices = ((String) this.filteredIndices.get(sectionIndex + " " + rowIndex)).split(" ");
            sectionIndex = Integer.parseInt(actualIndices[0]);
            rowIndex = Integer.parseInt(actualIndices[1]);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.messageTarget;
        Bundle data = new Bundle(4);
        data.putSerializable("key0", this);
        data.putSerializable("key1", Integer.valueOf(sectionIndex));
        data.putSerializable("key2", Integer.valueOf(rowIndex));
        data.putSerializable("key3", Boolean.valueOf(rowState));
        data.putSerializable("DropMultipleTaps", true);
        msg.setData(data);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }
    public static String SEPARATOR_THICKNESS = "separatorThickness";
    public static String GROUP_CELLS = "groupCells";
    public static String WIDGET_DATA_MAP = "widgetDataMap";
    public static String DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    private ItemTouchHelper touchHelper = null;

    private Object dragEndCallback = null;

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
            restoreFocus();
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
                for (SectionInfoNode node : headerNodes) {
                    LuaWidget widget = node.widget;
                    if (widget != null) {
                        widget.cleanup();
                    }
                }
                headerNodes.clear();
                headerNodes = null;
            }
            if (footerNodes != null) {
                for (SectionInfoNode node : footerNodes) {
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
        return containerHeight != -1.0F;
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
        switch (heightReferenceMode) {
            case 0:
                break;

            case 1:
                if (containerHeight >= 0) {
                    if (LuaWidget.availableScreenHeight != -1) {
                        height = (int) ((LuaWidget.availableScreenHeight * containerHeight) / (float) 100);
                    } else {
                        height = (int) ((KonyMain.getActContext().getScreenHeight() * containerHeight) / (float) 100);
                    }
                    recyclerView.setLayoutHeight(height);
                } else if (containerHeight < 0 && isFillParent() && !hasSpecifiedHeight()) {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case 2:
                if (containerHeight >= 0) {
                    int parentWidth = KonyMain.getActContext().getScreenWidth();
                    height = (int) ((parentWidth * containerHeight) / (float) 100);
                    recyclerView.setLayoutHeight(height);
                }
                else if (containerHeight < 0 && isFillParent()) {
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
            KonyMain.getVmThreadHandler().sendMessage(msg);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
        }
    }

	@Override
    public void setGradientBackground(Object value, int angle, Object colorStops) {
        // Skin changes apply only in the restored state and are dropped otherwise. The off-state
        // drawables are rebuilt before the reload so rebound rows pick up the new skin.
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setGradientBackground(value, angle, colorStops);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBackgroundColor(Object value){
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setBackgroundColor(value);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBorderColor(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setBorderColor(value);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setGradientBorder(Object value, int angle, Object colorStops) {
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setGradientBorder(value, angle, colorStops);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setBorderWidth(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setBorderWidth(value);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

	@Override
    public void setCornerRadius(Object value) {
        if(widgetState == KONY_WIDGET_RESTORE){
            super.setCornerRadius(value);
            selectionState.widgetSkin = getClonedSkin(widgetSkin);
            if (rowAdapter != null) {
                rowAdapter.buildOffDrawables();
            }
            reloadAdapter();
        }
    }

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
                boolean isControllerExists = WidgetCloner.createControllers(cloneBox, false);
				cloneBox.layoutPending = isControllerExists;
                if (isControllerExists) {
                    WidgetCloner.reapplyControllerEvents(cloneBox, cloneBox.controller);
                }
                WidgetCloner.postCreateJsCloneWithControllers(cloneBox, RecyclerSegUI.this, isControllerExists);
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
            Vector<SectionItem> rowInfoList = sectiondata.items;

            // A row index of -1 means the section header node. Valid values run from -1 to size -
            // 1, and anything else drops the change.
            if (indices[1] < -1 || indices[1] >= rowInfoList.size()) {
                return;
            }
            SectionInfoNode node = null;
            if (indices[1] == -1) {
                node = sectiondata.sectionInfo;
            } else {
                SectionItem rowData = (SectionItem) rowInfoList.get(indices[1]);
                node = rowData.node;
            }
            LuaTable rowData = (LuaTable) node.data;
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
        public void handleNodeEvent(LuaWidget.n widgetType, String property) {
            addResetProperty(widgetType, property);
        }
    }
    class RowAdapter extends SegmentAdapter {


        public RowAdapter(SegmentedRowModel segmentModel, LuaWidget parent) {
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
                    inputMethodManager.hideSoftInputFromWindow(KonyMain.getActContext().getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }

        public void recycleHolder(RowHolder holder){
            super.onViewRecycled(holder);
            clearHolder(holder);
        }

        public void attachHolder(RowHolder holder){
            super.onViewAttachedToWindow(holder);
            maybeUpdateAnimator(holder, (SectionInfoNode)null);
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

            SectionInfoNode node = selectionState.getNodeForPosition(position);
            // getOldPosition() is -1 when the holder has no earlier position. Only then is a
            // header or footer table attached: nodeKind 0 gives a header (rowType 0), anything
            // else gives a footer (rowType 2).
            if (((RecyclerView.ViewHolder) holder).getOldPosition() == -1) {
                if (node.animationType == 0) {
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
        protected View createSegmentRow(SectionInfoNode aSectionNode) {
            return createSectionHeaderView(aSectionNode);
        }
        @Override
        protected View createHeaderRow(SectionInfoNode aNode) {
            // Returns the pull-to-refresh container, or null when none is set.
            View pullToRefreshView = recyclerView.getPullContainer();
            if (pullToRefreshView != null) {
                return pullToRefreshView;
            }
            return null;
        }
        @Override
        protected View createCheckRow(SectionInfoNode aNode) {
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
           return accessConfig == null ? secTitleTxt : RecyclerSegUI.this.getAccessibilityLabel(accessConfig, secTitleTxt);

        }

        @Override
        public void onViewDetachedFromWindow(RowHolder holder) {
            hideKeyboardOnDetach((RowHolder) holder);
        }


        @Override
        public void onViewAttachedToWindow(RowHolder holder) {
            attachHolder((RowHolder) holder);
        }

        @Override
        public void onViewRecycled(RowHolder holder) {
            recycleHolder((RowHolder) holder);
        }


        public void onBindViewHolder(RowHolder holder, int position) {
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
                    KonyMain.getVmThreadHandler().sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /** True when the widget has a containerHeight, so it follows its reference's height changes. */
    private boolean bRegisterForHeightChange;
    /** Forwards the list's touches to the drag handling (installTouchListener). */
    private View.OnTouchListener touchListener;

    /** A touch on the list: lifting the finger during a drag drops the row (drag state 2). */
    private void handleDragEvent(MotionEvent event) {
        if (!(adapter instanceof DragDropHandler)) {
            return;
        }
        DragDropHandler handler = (DragDropHandler) adapter;
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && handler.getDragState() == 1) {
            handler.onDragStateChanged(2, -1, -1);
        }
    }

    /** Records the properties a row's data sets on the widget, so a recycled row resets them. */
    private void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable values) {
        Enumeration<Object> keys = values.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String) {
                addResetProperty(widget.getSegUIWidgetType(), ((String) key).intern());
            }
        }
    }

    /**
     * The script methods of kony.ui.SegmentedUI2 (SegmentLibrary): each runs on the main thread
     * while the script waits, and gives its result back.
     */
    @Override
    public Object[] invokeApi(final String api, final Object[] args) {
        final Object[] result = new Object[1];
        RunnableLatch.runOnMainThreadAndWait(new Runnable() {
            @Override
            public void run() {
                result[0] = runApi(api, args);
            }
        });
        return new Object[]{result[0]};
    }

    private static Object animArg(Object[] args, int index) {
        Object value = index < args.length ? args[index] : null;
        return value == LuaNil.nil ? null : value;
    }

    private static LuaTable tableArg(Object[] args, int index, String api) {
        if (index < args.length && args[index] instanceof LuaTable) {
            return (LuaTable) args[index];
        }
        throw new LuaError("Invalid type of arguments to Segment " + api + "() method", 11001);
    }

    /** An optional index (a section index): 0 when not given. */
    private static int optIntArg(Object[] args, int index, String api) {
        return index < args.length && args[index] != LuaNil.nil && args[index] != null ? intArg(args, index, api) : 0;
    }

    /** The arguments as the widget methods that take the library's array read them (the widget first). */
    private Object[] withWidget(Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = this;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    private Object runApi(String api, Object[] args) {
        switch (api) {
            case "addAll":
                addAll(tableArg(args, 0, api), animArg(args, 1));
                return null;
            case "setData":
                setData(tableArg(args, 0, api), animArg(args, 1));
                return null;
            case "addDataAt":
                addDataAt(tableArg(args, 0, api), intArg(args, 1, api), optIntArg(args, 2, api), animArg(args, 3));
                return null;
            case "setDataAt":
                setDataAt(tableArg(args, 0, api), intArg(args, 1, api), optIntArg(args, 2, api), animArg(args, 3));
                return null;
            case "removeAll":
                removeAll(animArg(args, 0));
                return null;
            case "removeAt":
                removeAt(intArg(args, 0, api), optIntArg(args, 1, api), animArg(args, 2));
                return null;
            case "addSectionAt":
                addSectionAt(tableArg(args, 0, api), intArg(args, 1, api), animArg(args, 2));
                return null;
            case "setSectionAt":
                setSectionAt(tableArg(args, 0, api), intArg(args, 1, api), animArg(args, 2));
                return null;
            case "removeSectionAt":
                removeSectionAt(intArg(args, 0, api), animArg(args, 1));
                return null;
            case "removeRowsInRange":
                return CommonUtil.toLuaNumber(removeRowsInRange(withWidget(args)));
            case "getFirstVisibleRow":
                return getFirstVisibleRow();
            case "getLastVisibleRow":
                return getLastVisibleRow();
            case "setAnimations":
                setAnimations(withWidget(args));
                return null;
            case "animateRows":
                animateRows(withWidget(args));
                return null;
            case "resetSwipeMove":
                applyPair(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
                return null;
            case "searchText":
                // without a config the search takes its defaults (updateSegment, showSectionHeaderFooter)
                return mergeTables(tableArg(args, 0, api), args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable());
            case "clearSearch":
                refresh();
                return null;
            case "getUpdatedSearchResults":
                return getHeaderData();
            case "setActive":
                focusRow(intArg(args, 0, api), optIntArg(args, 1, api), args.length > 2 && args[2] instanceof String ? (String) args[2] : null);
                return null;
            default:
                return super.invokeApi(api, args)[0];
        }
    }

    /** The row adapter (automation finds rows' positions through it). */
    RowAdapter getRowAdapter() {
        return rowAdapter;
    }
}
