/*
 * Wraps a Cordova-based web view as a scriptable browser widget whose properties live in the
 * LuaWidget key table. Configuration comes in through a constructor or setTable and is stored,
 * with requestURLConfig flattened into url, method and data. On the first getWidget, createWebView
 * turns the stored values into view calls in one pass; after that, applyProperty pushes each
 * change to the live view on the main thread. The state field gates access to the view: BACKUP
 * means values are only stored, RESTORE means a view exists, and cleanup returns to BACKUP so the
 * view is rebuilt later. Page results, progress, safe-browsing hits and script results come back
 * as Messages posted to the KonyMain handler, carrying the Lua callback and its arguments.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.WaitableRunnable;
import app.ui.StateStore;
import app.ui.WidgetConfigProvider;

import org.apache.cordova.engine.SystemWebView;

/**
 * Also serves as the web view's StateStore: the view reads and writes values through updateState
 * and getState, which share the property map. Keys such as canGoForward written that way are
 * therefore visible to getCanGoForward and getCanGoBackward.
 */
public class CordovaBrowserWidget extends LuaWidget implements StateStore {

    /**
     * Tag used for the back-navigation and handleRequest log entries.
     */
    private static String TAG = "LuaCordovaWeb";

    /**
     * The flat url, method and data keys are what createWebView reads; requestURLConfig entries
     * are copied into them.
     */
    public static String KEY_URL = "url";

    public static String KEY_METHOD = "method";

    public static String KEY_DATA = "data";

    public static String KEY_HTML_STRING = "htmlString";

    public static String KEY_ON_SUCCESS = "onSuccess";

    public static String KEY_ON_FAILURE = "onFailure";

    /**
     * Compared by reference after intern(), which matches because string literals are interned.
     * Only the exact lowercase text selects request method 2, so an uppercase method does not.
     */
    private final static String VALUE_POST = "post";

    private final static String KEY_HANDLE_REQUEST = "handleRequest";

    private final static String KEY_ON_PROGRESS_CHANGED = "onProgressChanged";

    /**
     * Holds the same text as KEY_HANDLE_REQUEST, so both tests in applyProperty match the same
     * key.
     */
    private final static String KEY_HANDLE_REQUEST_ALT = "handleRequest";

    public static String KEY_ENABLE_ZOOM = "enableZoom";

    public static String KEY_DETECT_TEL_NUMBER = "detectTelNumber";

    /**
     * A table whose URL, requestMethod and requestData entries are copied into url, method and
     * data by the constructors, and by setTable before the view exists.
     */
    private static String KEY_REQUEST_URL_CONFIG = "requestURLConfig";

    private static String KEY_CONFIG_URL = "URL";

    private static String KEY_CONFIG_METHOD = "requestMethod";

    private static String KEY_CONFIG_DATA = "requestData";

    public static String KEY_SCREEN_LEVEL_WIDGET = "screenLevelWidget";

    private static String KEY_SHELL_TYPE = "shellType";

    public static String KEY_ENABLE_CACHE = "enableCache";

    public static String KEY_ENABLE_JS_INTERFACE = "enableJsInterface";

    public static String KEY_ENABLE_NATIVE_COMMUNICATION = "enableNativeCommunication";

    public static String KEY_ENABLE_JAVASCRIPT = "enableJavaScript";

    public static String KEY_SETTINGS = "settings";

    public static String KEY_USER_AGENT = "userAgent";

    public static String KEY_CAN_GO_FORWARD = "canGoForward";

    public static String KEY_CAN_GO_BACKWARD = "canGoBackward";

    public static String KEY_MIME_TYPE = "mimeType";

    public static String KEY_ENCODING = "encoding";

    public static String KEY_BASE_URL = "baseURL";

    public static String KEY_SHOW_PROGRESS_INDICATOR = "showProgressIndicator";

    public static String KEY_PLAY_VIDEO_FULL_SCREEN = "playVideoInFullScreen";

    public static String KEY_ENABLE_SAFE_BROWSING = "enableSafeBrowsing";

    public static String KEY_ON_SAFE_BROWSING_HIT = "onSafeBrowsingHit";

    public static String KEY_MIXED_CONTENT_MODE = "mixedContentMode";

    public static String KEY_ENABLE_FOCUS_IN_TOUCH_MODE = "enableFocusInTouchMode";

    private static String KEY_ZOOM_DENSITY = "zoomDensity";

    private static String KEY_USE_WIDE_VIEWPORT = "useWideViewport";

    private static String KEY_ENABLE_OVERVIEW_MODE = "enableOverviewMode";

    /**
     * The three-table constructor sets this to true; setTable stores it only when the value
     * converts to a boolean.
     */
    public static String KEY_CLEAR_CANVAS_BEFORE_LOADING = "clearCanvasBeforeLoading";

    /**
     * Created once by setupSafeBrowsing and kept until the hit callback is removed or cleanup
     * runs.
     */
    private KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener;

    /**
     * Null until createWebView runs and again after cleanup; most methods touch it only when state
     * is KONY_WIDGET_RESTORE.
     */
    private KonyCordovaWeb webView = null;

    /**
     * On API level 18 and below, this decides whether evaluateScript can use TimedScriptEvaluator;
     * createWebView sets it and createClone copies it.
     */
    boolean jsInterfaceEnabled = false;

    private boolean screenLevelWidget;

    private String currentUrl = null;

    /**
     * Holds the Function last given as onProgressChanged; progressListener posts it with each
     * progress value.
     */
    private Object progressCallback;

    /**
     * Installed after the default pageLoadListener in createWebView, so when set it replaces the
     * listener chosen from onSuccess and onFailure.
     */
    KonyCordovaWeb.PageLoadListener customPageLoadListener = null;

    /**
     * Defaults to true; pageLoadListener sends its negation as hideProgress.
     */
    private boolean showProgressIndicator = true;

    /**
     * Passed to the KonyCordovaWeb constructor; it is read as a number and truncated, so 2.9
     * becomes 2.
     */
    private int shellType = 0;

    // The widget's own view state: it applies its properties itself (setTable), so LuaWidget's
    // widgetState stays BACKUP and the base does not apply them a second time.
    private int state = KONY_WIDGET_BACKUP;

    /**
     * Builds the widget from a single property table; values are read back from the widget's own
     * table after the base constructor runs.
     */
    public CordovaBrowserWidget(LuaTable propertyConfig) {
        super(propertyConfig, WidgetConfigProvider.getDefault());

        Object param;
        // A requestURLConfig is flattened so createWebView only needs the url, method and data
        // keys. Null and nil entries are skipped, and a non-string URL or non-table data fails its
        // cast.
        if ((param = super.getTable(KEY_REQUEST_URL_CONFIG)) != LuaNil.nil) {
            super.setTable(KEY_REQUEST_URL_CONFIG, param);
            LuaTable requestURLConfig = (LuaTable) param;
            Object val;
            if ((val = requestURLConfig.getTable(KEY_CONFIG_URL)) != null && val != LuaNil.nil) {
                super.setTable(KEY_URL, (String) val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_METHOD)) != null && val != LuaNil.nil) {
                super.setTable(KEY_METHOD, (Object) val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_DATA)) != null && val != LuaNil.nil) {
                super.setTable(KEY_DATA, (LuaTable) val);
            }
        }
        // Storing a default settings table with JavaScript on replaces any settings value in the
        // widget's table. The caller's settings are therefore read from propertyConfig and merged
        // in with applySettingsTable.
        LuaTable settings = new LuaTable();
        settings.setTable(KEY_ENABLE_JAVASCRIPT, true);
        super.setTable(KEY_SETTINGS, settings);
        if ((param = propertyConfig.getTable(KEY_SETTINGS)) != LuaNil.nil) applySettingsTable((LuaTable) param);
        if ((param = super.getTable(KEY_SCREEN_LEVEL_WIDGET)) != LuaNil.nil)
            screenLevelWidget = ((Boolean) param).booleanValue();

        // containerHeight is truncated here, so 33.7 becomes 33, but createWebView reads the
        // stored value again with floatValue.
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
            containerHeight = ((Double) param).intValue();
        }

        if ((param = super.getTable(KEY_SHELL_TYPE)) != LuaNil.nil) {
            shellType = ((Double) param).intValue();
        }
    }

    /**
     * Copy constructor used by createClone. The list and map are new containers holding the same
     * values, and every other field starts from its initializer, so the copy has no view and its
     * state is BACKUP.
     */
    public CordovaBrowserWidget(CordovaBrowserWidget referanceWeb) {
        list = new Vector<>(referanceWeb.list);
        map = new Hashtable<>(referanceWeb.map);
    }

    /**
     * Builds the widget from basic, layout and platform tables; the initial capacity is the sum of
     * their sizes, so tables of 5, 3 and 2 entries give 10. basicConfig is read without a check
     * and must not be null; layoutConfig and pspConfig may be null.
     */
    public CordovaBrowserWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(0, (basicConfig != null ? basicConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (pspConfig != null ? pspConfig.map.size() : 0), 1.0f, true);
        Object param = null;
        // The id is stored before init, so it is already in the table while init runs.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        LuaTable settings = new LuaTable();
        settings.setTable(KEY_ENABLE_JAVASCRIPT, true);
        super.setTable(KEY_SETTINGS, settings);
        super.init(basicConfig, layoutConfig, pspConfig);
        // Set after init, so this value replaces anything init stored under the same key.
        super.setTable(KEY_CLEAR_CANVAS_BEFORE_LOADING, true);

        if ((param = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, param);

        // The caller's settings table is merged into the default one, keeping JavaScript on unless
        // the caller turns it off.
        if ((param = basicConfig.getTable(KEY_SETTINGS)) != LuaNil.nil) applySettingsTable((LuaTable) param);

        if ((param = basicConfig.getTable(KEY_REQUEST_URL_CONFIG)) != LuaNil.nil) {
            super.setTable(KEY_REQUEST_URL_CONFIG, param);
            LuaTable requestURLConfig = (LuaTable) param;
            Object val;
            if ((val = requestURLConfig.getTable(KEY_CONFIG_URL)) != null && val != LuaNil.nil) {
                super.setTable(KEY_URL, (String) val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_METHOD)) != null && val != LuaNil.nil) {
                super.setTable(KEY_METHOD, (Object) val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_DATA)) != null && val != LuaNil.nil) {
                super.setTable(KEY_DATA, (LuaTable) val);
            }
        }

        if ((param = basicConfig.getTable(KEY_ON_SUCCESS)) != LuaNil.nil)
            super.setTable(KEY_ON_SUCCESS, param);

        if ((param = basicConfig.getTable(KEY_ON_FAILURE)) != LuaNil.nil)
            super.setTable(KEY_ON_FAILURE, param);

        if ((param = basicConfig.getTable(KEY_HTML_STRING)) != LuaNil.nil)
            super.setTable(KEY_HTML_STRING, param);

        // screenLevelWidget is kept both in the table and in the field, because isAutoHeight reads
        // the field.
        if ((param = basicConfig.getTable(KEY_SCREEN_LEVEL_WIDGET)) != LuaNil.nil) {
            super.setTable(KEY_SCREEN_LEVEL_WIDGET, param);
            screenLevelWidget = ((Boolean) param).booleanValue();
        }
        if ((param = basicConfig.getTable(KEY_ENABLE_ZOOM)) != LuaNil.nil)
            super.setTable(KEY_ENABLE_ZOOM, param);
        if ((param = basicConfig.getTable(KEY_DETECT_TEL_NUMBER)) != LuaNil.nil)
            super.setTable(KEY_DETECT_TEL_NUMBER, param);

        if ((param = basicConfig.getTable(KEY_ENABLE_JS_INTERFACE)) != LuaNil.nil)
            super.setTable(KEY_ENABLE_JS_INTERFACE, param);

        if ((param = basicConfig.getTable(KEY_ENABLE_NATIVE_COMMUNICATION)) != LuaNil.nil)
            super.setTable(KEY_ENABLE_NATIVE_COMMUNICATION, param);

        if ((param = basicConfig.getTable(KEY_ON_PROGRESS_CHANGED)) != LuaNil.nil)
            super.setTable(KEY_ON_PROGRESS_CHANGED, param);

        if ((param = basicConfig.getTable(KEY_ENABLE_FOCUS_IN_TOUCH_MODE)) != LuaNil.nil)
            super.setTable(KEY_ENABLE_FOCUS_IN_TOUCH_MODE, param);

        if (layoutConfig != null) {
            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, param);

            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN, param);

            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, param);

            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT, param);
                // The float containerHeight field takes the truncated value here; createWebView
                // recomputes it from the stored Double.
                containerHeight = ((Double) param).intValue();
            }

            if ((param = layoutConfig.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil)
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, param);
        }

        if (pspConfig != null) {
            // shellType is only taken from the platform table here and must be a number.
            if (pspConfig.getTable(KEY_SHELL_TYPE) != LuaNil.nil)
                shellType = ((Double) pspConfig.getTable(KEY_SHELL_TYPE)).intValue();

            // Deprecated url, method and data are applied after requestURLConfig, so they win when
            // both are given.
            if (pspConfig.getTable(LuaWidget.ATTR_WIDGET_PROP_DEPRECATED) != LuaNil.nil) {
                LuaTable deprecated = (LuaTable) pspConfig.getTable(LuaWidget.ATTR_WIDGET_PROP_DEPRECATED);
                if ((param = deprecated.getTable(KEY_URL)) != LuaNil.nil) super.setTable(KEY_URL, param);
                if ((param = deprecated.getTable(KEY_METHOD)) != LuaNil.nil) super.setTable(KEY_METHOD, param);
                if ((param = deprecated.getTable(KEY_DATA)) != LuaNil.nil) super.setTable(KEY_DATA, param);
            }

            if ((param = pspConfig.getTable(KEY_PLAY_VIDEO_FULL_SCREEN)) != LuaNil.nil) {
                super.setTable(KEY_PLAY_VIDEO_FULL_SCREEN, param);
            }

            if ((param = pspConfig.getTable(KEY_MIXED_CONTENT_MODE)) != LuaNil.nil) {
                super.setTable(KEY_MIXED_CONTENT_MODE, param);
            }

            if ((param = pspConfig.getTable(KEY_ENABLE_SAFE_BROWSING)) != LuaNil.nil) {
                super.setTable(KEY_ENABLE_SAFE_BROWSING, param);
            }

            if ((param = pspConfig.getTable(KEY_ON_SAFE_BROWSING_HIT)) != LuaNil.nil) {
                super.setTable(KEY_ON_SAFE_BROWSING_HIT, param);
            }
        }
    }

    /**
     * Builds the web view from the stored properties in one pass; getWidget calls it once while
     * state is BACKUP. The URL takes precedence over htmlString, and method and data are applied
     * only when a URL is present.
     */
    private void createWebView() {
        webView = new KonyCordovaWeb(KonyMain.getActContext(), shellType);
        webView.setStateStore((StateStore) this);
        Object param = null;
        boolean bUrlGiven = false;

        if ((param = super.getTable(KEY_CLEAR_CANVAS_BEFORE_LOADING)) != LuaNil.nil)
            webView.setClearOnLoad((Boolean) param);

        // When both url and htmlString are stored, only the URL reaches the view.
        if ((param = super.getTable(KEY_URL)) != LuaNil.nil) {
            currentUrl = param.toString();
            webView.setUrl(currentUrl);
            bUrlGiven = true;
        } else if ((param = super.getTable(KEY_HTML_STRING)) != LuaNil.nil)
            webView.setHtmlString(param.toString());

        if (bUrlGiven) {
            // A method other than exactly "post" leaves the view's request method as it is,
            // whereas applyProperty sets it to 1 in that case.
            if ((param = super.getTable(KEY_METHOD)) != LuaNil.nil) {
                param = ((String) param).intern();
                if (param == VALUE_POST) {
                    webView.setRequestMethod(2);
                }
            }

            if ((param = super.getTable(KEY_DATA)) != LuaNil.nil) {
                setPostData((LuaTable) param);
            }
        }

        // One listener serves both callbacks; it is installed when either one is present and picks
        // the callback for each result.
        if ((param = super.getTable(KEY_ON_SUCCESS)) != LuaNil.nil) {
            webView.setPageListener(pageLoadListener);
        } else if ((param = super.getTable(KEY_ON_FAILURE)) != LuaNil.nil) {
            webView.setPageListener(pageLoadListener);
        }
        // Applied after the default listener, so a custom listener wins.
        if(customPageLoadListener != null){
            webView.setPageListener(customPageLoadListener);
        }
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visibility = ((Boolean) param).booleanValue();
            webView.setWidgetVisibility(toViewVisibility(visibility));
        }

        // The interceptor reads handleRequest on each request, so a later change to the stored
        // function takes effect without reinstalling it.
        if ((param = super.getTable(KEY_HANDLE_REQUEST)) != LuaNil.nil) webView.setUrlHandler(new UrlRequestInterceptor());

        // A non-function value is ignored, so no progress listener is installed for it.
        if ((param = super.getTable(KEY_ON_PROGRESS_CHANGED)) != LuaNil.nil && param instanceof Function) {
            progressCallback = (Function) param;
            webView.setProgressListener(progressListener);
        }

        if ((param = super.getTable(KEY_USE_WIDE_VIEWPORT)) != LuaNil.nil) {
            boolean bflag = ((Boolean) param).booleanValue();
            webView.setUseWideViewPort2(bflag);
        }

        if ((param = super.getTable(KEY_ENABLE_OVERVIEW_MODE)) != LuaNil.nil) {
            boolean bflag = ((Boolean) param).booleanValue();
            webView.setOverviewMode(bflag);
        }

        // A fractional density is truncated, so 1.5 becomes 1.
        if ((param = super.getTable(KEY_ZOOM_DENSITY)) != LuaNil.nil) {
            int density = ((Double) param).intValue();
            webView.setDefaultZoom(density);
        }

        if ((param = super.getTable(KEY_ENABLE_ZOOM)) != LuaNil.nil) {
            webView.setZoomControls((Boolean) param);
        }

        if ((param = super.getTable(KEY_DETECT_TEL_NUMBER)) != LuaNil.nil) {
            webView.setTelLinksEnabled(((Boolean) param).booleanValue());
        }

        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != LuaNil.nil)
            webView.setMargins(convertMarginsToPixels(param, parentWidget));

        // Read again from the table so that a value set through setTable after construction
        // counts; when true, the view takes its full height.
        if ((param = super.getTable(KEY_SCREEN_LEVEL_WIDGET)) != LuaNil.nil) {
            screenLevelWidget = ((Boolean) param).booleanValue();
            if (screenLevelWidget) webView.setFullHeight();
        }

        if ((param = super.getTable(KEY_ENABLE_CACHE)) != LuaNil.nil) {
            if (((Boolean) param).booleanValue())
                webView.enableCache();
        }

        // heightReferenceMode is set before containerHeight below, because updateHeight uses it to
        // choose between screen height and content height.
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 1);
            if (param != null)
                heightReferenceMode = ((Double) param).intValue();
        }

        // The value converts to a Double through CommonUtil; a null result from a failed
        // conversion leaves the previous height and skips updateHeight.
        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 1);
            if (param != null) {
                containerHeight = ((Double) param).floatValue();
                updateHeight();
            }
        }

        // The flag both decides whether the view notifies on page start and feeds hideProgress in
        // pageLoadListener.
        if ((param = super.getTable(KEY_SHOW_PROGRESS_INDICATOR)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 0);
            if (param != null) {
                showProgressIndicator = (boolean) ((Boolean) param).booleanValue();
                webView.setNotifyOnPageStart(showProgressIndicator);
            }
        }

        // Values that do not convert to a boolean are ignored.
        if ((param = super.getTable(KEY_PLAY_VIDEO_FULL_SCREEN)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 0);
            if (param != null) {
                webView.setFullscreenVideoEnabled(((Boolean) param).booleanValue());
            }
        }

        // Pushes the merged settings to the view. If no user agent was given, the view's default
        // user agent is stored in the settings table so later reads of the settings include it.
        if ((param = super.getTable(KEY_SETTINGS)) != LuaNil.nil) {
            applySettingsToView();

            if (((LuaTable) param).getTable(KEY_USER_AGENT) == LuaNil.nil) {
                String ua = webView.getUserAgent();
                if (ua != null)
                    ((LuaTable) super.getTable(KEY_SETTINGS)).setTable(KEY_USER_AGENT, ua);
            }
        }

        // Chooses the script bridge by API level. On 17 or 18 with targetSdkVersion of at least
        // 17, the interface is always added. At 19 and above none is added, since evaluateScript
        // uses evaluateJavascript there. In every other case, for example API 18 with target 16 or
        // any API below 17, the enableJsInterface property decides.
        if (KonyMain.apiLevel >= 17 && (KonyMain.apiLevel >= 19 || KonyMain.targetSdkVersion >= 17)) {
            if (KonyMain.apiLevel < 19) {
                this.jsInterfaceEnabled = true;
                webView.addEvalCallbackInterface();
            }
        } else if ((param = super.getTable(KEY_ENABLE_JS_INTERFACE)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 0);
            // The assignment inside the condition records the converted flag in jsInterfaceEnabled
            // even when it is false.
            if (param != null && (this.jsInterfaceEnabled = ((Boolean) param).booleanValue())) {
                webView.addEvalCallbackInterface();
            }
        }

        // A false value leaves native communication as the view has it; only true enables it.
        if ((param = super.getTable(KEY_ENABLE_NATIVE_COMMUNICATION)) != LuaNil.nil) {
            param = CommonUtil.convertToType(param, 0);
            if (param != null) {
                boolean bEnableNativeCommunication = (boolean) ((Boolean) param).booleanValue();
                if (bEnableNativeCommunication) {
                    webView.enableNativeCommunication();
                }
            }
        }

        if ((param = super.getTable(KEY_ENABLE_SAFE_BROWSING)) != LuaNil.nil) {
            Object value = CommonUtil.convertToBoolean(param);
            if (value != null) {
                webView.setSafeBrowsingEnabled2(((Boolean) value).booleanValue());
            }
        }

        // The listener is set up only when the stored hit callback is a Function.
        if (super.getTable(KEY_ON_SAFE_BROWSING_HIT) instanceof Function) {
            setupSafeBrowsing();
        }

        // The mode is converted to a number and passed to the view as an int.
        if ((param = super.getTable(KEY_MIXED_CONTENT_MODE)) != LuaNil.nil) {
            Object value = CommonUtil.convertToType(param, 1);
            if (value != null) {
                webView.setMixedContentMode2(((Double) value).intValue());
            }
        }

        if ((param = super.getTable(KEY_ENABLE_FOCUS_IN_TOUCH_MODE)) != LuaNil.nil) {
            Object value = CommonUtil.convertToBoolean(param);
            if (value != null) {
                webView.setFocusableTouch(((Boolean) value).booleanValue());
            }
        }

        // State becomes RESTORE before setWeight, which applies the weight only in that state;
        // setWidgetEvents runs last so events attach to a fully configured view.
        state = KONY_WIDGET_RESTORE;
        if (weightSet) setWeight();
        if (parentWidget != null)	refreshFlexContainer();
        setWidgetEvents();
    }

    /**
     * Creates the listener only once, and repeated calls keep it. The listener reads
     * onSafeBrowsingHit at each hit, so replacing the function needs no new listener. It posts the
     * widget, the URL and the threat type as key0 to key2, and drops the hit when there is no
     * activity context.
     */
    private void setupSafeBrowsing() {
        if (safeBrowsingListener == null) {
            safeBrowsingListener = new KonyCordovaWeb.SafeBrowsingListener() {

                @Override
                public void onSafeBrowsingHit(String url, int threatType) {
                    Object callback = getTable(KEY_ON_SAFE_BROWSING_HIT);
                    if (callback instanceof Function && callback != LuaNil.nil) {
                        Message callbackMessage = Message.obtain();
                        callbackMessage.what = 1;
                        callbackMessage.obj = callback;
                        Bundle params = new Bundle();
                        params.putSerializable("key0", CordovaBrowserWidget.this);
                        params.putSerializable("key1", url);
                        params.putSerializable("key2", threatType);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            params.putSerializable("keepVKBOpen", true);
                        }
                        callbackMessage.setData(params);
                        if (KonyMain.getActContext() != null) {
                            KonyMain.getHandler().sendMessage(callbackMessage);
                        }
                    }
                }
            };

            webView.setSafeBrowsingListener(safeBrowsingListener);
        }
    }

    /**
     * Asks a FlexContainer parent to lay this child out again; other parents are left alone.
     */
    private void refreshFlexContainer() {
        if (parentWidget instanceof FlexContainer) {
            ((FlexContainer) parentWidget).updateChildLayout(this);
        }
    }

    /**
     * Posts a callback to the KonyMain handler with the result string as key0 and the error as
     * key1; a nil callback sends nothing. As in the other callbacks, keepVKBOpen is added on
     * Android Q and later.
     */
    private void sendCallback(String value, LuaError err, Object callback) {
        if (callback != LuaNil.nil) {
            Message callbackMessage = Message.obtain();
            callbackMessage.what = 1;
            callbackMessage.obj = callback;
            Bundle params = new Bundle(1);
            params.putSerializable("key0", value);
            params.putSerializable("key1", err);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                params.putSerializable("keepVKBOpen", true);
            }
            callbackMessage.setData(params);
            KonyMain.getHandler().sendMessage(callbackMessage);
        }
    }

    /**
     * Turns a list of pairs into map entries and passes the map to the view. For example, a list
     * of {"a","1"} and {"b","2"} adds a to 1 and b to 2 alongside any keyed entries. Pairs with
     * fewer than two items or a null key are skipped, and the caller's table is changed in place.
     * Nothing happens before the view exists or for a null table.
     */
    void setPostData(LuaTable data){
        if(webView != null && data != null){
            if (data.list.size() > 0) {
                for (int index = 0; index < data.list.size(); index++) {
                    Object keyval = data.list.get(index);
                    if (keyval != null && ((LuaTable)keyval).list.size() >= 2) {
                        Object key = ((LuaTable)keyval).list.get(0);
                        Object val = ((LuaTable)keyval).list.get(1);
                        if (key != null)
                            data.setTable(key, val);
                    }
                }
            }
            webView.setPostData(data.map);
        }
    }

    /**
     * Returns the cached view if one exists; otherwise it builds the web view on first use. Under
     * a FlexContainer the web view itself is the widget view; under other parents, the wrapping
     * view from getLayoutView is used.
     */
    public View getWidget() {
        if (widgetView != null) return widgetView;

        if (state == KONY_WIDGET_BACKUP) createWebView();

        if (parentWidget instanceof FlexContainer) {
            webView.initTouchSlop();
            webView.loadOnce();
            widgetView = (View) webView;
        } else {
            webView.prepareLayout();
            widgetView = webView.getLayoutView();
        }
        if (KonyMain.widgetIdsEnabled)
            setWidgetID((View) widgetView);
        return widgetView;
    }

    public void setFocus() {
        // Do nothing
    }

    public void setFontColor(Object[] params) {
        // Do nothing
    }

    /**
     * Counts as auto height only when containerHeight is exactly -1 and the widget is screen
     * level; a value of -2, for example, does not.
     */
    boolean isAutoHeight() {
        if(containerHeight != -1f)
            return false;

        return screenLevelWidget;
    }

    /**
    *  Sets the width of the web view once it has been created.
    *  @param width It represents the width of the widget to be set.
    */
    public void setWidth(int width) {
        // The width is not stored, so a call before the view exists has no effect.
        if (state == KONY_WIDGET_RESTORE) {
            webView.setContainerWidth(width);
            ((SystemWebView) webView).requestLayout();
        }
    }

    /**
     * Converts containerHeight, a percentage, into pixels. Mode 1 uses availableScreenHeight when
     * known, else the activity's screen height, so 50 on 1600 pixels gives 800. Mode 2 uses the
     * activity's content height. A negative height gives MATCH_PARENT when isAutoHeight holds and
     * WRAP_CONTENT otherwise. Any other mode leaves the height unchanged, and the callers here run
     * this only once the view exists.
     */
    @Override
    protected void updateHeight() {
        int height = 0;
        switch (heightReferenceMode) {
        case 1:
            if (containerHeight >= 0) {
                if (LuaWidget.availableScreenHeight != -1)
                    height = (int) (LuaWidget.availableScreenHeight * 1f * containerHeight / 100f);
                else
                    height = (int) (KonyMain.getActContext().getScreenHeight() * 1f * containerHeight / 100f);
                webView.setHeight(height);
            } else if (containerHeight < 0 && this.isAutoHeight()) {
                webView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                webView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            break;
        case 2:
            if (containerHeight >= 0) {
                int parentHeight = (KonyMain.getActContext().getContentHeight());
                height = (int) (parentHeight * 1f * containerHeight / 100f);
                webView.setHeight(height);
            } else if (containerHeight < 0 && this.isAutoHeight()) {
                webView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                webView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            break;
        }
    }

    @Override
    public void setHeight(int height) {
        // Like setWidth, a height given before the view exists is not kept.
        if (state == KONY_WIDGET_RESTORE) {
            webView.setHeight(height);
            ((SystemWebView) webView).requestLayout();
        }

    }

    /**
     * Writes go straight into the property map, bypassing setTable, so they never trigger
     * applyProperty.
     */
    @Override
    public void updateState(String key, Object value) {
        map.put(key, value);
    }

    /**
     * Maps a stored nil to null, so the view treats missing and nil values alike.
     */
    @Override
    public Object getState(String key) {
        Object value = map.get(key);
        return value == LuaNil.nil ? null : value;
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * Reapplies padding, margins and full screen video height after an orientation change.
     * @param orientation It represents an integer value of the orientation.
     */
    public void handleOrientationChange(int orientation) {

        // Before the view exists there is nothing to refresh, since createWebView applies the
        // stored values when it builds the view.
        if (state == KONY_WIDGET_BACKUP) return;

        Object param = null;

        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != null && param != LuaNil.nil) {
            webView.setPaddingValues(convertPaddingToPixels(param, parentWidget));
        }

        if ((param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != null && param != LuaNil.nil) {
            webView.setMargins(convertMarginsToPixels(param, parentWidget));
        }

        if ((param = super.getTable(KEY_PLAY_VIDEO_FULL_SCREEN)) != null && param != LuaNil.nil) {
            webView.updateFullscreenHeight();
        }
    }

    /**
     * Loads the given string content, with optional mime type, encoding and base URL.
     */	
    public void loadHTML(Object baseURL,LuaTable data) {
        // Acts only once the view exists and only for a string first argument, which becomes the
        // first argument of loadData2. mimeType defaults to text/html, encoding to UTF-8 and the
        // base URL to null; non-string entries in data keep these defaults. Nothing is stored, so
        // a call made before the view exists is lost.
        if (state == KONY_WIDGET_RESTORE && baseURL != null && baseURL instanceof String) {
            String mimeType = "text/html";
            String encoding = "UTF-8";
            String forBaseURL = null;
            if (data != null) {
                Object param = data.getTable(KEY_MIME_TYPE);
                if (param instanceof String)
                    mimeType = (String) param;
                param = data.getTable(KEY_ENCODING);
                if (param instanceof String)
                    encoding = (String) param;

                param = data.getTable(KEY_BASE_URL);
                if (param instanceof String)
                    forBaseURL = (String) param;
            }
            webView.loadData2((String) baseURL, mimeType, encoding, forBaseURL);
        }
    }

    /**
    *  Stores the visibility and applies it to the web view once it has been created.
    *  @param isVisible True if the browser widget is to be visible and false otherwise.
    */
    public void setVisibility(boolean isVisible) {
        // The value is stored so that createWebView applies it if the view does not exist yet.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));

        if (state == KONY_WIDGET_RESTORE)
            webView.setWidgetVisibility(toViewVisibility(isVisible));
    }

    /**
     * Set property for CordovaBrowser widget.
     * @param key key for which value needs to be set
     * @param value value to be set for key
     */
    public void setTable(Object key , Object value) {
        // Keys must be Strings; interning lets the later checks compare by reference with the key
        // constants.
        final String keyIntrn = ((String) key).intern();

        // Values that do not convert to a boolean are dropped instead of stored.
        if (key.equals(KEY_CLEAR_CANVAS_BEFORE_LOADING)) {
            Object param = CommonUtil.convertToBoolean(value);
            if (param != null) {
                super.setTable(KEY_CLEAR_CANVAS_BEFORE_LOADING, ((Boolean)param).booleanValue());
            }
        } else if (keyIntrn == KEY_SETTINGS) {
            if (value instanceof LuaTable) {
                applySettingsTable((LuaTable) value);
            }
        } else
            super.setTable(key, value);

        // Once the view exists, every change goes to applyProperty (on the main thread, which owns
        // the web view). Before that, a requestURLConfig is split into the flat url, method and
        // data keys, so createWebView finds them later.
        if (state == KONY_WIDGET_RESTORE) {
            // The raw value is captured for the main thread, though applyProperty reads some keys,
            // such as settings and clearCanvasBeforeLoading, back from the stored table instead.
            final Object changedValue = value;
            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    applyProperty(keyIntrn, changedValue);
                }
            });
        }
        else if (keyIntrn == KEY_REQUEST_URL_CONFIG) {
            LuaTable requestURLConfig = (LuaTable) value;
            Object val = null;
            if ((val = requestURLConfig.getTable(KEY_CONFIG_URL)) != LuaNil.nil) {
                super.setTable(KEY_URL, val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_METHOD)) != LuaNil.nil) {
                super.setTable(KEY_METHOD, val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_DATA)) != LuaNil.nil) {
                super.setTable(KEY_DATA, (LuaTable) val);
            }
        }
    }

    @Override
    protected void applyProperty(String key, Object value) {
        if (state == KONY_WIDGET_BACKUP) return;

        key = ((String) key).intern();
        Object val = null;
        boolean handled = true;
        if (key == KEY_CLEAR_CANVAS_BEFORE_LOADING) {
            if ((val = super.getTable(KEY_CLEAR_CANVAS_BEFORE_LOADING)) != LuaNil.nil) {
                webView.setClearOnLoad(((Boolean) val).booleanValue());
            }
        } else if (key == KEY_HTML_STRING) {
            // A nil value is passed to the view as null.
            webView.setHtmlString(value != LuaNil.nil ? (String) value : null);
        } else if (key == KEY_METHOD) {
            // Any value other than exactly "post", including nil, selects request method 1.
            String method = value != LuaNil.nil ? ((String) value).intern() : null;
            if (method == VALUE_POST) webView.setRequestMethod(2);
            else webView.setRequestMethod(1);
        } else if (key == KEY_DATA) {
            LuaTable data = (LuaTable) value;
            setPostData(data);
        } else if (key == KEY_URL) {
            // Setting url starts loading at once through loadContent.
            webView.setUrl(value != LuaNil.nil ? (String) value : null);
            webView.loadContent();
        } else if (key == KEY_HANDLE_REQUEST || key == KEY_HANDLE_REQUEST_ALT) {
            // Stores the function under handleRequest and installs a new interceptor, which reads
            // that key on each request.
            super.setTable(KEY_HANDLE_REQUEST, value);
            webView.setUrlHandler(new UrlRequestInterceptor());
        } else if (key == KEY_ON_PROGRESS_CHANGED) {
            if (value != LuaNil.nil && value instanceof Function) {
                progressCallback = (Function) value;
                webView.setProgressListener(progressListener);
            }
        } else if (key == KEY_REQUEST_URL_CONFIG) {
            // Applies url, method and data together and then calls loadContent once, even when the
            // table has no URL entry.
            LuaTable requestURLConfig = (LuaTable) value;
            if ((val = requestURLConfig.getTable(KEY_CONFIG_URL)) != null && val != LuaNil.nil) {
                super.setTable(KEY_URL, val);
                webView.setUrl((String) val);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_METHOD)) != null && val != LuaNil.nil) {
                super.setTable(KEY_METHOD, (Object) val);
                String method = ((String) val).intern();
                if (method == VALUE_POST)
                    webView.setRequestMethod(2);
                else
                    webView.setRequestMethod(1);
            }
            if ((val = requestURLConfig.getTable(KEY_CONFIG_DATA)) != null && val != LuaNil.nil) {
                super.setTable(KEY_DATA, (LuaTable) val);
                setPostData((LuaTable) val);
            }
            webView.loadContent();
        } else if (key == KEY_ENABLE_ZOOM) {
            webView.setZoomControls((Boolean) value);
        } else if (key == KEY_DETECT_TEL_NUMBER) {
            webView.setTelLinksEnabled(((Boolean) value).booleanValue());
        } else if (key == LuaWidget.ATTR_WIDGET_MARGIN) {
            webView.setMargins(convertMarginsToPixels(value, parentWidget));
            ((SystemWebView)webView).requestLayout();
        } else if (key == KEY_ON_SUCCESS || key == KEY_ON_FAILURE) {
            // Installs the default listener, replacing any customPageLoadListener; a nil callback
            // is checked by the listener on each load.
            webView.setPageListener(pageLoadListener);
        } else if (key == KEY_ENABLE_CACHE) {
            // A false value switches the cache mode to LOAD_NO_CACHE, while true goes through the
            // view's enableCache.
            if (value != null && value != LuaNil.nil) {
                if (((Boolean) value).booleanValue())
                    webView.enableCache();
                else
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        } else if (key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
            if (value != null && value != LuaNil.nil) {
                boolean visibility = ((Boolean) value).booleanValue();
                webView.setWidgetVisibility(toViewVisibility(visibility));
            }
        } else if (key == LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
            // Changing either height input recomputes the height at once through updateHeight.
            value = CommonUtil.convertToType(value, 1);
            if (value != null && value != LuaNil.nil) {
                heightReferenceMode = ((Double) value).intValue();
                updateHeight();
            }
        } else if (key == LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT) {
            value = CommonUtil.convertToType(value, 1);
            if (value != null && value != LuaNil.nil) {
                containerHeight = (float) ((Double) value).floatValue();
                updateHeight();
            }
        } else if (key == KEY_USE_WIDE_VIEWPORT) {
            if (value != null && value != LuaNil.nil) {
                boolean bflag = ((Boolean) value).booleanValue();
                webView.setUseWideViewPort2(bflag);
            }
        } else if (key == KEY_ENABLE_OVERVIEW_MODE) {
            if (value != null && value != LuaNil.nil) {
                boolean bflag = ((Boolean) value).booleanValue();
                webView.setOverviewMode(bflag);
            }
        } else if (key == KEY_ZOOM_DENSITY) {
            if (value != null && value != LuaNil.nil) {
                int density = ((Double) value).intValue();
                webView.setDefaultZoom(density);
            }
        } else if (key == KEY_SHOW_PROGRESS_INDICATOR) {
            value = CommonUtil.convertToType(value, 0);
            if (value != null) {
                showProgressIndicator = (boolean) ((Boolean) value).booleanValue();
                webView.setNotifyOnPageStart(showProgressIndicator);
            }
        } else if (key == KEY_PLAY_VIDEO_FULL_SCREEN) {
            value = CommonUtil.convertToType(value, 0);
            if (value != null) {
                webView.setFullscreenVideoEnabled(((Boolean) value).booleanValue());
            }
        } else if (key == KEY_SETTINGS) {
            // applySettingsToView sends the merged stored table, not the value passed in.
            if (value instanceof LuaTable)
                applySettingsToView();
        } else if (key == KEY_ENABLE_SAFE_BROWSING) {
            Object param = CommonUtil.convertToBoolean(value);
            if (param != null) {
                webView.setSafeBrowsingEnabled2(((Boolean)param).booleanValue());
            }
        } else if (key == KEY_ON_SAFE_BROWSING_HIT) {
            // A non-function value removes the listener from the view and forgets it, so a later
            // function gets a fresh listener from setupSafeBrowsing.
            if (value instanceof Function) {
                setupSafeBrowsing();
            } else { // no callback any more: drop the listener
                safeBrowsingListener = null;
                webView.setSafeBrowsingListener(null);
            }
        } else if (key == KEY_MIXED_CONTENT_MODE) {
            Object param = CommonUtil.convertToType(value, 1);
            if (param != null)
                webView.setMixedContentMode2(((Double)param).intValue());
        } else if (key == KEY_ENABLE_FOCUS_IN_TOUCH_MODE) {
            Object param = CommonUtil.convertToBoolean(value);
            if (param != null) {
                webView.setFocusableTouch(((Boolean)param).booleanValue());
            }
        } else {
            handled = false;
        }
        // Keys not handled above are left to the base widget.
        if (!handled)
            super.applyProperty(key, value);
    }

    public String toString() {
        return "LuaCordovaWeb: " + getTable(ATTR_WIDGET_ID);
    }

    public LuaWidget getParent() {
        return this.parentWidget;
    }

    /**
     * Creates clone Browser widget.
     * @return It returns the LuaWidget object
     */
    public LuaWidget createClone() {
        // The clone copies the table contents and selected fields but not the view, so its own
        // getWidget builds a new one. pageLoadListener is created per instance and reports the
        // clone, while customPageLoadListener is shared. When mirrored flex properties are needed
        // for right-to-left layouts and isLayoutSwaped is not set, the clone swaps left and right
        // and its padding.
        CordovaBrowserWidget clone = new CordovaBrowserWidget(this);
        clone.copyProperties(this);
        clone.screenLevelWidget = screenLevelWidget;
        clone.jsInterfaceEnabled = jsInterfaceEnabled;
        clone.customPageLoadListener = customPageLoadListener;
        clone.shellType = shellType;
        Object param = null;
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil
            && param != null)
            clone.setVisibility(((Boolean) param).booleanValue());
        if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()){
            clone.swapLeftAndRightProperties();
            if((param = clone.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != LuaNil.nil){
                Object newParam = swapRTLPaddingValues(param);
                clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, newParam);
            }
        }
        return clone;
    }

    /**
     * Releases the view and returns to BACKUP, so the next createWebView builds a fresh view from
     * the stored properties. The navigation flags reset to false, and progressCallback stays empty
     * until createWebView reads onProgressChanged again.
     */
    public void cleanup() {
        super.cleanup();
        safeBrowsingListener = null;
        super.setTable(KEY_CAN_GO_FORWARD, false);
        super.setTable(KEY_CAN_GO_BACKWARD, false);
        if (webView != null) {
            webView.setSafeBrowsingListener(null);
            webView.release();
        }
        webView = null;
        progressCallback = null;
        state = KONY_WIDGET_BACKUP;
    }


    /**
     * Records that a weight was requested, so createWebView can apply it later. The stored weight
     * is a percentage, so 40 becomes 0.4; zero and negative weights are ignored.
     */
    public void setWeight() {
        weightSet = true;
        if (state == KONY_WIDGET_RESTORE) {
            Object weight = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (weight != LuaNil.nil) {
                float weight_perc = ((Double) weight).floatValue();
                if (weight_perc > 0f)
                    webView.setWeight(weight_perc / 100f);
            }
        }
    }

    /**
     * Returns whether the browser can navigate backward.
     * @return the stored canGoBackward value.
     */
    public Object getCanGoBackward() {
        // Reads the value the view stores through updateState; it is false after cleanup or
        // clearHistory.
        return super.getTable(KEY_CAN_GO_BACKWARD);
    }

    /**
    *  Not applicable for Browser widget.
    *  @return always 0.
    */
    public int getWidth() {
        return 0;
    }

    /**
    * Navigates back in the web view history if possible.
    * @return true if the web view went back, false otherwise.
    */
    public boolean goBack2() {
        // Returns false before the view exists or when there is no back history.
        if (webView !=null && ((SystemWebView) webView).canGoBack()) {
            KonyApplication.getLogger().log(0, TAG, "WebView.goBack() called");
            ((SystemWebView) webView).goBack();
            return true;
        }

        return false;
    }
    /**
    * Navigates forward in the web view history.
    */
    public void goForward() {		
        // Unlike goBack2, this does not check whether forward history exists.
        if(webView !=null)
            ((SystemWebView) webView).goForward();		
    }

    /**
     * Reloads the current page.
     */
    public void reload() {
        if (webView != null)
            ((SystemWebView) webView).reload();
    }

    /**
     *  The <code>getChildWidget()</code> API is not applicable for Browser widget.
     *  @param id The id of the widget.
     *  @return null
     */
    public LuaWidget getChildWidget(String id) {
        return null;
    }
    /**
     *  The <code>getChildWidgets()</code> API is not applicable for Browser widget.
     *  @return null
     */
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }


    public Object getCanGoForward() {
        return super.getTable(KEY_CAN_GO_FORWARD);
    }

    public Hashtable getProperties() {
        // Maps property names to type names; a later put with the same key replaces an earlier
        // one, so method ends up mapped to table.
        Hashtable propertyHash = new Hashtable();
        propertyHash.put(KEY_METHOD, "string");
        propertyHash.put(KEY_URL, "string");
        propertyHash.put(KEY_HTML_STRING, "string");
        propertyHash.put(KEY_DATA, "table");
        propertyHash.put(KEY_METHOD, "table");
        propertyHash.put(KEY_HANDLE_REQUEST, "function");
        return propertyHash;
    }

    public Object getProperty(String propName) {
        // Unlike getState, a stored nil is returned as is.
        Object param = super.getTable(propName);
        return param;
    }

    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public String getType() {
        return "CordovaBrowser";
    }

    /**
     * The flags are reset in the map at once, from any thread. Clearing the view's history is
     * posted to the main thread and skipped if the view was released before it runs.
     */
    public void clearHistory() {
        updateState(KEY_CAN_GO_FORWARD, false);
        updateState(KEY_CAN_GO_BACKWARD, false);
        if (state == KONY_WIDGET_RESTORE) {
            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    if (webView != null)
                        ((SystemWebView) webView).clearHistory();
                }
            });
        }
    }

    /**
     * Lets handleRequest take over a URL the view is about to load; the view receives the returned
     * boolean.
     */
    class UrlRequestInterceptor implements KonyCordovaWeb.UrlRequestHandler {
        public boolean handleUrl(String url) {
            LuaTable urlData = new LuaTable(0, 5);
            urlData.setTable("originalURL", url);

            LuaTable queries = null;
            // For example, the query a=1&b=x%20y&c gives a to 1, b to x y and c to nil. An entry
            // whose decoding throws is logged and skipped, and queryParams is set only when the
            // URL has a query.
            String query = Uri.parse(url).getEncodedQuery();
            if (query != null) {
                queries = new LuaTable();
                String[] qEntries = query.split("&");
                for (String qEntry : qEntries) {
                    String[] parts = qEntry.split("=");
                    try {
                        String key = URLDecoder.decode(parts[0], "UTF-8");
                        Object value = LuaNil.nil;
                        if (parts.length > 1) {
                            value = URLDecoder.decode(parts[1], "UTF-8");
                        }

                        queries.setTable(key, value);
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                    }
                }

                urlData.setTable("queryParams", queries);
            }

            // With a handleRequest function, the result is its first return value when that is a
            // Boolean and true otherwise; without one it is false. Errors are logged and rethrown
            // as LuaError, with code 605 for errors that are not already Lua errors.
            Object param = getTable(KEY_HANDLE_REQUEST);
            if (param != LuaNil.nil) {
                try {
                    Function request = (Function) param;
                    Object[] args = { CordovaBrowserWidget.this, urlData };
                    Object[] ret = request.execute(args);
                    if (ret != null && ret[0] instanceof Boolean)
                        return (Boolean) ret[0];
                    return true;
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
                    if (e instanceof LuaError)
                        throw (LuaError) e;
                    throw new LuaError("Error in Browser widget handleRequest callback. " + e.getMessage(), 605);
                }
            }

            return false;
        }
    }

    /**
     * Chooses onSuccess or onFailure by the load result and posts it with the widget as key0;
     * hideProgress is the inverse of showProgressIndicator.
     */
    private KonyCordovaWeb.PageLoadListener pageLoadListener = new KonyCordovaWeb.PageLoadListener() {
        public void onLoadResult(boolean success, String url, String errMsg) {
            Object callback = LuaNil.nil;
            if (success) callback = getTable(KEY_ON_SUCCESS);
            else callback = getTable(KEY_ON_FAILURE);

            if (callback != LuaNil.nil) {
                Message callbackMessage = Message.obtain();
                callbackMessage.what = 1;
                callbackMessage.obj = callback;
                Bundle params = new Bundle(1);
                params.putSerializable("key0", CordovaBrowserWidget.this);
                params.putSerializable("hideProgress", !showProgressIndicator);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    params.putSerializable("keepVKBOpen", true);
                }
                callbackMessage.setData(params);
                KonyMain.getHandler().sendMessage(callbackMessage);
            }
        }
    };

    /**
     * Posts progressCallback with the progress value as key0 and hideProgress set to true on every
     * update.
     */
    private KonyCordovaWeb.ProgressListener progressListener = new KonyCordovaWeb.ProgressListener() {
        public void onProgressChanged(int progress) {
            // Nothing is sent when the stored callback is nil.
            if (progressCallback == LuaNil.nil) return;

            Message callbackMessage = Message.obtain();
            callbackMessage.what = 1;
            callbackMessage.obj = progressCallback;
            Bundle params = new Bundle(1);
            params.putSerializable("key0", progress);
            params.putSerializable("hideProgress", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                params.putSerializable("keepVKBOpen", true);
            }
            callbackMessage.setData(params);
            KonyMain.getHandler().sendMessage(callbackMessage);
        }
    };

    /**
     * Returns the script result to the caller, or null before the view exists or on API 18 and
     * below without the JS interface. Above API 18 the caller waits with no time limit for
     * evaluateJavascript; otherwise TimedScriptEvaluator waits with awaitTimed(3500) and returns
     * null if no value has arrived.
     */
    public Object evaluateScript(final String jsCode) {
        if (state == KONY_WIDGET_RESTORE) {
            if (KonyMain.apiLevel > 18) {
                SyncScriptEvaluator evaluator = new SyncScriptEvaluator();
                return evaluator.evaluate(jsCode);
            } else if (jsInterfaceEnabled) {
                TimedScriptEvaluator evaluator = new TimedScriptEvaluator();
                return evaluator.evaluate(jsCode);
            }
        }
        return null;
    }

    /**
     * Makes the same choice as evaluateScript, but the result arrives through callback via
     * sendCallback. Before the view exists, or on older APIs without the interface, the callback
     * is never called.
     */
    public void evaluateScriptAsync(final String jsCode, Object callback) {
        if (state == KONY_WIDGET_RESTORE) {
            if (KonyMain.apiLevel > 18) {
                SyncScriptEvaluator evaluator = new SyncScriptEvaluator();
                evaluator.evaluateAsync(jsCode, callback);
            } else if (jsInterfaceEnabled) {
                TimedScriptEvaluator evaluator = new TimedScriptEvaluator();
                evaluator.evaluateAsync(jsCode, callback);
            }
        }
    }

    class TimedScriptEvaluator implements Runnable {

        public WaitableRunnable task;
        public String result;
        public Object callback;

        public String evaluate(final String jsCode) {
            // Synchronizing on the widget lets only one blocking evaluation run at a time. The
            // task runs the script on the main thread and signals when a value arrives or when
            // there is no view.
            synchronized (CordovaBrowserWidget.this) {
                task = new WaitableRunnable(new Runnable() {
                    public void run() {
                        if (webView != null) {
                            webView.evaluateJs(jsCode, new CallbackHelper.ValueReceiver() {
                                public void onValue(String value) {
                                    result = value;
                                    task.signal();
                                }
                            });
                        } else {
                            task.signal();
                        }
                    }
                }, false);
                KonyMain.runOnMainThread(task);
                // A value that arrives after the wait ends still writes result, but evaluate has
                // already returned by then.
                task.awaitTimed(3500);
            }

            return result;
        }

        // Fires after the timeout; reports a null result if no value arrived in time.
        @Override
        public void run() {
            if (callback != null) {
                sendCallback(null, null, callback);
            }
            callback = null;
        }

        /**
         * Both the value handler and the delayed run() clear callback after sending, so the later
         * of the two finds it null and skips. run() reports a null result 3500 ms after the call.
         */
        void evaluateAsync(final String jsCode, Object callback) {
            this.callback = callback;
            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    if (webView != null) {
                        webView.evaluateJs(jsCode, new CallbackHelper.ValueReceiver() {
                            @Override
                            public void onValue(String value) {
                                if (TimedScriptEvaluator.this.callback != null) {
                                    owner().sendCallback(value, null, TimedScriptEvaluator.this.callback);
                                }
                                TimedScriptEvaluator.this.callback = null;
                            }
                        });
                    }
                }
            });
            // The timeout is posted on the main handler right after the script task, so the 3500
            // ms count starts at the call.
            KonyMain.getMainHandler().postDelayed(this, 3500);
        }

        final CordovaBrowserWidget owner() {
            return CordovaBrowserWidget.this;
        }
    }

    /**
     * Uses the platform's evaluateJavascript, available from API 19, which passes the result to
     * the ValueCallback as a JSON value string.
     */
    class SyncScriptEvaluator {
        public WaitableRunnable task;
        public String result;
        public Object callback;

        public String evaluate(final String jsCode) {
            synchronized (CordovaBrowserWidget.this) {
                task = new WaitableRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    result = value;
                                    task.signal();
                                }
                            });
                        } else {
                            task.signal();
                        }
                    }
                }, false);
                KonyMain.runOnMainThread(task);
                // await has no timeout, so the calling thread stays blocked until the main thread
                // delivers a value or finds no view.
                task.await();
            }

            return result;
        }

        /**
         * There is no timeout here: the callback is sent only when a value arrives, and nothing is
         * sent if the view is gone when the task runs.
         */
        void evaluateAsync(final String jsCode, Object callback) {
            this.callback = callback;
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                owner().sendCallback(value, null, SyncScriptEvaluator.this.callback);
                            }
                        });
                    }
                }
            });
        }

        final CordovaBrowserWidget owner() {
            return CordovaBrowserWidget.this;
        }

    }

    /**
     * Merges only enableJavaScript and userAgent from a caller's table into the stored settings;
     * other keys are ignored. A value that does not convert, or an empty user agent, leaves the
     * stored entry unchanged. Both config constructors store the settings table before calling
     * this.
     */
    void applySettingsTable(LuaTable settings) {
        Object param = null;

        if ((param = settings.getTable(KEY_ENABLE_JAVASCRIPT)) != LuaNil.nil) {
            Object value = CommonUtil.convertToBoolean(param);
            if (value != null) {
                boolean enable = ((Boolean) value).booleanValue();
                ((LuaTable) super.getTable(KEY_SETTINGS)).setTable(KEY_ENABLE_JAVASCRIPT, enable);
            }
        }

        if ((param = settings.getTable(KEY_USER_AGENT)) != LuaNil.nil) {
            String userAgent = (String) CommonUtil.convertToType(param, 2);

            if (userAgent != null && !userAgent.isEmpty())
                ((LuaTable) super.getTable(KEY_SETTINGS)).setTable(KEY_USER_AGENT, userAgent);
        }
    }

    void applySettingsToView() {
        // Before the view exists this does nothing, because createWebView applies the stored
        // settings when it builds the view.
        if (webView != null) {
            webView.applySettings((LuaTable) super.getTable(KEY_SETTINGS));
        }
    }

    /**
     * Forwards the app's decision on a safe-browsing hit to the view; it is ignored before the
     * view exists.
     */
    public void reportRequest(String url, int category, boolean show) {
        if (state == KONY_WIDGET_RESTORE) {
            webView.resolveSafeBrowsingHit(url, category, show);
        }
    }
}
