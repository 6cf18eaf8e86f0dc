/*
 * Wraps a Cordova system web view in a LinearLayout container and loads a URL, a POST body or an
 * HTML string into it, reporting progress, page results, navigation state and safe-browsing hits
 * back through small listener interfaces. The constructor applies settings, parses config.xml,
 * installs the custom chrome and view clients on one engine and binds a Cordova web view through a
 * CordovaInterface shared by all instances. Callers set the URL, request method, parameters and
 * layout values, then call prepareLayout or loadOnce, which go through loadContent to pick POST or
 * GET. The two inner clients read and write the outer fields (listeners, urlHandler, the
 * full-screen overlay and the pending safe-browsing responses). release marks the view destroyed
 * and schedules destroy on the looper.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.ui.AppEnvironment;
import app.ui.CameraLifecycle;
import app.ui.ClockSource;
import app.ui.CookieManagerCore;
import app.ui.LayoutUtils;
import app.ui.StateStore;
import app.ui.ThemeConfig;
import app.ui.WeightedWidget;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;

/**
 * Cordova based web view widget. Holds the actual WebView, injects javascript interfaces into it and
 * handles navigation, safe browsing and full screen video.
 */
public class KonyCordovaWeb extends SystemWebView implements WeightedWidget, ClockSource, CameraLifecycle
{
    /**
     * Receives each progress value from the chrome client's onProgressChanged, before the Cordova
     * base handling runs.
     */
    interface ProgressListener{ void onProgressChanged(int progress); }

    /**
     * Receives true with the URL when a page finishes, and false with the failing URL and the
     * error description when loading fails; errMsg is null on success.
     */
    interface PageLoadListener{ void onLoadResult(boolean success, String url, String errMsg); }

    /**
     * Consulted by shouldOverrideUrlLoading and handleRequest, which cast the stored handler to
     * CordovaBrowserWidget.UrlRequestInterceptor and return its handleUrl result as the decision.
     */
    interface UrlRequestHandler{ boolean handleUrl(String url); }

    /**
     * Told about each safe-browsing hit; the platform responses for that URL stay pending until
     * resolveSafeBrowsingHit is called with the same URL.
     */
    interface SafeBrowsingListener{ void onSafeBrowsingHit(String url, int threatType); }

    /**
     * Registered as evalJsInterfaceCallback by addEvalCallbackInterface, it receives the results
     * of scripts sent through evaluateJs and hands each one to the receiver stored for its id.
     */
    class JsEvalCallback {
        @android.webkit.JavascriptInterface
        public void setReturnValue(String callbackId, String value)
        {
            // A script whose value is undefined arrives as the text undefined, matched here in any
            // letter case, and is passed on as null, so receivers see a single form for no value.
            if (value != null && value.equalsIgnoreCase("undefined"))
                value = null;
            // remove fetches and forgets the receiver in one step, so each id is answered at most
            // once, and an unknown or repeated id is ignored. This runs on the JavaScript bridge
            // thread while evaluateJs puts entries on the caller's thread; Hashtable's
            // synchronized methods cover both.
            CallbackHelper.ValueReceiver callbackObj = pendingCallbacks.remove(callbackId);
            if (callbackObj != null)
                callbackObj.onValue(value);
        }
    }

    /**
     * Raw URL from setUrl; loadGetUrl resolves it to an absolute or local file URL at load time,
     * while loadPostUrl posts to it unchanged.
     */
    private String url;
    /**
     * When true, onPageStarted shows the shared loading screen; onPageFinished and
     * onSafeBrowsingHit dismiss it whatever this flag holds.
     */
    private boolean notifyOnPageStart = true;
    /**
     * Outer layout returned by getLayoutView; prepareLayout adds this web view into it once.
     */
    private LinearLayout container;
    /**
     * Layout parameters of the container itself, changed by setWeight, setHeight,
     * setContainerWidth and setFullHeight, and applied in prepareLayout and setMargins.
     */
    private LinearLayout.LayoutParams containerParams;
    /**
     * Parameters used when this view is placed inside the container: full width, with the height
     * switched to MATCH_PARENT by setFullHeight.
     */
    private LinearLayout.LayoutParams fullWidthParams;
    /**
     * Added element by element to the array passed to setMargins; every entry starts at zero.
     */
    private int[] marginOffsets = { 0, 0, 0, 0 };
    /**
     * Added element by element to the array passed to setPaddingValues; every entry starts at
     * zero.
     */
    private int[] paddingOffsets = { 0, 0, 0, 0 };
    private UrlRequestHandler urlHandler;
    // 1 loads with GET, 2 loads with POST
    private int loadMethod = 1;
    /**
     * Off by default, in which case onShowCustomView leaves full-screen video to the Cordova base
     * client instead of the decor-view overlay.
     */
    private boolean fullscreenVideoEnabled = false;
    /**
     * Black overlay added to the activity's decor view while a full-screen video is shown, and
     * null otherwise.
     */
    private FrameLayout customViewContainer;
    private View videoLoadingProgress;
    /**
     * Set when onShowCustomView shows the overlay and cleared by onHideCustomView, which uses it
     * to tell whether there is an overlay to remove.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * When false, shouldOverrideUrlLoading returns false for tel: links instead of handing them to
     * another app.
     */
    private boolean telLinksEnabled = true;
    /**
     * When true, loadGetUrl and setHtmlString clear the current content before loading.
     */
    private Boolean clearOnLoad = true;
    private ProgressListener progressListener;
    private Context context;
    private PageLoadListener pageListener;
    /**
     * Sent as the POST body by loadPostUrl, or appended as a query string by loadGetUrl when the
     * URL is absolute.
     */
    private Hashtable<String, String> postParams;
    /**
     * loadStarted guards loadOnce, attached guards prepareLayout, destroyed stops a queued HTML
     * load after release, and touchInterceptEnabled is set by initTouchSlop.
     */
    private boolean loadStarted, attached, destroyed = false, touchInterceptEnabled = false;
    /**
     * fixedHeight stays -1 until setHeight; a value of 0 or more, or touchInterceptEnabled,
     * switches on the custom touch interception.
     */
    private int touchSlop, fixedHeight = -1;
    /**
     * Point of the last ACTION_DOWN, against which onInterceptTouchEvent measures movement.
     */
    private float touchDownY, touchDownX;
    // callback part
    StateStore stateListener = null;
    /**
     * Receivers waiting for evaluateJs results, keyed by the decimal text of callbackCounter; an
     * entry stays until the bridge answers its id.
     */
    Hashtable<String, CallbackHelper.ValueReceiver> pendingCallbacks = new Hashtable<>();
    /**
     * Incremented before each evaluateJs call, so the first id handed out is 1.
     */
    int callbackCounter;
    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;
    /**
     * Shared by every instance; the constructor replaces it only when it is null or bound to an
     * activity other than the current one, so views in the same activity reuse one
     * CordovaInterface.
     */
    public static CordovaInterface cordovaInterface = null;
    /* SafeBrowsing related */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    /**
     * Action codes accepted by resolveSafeBrowsingHit: 0 shows the platform interstitial, 1
     * proceeds to the page and 2 goes back to safety.
     */
    private int RESPONSE_INTERSTITIAL = 0;
    private int RESPONSE_PROCEED = 1;
    private int RESPONSE_BACK_TO_SAFETY = 2;
    /**
     * Written through the synchronized setSafeBrowsingListener and read inside synchronized(this)
     * in onSafeBrowsingHit, so both use the same lock.
     */
    private KonyCordovaWeb.SafeBrowsingListener safeBrowsingListener;

    // Whether the layout has been requested once after the first page load
    boolean initialLayoutDone = false;

    /**
     * Prepares the view before any load: settings, the optional hybrid interface, config.xml
     * preferences, both custom clients and the Cordova binding.
     */
    KonyCordovaWeb(Context context, int jsMode)
    {
        super(context);
        this.context = context;
        SystemWebViewEngine engine;
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fullWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        // Caching starts off; enableCache switches to the default cache mode later.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The androidhybrid interface is added only when the app mode is not 1 and jsMode is
        // non-zero, so jsMode 0 never exposes it.
        if (KonyMain.getAppMode() != 1 && jsMode != 0) {
            addJavascriptInterface(new KonyHybridJSInterface(jsMode), "androidhybrid");
        }

        // The client constructors read the engine's preferences, so config.xml is parsed first.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(KonyMain.getActContext());
        // The chrome and view clients below are built on this engine, so it has to exist before
        // them.
        engine = new SystemWebViewEngine(this, parser.getPreferences());
        KonyWebChromeClient chromeClient = new KonyWebChromeClient(engine);
        setWebChromeClient(chromeClient);

        // DOM storage and database settings are applied through reflection; a failure in either is
        // only logged and construction continues.
        enableDomStorage();
        configureDatabase();

        KonyWebViewClient webViewClient = new KonyWebViewClient(engine);
        setWebViewClient(webViewClient);
        // Creates the cookie sync manager for this context; setUrl later calls
        // CookieManagerCore.sync before storing a URL.
        CookieSyncManager.createInstance(this.context);
        // Zoom ends up disabled, overriding the built-in zoom controls switched on at the start of
        // the constructor.
        setZoomControls(false);

        // Binds a CordovaWebViewImpl to the same engine so the plugins listed in config.xml are
        // initialised against this view.
        CordovaWebView cdvWebView = new CordovaWebViewImpl(engine);
        if (cordovaInterface == null || cordovaInterface.getActivity() != KonyMain.getActContext()) {
            cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
        }
        if (cordovaInterface != null) {
            cdvWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        }
    }

    /**
     * Looks up setDomStorageEnabled by reflection and calls it with true; any exception is logged
     * at level 2 and the view goes on without DOM storage.
     */
    private void enableDomStorage()
    {
        WebSettings settings = getSettings();
        try {
            Method setDomStorage =
                    settings.getClass().getMethod("setDomStorageEnabled", new Class[] { boolean.class });
            setDomStorage.invoke(settings, true);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", Log.getStackTraceString(e));
        }
    }

    /**
     * Points the web database at the app-private directory named database, which getDir creates if
     * absent, then enables it, both by reflection; if any step throws, the later steps are skipped
     * and the error is logged.
     */
    private void configureDatabase()
    {
        WebSettings settings = getSettings();
        try {
            String databasePath =
                    context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            Method setDatabasePath =
                    settings.getClass().getMethod("setDatabasePath", new Class[] { String.class });
            setDatabasePath.invoke(settings, databasePath);

            Method setDatabaseEnabled =
                    settings.getClass().getMethod("setDatabaseEnabled", new Class[] { boolean.class });
            setDatabaseEnabled.invoke(settings, true);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCordovaWeb", Log.getStackTraceString(e));
        }
    }

    /**
     * Maps 0 to always allow, 1 to never allow and 2 to compatibility mode; below Lollipop it
     * returns without a change, and any other value only logs.
     */
    public void setMixedContentMode2(int mode) {
        if(KonyMain.sdkVersion < Build.VERSION_CODES.LOLLIPOP)
            return;
        switch(mode) {
            case 0:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                break;

            case 1:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                break;

            case 2:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                break;
            default:
                KonyApplication.getLogger().log(2, "KonyCordovaWeb", "Invalid constant assigned to mixedContentMode property");
                break;
        }
    }

    /**
     * evaluateJs relies on this interface, so it has to be registered before scripts are
     * evaluated.
     */
    void addEvalCallbackInterface() {
        addJavascriptInterface(new JsEvalCallback(), "evalJsInterfaceCallback");
    }

    /**
     * Exposes a KonyJsInterfaceToWebview instance to page scripts under the name kony.
     */
    void enableNativeCommunication()
    {
        addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
    }

    /**
     * Sets the built-in controls and zoom support together, so false turns off pinch zoom as well
     * as the controls.
     */
    void setZoomControls(boolean enabled)
    {
        getSettings().setBuiltInZoomControls(enabled);
        getSettings().setSupportZoom(enabled);
    }

    void setTelLinksEnabled(boolean enabled)
    {
        telLinksEnabled = enabled;
    }

    void setNotifyOnPageStart(boolean value)
    {
        notifyOnPageStart = value;
    }

    void setFullscreenVideoEnabled(boolean value)
    {
        fullscreenVideoEnabled = value;
    }

    /**
     * Returns the URL handler's decision for url, or false when no handler is set; the handler is
     * cast to CordovaBrowserWidget.UrlRequestInterceptor, so it has to be of that type.
     */
    boolean handleRequest(String url)
    {
        KonyApplication.getLogger().log(0, "KonyCordovaWeb", "handleRequest " + url);
        if (urlHandler != null) {
            KonyCordovaWeb.UrlRequestHandler handler = urlHandler;
            return ((CordovaBrowserWidget.UrlRequestInterceptor) handler).handleUrl(url);
        }

        return false;
    }

    /**
     * Adds marginOffsets to the caller's array in place, so the array passed in is changed, then
     * applies it to the container through containerParams; m needs at least four entries.
     */
    void setMargins(int[] m)
    {
        for (int idx = 0; idx < 4; idx++) {
            m[idx] += marginOffsets[idx];
        }
        LayoutUtils.applyMargins(m, container, containerParams);
    }

    /**
     * Adds paddingOffsets to p in place and applies p as the left, top, right and bottom padding
     * of this view; p needs at least four entries.
     */
    void setPaddingValues(int[] p) {
        for (int idx = 0; idx < 4; idx++) {
            p[idx] += paddingOffsets[idx];
        }
        setPadding(p[0], p[1], p[2], p[3]);
    }

    /**
     * Only stores the URL; nothing loads until loadContent runs, directly or through prepareLayout
     * or loadOnce.
     */
    void setUrl(String url)
    {
        this.url = url;
        CookieManagerCore.sync();
    }

    /**
     * 2 selects POST; every other value, including 0, selects GET.
     */
    void setRequestMethod(int mode)
    {
        if (mode == 2)
            loadMethod = 2;
        else
            loadMethod = 1;
    }

    /**
     * Keeps the caller's table itself, so later changes to it show up in the next load.
     */
    void setPostData(Hashtable datamap)
    {
        postParams = datamap;
    }

    /**
     * Makes both the container and the view fill the parent's height and turns on touch
     * interception, so vertical drags stay inside the web view.
     */
    void setFullHeight()
    {
        containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fullWidthParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        initTouchSlop();
    }

    /**
     * Loads about:blank first, then 10 ms later loads the data, with the base URL when one is
     * given and a null history URL.
     */
    void loadData2(final String data, final String mimeType, final String encoding, final String baseURL)
    {
        loadUrl("about:blank");
        postDelayed(
                new Runnable(){
                    @Override
                    public void run() {
                        if (baseURL != null)
                            loadDataWithBaseURL(baseURL, data, mimeType, encoding, null);
                        else
                            loadData(data, mimeType, encoding);
                    }
                }, 10);
    }

    void setClearOnLoad(Boolean clearOnLoad)
    {
        this.clearOnLoad = clearOnLoad;
    }

    /**
     * A null string hides the view and loads nothing. Otherwise the content may be cleared, the
     * load is posted 10 ms later and skipped if release has run in between, and the view becomes
     * visible right away rather than when the load runs.
     */
    void setHtmlString(final String htmlstring) {
        if (htmlstring == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        if (clearOnLoad) {
            clearView();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KonyCordovaWeb view = KonyCordovaWeb.this;
                if (!view.destroyed) {
                    view.loadDataWithBaseURL(null, htmlstring, "text/html",
                            "UTF-8", null);
                }
            }
        }, 10);
        setVisibility(View.VISIBLE);
    }

    /**
     * Applies the visibility to both this view and its container, so the space the container takes
     * follows as well.
     */
    void setWidgetVisibility(int visibility)
    {
        setVisibility(visibility);
        container.setVisibility(visibility);
    }

    /**
     * A zero width with a weight lets the parent LinearLayout share its spare space by weight; for
     * example weights 1 and 3 on two siblings give this container a quarter.
     */
    public void setWeight(float weight)
    {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    void setUseWideViewPort2(boolean value)
    {
        getSettings().setUseWideViewPort(value);
    }

    /**
     * Returns without a change below Eclair; otherwise true makes pages load zoomed out to fit the
     * width.
     */
    void setOverviewMode(boolean zoomOut)
    {
        if (KonyMain.sdkVersion < Build.VERSION_CODES.ECLAIR)
            return;

        WebSettings settings = getSettings();
        settings.setLoadWithOverviewMode(zoomOut);
    }

    /**
     * 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE; any other value, or an SDK older than Eclair,
     * leaves the setting unchanged.
     */
    void setDefaultZoom(int zoomDensityValue)
    {
        if (KonyMain.sdkVersion < Build.VERSION_CODES.ECLAIR)
            return;

        WebSettings settings = getSettings();
        switch (zoomDensityValue) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once: puts this view into the container with the stored parameters and starts the load,
     * and later calls return at once. It does not set loadStarted, so a later loadOnce call loads
     * the content again.
     */
    void prepareLayout()
    {
        if (attached) {
            return;
        }
        container.setLayoutParams(containerParams);
        container.addView(this, fullWidthParams);
        loadContent();
        attached = true;
    }

    /**
     * Takes focus on every touch event after the default handling and returns that handling's
     * result unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        requestFocus();
        return ret;
    }

    /**
     * Builds the body as name=value pairs joined by &, in the table's iteration order and without
     * URL encoding; for example a=1 and b=2 may come out as a=1&b=2 or b=2&a=1. A missing or empty
     * table gives an empty body.
     */
    void loadPostUrl() {
        StringBuilder valueBuilder = new StringBuilder();

        if (postParams != null && postParams.size() > 0) {
            Enumeration names = postParams.keys();

            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                String value = postParams.get(name).toString();
                valueBuilder.append(name.toString() + "=" + value);
                if (names.hasMoreElements()) {
                    valueBuilder.append("&");
                }
            }
        }
        String postValues = valueBuilder.toString();
        byte[] postData = EncodingUtils.getBytes(postValues, "BASE64");

        // Allow backward compatibility by using postUrl or loadUrl based on
        // current SDKs.
        if (KonyMain.sdkVersion > 4) {
            // On SDK versions above 4, postUrl is looked up by reflection; if lookup or invocation
            // throws, the same URL is loaded with GET instead, which for an absolute URL also puts
            // the parameters in the query string.
            try {
                // call postUrl through reflection
                Method postUrl = getClass().getMethod("postUrl", new Class[] { String.class, byte[].class });
                postUrl.invoke(this, new Object[] { url, postData });
            }
            catch (Exception e) {
                loadGetUrl();
            }
        }
        else {
            // If SDK < 5, then fallback to load get.
            loadGetUrl();
        }
    }

    /**
     * Loads the content only on the first call.
     */
    void loadOnce() {
        // if already called load return.
        if (loadStarted) {
            return;
        }
        loadContent();
        loadStarted = true;
    }

    /**
     * Loads the url with POST or GET depending on the load method.
     */
    void loadContent()
    {
        if (loadMethod == 2)
            loadPostUrl();
        else
            loadGetUrl();
    }

    /**
     * Loads the url, appending the parameters as query string for absolute urls and resolving relative ones
     * against the local www folder.
     */
    void loadGetUrl()
    {
        if (clearOnLoad)
            clearView();

        // A null url loads nothing and leaves visibility unchanged.
        if (url != null) {
            StringBuffer fullURL = new StringBuffer();
            URI uri = null;
            // A URL that fails to parse is logged and then handled as relative, in the
            // local-folder branch.
            try {
                uri = new URI(url);
            }
            catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URISyntaxException: " + e.getMessage());
            }

            if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
                fullURL.append(url);
                if (postParams != null && postParams.size() > 0) {
                    fullURL.append('?');

                    Set<String> set = postParams.keySet();
                    Iterator<String> i = set.iterator();
                    String key = null;
                    while (i.hasNext()) {
                        key = (String) i.next();
                        fullURL.append(key + "=");
                        fullURL.append(postParams.get(key));
                        if (i.hasNext()) {
                            fullURL.append('&');
                        }
                    }
                }
            }
            else {
                // relative paths are prefixed with the local www folder
                if (KonyMain.getAppType() == 3) {
                    fullURL.append("file:///" + AppEnvironment.getInstance().getRootPath() + "/cordova/www/");
                }
                else if (!(url.startsWith("file:///"))) {
                    fullURL.append("file:///android_asset/www/");
                }
                fullURL.append(url);
            }
            loadUrl(fullURL.toString());
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the container, which is the view callers add to their layout, not this web view
     * itself.
     */
    View getLayoutView()
    {
        return container;
    }

    void setPageListener(KonyCordovaWeb.PageLoadListener listener)
    {
        pageListener = listener;
    }

    /**
     * Turns on touch interception and reads the device's scaled touch slop, the distance a drag
     * must pass before onInterceptTouchEvent claims it.
     */
    void initTouchSlop() {
        touchInterceptEnabled = true;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * With neither a fixed nor a full height, touches take the default path. Otherwise ACTION_DOWN
     * records the point and stops the parent intercepting. On ACTION_MOVE a mostly horizontal drag
     * hands interception back to the parent, and a vertical drag beyond the slop is claimed. With
     * a slop of 8, dx 3 and dy 12 returns true, and dx 10 and dy 4 returns false and releases the
     * parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        // Only intercept when a fixed or full height is set
        if (fixedHeight < 0 && !touchInterceptEnabled) {
            return super.onInterceptTouchEvent(evt);
        }
        final float y = evt.getY();
        final float x = evt.getX();
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = y;
                touchDownX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final int yDiff = (int) Math.abs(y - touchDownY);
                final int xDiff = (int) Math.abs(x - touchDownX);
                // If horizontal scrolling is detected, let the parents intercept again and return false here
                if (xDiff > yDiff) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                //If vertical scroll is detected: take up all scrolling event, and pass it to webview
                else if (yDiff > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(evt);
    }

    void setProgressListener(KonyCordovaWeb.ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    /**
     * Drops pending safe-browsing responses and the listener, marks the view destroyed so a queued
     * setHtmlString load is skipped, resets the first-layout flag and clears the back-key function
     * that onShowCustomView may have set.
     */
    void release() {
        safeBrowsingResponses.clear();
        setSafeBrowsingListener((KonyCordovaWeb.SafeBrowsingListener)null);
        destroyed = true;
        // The handler uses the calling thread's looper, so release has to be called on a thread
        // that has one, normally the UI thread; destroy then runs after release returns.
        Handler handler = new Handler(Looper.myLooper());
        Runnable destroyWebview = new Runnable() {
            public void run() {
                KonyCordovaWeb.this.destroy();
            }
        };
        handler.postDelayed(destroyWebview, 0);
        initialLayoutDone = false;
        progressListener = null;
        if(KonyMain.getActivityContext() != null)
            KonyMain.getActivityContext().setBackKeyFunction((Function)null);
    }

    void setUrlHandler(KonyCordovaWeb.UrlRequestHandler handler)
    {
        urlHandler = handler;
    }

    /**
     * Chrome client that forwards progress, grants database quota requests, shows full-screen
     * video in an overlay on the activity's decor view and asks the user about geolocation in a
     * dialog.
     */
    final class KonyWebChromeClient extends SystemWebChromeClient {

        /**
         * The dialog shown for the current geolocation request, kept so
         * onGeolocationPermissionsHidePrompt can cancel it.
         */
        private AlertDialog locationDialog = null;

        /**
         * Installed as the activity's back-key function while a full-screen video is shown, so the
         * back key closes the overlay through onHideCustomView.
         */
        Function hideCustomViewFunction = new Function() {
            public synchronized Object[] execute(Object[] arguments) throws Exception {
                onHideCustomView();
                return null;
            }
        };

        public KonyWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Builds the dialog body: a text naming the origin and a remember checkbox whose changes
         * go to the listener. Returns null when there is no activity context, which leaves the
         * dialog without a custom view.
         */
        private View buildLocationPrompt(String origin, GeolocationPromptListener listener){
            if(KonyMain.getActivityContext() == null)
                return null;
            //Linear Layout
            LinearLayout linLay = new LinearLayout(KonyMain.getActivityContext());

            //Layout Parameters
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            //Configure the Layout
            linLay.setOrientation(LinearLayout.VERTICAL);
            linLay.setLayoutParams(params);

            //TextView
            TextView tv = new TextView(context);
            tv.setText(origin+" wants to know your location" );

            //Checkbox
            CheckBox rememberCheckBox = new CheckBox(KonyMain.getActivityContext());
            rememberCheckBox.setText(" Remember Preference");
            rememberCheckBox.setOnCheckedChangeListener(listener);

            //Add tv to linLay
            linLay.addView(tv);

            //Add checkbox to linLay
            linLay.addView(rememberCheckBox);

            return linLay;
        }
        /**
         * Forwards the progress to the listener before the Cordova base client sees it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressListener != null) {
                KonyCordovaWeb.ProgressListener listener = progressListener;
                listener.onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
        /**
         * After the base handler, grants the estimated size as the new quota, so each storage
         * request is granted in full.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedSize);
        }
        /**
         * Creates one indeterminate progress bar on the first request and returns that same view
         * on later calls.
         */
        @Override
        public View getVideoLoadingProgressView() {
            if (videoLoadingProgress == null) {
                videoLoadingProgress = new ProgressBar(context, null, 16842874);
                ((ProgressBar)videoLoadingProgress).setIndeterminate(true);
                videoLoadingProgress.setVisibility(View.VISIBLE);
            }
            return videoLoadingProgress;
        }
        /**
         * With full-screen video off, the base client handles it. With it on, a null view or no
         * activity context is ignored; otherwise the view goes into a black overlay sized to the
         * display height and added to the decor view, and the back key is routed to
         * hideCustomViewFunction.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (!fullscreenVideoEnabled) {
                super.onShowCustomView(view, callback);
                return;
            } else if (view == null || KonyMain.getActivityContext() == null)
                return;
            // A callback still set means an earlier video view is showing; it is told it was
            // hidden before the new callback replaces it.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            KonyMain.getActivityContext().setBackKeyFunction(hideCustomViewFunction);
            customViewContainer = new FrameLayout(context);
            customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            customViewContainer.setBackgroundColor(Color.BLACK);
            // Being clickable, the overlay consumes touches on its black area instead of passing
            // them to views beneath.
            customViewContainer.setClickable(true);
            customViewContainer.addView(view);
            customViewCallback = callback;
            // The height comes from heightPixels rather than MATCH_PARENT; updateFullscreenHeight
            // reapplies the current value later.
            final DisplayMetrics screenMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
            int screenHeight = screenMetrics.heightPixels;
            FrameLayout.LayoutParams custonVideoViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenHeight);
            // The decor view is reached by casting the activity context to AppCompatActivity, so
            // that context has to be one.
            FrameLayout decorView = (FrameLayout) ((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView();
            decorView.addView(customViewContainer, custonVideoViewParams);
        }

        /**
         * Clears the back-key function and, if an overlay is showing, removes it from the decor
         * view, tells the platform callback it is hidden and clears both fields before the base
         * handler runs.
         */
        @Override
        public void onHideCustomView() {
            if(KonyMain.getActivityContext() != null)
                KonyMain.getActivityContext().setBackKeyFunction((Function)null);
            if (customViewCallback != null) {
                FrameLayout decorView = (FrameLayout) ((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView();
                decorView.removeView(customViewContainer);
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        /**
         * Called when the platform withdraws the request; cancelling the open dialog triggers its
         * cancel listener, which refuses the request, and the dialog is forgotten.
         */
        @Override
        public void onGeolocationPermissionsHidePrompt()
        {
            super.onGeolocationPermissionsHidePrompt();
            if (locationDialog != null) {
                locationDialog.cancel();
                locationDialog = null;
            }
        }

        /**
         * Shows one dialog per request: Show Location grants, Decline refuses and cancelling
         * refuses without remembering. The themed builder is used only when both the target and
         * the device SDK are at least Lollipop MR1 and the style DeviceDefaultDialogAlert exists;
         * getIdentifier returns 0 otherwise, which selects the plain builder.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if(KonyMain.getActivityContext() == null)
                return;
            GeolocationPromptListener listener = new GeolocationPromptListener(origin, callback);
            int theme = 0;
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                theme =
                        context.getResources()
                                .getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
            AlertDialog.Builder dialogBuilder;
            if (theme != 0) {
                dialogBuilder = new AlertDialog.Builder(context, theme);
            }
            else {
                dialogBuilder = new AlertDialog.Builder(context);
            }

            dialogBuilder.setTitle("Location");
            dialogBuilder.setView(buildLocationPrompt(origin, listener));

            dialogBuilder.setPositiveButton("Show Location", listener);
            dialogBuilder.setNegativeButton("Decline", listener);
            dialogBuilder.setOnCancelListener(listener);
            // Kept in locationDialog so a withdrawn request can cancel it.
            locationDialog = dialogBuilder.create();
            CommonUtil.applyDialogStyle(locationDialog);
            locationDialog.show();
        }

        /**
         * Holds one request's origin and platform callback; the checkbox state decides whether a
         * button choice is retained by the platform.
         */
        private class GeolocationPromptListener implements
                DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
                CompoundButton.OnCheckedChangeListener {
            private String origin;
            private GeolocationPermissions.Callback callback;
            private boolean rememberChoice = false;

            public GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.callback = callback;
            }

            /**
             * Any button other than the positive one, including Decline, refuses the request.
             */
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.invoke(origin, true, rememberChoice);
                } else {
                    callback.invoke(origin, false, rememberChoice);
                }
            }

            /**
             * Cancelling, such as by the back key or through onGeolocationPermissionsHidePrompt,
             * refuses and never retains the choice, whatever the checkbox holds.
             */
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberChoice = isChecked;
            }
        }
    }

    /**
     * To provide a customized implementation for cordova web view.
     */
    class KonyWebViewClient extends SystemWebViewClient
    {
        public KonyWebViewClient(SystemWebViewEngine engine) {
            super(engine);
        }

        /**
         * Starts an ACTION_VIEW activity for the URL and returns true so the web view does not
         * load it. With no activity context nothing starts, yet true is still returned; when no
         * app handles the URL it logs and returns false, leaving the URL to the web view.
         */
        private boolean launchExternalIntent(String url)
        {
            try {
                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setData(Uri.parse(url));
                if (KonyMain.getActContext() != null) {
                    ((AppCompatActivity) KonyMain.getActContext()).startActivity(externalIntent);
                }
                return true;
            }
            catch (ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e.getMessage());
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Activity not found to handle " + url);
                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onLoadResource " + url);
        }

        /**
         * Dismisses the loading screen, reports success, lets the Cordova base client run,
         * requests one relayout after the first finished page and pushes the back and forward
         * availability to the state store.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageFinished " + url);
            if (KonyMain.getActContext() !=  null)
                app.ui.LoadingScreen.getInstance().dismiss();
            if (pageListener != null) {
                KonyCordovaWeb.PageLoadListener listener = pageListener;
                listener.onLoadResult(true, url, null);
            }
            super.onPageFinished(view, url);
            // Only the first finished page after creation or release forces a layout pass; release
            // resets the flag.
            if (!KonyCordovaWeb.this.initialLayoutDone) {
                requestLayout();
                initialLayoutDone = true;
            }
            KonyCordovaWeb webView = KonyCordovaWeb.this;
            if (webView.stateListener != null) {
                KonyCordovaWeb inst = KonyCordovaWeb.this;
                inst.stateListener.updateState("canGoForward", inst.canGoForward());
                KonyCordovaWeb inst1 = KonyCordovaWeb.this;
                inst1.stateListener.updateState("canGoBackward", inst1.canGoBack());
            }
        }

        /**
         * Shows the loading screen only when notifyOnPageStart is set and an activity context
         * exists.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "onPageStarted " + url);
            if(notifyOnPageStart && KonyMain.getActContext() != null)
                app.ui.LoadingScreen.getInstance().show();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Reports failure with the failing URL and the description to the page listener before the
         * base client handles it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb",
                    "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);

            if (pageListener != null) {
                KonyCordovaWeb.PageLoadListener listener = pageListener;
                listener.onLoadResult(false, failingUrl, description);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * With a listener, the platform response is stored under the request URL, appended when
         * the same URL is hit again, and the listener decides later through
         * resolveSafeBrowsingHit; without one the base client handles the hit. The outer lock
         * matches setSafeBrowsingListener and the inner one matches resolveSafeBrowsingHit.
         */
        @Override
        public void onSafeBrowsingHit( WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback )
        {
            if(KonyMain.getActContext() != null)
                app.ui.LoadingScreen.getInstance().dismiss();

            synchronized (KonyCordovaWeb.this) {
                if (safeBrowsingListener != null) {
                    String requestedUrl = request.getUrl().toString();
                    synchronized (safeBrowsingResponses) {
                        ArrayList<SafeBrowsingResponse> list = safeBrowsingResponses.get(requestedUrl);
                        if ( list == null ) {
                            list = new ArrayList<>();
                            list.add(callback);
                            safeBrowsingResponses.put(requestedUrl, list);
                        }
                        else
                            list.add(callback);
                    }
                    KonyCordovaWeb.this.safeBrowsingListener.onSafeBrowsingHit(requestedUrl, threatType);
                }
                else
                    super.onSafeBrowsingHit(view, request, threatType, callback);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            KonyApplication.getLogger().log(0, "KonyCordovaWeb", "shouldOverrideUrlLoading " + url);

            String response = null;
            URI uri = null;
            // The path is only used to detect video files; a URL that fails to parse leaves it
            // null and skips that check.
            try {
                uri = new URI(url);
                response = uri.getPath();
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "URL Path " + response);
            }
            catch (URISyntaxException e) {
                KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e);
            }

            if (url.equals("about:blank")) {
                return true;
            }
            if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
                return launchExternalIntent(url);
            }

            // Video files are opened outside the web view
            if (response != null && (response.endsWith("mp4") || response.endsWith("3gp"))) {
                // A URL whose path is /clip.mp4 opens externally even when a URL handler is set,
                // because this check comes before the handler.
                return launchExternalIntent(url);
            }
            if (url.startsWith("tel:")) {
                return (telLinksEnabled ? launchExternalIntent(url) : false);
            }
            // Each mailto part that is present becomes an extra of a text/plain ACTION_SEND
            // intent: to, cc and bcc as one-element arrays, subject and body as text, with bcc
            // read from the header map. The link is consumed even when no activity exists to start
            // the intent.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String to = mailTo.getTo();
                if (to != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                }
                String subject = mailTo.getSubject();
                if (subject != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                }
                String cc = mailTo.getCc();
                if (cc != null) {
                    i.putExtra(Intent.EXTRA_CC, new String[] { cc });
                }
                String text = mailTo.getBody();
                if (text != null) {
                    i.putExtra(Intent.EXTRA_TEXT, text);
                }
                Map<String, String> map = mailTo.getHeaders();
                String bcc = (String) map.get("bcc");
                if (bcc != null) {
                    i.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
                }
                if(KonyMain.getActContext() != null)
                    ((AppCompatActivity) KonyMain.getActContext()).startActivity(i);
                return true;
            }
            // For KonyCall
            if (url.contains("KonyCall") || url.contains("khparams")) {
                // URLs containing KonyCall or khparams go to the URL handler when one is set,
                // otherwise straight to the base client, skipping the scheme checks below.
                if (urlHandler != null) {
                    KonyCordovaWeb.UrlRequestHandler onUrlReqHndlr = urlHandler;
                    return ((CordovaBrowserWidget.UrlRequestInterceptor) onUrlReqHndlr).handleUrl(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            if (urlHandler != null) {
                KonyCordovaWeb.UrlRequestHandler onUrlReqHndlr = urlHandler;
                return ((CordovaBrowserWidget.UrlRequestInterceptor) onUrlReqHndlr).handleUrl(url);
            }

            if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline")
                    || url.startsWith("file:///")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            else {
                return launchExternalIntent(url);
            }
        }

        /**
         * Each history update refreshes the back and forward flags in the state store.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            KonyCordovaWeb webView = KonyCordovaWeb.this;
            if(webView.stateListener!= null) {
                KonyCordovaWeb widget = KonyCordovaWeb.this;
                widget.stateListener.updateState("canGoForward", widget.canGoForward());
                KonyCordovaWeb widget1 = KonyCordovaWeb.this;
                widget1.stateListener.updateState("canGoBackward", widget1.canGoBack());
            }
        }
    }

    /**
     * Resizes an open full-screen overlay to the current display height; without an overlay, or
     * with full-screen video off, nothing changes.
     */
    public void updateFullscreenHeight() {
        if (fullscreenVideoEnabled && customViewContainer != null) {
            ViewGroup.LayoutParams customoViewLayoutParams = customViewContainer.getLayoutParams();
            DisplayMetrics screenMetrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
            int screenHeight = screenMetrics.heightPixels;
            customoViewLayoutParams.height = screenHeight;
            customViewContainer.setLayoutParams(customoViewLayoutParams);
        }

    }

    /**
     * Sets a fixed container height, which also switches on the custom touch interception through
     * fixedHeight, and posts requestLayout so the new height takes effect on a later pass of the
     * UI queue.
     */
    void setHeight(int h) {
        fixedHeight = h;
        containerParams.height = h;
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    void setContainerWidth(int w) {
        containerParams.width = w;
    }

    /**
     * Pushes the current back and forward state to a new store at once, so it need not wait for
     * the next page; null just stops later updates.
     */
    public void setStateStore(StateStore listener)
    {
        stateListener = listener;
        if(listener != null)
        {
            listener.updateState("canGoForward", KonyCordovaWeb.this.canGoForward());
            stateListener.updateState("canGoBackward", KonyCordovaWeb.this.canGoBack());
        }
    }

    @Override
    public long getElapsedMillis() {
        return ThemeConfig.getSpec("BrowserWidth");
    }

    @Override
    public long getStartTime() {
        return ThemeConfig.getSpec("BrowserHeight");
    }

    @Override
    public String getWidgetType()
    {
        return "KonyCordovaWeb";
    }


    @Override
    public void evaluateJavascript(String js, ValueCallback<String> resultCallback)
    {
        super.evaluateJavascript(js, resultCallback);
    }

    /**
     * Evaluates the script through the evalJsInterfaceCallback bridge; the callback is kept under a running id
     * until the result is returned.
     */
    void evaluateJs(String script, CallbackHelper.ValueReceiver loadUrlCallBack)
    {
        // Each call gets a new id; the receiver is stored under the id's decimal text, which is
        // the key setReturnValue looks up.
        callbackCounter += 1;
        pendingCallbacks.put(String.valueOf(callbackCounter), loadUrlCallBack);
        // Backslashes are escaped first so the escapes added for quotes and line breaks are not
        // doubled; with id 3 the script say "hi" is sent as setReturnValue(3, eval("say \"hi\"")).
        loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackCounter) +
                ", eval(\"" + script.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"))");
    }

    /**
     * Apply settings for the webview from the LuaTable values
     */
    void applySettings(LuaTable table)
    {
        // Only the keys enableJavaScript and userAgent are read; a key holding LuaNil.nil, or a
        // value the converters turn into null, leaves that setting unchanged.
        Object tableObj = null;
        if ((tableObj = table.getTable("enableJavaScript")) != LuaNil.nil) {
            Object data = CommonUtil.convertToBoolean(tableObj);
            if (data != null) {
                getSettings().setJavaScriptEnabled(((Boolean) data).booleanValue());
            }
        }

        if ((tableObj = table.getTable("userAgent")) != LuaNil.nil) {
            Object data = CommonUtil.convertToType(tableObj, 2);
            if (data != null)
                getSettings().setUserAgentString(data.toString());
        }
    }

    /**
     * focus is unboxed, so it must not be null.
     */
    void setFocusableTouch(Boolean focus)
    {
        setFocusableInTouchMode(focus.booleanValue());
    }

    String getUserAgent()
    {
        return getSettings().getUserAgentString();
    }

    /**
     * Takes effect only on Android O and later; on older devices the call changes nothing.
     */
    public void setSafeBrowsingEnabled2(boolean enabled)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(enabled);
        }
    }

    /**
     * Answers every pending response stored for url with the chosen action, then forgets the list.
     * Below Android O MR1 nothing happens and the responses stay pending; an unknown url does
     * nothing. For example, two hits on the same URL followed by action 2 send both back to
     * safety.
     */
    public void resolveSafeBrowsingHit(String url, int action, boolean reportToGSB) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            synchronized (safeBrowsingResponses) {
                ArrayList<SafeBrowsingResponse> list = safeBrowsingResponses.get(url);
                if (list != null && list.size() > 0) {
                    for (SafeBrowsingResponse response : list) {
                        if (action == RESPONSE_INTERSTITIAL)
                            response.showInterstitial(reportToGSB);
                        else if (action == RESPONSE_PROCEED)
                            response.proceed(reportToGSB);
                        else if (action == RESPONSE_BACK_TO_SAFETY)
                            response.backToSafety(reportToGSB);
                    }
                    safeBrowsingResponses.remove(url);
                }
            }
        }
    }

    public synchronized void setSafeBrowsingListener(KonyCordovaWeb.SafeBrowsingListener listener)
    {
        this.safeBrowsingListener = listener;
    }

    /**
     * Switches from the constructor's no-cache mode to the default cache mode, but only when an
     * activity context exists.
     */
    void enableCache()
    {
        if (KonyMain.getActivityContext() != null) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }
}
