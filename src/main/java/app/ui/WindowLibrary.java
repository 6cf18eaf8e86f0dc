/*
 * Exposes native window, widget, app menu and picker view operations to script code through
 * Library objects whose execute(String, Object[]) picks an operation by its name. WindowLibrary
 * handles the loading screen, URL opening and alerts itself in invokeApi, and getInstance keeps
 * one shared instance of it. The static factory methods build the other libraries. Some are
 * anonymous classes defined here and the rest are instances of separate classes. Inside the
 * anonymous libraries, operations that return a value run at once on the calling thread, while the
 * others are wrapped in a Runnable, handed to KonyMain.postToUiThreadReportingErrors, and return
 * null to the script.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * 
 * This is the factory for various interfaces used in library classes. Each library class 
 * implements the getMethods function to make available the methods that will be intented 
 * for Lua VM(Lua Scripts).
 */
public class WindowLibrary extends JSLibrary {

    private static String visibilityApi = "setVisibility";
    
    private static String focusApi = "setFocus";
    
    private static String enabledApi = "setEnabled";
    
    private static String setGestureApi = "setGestureRecognizer";
    
    private static String removeGestureApi = "removeGestureRecognizer";
    
    private static String setGestureForAllFormsApi = "setGestureRecognizerForAllForms";
    
    private static String removeGestureForAllFormsApi = "removeGestureRecognizerForAllForms";

    private static String setBadgeApi = "setBadge";

    private static String getBadgeApi = "getBadge";

    private static String applyAnimationApi = "applyAnimation";
    
    private static String removeFromParentApi = "removeFromParent";
    
    private static String animateApi = "animate";

    private static String addGestureApi = "addGestureRecognizer";
    
    private static String getPreferredSizeApi = "getPreferredSize";
    
    private static String convertPointToWidgetApi = "convertPointToWidget";
    
    private static String convertPointFromWidgetApi = "convertPointFromWidget";
    
    private static String cloneApi = "clone";

    private static String addApi = "add";
    
    private static String addAtApi = "addAt";

    private static String getCurrentFormApi = "getCurrentForm";
    
    private static String getPreviousFormApi = "getPreviousForm";

    private static String removeApi = "remove";
    
    private static String removeAtApi = "removeAt";

    private static String widgetsApi = "widgets";
    
    private static String showApi = "show";
    
    private static String replaceAtApi = "replaceAt";
    
    private static String setDefaultUnitApi = "setDefaultUnit";

    private static String removeAllApi = "removeAll";

    private static String openNavigationDrawerApi = "openNavigationDrawer";
    
    private static String closeNavigationDrawerApi = "closeNavigationDrawer";

    private static String destroyApi = "destroy";

    private static String scrollToWidgetApi = "scrollToWidget";
    
    private static String scrollToBeginningApi = "scrollToBeginning";
    
    private static String scrollToEndApi = "scrollToEnd";
    
    private static String forceLayoutApi = "forceLayout";
    
    private static String setContentOffsetApi = "setContentOffset";

    /**
     * The widget and picker view libraries below return their own namespace strings, and the app
     * menu library returns null.
     */
    @Override
    public String getNameSpace() {
        return "window";
    }
    
    public WindowLibrary(Context context) {    
    }
    
    public WindowLibrary() {   
        Context context        = KonyMain.getActContext();        
    }

    /**
     * Matches the name against each supported operation with case-sensitive equals. openURL and
     * openMediaURL return their status array directly. A branch that sets result gets it wrapped
     * in a one-element array. Every other branch, and any unknown name, returns null.
     */
    private Object[] invokeApi(String api_name, Object[] params) {
        Object result = null;    
        String api = api_name.intern();    
        // The loading screen is configured from the script arguments before it is shown, so the
        // first frame already uses them.
        if (api.equals("showLoadingScreen")) {
            LoadingScreen loadingScreen = LoadingScreen.getInstance();
            loadingScreen.configure(params);
            loadingScreen.show();
            // Queues a message whose what is 6 with sendMessageAtFrontOfQueue, so the VM thread
            // handles it before any messages already waiting there.
            Message showNative = Message.obtain();
            showNative.what = 6;
            KonyMain.getVmThreadHandler().sendMessageAtFrontOfQueue(showNative);
            KonyApplication.getLogger().log(1, "WindowsLib", "EXIT showloadingscreen");

        } else if (api.equals("dismissLoadingScreen")) {
            LoadingScreen loadingScreen = LoadingScreen.getInstance();
            loadingScreen.dismiss();
            KonyApplication.getLogger().log(1, "WindowsLib", "EXIT dismissloadingscreen");

        } else if (api.equals("openURL")) {
            // params must hold at least one element, because params[0] is read here for logging
            // before any check.
            KonyApplication.getLogger().log(0, "WindowsLib", "opening the url : " + params[0]);
            String url = null;
            if (params[0] != LuaNil.nil) {
                url = params[0].toString();
            }
            Object[] status = {new Double(-1)};
            // The status stays -1 unless KonyMain.openUrl(url) returns true. A nil argument leaves url
            // as null for that call. Numbers go back to the script as Double.
            if (KonyMain.openUrl(url)) status = new Object[] {new Double(0)};
            KonyApplication.getLogger().log(1, "WindowsLib", "EXIT openurl");
            return status;
        } else if (api.equals("openMediaURL")) {
	    	KonyApplication.getLogger().log(0, "WindowsLib", "Openign the url : "+params[0]);
	    	String url =null;
	    	if(params[0] != LuaNil.nil){
	    		url = params[0].toString();
	    	}
	    	Object[] status = {new Double(-1.0)}; 
			if(KonyMain.openUrl(url))
				status = new Object[]{new Double(0.0)}; 
			KonyApplication.getLogger().log(1, "WindowsLib", "EXIT openmediaurl");
			return status;
	    } 
        else if (api.equals("openURLAsync")) {
            // The three checks raise distinct codes: 101 when there are no arguments, 100 when the
            // first argument is not a table, and 102 when the table has no url. For example,
            // {callback=f} alone fails with 102 before any URL is opened.
            if (params == null) {
                throw new LuaError(101, "Error", "Invalid number of arguments for kony.application.openURLAsync()");
            }
            if (!(params[0] instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.application.openURLAsync()");
            }

            Hashtable config = ((LuaTable) params[0]).map;
            // The url value is turned into text with toString, so a non-string value is opened as
            // its string form.
            String url  = config.get("url") != null ? (config.get("url").toString()) : null;

            if (url == null) {
                throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.openURLAsync()");
            }

            // The response stays -1 unless KonyMain.openUrl(url) returns true, in which case it becomes
            // 0, as openURL's status.
            int response = -1;
            if (KonyMain.openUrl(url)) response = 0;

            // Without a callback the result is never reported, because this branch leaves result
            // null and execute returns null. The Function cast requires that any callback value be
            // a Function.
            if(config.get("callback") != null){
                Function cb = (Function)config.get("callback");
                // The callback travels as msg.obj with what set to 1. The Integer response (0 or
                // -1) sits under "key0" in the bundle, and the message goes to the VM thread
                // handler rather than being run here.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("key0", response);
                msg.setData(b);
                msg.what = 1;
                msg.obj = cb;
                KonyMain.getVmThreadHandler().sendMessage(msg);
            }
            KonyApplication.getLogger().log(1, "WindowsLib", "EXIT openURLAsync");
        } else if (api.equals("Alert")) {
            KonyApplication.getLogger().log(1, "WindowsLib", "ENTER kony.ui.alert");
            KonyApplication.getLogger().log(0, "WindowsLib", "Calling Create createAlert - " +params[0]);
            // createAlert's return value becomes the single result that execute hands back to the
            // script.
            result = com.solvavo.api.ui.AlertWidget.createAlert(params);
            KonyApplication.getLogger().log(1, "WindowsLib", "EXIT kony.ui.alert");

        } else if (api.equals("dismissAlert")) {
            // This branch leaves result null, so dismissAlert returns null to the script.
            com.solvavo.api.ui.AlertWidget.dismissAlert(params);
        }

        // When there is no result the script gets null rather than an empty array.
        if (result == null) {
            return null;
        }
        return new Object[] {result};
    }

    /**
     * Builds a new widget operation library on each call. Its invoke holds the per-operation
     * logic, and its execute decides whether invoke runs now or is posted to the UI thread.
     */
    public static Library widgetLibrary() {
        return new Library() {
            
            private Object[] invoke(String api_name, Object[] params) {
                // With more than two arguments the third is passed through to the widget
                // unchanged. In every case params[1] must be a Boolean.
                if (api_name.equals("setVisibility")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .setvisibility");
                    if (params[0] != null && params.length != 0) {
                        if (params.length > 2) {
                            ((LuaWidget)params[0]).setVisibility(((Boolean)params[1]).booleanValue(), params[2]);
                        } else {
                            ((LuaWidget)params[0]).setVisibility(((Boolean)params[1]).booleanValue());
                        }
                    } else {
                        // Error code 900 is the one used for bad arguments across most widget
                        // operations here; setBadge and the point conversions use 11001 instead.
                        throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
                    }
                } else if (api_name.equals("setFocus")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .setfocus");
                    if (params[0] != null && params.length != 0) {
                        ((LuaWidget)params[0]).setFocus();
                    } else {
                        throw new LuaError("Invalid parameters specified for widget setFocus", 900);
                    }
                } else if (api_name.equals("setEnabled")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .setEnable");
                    if (params[0] != null && params.length != 0) {
                        // Only the two-argument form touches the widget. With three or more
                        // arguments the widget is left alone and the shared LoadingScreen is
                        // driven instead. For example, setEnabled(w, false,
                        // {contenttobedisplayed="Wait"}) shows it with the text "Wait", and
                        // setEnabled(w, true, t) dismisses it.
                        if (params.length == 2) {
                            ((LuaWidget)params[0]).setEnabled((Boolean)params[1]);
                        } else {
                            boolean enable = (Boolean) params[1];
                            if (!enable) {
                                LoadingScreen loadingScreen = LoadingScreen.getInstance();
                                LuaTable showParams = (LuaTable) params[2];
                                // A nil contenttobedisplayed keeps whatever text the loading
                                // screen already has, while still showing it.
                                Object val = showParams.getTable("contenttobedisplayed");
                                if (val != LuaNil.nil) {
                                    loadingScreen.setContentText(val.toString());
                                }
                                loadingScreen.show();
                            } else {
                                LoadingScreen loadingScreen = LoadingScreen.getInstance();
                                loadingScreen.dismiss();
                            }
                        }
                    } else {
                        throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
                    }
                } else if (api_name.equals("setGestureRecognizer") || api_name.equals("addGestureRecognizer")) {
                    // Both names share this branch, and it needs the widget plus a type, a config
                    // and a callback, so four arguments in all.
                    if (params[0] == null || params.length < 4) {
                        throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
                    }
                    // The type is read by parsing the argument's text, so a Lua number 2.0 becomes
                    // "2.0", then 2.0, then 2. A fractional value is truncated toward zero.
                    int gestureType = (int)Double.parseDouble(params[1].toString());
                    // LuaParentWidget is tested before GestureTarget. A widget of neither type
                    // falls through to the final return null, so the script gets no handle.
                    if (params[0] instanceof com.solvavo.api.ui.LuaParentWidget) {
                        Object gestureHandle = ((com.solvavo.api.ui.LuaParentWidget)params[0]).addGesture(gestureType, params[2], params[3]);
                        return new Object[] {gestureHandle};
                    } else if (params[0] instanceof GestureTarget) {
                        Object gestureHandle =((GestureTarget)params[0]).addGesture(gestureType, params[2], params[3]);
                        return new Object[] {gestureHandle};
                    }
                } else if (api_name.equals("removeGestureRecognizer")) {
                    // params[1] is the handle returned earlier by setGestureRecognizer. A widget
                    // of neither supported type is silently ignored.
                    if (params[0] == null || params.length < 2) {
                        throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
                    }
                    if (params[0] instanceof com.solvavo.api.ui.LuaParentWidget) {
                        ((com.solvavo.api.ui.LuaParentWidget)params[0]).removeGesture(params[1]);
                    } else if (params[0] instanceof GestureTarget) {
                        ((GestureTarget)params[0]).removeGesture(params[1]);
                    }
                } else if (api_name.equals("setGestureRecognizerForAllForms")) {
                    // Here params[0] is the gesture type, parsed the same way as for a single
                    // widget. The handle returned by FormWidget is passed back so it can be given
                    // later to removeGestureRecognizerForAllForms.
                    if (params != null && params.length >= 3) {
                        int gestureType = (int)Double.parseDouble(params[0].toString());
                        Object[] formsgesture = new Object[1];
                        formsgesture[0]= com.solvavo.api.ui.FormWidget.setGestureForAllForms(gestureType, params[1], params[2]);
                        KonyApplication.getLogger().log(1, "WindowsLib", "EXIT setgesturerecognizerforallforms");
                        return formsgesture;
                    } else {
                        throw new LuaError("Invalid parameters specified for widget setGesturerecognizerForAllForms() API", 900);
                    }
                } else if (api_name.equals("removeGestureRecognizerForAllForms")) {
                    if (params == null || params.length < 1) {
                        throw new LuaError("Invalid parameters specified for widget removeGestureRecognizerForAllForms() API", 900);
                    } 
                    com.solvavo.api.ui.FormWidget.removeGestureForAllForms(params[0]);
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT removegesturerecognizerforallforms");
                } else if (api_name.equals("setBadge")) {
                    // A null widget does nothing and raises no error. Two or three arguments are
                    // accepted when the second is a String, and the optional skin is used only
                    // when the third is also a String; otherwise null is passed. Anything else
                    // raises 11001.
                    if (params[0] != null) {
                        if (params.length == 2 && params[1] instanceof String || params.length == 3 && params[1] instanceof String) {
                            String iSkin = null;
                            if(params.length == 3 && params[2] instanceof String)
                                iSkin = (String) params[2];
                
                            // A first argument that is not a LuaWidget is ignored without error.
                            if(params[0] instanceof LuaWidget)
                                ((LuaWidget) params[0]).setBadge((String) params[1], iSkin );               
                        } else {
                            throw new LuaError("Invalid type of arguments for widget setBadge() API", 11001);
                        }
                    }
                } else if (api_name.equals("getBadge")) {
                    String iReturnstr = null;
                    if(params[0] instanceof LuaWidget){
                        iReturnstr =((LuaWidget) params[0]).getBadge();
                        // A widget with no badge gives LuaNil.nil, so the script sees nil rather
                        // than a Java null. A non-widget argument falls through and returns null.
                        return new Object [] {iReturnstr != null ? new String(iReturnstr) : (Object) LuaNil.nil};
                    }
                } else if (api_name.equals("applyAnimation")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .applyAnimation");
                    // Exactly four arguments are required: the widget, an animation table, and two
                    // values passed on unchanged.
                    if (params[0] != null && params.length == 4 && params[1] instanceof LuaTable) {
                        ((LuaWidget)params[0]).applyAnimation((LuaTable)params[1], params[2], params[3]);
                    } else {
                        throw new LuaError("Invalid parameters specified for widget applyAnimation()", 900);
                    }
                } else if (api_name.equals("removeFromParent")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .removeFromParent");
                    if (params[0] != null) {
                        // Whatever removeFromParent returns is handed back as the single result.
                        Object removed = ((LuaWidget)params[0]).removeFromParent();
                        return new Object[] {removed};
                    } else {
                        throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
                    }
                } else if (api_name.equals("animate")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "Calling Widget .animate");
                    // At least the widget and the animation argument are required, and missing
                    // optional arguments become LuaNil.nil. For example, animate(w, def) calls
                    // setAnimation(def, nil, nil).
                    if (params[0] != null && params.length != 1) {
                        Object animDef = LuaNil.nil; 
                        Object callback = LuaNil.nil;
                        if (params.length >= 3) {
                            animDef = params[2];
                        }
                        if (params.length >= 4) {
                            callback = params[3];
                        }
                        ((LuaWidget)params[0]).setAnimation(params[1], animDef, callback);
                    } else {
                        throw new LuaError("Invalid parameters specified for widget animate()", 900);
                    }
                } else if (api_name.equals("getPreferredSize")) {
                    // Both the widget and the size argument must be non-null, or LuaError 900 is
                    // raised.
                    if (params[0] != null && params[1] != null) {
                        Object size = ((LuaWidget)params[0]).getPreferredSize(params[1]);
                        return new Object[] {size};
                    }
                    else {
                        throw new LuaError("Invalid parameters specified", 900);
                    }
                } else if (api_name.equals("convertPointToWidget")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "ENTER convertPointToWidget() method");
                    // Exactly three arguments are required: the widget, the point, and the other
                    // widget. Any other count raises 11001.
                    if (params != null && params.length == 3) {
                        Object val = ((LuaWidget)params[0]).convertPointToWidget(params[1], params[2]);
                        return new Object[] {val};
                    } else {
                        throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
                    }
                } else if (api_name.equals("convertPointFromWidget")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "ENTER convertPointFromWidget() method");
                    if (params != null && params.length == 3) {
                        Object val = ((LuaWidget)params[0]).convertPointFromWidget(params[1], params[2]);
                        return new Object[] {val};
                    } else {
                        throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
                    }
                } else if (api_name.equals("clone")) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "ENTER clone() method");
                    Object unitVal = null;
                    // The unit is converted only when exactly two arguments are given; otherwise
                    // clone receives null. The converted value is cast to String, so convertType
                    // must yield a String or null.
                    if (params != null && params.length == 2) {
                        unitVal = CommonUtil.convertType(params[1], 2);
                    }
                    return new Object[] {((LuaWidget)params[0]).clone(unitVal == null ? null : (String)unitVal)};
                }
                
                // Reached by operations with no return value, by gesture calls on unsupported
                // widget types, and by names with no branch.
                return null;  
            }

            @Override
            public Object[] execute(String api_name, final Object[] params) {
                // Every name in the direct list matches an invoke branch that can return a value.
                // removeGestureRecognizer is not in the list, so it is posted and returns null.
                String api = api_name.intern();
                // APIs that return a value run directly; the others are queued through KonyMain
                if (api.equals("removeFromParent") || api.equals("setGestureRecognizer") || api.equals("setGestureRecognizerForAllForms") || api.equals("getPreferredSize") || api.equals("getBadge")
                        || api.equals("convertPointToWidget") || api.equals("convertPointFromWidget") || api.equals("clone") || api.equals("addGestureRecognizer")) {
                  return invoke(api, params); 
                } else {
                    // The visibility property is set at once on the calling thread, before the
                    // posted invoke runs. Code that reads the property right after the call
                    // therefore sees the new value.
                    if (api.equals("setVisibility") && params.length > 1 && params[0] != null) {
                        ((LuaWidget)params[0]).setProperty(LuaWidget.ATTR_WIDGET_ISVISIBLE, ((Boolean)params[1]).booleanValue());
                    }
                    // params is captured by the Runnable and read later on the UI thread, and the
                    // script receives null whatever invoke does there.
                    KonyMain.postToUiThreadReportingErrors(new Runnable() {
                        @Override
                        public void run() {
                            invoke(api, params);                    
                        }
                    });

                    return null;
                }                
            }

            @Override
            public Object[] execute(int api, Object[] arg1) {
                return new Object[] {};
            }

            @Override
            public String getNameSpace() {
                return "widget";
            }

            @Override
            public String[] getMethods() {
                // These strings are only returned to the caller. invoke matches its own names with
                // case-sensitive equals.
                String[] widgetMethods = {"setvisibility", "setfontcolor", "setfocus", "setenabled", "setgesturerecognizer",
                "removegesturerecognizer", "setgesturerecognizerforallforms", "removegesturerecognizerforallforms","setbadge", "getbadge", "applyAnimation", "removeFromParent", "animate", 
                "getPreferredSize", "convertPointToWidget", "convertPointFromWidget", "clone"};
                return widgetMethods;
            }
        };
    }

    /**
     * Each of these factories builds a new library object on every call; none of them is cached
     * the way getInstance caches WindowLibrary.
     */
    public static Library formLibrary() {
        return new FormLibrary();
    }

    public static Library animationLibrary() {
        return new AnimationLibrary();
    }
    
    public static Library navigationLibrary() {
        return new NavigationLibrary();
    }
    
    public static Library segmentLibrary() {
        // The segment operation names are handed to the SegmentLibrary constructor in this order.
        return new SegmentLibrary("addAll", "addDataAt", "setData", "setDataAt", 
                "removeAll", "removeAt", "addSectionAt", "removeSectionAt",
                "setSectionAt", "removeRowsInRange", "getFirstVisibleRow",
                "getLastVisibleRow", "setAnimations", "animateRows", "resetSwipeMove",
                "searchText", "clearSearch", "getUpdatedSearchResults",
                "getrowbyIndex", "setActive");        
    }

    public static Library alertLibrary() {
        return new AlertLibrary();
    }
    
    public static Library appMenuLibrary() {
        // Every operation works on the single AppMenuManager instance. After any branch except
        // getCurrentAppMenu, which returns early, invoke posts invalidateOptionsMenu to the UI
        // thread.
        return new Library() {
            
            private Object[] invoke(String api_name, Object[] params) {
                if (api_name.equals("setAppMenu")) {
                    // At least three arguments are required: the menu table, a normal skin and a
                    // focus skin. A nil skin leaves the manager's current skin unchanged.
                    if (params == null || params.length < 3) {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenu", 11001);
                    }
                    AppMenuManager.getInstance().setMenu((LuaTable)params[0]);
			if(params[1] != LuaNil.nil)
			{
				AppMenuManager.getInstance().setSkin(SkinConverter.toSkin(params[1]));
			}
			if(params[2] != LuaNil.nil)
			{
				AppMenuManager.getInstance().setFocusSkin(SkinConverter.toSkin(params[2]));
			}
			KonyApplication.getLogger().log(1, "WindowsLib", "EXIT setappmenu");
					
                } else if (api_name.equals("setAppMenuFocusIndex")) {
                    if (params != null && params.length >= 1) {
                        // The script index is one-based, so 1.0 becomes focus index 0 and 3.0
                        // becomes 2.
                        AppMenuManager.getInstance().setFocusIndex(((Double)params[0]).intValue() - 1);
                    } else {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusIndex", 11001);
                    }
                    KonyApplication.getLogger().log(1, "WindowsLib", "ENTER setappmenufocusindex");
                } else if (api_name.equals("hideAppMenuItems")) {
                    if (params != null && params.length >= 1) {
                        AppMenuManager.getInstance().hideItems((LuaTable)params[0]);
                    } else {
                        throw new LuaError("Invalid number of arguments to kony.application.hideAppMenuItems", 11001);
                    }
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT hideappmenuitems");
                } else if (api_name.equals("showAppMenuItems")) {
                    if (params != null && params.length >= 1) {
                        AppMenuManager.getInstance().showItems((LuaTable)params[0]);
                    } else {
                        throw new LuaError("Invalid number of arguments to kony.application.showAppMenuItems", 11001);
                    }
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT showappmenuitems");
                } else if (api_name.equals("addAppMenuItem")) {
                    if (params == null || params.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItem", 11001);
                    }
                    // The whole argument array is passed on, so the manager decides how to read
                    // the two or more values.
                    AppMenuManager.getInstance().addItem(params);
                } else if (api_name.equals("removeAppMenuItem")) {
                    if (params == null || params.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItem", 11001);
                    }
                    AppMenuManager.getInstance().removeItem((String)params[0]);
                } else if (api_name.equals("createAppMenu")) {
                    // The menu id in params[0] is required and must not be nil. The item table in
                    // params[1] may be nil, which gives an empty table.
                    if (params == null || params.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.createAppMenu", 11001);
                    }
                    if (params[0] == LuaNil.nil) {
                        throw new LuaError("Invalid arguments to kony.application.createAppMenu", 11001);
                    }

                    LuaTable menu = new LuaTable();

                    if (params[1] != LuaNil.nil) {
                        menu = (LuaTable)params[1];
                    }

                    // Each skin is converted only when its argument is present and not nil;
                    // otherwise null is passed to createMenu.
                    com.solvavo.api.ui.Skin normalSkin = null;
                    if (params.length > 2) {
                        if (params[2] != LuaNil.nil) {
                            normalSkin = SkinConverter.toSkin(params[2]);
                        }
                    }

                    com.solvavo.api.ui.Skin focusSkin = null;
                    if (params.length > 3) {
                        if (params[3] != LuaNil.nil) {
                            focusSkin = SkinConverter.toSkin(params[3]);
                        }
                    }
                    LuaTable menuparams = new LuaTable();
                    String iconvalue = null;
                    // When params[4] is a table it is used as the options table itself. The
                    // default icon is written into the script's own table when it lacks
                    // appMenuIcon. A missing or non-table fifth argument gives a new table holding
                    // only the default icon.
                    if(params.length > 4 && params[4] instanceof LuaTable){
                        menuparams = (LuaTable) params[4];
                        Hashtable config = ((LuaTable) params[4]).map;
                        if(config.get("appMenuIcon") == null){
                            iconvalue = ActionBarHelper.getAppMenuIcon();
                            menuparams.setTable("appMenuIcon", iconvalue);
                        }                       
                    }else{
                        iconvalue = ActionBarHelper.getAppMenuIcon();
                        menuparams.setTable("appMenuIcon", iconvalue);
                    }

                    AppMenuManager.getInstance().createMenu((String)params[0], menu, normalSkin, focusSkin, menuparams);
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT createappmenu");
                }  else if (api_name.equals("setCurrentAppMenu")) {
                    if (params == null || params.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.setCurrentAppMenu", 11001);
                    }
                    AppMenuManager.getInstance().setCurrentMenu((String)params[0]);
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT setcurrentappmenu");
                } else if (api_name.equals("getCurrentAppMenu")) {
                    String appMenuId = AppMenuManager.getInstance().getCurrentMenuId();
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT getcurrentappmenu");
                    return new Object[] {appMenuId};
                } else if (api_name.equals("setAppMenuFocusByID")) {
                    if (params == null || params.length < 1) {
                        throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusByID", 11001);
                    }
                    AppMenuManager appMenu = AppMenuManager.getInstance();
                    String menuId = (String)params[0];
                    java.util.List<LuaTable> items = appMenu.getVisibleItems();
                    for (int i = 0; i < items.size(); i++) {
                        // Each visible item's entry at key 0.0 is compared with the id, and the
                        // scan does not stop at a match, so the last match sets the focus. For
                        // example, ids "a","b" with menuId "b" give index 1. With no match the
                        // index stays as it was, and updateFocus still runs.
                        if (menuId.equals(String.valueOf(items.get(i).getTable(0.0)))) appMenu.setFocusIndex(i);
                    }
                    appMenu.updateFocus();
                    KonyApplication.getLogger().log(1, "WindowsLib", "ENTER setappmenufocusbyid");
                } else if (api_name.equals("addAppMenuItemAt")) {
                    if (params == null || params.length < 3) {
                        throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItemAt", 11001);
                    }
                    // Unlike setAppMenuFocusIndex, the index is passed without subtracting 1, so
                    // 2.0 reaches addItemAt as 2.
                    AppMenuManager.getInstance().addItemAt((String)params[0], ((Double)params[1]).intValue(), (LuaTable)params[2]);
                    KonyApplication.getLogger().log(1, "WindowsLib", "EXIT addappmenuitemat");
                } else if (api_name.equals("removeAppMenuItemAt")) {
                    if (params == null || params.length < 2) {
                        throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItemAt", 11001);
                    }
                    // The index is again passed without adjustment, after truncation by intValue.
                    AppMenuManager.getInstance().removeItemAt((String)params[0], ((Double)params[1]).intValue());
                    KonyApplication.getLogger().log(1, "WindowsLib", "ENTER finsihed removeappmenuitemat");
                }
                // The options menu (KonyMain) shows the current app menu's items: built again after a change.
                KonyMain.postToUiThreadReportingErrors(() -> KonyMain.getActContext().invalidateOptionsMenu());
                return null;
            }

            @Override
            public Object[] execute(String api_name, final Object[] params) {
                String api = api_name.intern();
                // Only these two run on the calling thread, so getCurrentAppMenu can return the
                // id. Every other operation is posted, and the script receives null.
                if (api.equals("setCurrentAppMenu") || api.equals("getCurrentAppMenu")) {
                    return invoke(api, params);
                } else {
                    KonyMain.postToUiThreadReportingErrors(new Runnable() {
                        @Override
                        public void run() {
                            invoke(api, params);
                        }
                    });
                }
                return null;

            }

            @Override
            public Object[] execute(int method_id, Object[] params) {
                return new Object[] {};
            }

            @Override
            public String getNameSpace() {
                return null;
            }

            @Override
            public String[] getMethods() {
                String[] menuMethods = {"setappmenu", "setappmenufocusindex","hideappmenuitems", "showappmenuitems", "addappmenuitem", "removeappmenuitem", "createappmenu", "setcurrentappmenu", "getcurrentappmenu", "setappmenufocusbyid", "addappmenuitemat", "removeappmenuitemat"};
                return menuMethods;
            }
        };
    }
    
    public static Library contextLibrary() {
        return new ContextLibrary();
    }
    
    public static Library timerLibrary() {
        return new TimerLibrary();
    }
    
    public static Library fontLibrary() {
        return new FontLibrary();
    }
    
    public static Library pickerViewLibrary() {
        return new Library() {
            // The same two strings are used for matching in invoke and are listed by getMethods,
            // so both stay in step when a name changes.
            private String componentDataApi= "setComponentData";
            private String selectedKeyInComponentApi= "setSelectedKeyInComponent";
            
            private Object[] invoke(String api, Object[] params) {
                api = api.intern();
                if (api.equals(componentDataApi)) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "ENTER pickerview.setcomponentdata() method");
                    // Requires the widget, a numeric component index and a data table. The index
                    // is truncated by intValue and passed as given.
                    if (params == null || params.length < 3 ) {
                        throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method", 11001);
                    }
                    ((com.solvavo.api.ui.PickerViewWidget)params[0]).setComponentData(((Double)params[1]).intValue() , (LuaTable)params[2]);
                } else if (api.equals(selectedKeyInComponentApi)) {
                    KonyApplication.getLogger().log(0, "WindowsLib", "ENTER pickerview.setselectedkeyincomponent() method");
                    if (params == null || params.length < 3 ) {
                        throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method", 11001);
                    }
                    ((com.solvavo.api.ui.PickerViewWidget)params[0]).setSelectedKey((String)params[1], ((Double)params[2]).intValue());
                }
                return null;
            }
            
            @Override
            public Object[] execute(String api, final Object[] params) {
                // Both picker operations are posted to the UI thread, so execute always returns
                // null and argument errors surface there rather than to the caller.
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    @Override
                    public void run() {
                        invoke(api, params);
                    }
                });
                return null;
            }

            @Override
            public Object[] execute(int api, Object[] params) {
                return new Object[] {};
            }

            @Override
            public String getNameSpace() {
                return "pickerview";
            }

            @Override
            public String[] getMethods() {
                String[] methods = { componentDataApi, selectedKeyInComponentApi };
                return methods;
            }
        };
    }
    
    /**
     * Returns a new WidgetApiLibrary on every call.
     */
    public static Library imageLibrary() {
        return new WidgetApiLibrary();
    }

    /** The methods of kony.ui.TabPane: each goes to the tab pane model's invokeApi. */
    public static Library getTabPaneLibrary() {
        return new WidgetApiLibrary();
    }

    /**
     * Created lazily by getInstance. The method is synchronized, so concurrent first calls still
     * create a single instance.
     */
    private static WindowLibrary instance;

    public static synchronized WindowLibrary getInstance() {
        if (instance == null) {
            instance = new WindowLibrary();
        }
        return instance;
    }

    @Override
    public Object[] execute(String api_name, Object[] params) {
        return invokeApi(api_name, params);
    }
}
