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

/**
 * Segmented list widget configured from a LuaTable of properties. Absent properties come back as
 * LuaNil.nil rather than null, which is why every lookup compares against LuaNil.nil.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource, RefreshHandler.RefreshCallbacks {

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

	private WidgetAnimator2 widgetAnimator = null;

	private RecyclerView.LayoutManager layoutManager = null;
	private ScrollOffsetHelper scrollHelper = null;

	private RefreshHandler recyclerView;
	private DragDropListener adapter;
	private SegmentedRowModel selectionState;
	private boolean focusPending;

	private ItemTouchHelper itemTouchHelper = null;

	private Object pendingData = null;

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
	private Vector<PendingAction> pendingActions = new Vector<>(1);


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

	private com.solvavo.api.ui.l0 sectionHeaderTemplate = null;
	private com.solvavo.api.ui.l0 fallbackTemplate = null;
	private LuaTable widgetDataMap;
	private ArrayList<LuaWidget> childWidgets;

	Object animationState = null;
	private LuaTable cachedSearchRows;
	private Hashtable filteredIndices = new Hashtable();

	private LuaTable searchableData;
	private LuaTable savedRowsTable;
	private LuaTable animationTable;

	private DragListener dragListener = null;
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
					if (h != null) {
						h.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					}
				}

				// The indices are rewritten in place through CommonUtil.c before the same array is
				// handed to the handler, so the handler receives the converted values rather than
				// the raw Integers.
				paramInfo[1] = CommonUtil.c((int)sectionIndex);
				paramInfo[2] = CommonUtil.c((int)rowIndex);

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
					// A record entry is written only while KonyMain.B0 is set and automation is in
					// RECORD mode; the callback is posted either way.
					if (KonyMain.B0 && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "scrollToTop");
						KonyApplication.a().a(recordDataMap, RecyclerSegUI.this, null);
					}

					// The callback is not run here. It is posted as message what=1, with the
					// widget under "key0" in the bundle, and runs when KonyMain.E() handles the
					// message.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.E().sendMessage(msg);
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
					if (KonyMain.B0 && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "scrollToBottom");
						KonyApplication.a().a(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.E().sendMessage(msg);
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
					if (KonyMain.B0 && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "pull");
						KonyApplication.a().a(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.E().sendMessage(msg);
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
					if (KonyMain.B0 && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
						HashMap<String, String> recordDataMap = new HashMap<String, String>();
						recordDataMap.put("widgetType", "segmentedui");
						recordDataMap.put("ActionType", "push");
						KonyApplication.a().a(recordDataMap, RecyclerSegUI.this, null);
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = obj;
					Bundle msgData = new Bundle(1);
					msgData.putSerializable("key0", RecyclerSegUI.this);
					msg.setData(msgData);
					KonyMain.getActContext();
					KonyMain.E().sendMessage(msg);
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
	SegmentHelper segmentHelper = null;

	public RecyclerSegUI(LuaTable propConfig, long jsObj) {
		super(propConfig, WidgetConfigProvider.getConfig());
		b_3 = jsObj;

		// These three listeners are created before initDefaults and before any property is read,
		// so they already exist when the template and selection steps below run.
		eventListener = createHolderFactory();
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

			replaceRowTemplate((com.solvavo.api.ui.l0) obj, (com.solvavo.api.ui.l0) null);
		}

		obj = super.getTable(SECTION_HEADER_TEMPLATE);
		if (obj != com.solvavo.vm.LuaNil.nil) {
			if (obj instanceof String) {
				obj = getCachedTemplate(obj);
			}

			replaceSectionHeaderTemplate((com.solvavo.api.ui.l0) obj, (com.solvavo.api.ui.l0) null);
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
			selectionState.animating = ((Boolean) obj).booleanValue();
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

}
