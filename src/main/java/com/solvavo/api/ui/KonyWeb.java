/*
 * Wraps an Android WebView in a LinearLayout and drives it for a script runtime whose settings and
 * results travel as LuaTable objects and listener callbacks. Callers set fields through the
 * package-level setters, then attachToParent puts the view into its wrapper and loadCurrentUrl
 * sends currentUrl, either as a GET with postParams appended as a query string or as a POST body,
 * depending on loadMode. The inner chrome client handles progress, fullscreen video, geolocation
 * prompts and file choosing with optional camera capture. The inner view client turns load
 * outcomes into PageLoadListener results carrying LuaTable error objects, and hands some URL
 * schemes to other apps. Safe Browsing responses, HTTP auth handlers and JavaScript eval callbacks
 * are held in fields until the application answers through respondToSafeBrowsingHit,
 * handleAuthParams or the eval bridge; destroyView clears that state and destroys the view.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.AppEnvironment;
import app.ui.CameraLifecycle;
import app.ui.ClockSource;
import app.ui.CookieManagerCore;
import app.ui.I18nResolver;
import app.ui.LayoutUtils;
import app.ui.PermissionManager;
import app.ui.StateStore;
import app.ui.ThemeConfig;
import app.ui.WeightedWidget;

import org.apache.http.util.EncodingUtils;

/*
 * Wrapper for android webview widget.
 */
public class KonyWeb extends WebView implements WeightedWidget, ClockSource, CameraLifecycle {

	/**
	 * These have the same values as the two load modes that setLoadMode accepts: 1 for a GET-style
	 * load, 2 for a POST of postParams.
	 */
	public static int MODE_A = 1;
	public static int MODE_B = 2;
	private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");

	private Context context;
	/**
	 * Each array holds left, top, right and bottom offsets, in the order applyPadding passes them
	 * to setPadding. They are added element-wise to the arrays the caller supplies.
	 */
	private int[] margins = { 0, 0, 0, 0 }, padding = { 0, 0, 0, 0 };
	/**
	 * The wrapper is the view the caller places in its layout; the web view itself only lives
	 * inside it. wrapperParams sizes the wrapper within its parent, and webParams sizes the web
	 * view within the wrapper.
	 */
	private LinearLayout wrapperLayout;
	private LinearLayout.LayoutParams wrapperParams, webParams;
	/**
	 * Only 1 or 2. setLoadMode normalises every other value to 1, and loadCurrentUrl reads it to
	 * choose between GET and POST.
	 */
	private int loadMode = 1;
	/**
	 * The same table serves as the POST body in mode 2 and as the query string in mode 1.
	 */
	private Hashtable<String, String> postParams;
	private Hashtable<String, String> requestHeaders;
	/**
	 * Set by setCurrentUrl and read by loadGetUrl and postUrlWithParams. While it is null,
	 * loadGetUrl loads nothing.
	 */
	private String currentUrl;
	/**
	 * destroyed is set by destroyView and checked by the delayed runnable in loadHtmlString, so
	 * HTML queued just before teardown is not loaded into a destroyed view.
	 */
	private boolean telLinksEnabled = true, destroyed = false;
	/**
	 * This guards attachToParent so the web view is added to the wrapper only once. A second
	 * addView of a view that already has a parent would throw.
	 */
	boolean wrapperAttached = false;
	StateStore stateListener = null;

	/*
	 * Sets fixed height in pixels if greater than 0
	 */
	private int fixedHeight = -1;

	/**
	 * Once loadOnce has loaded, this flag makes later calls no-ops; nothing here clears it.
	 */
	private boolean reloadPosted = false;

	/**
	 * "NO_URL" is used instead of null so the equals checks in the view client need no null guard.
	 * lastErrorUrl suppresses the success report for a URL that just failed, lastSafeBrowsingUrl
	 * suppresses onLoadFinished after an SSL error, and lastFinishedUrl stops a second success
	 * report for the same URL.
	 */
	private String lastErrorUrl = "NO_URL";
	private String lastSafeBrowsingUrl = "NO_URL";
	private String lastFinishedUrl = "NO_URL";

	/**
	 * The settings are applied before the clients are installed. A non-zero moduleType outside app
	 * mode 1 also exposes the hybrid bridge to page scripts as "androidhybrid". The layer type is
	 * captured last so that setSoftwareLayer(false) can restore it.
	 */
	KonyWeb(Context context, int moduleType) {
		super(context);
		this.context = context;
		// init wrapper
		wrapperLayout = new LinearLayout(context);
		wrapperParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		// Pages bypass the HTTP cache until resetCacheMode switches to LOAD_DEFAULT.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// the hybrid JS interface is added only outside app mode 1 and for non-zero shell types
		if (KonyMain.getAppMode() != 1 && moduleType != 0) {
			addJavascriptInterface(new KonyHybridJSInterface(moduleType),
					"androidhybrid");
		}

		setWebChromeClient(new KonyChromeClient());

		enableDomStorage();
		configureDatabase();
		setWebViewClient(new KonyWebViewClient());
		// This creates the legacy cookie sync singleton for this context, so later cookie syncing
		// has an instance to work with.
		CookieSyncManager.createInstance(context);

		// This overrides the setBuiltInZoomControls(true) above and also turns off zoom support,
		// so a new view starts with zoom disabled.
		setZoomControls(false);
		originalLayerType = getLayerType();
	}

	/**
	 * Turns on HTML5 DOM storage through reflection. Any failure is logged at level 2 and
	 * swallowed, so construction still completes without local storage.
	 */
	private void enableDomStorage() {
		WebSettings websettings = getSettings();
		try {
			// enable HTML5 local storage
			Method setDOMstorage;
			setDOMstorage = websettings.getClass().getMethod(
					"setDomStorageEnabled", new Class[] { boolean.class });
			setDOMstorage.invoke(websettings, new Object[] { true });
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
		}
	}

	/**
	 * Points the WebView's database storage at the app-private "database" directory and then
	 * enables the database API. The path is set before the switch is turned on, and any reflective
	 * failure is logged and ignored.
	 */
	private void configureDatabase() {
		WebSettings websettings = getSettings();
		try {
			String databaseDir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

			// enable DB api for local storage
			Method setDatabasePath = websettings.getClass().getMethod(
					"setDatabasePath", new Class[] { String.class });
			setDatabasePath.invoke(websettings, new Object[] { databaseDir });

			Method setDBasePath = websettings.getClass().getMethod(
					"setDatabaseEnabled", new Class[] { boolean.class });
			setDBasePath.invoke(websettings, new Object[] { true });

		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyWeb", Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns null below API 27, or when the platform reports no policy URL.
	 */
	public static String getPrivacyPolicyUrl() {
		if (Build.VERSION.SDK_INT >= 27) {
			Uri uri = WebView.getSafeBrowsingPrivacyPolicyUrl();
			if (uri != null)
				return uri.toString();
		}
		return null;
	}

	/**
	 * Does nothing below API 27, and then the listener is never called. Otherwise the platform
	 * reports whether the allowlist was accepted; the listener must implement
	 * CallbackHelper.WhitelistAdapter, because the callback casts it.
	 */
	public static void whitelistSafeBrowsingUrls(Vector urls, final SafeBrowsingWhitelistCallback listener) {
		if (Build.VERSION.SDK_INT >= 27) {
			WebView.setSafeBrowsingWhitelist(urls, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					((CallbackHelper.WhitelistAdapter) listener).onResult(value);
				}
			});
		}
	}

	/**
	 * Starts Safe Browsing with the application context on API 27 and above. The Boolean result is
	 * unboxed and handed to the listener, which must implement
	 * CallbackHelper.SafeBrowsingInitAdapter. Below API 27 nothing happens and the listener is not
	 * called.
	 */
	public static void initSafeBrowsing(final SafeBrowsingInitListener onSafeBrowsingInitListener) {
		if (Build.VERSION.SDK_INT >= 27) {
			WebView.startSafeBrowsing(KonyMain.getAppContext(), new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					boolean booleanValue = value;
					((CallbackHelper.SafeBrowsingInitAdapter) onSafeBrowsingInitListener).onResult(booleanValue);
				}
			});
		}
	}

	// Software layer option
	private int originalLayerType;
	/**
	 * Does nothing before Jelly Bean. true forces software rendering, and false goes back to the
	 * layer type recorded in the constructor rather than to a fixed hardware type.
	 */
	void setSoftwareLayer(Boolean enable) {
		if(KonyMain.apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}

		if (enable) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			setLayerType(originalLayerType, null);
		}
	}

	/**
	 * Below Lollipop this returns without changing anything. Otherwise it sets the third-party
	 * cookie policy for this view only, through the shared CookieManager.
	 */
	void setThirdPartyCookiesEnabled(Boolean enable) {
		if(KonyMain.apiLevel < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(this, enable);
	}

	/**
	 * Maps 0 to always allow, 1 to never allow and 2 to compatibility mode. Any other value only
	 * logs a warning and leaves the current mode as it is. Below Lollipop the call is ignored.
	 */
	public void setMixedContentModeValue( int value ) {
		if(KonyMain.apiLevel < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		switch (value) {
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
			KonyApplication.getLogger().log(2, "KonyWeb", "Invalid constant assigned to mixedContentMode property");
			break;
		}
	}
	
	/*
	 * Add interface to grab javascript returned values
	 */
	void addEvalCallbackInterface() {
		// This must be registered before evaluateJs is used, because the script that evaluateJs
		// injects calls window.evalJsInterfaceCallback.setReturnValue. Without this bridge the
		// pending callback is never answered.
		addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
	}

	/*
	 * Add KonyJSInterfaceToWebview
	 */
	void addNativeJsInterface() {
		// Each call registers a new bridge instance under the name "konyNative".
		// addKonyJsInterface exposes the same type under "kony", so a page can reach it by either
		// name.
		this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "konyNative");
	}
	
	void addKonyJsInterface() {
		this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
	}

	/*
	 * For enabling/Disabling developer controls
	 */
	void setZoomControls(boolean showControls) {
		// Both settings follow the flag: built-in controls alone would leave pinch zoom active, so
		// support for zoom is toggled as well.
		this.getSettings().setBuiltInZoomControls(showControls);
		this.getSettings().setSupportZoom(showControls);
	}

	/*
	 * For enabling/disabling the handling of tel: links
	 */
	void setTelLinksEnabled(boolean enabled) {
		// Read by shouldOverrideUrlLoading. When it is false, tel: links are returned to the
		// WebView instead of being sent to a dialer app.
		telLinksEnabled = enabled;
	}

	/*
	 * Flag to check whether the loading indicator is shown on page start.
	 */
	private boolean showLoadingOnStart = true;
	/**
	 * Read by onPageStarted. When it is false, page loads do not show the shared loading screen,
	 * although onPageFinished still dismisses it.
	 */
	void setShowLoadingOnStart(boolean flag) {
		showLoadingOnStart = flag;
	}

	/*
	 * Flag to check should enable custom view on HTML5 video playback
	 */
	private boolean customViewEnabled = false;
	/**
	 * When false, onShowCustomView falls back to the default WebChromeClient behaviour and no
	 * fullscreen container is built.
	 */
	void setCustomViewEnabled(boolean flag) {
		customViewEnabled = flag;
	}
	
	/*
	 * Pass url request details to app's event handler. Return false if no
	 * handler is set.
	 */
	boolean handleRequest(String url) {
		// The decision is delegated to the registered listener, which must implement
		// CallbackHelper.UrlRequestAdapter. The listener's boolean is returned unchanged.
		KonyApplication.getLogger().log(0, "KonyWeb", "handleRequest " + url);
		if (urlRequestListener != null) {
			return ((CallbackHelper.UrlRequestAdapter) urlRequestListener).handleUrl(url);
		}
		return false;
	}

	/**
	 * Adds this widget's own margins into the caller's array in place, so the caller sees the
	 * summed values afterwards. The result is then applied to the wrapper, not to the web view.
	 * Example: m = {4,8,4,8} with zero own margins stays {4,8,4,8}. The array needs at least four
	 * elements.
	 */
	void applyMargins(int[] m) {
		for (int i = 0; i < 4; i++) {
			m[i] += margins[i];
		}
		LayoutUtils.applyMargins(m, wrapperLayout, wrapperParams);
	}

	/**
	 * Like applyMargins, this adds into the caller's array in place. The sum becomes the web
	 * view's own padding rather than the wrapper's.
	 */
	void applyPadding(int[] pad) {
		for (int i = 0; i < 4; i++) {
			pad[i] += padding[i];
		}
		setPadding(pad[0], pad[1], pad[2], pad[3]);
	}

	/**
	 * Only records the URL and syncs cookies; nothing is loaded until loadCurrentUrl, loadOnce or
	 * attachToParent runs.
	 */
	void setCurrentUrl(String url) {
		this.currentUrl = url;
		CookieManagerCore.sync();
	}

	/**
	 * Any value other than 2, including 0 or negative values, selects mode 1.
	 */
	void setLoadMode(int mode) {
		if (mode == 2) {
			this.loadMode = 2;
		} else {
			// set default mode
			this.loadMode = 1;
		}
	}

	/**
	 * The table is stored by reference, so changes made by the caller afterwards affect the next
	 * load.
	 */
	void setPostParams(Hashtable datamap) {
		this.postParams = datamap;
	}

	void setRequestHeaders(Hashtable headers) {
		this.requestHeaders = headers;
	}
	
	/**
	 * -1 is MATCH_PARENT for both the wrapper and the web view. initTouchSlop also switches on the
	 * custom touch interception in onInterceptTouchEvent, which otherwise needs a fixed height.
	 */
	void fillParentHeight() {
		wrapperParams.height = -1;
		webParams.height = -1;

		initTouchSlop();
	}

	/**
	 * Loads about:blank first and, 10 ms later, the supplied data. The delay lets the blank page
	 * replace the old content before the new data arrives. With a base URL, relative links resolve
	 * against it; without one, plain loadData is used. Unlike loadHtmlString, this path neither
	 * checks destroyed nor touches visibility.
	 */
	void loadHtmlData(final String data, final String mimeType, final String encoding, final String baseURL) {
		loadUrl("about:blank");
		this.postDelayed(new Runnable() {
			public void run() {
				if(baseURL != null) {
					loadDataWithBaseURL(baseURL, data, mimeType, encoding, null);
				}else {
					loadData(data, mimeType, encoding);
				}
			}
		}, 10);
	}

	/**
	 * When true, the old page is cleared before each loadHtmlString or loadGetUrl, so stale
	 * content does not flash while the next page loads.
	 */
	private Boolean clearOnLoad = true;
	void setClearOnLoad(Boolean val) {
		this.clearOnLoad = val;
	}

	/**
	 * A null string hides the view with INVISIBLE, which keeps its layout space, and loads
	 * nothing. Otherwise the HTML is loaded 10 ms later as UTF-8 text/html with no base URL, and
	 * skipped if destroyView ran in the meantime. Visibility is restored immediately, before that
	 * delayed load runs.
	 */
	void loadHtmlString(final String htmlstring) {
		// handle null string
		if (htmlstring == null) {
			setVisibility(View.INVISIBLE);
			return;
		}

		// clear native web view on content load from interface before adding new content
		if (clearOnLoad) {
			this.clearView();
		}

		this.postDelayed(new Runnable() {
			public void run() {
				if (!destroyed) {
					loadDataWithBaseURL(null, htmlstring, "text/html", "UTF-8", null);
				}
			}
		}, 10);

		if (webVisibleOnLoad) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shortcut for setScrollDirection: true selects 1 (both axes) and false selects 0 (none).
	 */
	public void setScrollDirectionEnabled(boolean enabled) {
		if (enabled) {
			setScrollDirection(1);
		} else {
			setScrollDirection(0);
		}
	}

	/*
	 * Scroll direction handling: 0 none, 1 both, 2 vertical only, 3 horizontal only
	 */
	private int scrollDirectionMode = 1;
	/**
	 * Values outside 0 to 3 are ignored and the previous mode stays. onTouchEvent reads the mode
	 * to decide which axes may hand a gesture to the parent.
	 */
	public void setScrollDirection( int value ) {
			switch (value) {
			case 0:
			case 1:
			case 2:
			case 3:
				scrollDirectionMode = value;
				break;
			}
	}
	
	/*
	 * Show or hide the content and border area
	 */
	private boolean webVisibleOnLoad = true;
	/**
	 * Only GONE is remembered as "keep hidden". Later loads then skip their
	 * setVisibility(VISIBLE), while VISIBLE or INVISIBLE re-enables it. The value is applied to
	 * both the web view and its wrapper.
	 */
	void setVisibilityValue(int value) {
		// store if user try to changes the visibility.
		if (value == View.GONE) {
			webVisibleOnLoad = false;
		} else {
			webVisibleOnLoad = true;
		}

		this.setVisibility(value);
		wrapperLayout.setVisibility(value);
	}

	/**
	 * A width of 0 together with a weight lets the parent LinearLayout share leftover space by
	 * weight, without first measuring the wrapper's content width.
	 */
	public void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;
	}

	void setWideViewPort(boolean wideViewPort) {
		this.getSettings().setUseWideViewPort(wideViewPort);
	}

	/*
	 * Set whether the WebView loads pages in overview mode, that is, zooms out
	 * the content to fit on screen by width.
	 */
	void setOverviewMode(boolean overviewMode) {
		// The setting is skipped on API levels below 7.
		if(KonyMain.apiLevel < 7) {
			return;
		}

		WebSettings settings = this.getSettings();
		settings.setLoadWithOverviewMode(overviewMode);
	}

	/*
	 * Sets the default zoom density of the page. Modes are far, medium and close
	 */
	void setDefaultZoomValue(int value) {
		if(KonyMain.apiLevel < 7) {
			return;
		}

		WebSettings settings = this.getSettings();
		switch (value) {
		case 0:
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case 1:
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case 2:
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		}
	}

	/**
	 * Only the first call does anything. It applies the wrapper params, adds the web view to the
	 * wrapper and starts loading currentUrl. The flag is set after the load call, and the caller
	 * still has to add getContentView() to its own layout.
	 */
	void attachToParent() {
		if (wrapperAttached) {
			return;
		}

		wrapperLayout.setLayoutParams(wrapperParams);
		wrapperLayout.addView(this, webParams);
		loadCurrentUrl();
		wrapperAttached = true;

	}

	/*
	 * Let the parent intercept touches once the webview can no longer scroll
	 * in the direction of the move
	 */

	private float lastTouchX;
	private float lastTouchY;

	/**
	 * On ACTION_MOVE the per-event finger delta is compared with the scroll limits. When the move
	 * is mostly vertical (modes 1 or 2) or mostly horizontal (modes 1 or 3) and the page cannot
	 * scroll further that way, the parent may intercept and the event is not passed to the
	 * WebView. Example: diffY = +30, diffX = 4, scrollY = 0 gives isVerticalScrollPossible(30) =
	 * false, so the parent's scroll view takes the gesture. All other events go to WebView and
	 * then request focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN ) {
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if(this.getParent() != null){
				int diffY = (int) (ev.getY() - lastTouchY);
				int diffX = (int) (ev.getX() - lastTouchX);
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();
				if ((scrollDirectionMode == 1 ||
						 scrollDirectionMode == 2) &&
						 Math.abs(diffY) > Math.abs(diffX) && 
						 !isVerticalScrollPossible(diffY)) {
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
				if ((scrollDirectionMode == 1 ||
					scrollDirectionMode == 3) &&
					Math.abs(diffX) > Math.abs(diffY) && 
					!isHorizontalScrollPossible(diffX)) {
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
			}
		}
		boolean ret = super.onTouchEvent(ev);		
		requestFocus();
		return ret;
	}

	/*
	 * helper method to append post parameters and POST url
	 */
	void postUrlWithParams() {
		// Builds "k1=v1&k2=v2" from the Hashtable's enumeration order, which is unspecified, and
		// does no URL encoding. An '&' is added only while more keys remain. Example: {a=1, b=2}
		// yields "a=1&b=2" or "b=2&a=1". An empty or null table gives an empty body.
		StringBuilder postDataBuilder = new StringBuilder();
		if (postParams != null && postParams.size() > 0) {
			for (Enumeration eKeys = postParams.keys(); eKeys.hasMoreElements();) {
				Object key = eKeys.nextElement();
				String value = (postParams.get(key)).toString();
				postDataBuilder.append(key.toString() + "=" + value);
				if (eKeys.hasMoreElements()) {
					// keep adding if more elements exist
					postDataBuilder.append("&");
				}
			}
		}

		byte[] postData = EncodingUtils.getBytes(
				postDataBuilder.toString(), "BASE64");
		// postUrl is called through reflection on API levels above 4. Any failure, and any older
		// level, falls back to loadGetUrl, which sends the same parameters as a query string.
		if (KonyMain.apiLevel > 4) {
			try {

				Method postUrl = this.getClass().getMethod(
						"postUrl",
						new Class[] { String.class, byte[].class });
				postUrl.invoke(this, new Object[] { currentUrl, postData });
			} catch (Exception e) {
				loadGetUrl();
			}
		} else {
			loadGetUrl();
		}
	}

	/**
	 * Unlike loadCurrentUrl, this loads at most once per instance.
	 */
	void loadOnce() {
		if (reloadPosted) {
			return;
		}
		loadCurrentUrl();
		reloadPosted = true;
	}
	
	/*
	 * set the variable for automatic layout adjustment on webviewclient
	 * callback
	 */
	boolean layoutRequested = false;

	/**
	 * Mode 2 sends postParams as a POST body, and every other mode uses a GET with postParams
	 * appended.
	 */
	void loadCurrentUrl() {
		if (this.loadMode == 2) {
			postUrlWithParams();
		} else {
			loadGetUrl();
		}
	}

	/*
	 * helper method to cascade url followed by post params
	 */
	void loadGetUrl() {
		// clear native web view on content load from interface before adding new content
		if (clearOnLoad) {
			this.clearView();
		}
		if (currentUrl != null) {
			URI uri = null;
			StringBuffer fullURLbuff = new StringBuffer();
			boolean isUrlSchemeProper = false;

			try {
				uri = new URI(currentUrl);
			}
			catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0, "KonyWeb", "URISyntaxException: " + 
						e.getMessage());
				Matcher m = URL_SCHEME_PATTERN.matcher(currentUrl);
				isUrlSchemeProper = m.matches();
			}
			if ((uri != null && uri.getScheme() != null && uri.getHost() != null) || isUrlSchemeProper) {

				fullURLbuff.append(currentUrl);
  
				if (postParams != null && postParams.size() > 0) {
					fullURLbuff.append('?');
					Set<String> keySet = postParams.keySet();
					Iterator<String> keyIt = keySet.iterator();
					String key = null;
					while (keyIt.hasNext()) {
						key = keyIt.next();
						fullURLbuff.append(key + "=");
						fullURLbuff.append(postParams.get(key));
						if (keyIt.hasNext()) {
							fullURLbuff.append('&');
						}
					}
				}
			} else {
				if(KonyMain.getAppType() == 3) {
					fullURLbuff.append("file:///" + AppEnvironment.getInstance().getRootPath() + "/localfiles/");
				} else if(!currentUrl.startsWith("file:///")) {
					fullURLbuff.append("file:///android_asset/web/localfiles/");
				}
				fullURLbuff.append(currentUrl);
			}

			// Custom headers are sent only when the table has entries; otherwise the plain
			// overload is used.
			if (requestHeaders != null && requestHeaders.size() > 0 ) {
				this.loadUrl(fullURLbuff.toString(),requestHeaders);
			}else {
				this.loadUrl(fullURLbuff.toString());
			}
			
			// post call of loadurl() make webview visible.
			if (webVisibleOnLoad)
				setVisibility(View.VISIBLE);
		}
	}

	/**
	 * returns the wrapper layout holding the webview.
	 */
	View getContentView() {
		// The caller places this wrapper, not the web view, into its layout, because the margins
		// and the size set here live on the wrapper.
		return wrapperLayout;
	}

	/*
	 * set page load listener
	 */
	private PageLoadListener pageLoadListener;
	/**
	 * There is a single listener slot, so setting a new one replaces the previous one.
	 */
	void setPageLoadListener(PageLoadListener l) {
		pageLoadListener = l;
	}

	/**
	 * Interface for reporting page load results
	 */
	interface PageLoadListener {
		/**
		 * Success calls pass null for both errorMessage and htmlResult. Failure calls pass an
		 * error table built by buildErrorObject or buildHttpErrorObject; errorMessage is null for
		 * SSL and HTTP errors.
		 */
		void onPageResult(boolean success, String url,
				String errorMessage, LuaTable htmlResult);
	}

	/**
	 * The platform's scaled distance a finger must travel before onInterceptTouchEvent treats the
	 * move as a scroll. It stays 0 until initTouchSlop runs.
	 */
	private int touchSlop;
	private boolean touchInitialized = false;

	/**
	 * Besides reading the slop, setting touchInitialized enables the custom interception branch in
	 * onInterceptTouchEvent even when no fixed height is set.
	 */
	void initTouchSlop() {
		touchInitialized = true;
		// Get the touchslop value
		final ViewConfiguration config = ViewConfiguration
				.get(this.getContext());
		touchSlop = config.getScaledTouchSlop();
	}

	/**
	 * Active only with a fixed height (fixedHeight >= 0) or after initTouchSlop. On DOWN the
	 * parent is asked not to intercept; this assumes the parent is a ViewGroup, as the wrapper is.
	 * On MOVE the view claims the gesture when the per-event delta exceeds touchSlop on the
	 * dominant axis and the page can still scroll that way; otherwise the parent is allowed to
	 * intercept. Example: touchSlop 16, xDiff 3, yDiff -20, page not at bottom: returns true.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (fixedHeight >= 0 || touchInitialized) 
		{
			final float y = event.getY();
			final float x = event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				lastTouchX = x;
				((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				
				 final int yDiff = (int) (y - lastTouchY);
				 final int xDiff =(int) (x - lastTouchX);
				 
				 lastTouchY = y;
				 lastTouchX = x;
				 
				 if(Math.abs(xDiff) > Math.abs(yDiff) && Math.abs(xDiff) > touchSlop && isHorizontalScrollPossible(xDiff)) {
					 return true;
				 } 
				 else if (Math.abs(yDiff) > touchSlop && isVerticalScrollPossible(yDiff)) {
					 return true;
				 }
				else
				{
					this.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
							
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	// ScrollView specific methods
	public boolean isVerticalScrollPossible(int direction) {
		if (direction < 0 && getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) {
			return false;
		}
		if (direction > 0 && getScrollY() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same rule on the horizontal axis: a negative delta fails at the right edge (scrollX +
	 * measured width equals the range), and a positive delta fails when scrollX is 0.
	 */
	public boolean isHorizontalScrollPossible(int direction) {
		if (direction < 0 && getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) {
			return false;
		}
		if (direction > 0 && getScrollX() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * customViewContainer and customViewCallback are non-null only while a fullscreen custom view
	 * is shown. cameraCaptureDir is created once per instance and deleted in destroyView.
	 * cameraCaptureUri holds the file the camera writes to, until the result handler hands it to
	 * WebView or clears it.
	 */
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View videoProgressView;
	private File cameraCaptureDir = null;
	private Uri cameraCaptureUri = null;

	/**
	 * Chrome client of the webview
	 */
	final class KonyChromeClient extends WebChromeClient {
		/** The dialog being shown for geolocation permissions. */
		private AlertDialog geolocationDialog = null;

		/**
		 * Registered as the activity's back-key function while a custom view is shown, so that
		 * pressing back leaves fullscreen video through onHideCustomView.
		 */
		Function hideCustomViewFunction = new Function() {
			@Override
			public synchronized Object[] execute(Object[] params) throws Exception {
				onHideCustomView();
				return null;
			}
		};

		/*
		 * Reads and updates the progress of webview and notifies the listener.
		 */
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progressListener != null) {
				((CallbackHelper.ProgressAdapter) progressListener).onProgress(progress);
			}
			super.onProgressChanged(view, progress);
		}

		/*
		 * When quota is reached to maximum, this callback will handle the
		 * method by approving the quota.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
					totalUsedQuota, quotaUpdater);

			// parameter estimatedSize is in bytes
			quotaUpdater.updateQuota(estimatedSize);
		}

		/*
		 * Progress view shown while HTML5 video is loading.
		 */
		@Override
		public View getVideoLoadingProgressView() {
			if (videoProgressView == null) {
				videoProgressView = new ProgressBar(context, null,
						android.R.attr.progressBarStyleLarge);
				((ProgressBar) videoProgressView).setIndeterminate(true);
				videoProgressView.setVisibility(View.VISIBLE);
			}
			return videoProgressView;
		}

		/**
		 * Custom view display support for HTML5 video playback 
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// if customViews are not enabled fall back to default method
			// implementation
			if(!customViewEnabled) {
				super.onShowCustomView(view, callback);
				return;
			}

			if (view == null || KonyMain.getActivityContext() == null) {
				return;
			}
			// hide a custom view that is already shown
			if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
			}
			
			KonyMain.getActivityContext().setBackKeyFunction(hideCustomViewFunction);
			customViewContainer = new FrameLayout(context);
			
			FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			customViewContainer.setLayoutParams(layoutParameters);
			customViewContainer.setBackgroundColor(Color.BLACK);
			customViewContainer.setClickable(true);
			customViewContainer.addView(view);
			customViewCallback = callback;

			// The container height is derived from the display. When the app display height equals
			// the real screen height, or equals it minus the navigation bar, the status bar height
			// is subtracted, because the container is offset by that margin. Example: real 2400,
			// nav bar 120, display 2280: 2400 - 120 = 2280 matches, so the height becomes 2280 -
			// statusBar, and with a 72 px status bar it ends at 2280.
			int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			int navigationBarHeight = 0;
			if (resourceId > 0) {
				navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
			int deviceHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
			DisplayMetrics metrics = new DisplayMetrics();
			((AppCompatActivity) KonyMain.getActContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			if (deviceHeight == metrics.heightPixels || (metrics.heightPixels - navigationBarHeight) == deviceHeight) {
				deviceHeight -= KonyMain.statusBarHeight;
			}

			FrameLayout.LayoutParams customVideoViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceHeight);
			customVideoViewParams.setMargins(0, KonyMain.statusBarHeight, 0, 0);
			// The decor view of the current activity is cast to FrameLayout so the container can
			// cover the whole window, not just this widget's area.
			ViewGroup fView = (FrameLayout)((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView();
			fView.addView(customViewContainer,customVideoViewParams);
		}

		@Override
		public void onHideCustomView() {
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext().setBackKeyFunction((Function) null);
			}
			if (customViewCallback != null){
				ViewGroup fView = (FrameLayout)((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView();
				fView.removeView(customViewContainer);
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				customViewContainer = null;
			}
			super.onHideCustomView();
		}

		/**
		 * Listeners to Geolocation permission dialog choice
		 * 
		 */
		private class GeolocationPromptListener implements
				DialogInterface.OnClickListener,
				DialogInterface.OnCancelListener,
				CompoundButton.OnCheckedChangeListener {
			private String origin;
			private GeolocationPermissions.Callback permissionCallback;
			private boolean rememberChoice = false;
			
			public GeolocationPromptListener(String origin,
					GeolocationPermissions.Callback callback) {
				this.origin = origin;
				this.permissionCallback = callback;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every button other than the positive one, in practice the negative one, denies
				// the origin.
				if(which == DialogInterface.BUTTON_POSITIVE) {
					permissionCallback.invoke(origin, true,
							rememberChoice);
				}else {
					permissionCallback.invoke(origin, false,
							rememberChoice);
				}
			}
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// User has cancelled the prompt - deny without remembering
				permissionCallback.invoke(origin, false, false);
			}
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				rememberChoice = isChecked;
			}
		}

		/**
		 * Cancels the current geolocation permissions check. Dismisses the
		 * dialog
		 */
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
			if (geolocationDialog != null) {
				geolocationDialog.cancel();
				geolocationDialog = null;
			}
		}

		/**
		 * Dialog layout title for geolocation popup
		 * 
		 * @return Title view to use in the geolocation dialog.
		 */
		private View buildGeolocationTitle() {
			TextView mTitle = new TextView(context);

			int mPadding = Skin.dpToPx(10);

			mTitle.setPadding(mPadding, mPadding, mPadding, mPadding);
			mTitle.setTypeface(mTitle.getTypeface(), Typeface.BOLD);
			mTitle.setGravity(Gravity.CENTER);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				mTitle.setTextAppearance(context, 16973890);
			else
				mTitle.setTextAppearance(16973890);

			String mI18nAlertTitle = (String) I18nResolver.getInstance(KonyMain.getAppContext())
							.resolve(new Object[] {"platform.web.geolocation.alert.title"});
			if(mI18nAlertTitle != null && mI18nAlertTitle.length() > 0) {
				mTitle.setText(mI18nAlertTitle.trim());
			}else {
				mTitle.setText("Location");
			}

			return mTitle;
		}

		/**
		 * Dialog layout body for geolocation popup
		 * 
		 * @return Body view to use in the geolocation dialog.
		 */
		private View buildGeolocationView(String origin,
				GeolocationPromptListener listener) {
			if (KonyMain.getActivityContext() == null) {
				return null;
			}

			LinearLayout linLay = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLay.setOrientation(LinearLayout.VERTICAL);
			linLay.setLayoutParams(params);
			
			TextView tv = new TextView(context);

			int mPadding = Skin.dpToPx(10);
			tv.setPadding(mPadding, mPadding, mPadding, mPadding);

			String mI18nAlertDescription = (String) I18nResolver.getInstance(KonyMain.getAppContext())
					.resolve(new Object[] {"platform.web.geolocation.alert.description"});
			if(mI18nAlertDescription != null && mI18nAlertDescription.length() > 0) {
				tv.setText(origin + " " + mI18nAlertDescription.trim());
			}else {
				tv.setText(origin + " wants to know your location");
			}

			// Prepare the checkbox
			CheckBox checkBox = new CheckBox(context);
			String mI18nAlertRememberText = (String) I18nResolver.getInstance(KonyMain.getAppContext())
					.resolve(new Object[] {"platform.web.geolocation.alert.remember"});
			if(mI18nAlertRememberText != null && mI18nAlertRememberText.length() > 0) {
				checkBox.setText(mI18nAlertRememberText.trim());
			}else {
				checkBox.setText(" Remember Preference");
			}
			checkBox.setOnCheckedChangeListener(listener);
			
			linLay.addView(tv);
			linLay.addView(checkBox);
			
			return linLay;

		}

		/**
		 * Instructs the client to show a prompt to ask the user to set the
		 * Geolocation permission state for the specified origin.
		 * 
		 * @param origin
		 *            The origin for which Geolocation permissions are
		 *            requested.
		 * @param callback
		 *            The callback to call once permission is granted or denied.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (KonyMain.getActivityContext() == null) {
				return;
			}
			// Create a new Geolocation prompt listener
			GeolocationPromptListener listener = new GeolocationPromptListener(
					origin, callback);

			// The app's "DeviceDefaultDialogAlert" style is used only when the target SDK is at
			// least LOLLIPOP_MR1 and the device runs API 22 or later. getIdentifier returns 0 when
			// the style does not exist, and a 0 keeps the default builder.
			int useThemeDialog = 0;
			if(KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= 22) {
				useThemeDialog = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
			}

			AlertDialog.Builder alert;
			if (useThemeDialog != 0) {
				alert = new AlertDialog.Builder(context, useThemeDialog);
			} else {
				alert = new AlertDialog.Builder(context);
			}

			// Apply the custom title view
			alert.setCustomTitle(buildGeolocationTitle());

			// Apply the custom geolocation view
			alert.setView(buildGeolocationView(origin, listener));

			String mI18nAlertPositiveButtonText = (String) I18nResolver.getInstance(KonyMain.getAppContext())
					.resolve(new Object[] {"platform.web.geolocation.alert.accept"});
			if(mI18nAlertPositiveButtonText != null && mI18nAlertPositiveButtonText.length() > 0) {
				alert.setPositiveButton(mI18nAlertPositiveButtonText.trim(), listener);
			}else {
				alert.setPositiveButton("Show Location", listener);

			}

			String mI18nAlertNegativeButtonText = (String) I18nResolver.getInstance(KonyMain.getAppContext())
					.resolve(new Object[] {"platform.web.geolocation.alert.decline"});
			if(mI18nAlertNegativeButtonText != null && mI18nAlertNegativeButtonText.length() > 0) {
				alert.setNegativeButton(mI18nAlertNegativeButtonText.trim(), listener);
			}else {
				alert.setNegativeButton("Decline", listener);

			}
			alert.setOnCancelListener(listener);

			geolocationDialog = alert.create();
			CommonUtil.applyDialogStyle(geolocationDialog);
			geolocationDialog.show();
		}

		/**
		 * The timestamp names both the capture directory (on the first call only) and the image
		 * file. The directory is filesDir/timestamp when ThemeConfig's directory is "/", otherwise
		 * filesDir/fileDir/timestamp. Later calls reuse that directory with a new
		 * IMG_<timestamp>.jpg. The FileProvider authority is the package name, so it must match
		 * the provider declared for the app.
		 */
		private void launchCameraChooser(final Intent chooserIntent) {
			File filesDir = KonyMain.getAppContext().getFilesDir();
			String timeStamp = Long.toString(System.currentTimeMillis());
			if (cameraCaptureDir == null) {
				String fileDir = ThemeConfig.getFileDirectory();
				String parentDir = null;
				if (fileDir.equals("/")) {
					parentDir = timeStamp;
				}else {
					parentDir = fileDir + File.separator + timeStamp;
				}
				cameraCaptureDir = new File(filesDir + File.separator + parentDir);
				cameraCaptureDir.mkdirs();
			}
			File imgFile = new File(cameraCaptureDir + File.separator + "IMG_" +
					timeStamp + ".jpg");
			KonyApplication.getLogger().log(0, "KonyWeb", "file path ::  " + imgFile.toString());

			cameraCaptureUri = FileProvider.getUriForFile(KonyMain.getAppContext(),
					KonyMain.getAppContext().getPackageName(), imgFile);
			final Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					cameraCaptureUri);

			// With a check result of 50002 the camera intent is added as an initial chooser option
			// immediately. Otherwise the permission is requested, and the callback launches the
			// chooser in every case but adds the camera only when the response is 50002.
			int permissionId = 4;
			
			//Check for Camera permission
			int checkForPermission = PermissionManager.checkPermission(permissionId);
			if (checkForPermission == 50002) {
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						new Parcelable[] { captureIntent });
				
				KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
			} else {
				PermissionManager.requestPermission(permissionId, new PermissionManager.PermissionCallback() {
					@Override
					public void onResult(int responseCode) {
						//When the permission is denied, still launch the chooser
						//so that files can be picked without the camera.
						if (responseCode == 50002) {
							chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
									new Parcelable[] { captureIntent });
						}
						
						KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
					}
				});
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			fileChooserCallback = filePathCallback;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			String param = "";
			for (int count = 0; count < acceptTypes.length; count++) {
				if (acceptTypes[count] != null
						&& acceptTypes[count].length() != 0)
					param = param + acceptTypes[count] + ";";
			}

			if (param.length() == 0)
				param = "*/*";
			i.setType(param);

			if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			}
			Intent chooserIntent = Intent.createChooser(i, "Choose File");
			if (activityResultHandler == null)
				createActivityResultHandler();
			if (param.contains("image") && (fileChooserParams.isCaptureEnabled() || param.contains("camera"))) {
				launchCameraChooser(chooserIntent);
			} else {
				KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
			}
			return true;

		}
	}

	/**
	 * Marker type: onProgressChanged casts the listener to CallbackHelper.ProgressAdapter, so an
	 * object that does not implement the adapter fails with a ClassCastException.
	 */
	interface ProgressListener {}

	private ProgressListener progressListener;

	void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * The Uri[] callback serves the API 21+ branch of the result handler; the single Uri callback
	 * serves the older branch.
	 */
	private ValueCallback<Uri> singleFileCallback;
	private ValueCallback<Uri[]> fileChooserCallback;

	public interface ActivityResultListener2 {
		void onActivityResult(Intent data, int resultCode);
	}

	private ActivityResultListener2 activityResultHandler;

	/**
	 * Builds the single handler shared by every file chooser launch from this view. On API 21+
	 * with RESULT_OK it answers with all clip-data items, else with the one data string, else with
	 * the camera file. A result other than RESULT_OK answers null and drops the pending callback
	 * and camera URI. The pre-21 branch follows the same order with a single Uri.
	 */
	public void createActivityResultHandler() {
		activityResultHandler = new ActivityResultListener2() {
			@Override
			public void onActivityResult(Intent resultData, int resultCode) {
				if (KonyMain.apiLevel >= 21) {
					if (resultCode == Activity.RESULT_OK) {
						if (resultData != null) {
							if (resultData.getClipData() != null) {
								int total = resultData.getClipData().getItemCount();
								Uri[] results = new Uri[total];
								for (int i = 0; i < total; i++) {
									results[i] = resultData.getClipData().getItemAt(i).getUri();
								}
								fileChooserCallback.onReceiveValue(results);
							} else if (resultData.getDataString() != null) {
								String dataString = resultData.getDataString();
								Uri[] results = new Uri[]{Uri.parse(dataString)};
								fileChooserCallback.onReceiveValue(results);
							} else {
								if (cameraCaptureUri != null) {
									Uri[] results = new Uri[]{cameraCaptureUri};
									fileChooserCallback.onReceiveValue(results);
									cameraCaptureUri = null;
								}
							}
						} else {
							if (cameraCaptureUri != null) {
								Uri[] results = new Uri[]{cameraCaptureUri};
								fileChooserCallback.onReceiveValue(results);
								cameraCaptureUri = null;
							}
						}
					} else {
						fileChooserCallback.onReceiveValue(null);
						fileChooserCallback = null;
						cameraCaptureUri = null;
					}
				} else {
					if (resultCode == Activity.RESULT_OK) {
						if (resultData != null && resultData.getData() != null) {
							Uri result = resultData.getData();
							singleFileCallback.onReceiveValue(result);
						} else {
							if (cameraCaptureUri != null) {
								singleFileCallback.onReceiveValue(cameraCaptureUri);
								cameraCaptureUri = null;
							}
						}
					} else {
						singleFileCallback.onReceiveValue(null);
						singleFileCallback = null;
						cameraCaptureUri = null;
					}
				}
			}
		};
	}

	/**
	 * Acts only while a fullscreen custom view is shown. The container height is set to the full
	 * display height, without the status-bar adjustment that onShowCustomView applies.
	 */
	public void updateCustomViewHeight() {
		if(customViewEnabled && customViewContainer != null) {
			ViewGroup.LayoutParams layoutParams = customViewContainer.getLayoutParams();
			int deviceHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
			layoutParams.height = deviceHeight;
			customViewContainer.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Any value of 0 or more also enables the custom touch interception in onInterceptTouchEvent.
	 * The relayout is posted so it runs on the UI thread after the current pass, picking up the
	 * new wrapper height.
	 */
	void setHeight(int value) {
		fixedHeight = value;
		wrapperParams.height = value;
		// explicit call for re-layout when fixed height is changed
		this.post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * Only the wrapper's width changes; it takes effect on the next layout pass.
	 */
	void setWidth(int value) {
		wrapperParams.width = value;
	}

	/**
	 * Represents the state properties
	 */
	public void setStateListener(StateStore listener) {
		stateListener = listener;
		if(listener != null) {
			listener.updateState("canGoForward", canGoForward());
			stateListener.updateState("canGoBackward", canGoBack());
		}
	}

	/**
	 * Reports the "BrowserWidth" spec from ThemeConfig; getStartTime likewise reports
	 * "BrowserHeight".
	 */
	@Override
	public long getElapsedMillis() {
		return ThemeConfig.getSpec("BrowserWidth");
	}

	@Override
	public long getStartTime() {
		return ThemeConfig.getSpec("BrowserHeight");
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}

	// Support for returning javascript evaluation results to application 
	class EvalJsInterfaceCallback{
		@JavascriptInterface
		public void setReturnValue(String callbackId, String value)
		{
			if(value != null && value.equalsIgnoreCase("undefined"))
				value = null;

			CallbackHelper.ValueReceiver callbackObj = pendingJsCallbacks.get(callbackId);
			callbackObj.onValue(value);

			pendingJsCallbacks.remove(callbackId);
		}  
	}

	/**
	 * A per-instance counter that yields the ids "1", "2", and so on. pendingJsCallbacks maps each
	 * id to the receiver still waiting for its result.
	 */
	int callbackCounter;
	Hashtable<String, CallbackHelper.ValueReceiver> pendingJsCallbacks = new Hashtable<String, CallbackHelper.ValueReceiver>();
	/**
	 * The script is escaped into a JavaScript string literal and passed to eval. Backslashes are
	 * doubled first, so the escapes added afterwards for quotes, \n and \r are not doubled again.
	 * Example: say("hi") becomes eval("say(\"hi\")"). The receiver is stored under the new id
	 * before loadUrl runs, so the answer can always find it.
	 */
	void evaluateJs(String jsToExecute, CallbackHelper.ValueReceiver loadUrlCallBack) {
		callbackCounter++;
		pendingJsCallbacks.put(String.valueOf(callbackCounter), loadUrlCallBack);

		this.loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + 
				String.valueOf(callbackCounter) + ", eval(\"" + jsToExecute.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"))");
	}
    
	/**
	 * Each key is optional: LuaNil.nil means absent and the setting is left alone. key is reused
	 * to hold the looked-up value. A value that does not convert, for which the converter gives
	 * null, is skipped. The font size converter's result is cast to Double and truncated to an
	 * int.
	 */
	void applySettings(LuaTable settings) {
		Object key = null;
		Object val = null;

		// Enable / disable javascript option
		key = "enableJavaScript";
		if ((key = settings.getTable(key)) != LuaNil.nil) {
			val = CommonUtil.convertToBoolean(key);
			if (val != null) {
				getSettings().setJavaScriptEnabled((Boolean) val);
			}
		}

		// Set user agent to use for native webview
		key = "userAgent";
		if ((key = settings.getTable(key)) != LuaNil.nil) {
			val = CommonUtil.convertType(key, 2);
			if (val != null) {
				getSettings().setUserAgentString(val.toString());
			}
		}

		// Allow file access from file URLs
		key = "allowFileAccess";
		if ((key = settings.getTable(key)) != LuaNil.nil) {
			val = CommonUtil.convertToBoolean(key);
			if (val != null) {
				getSettings().setAllowFileAccess((Boolean) val);
			}
		}

		// Sets the minimum font size
		key = "setMinimumFontSize";
		if ((key = settings.getTable(key)) != LuaNil.nil) {
			val = CommonUtil.convertType(key, 1);
			if (val != null) {
				getSettings().setMinimumFontSize(((Double) val).intValue());
			}
		}
	}
    
	void setFocusableInTouchMode2(Boolean val) {
		this.setFocusableInTouchMode(val);
	}

	String getUserAgent() {
		return getSettings().getUserAgentString();
	}

	/**
	 * Below API 26 the call has no effect.
	 */
	public void setSafeBrowsingEnabled(boolean enabled) {
		if (Build.VERSION.SDK_INT >= 26) {
			getSettings().setSafeBrowsingEnabled(enabled);
		}
	}

	/**
	 * Action codes for respondToSafeBrowsingHit: 0 shows the interstitial, 1 proceeds to the page,
	 * 2 goes back to safety.
	 */
	private int safeBrowsingActionNone = 0;
	private int safeBrowsingActionProceed = 1;
	private int safeBrowsingActionBack = 2;

	/**
	 * Maps each URL to the Safe Browsing responses still waiting for an answer. Repeated hits on
	 * the same URL add to one list. Every access locks the map itself.
	 */
	private Hashtable<String,ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String,ArrayList<SafeBrowsingResponse>>();
	/**
	 * On API 27+ this answers every pending response for the URL with the same action and report
	 * flag, then removes the entry. An action code other than 0, 1 or 2 leaves those responses
	 * unanswered, although the entry is still removed. A URL with nothing pending is ignored.
	 */
	public void respondToSafeBrowsingHit(String url, int action, boolean abuse_report_status) {
		if (Build.VERSION.SDK_INT >= 27) {
			synchronized (safeBrowsingResponses) {
				ArrayList<SafeBrowsingResponse> pendingSbResponses = safeBrowsingResponses.get(url);
				if (pendingSbResponses != null && pendingSbResponses.size() > 0) {
					// send user action details if there is a pending callback
					for (SafeBrowsingResponse safeBrowsingHitResponse : pendingSbResponses) {
						// perform user action
						if (action == safeBrowsingActionNone) {
							safeBrowsingHitResponse.showInterstitial(abuse_report_status);
						} else if (action == safeBrowsingActionProceed) {
							safeBrowsingHitResponse.proceed(abuse_report_status);
						} else if (action == safeBrowsingActionBack) {
							safeBrowsingHitResponse.backToSafety(abuse_report_status);
						}
					}

					// remove pending response after executing action
					safeBrowsingResponses.remove(url);
				}
			}
		}
	}

	/*
	 * Safe Browsing hit listener to be executed before the default
	 * interstitial
	 */
	private SafeBrowsingListener safeBrowsingListener;
	/**
	 * Synchronised on this instance, the same lock onSafeBrowsingHit holds while it reads the
	 * listener.
	 */
	public synchronized void setSafeBrowsingListener(SafeBrowsingListener l) {
		safeBrowsingListener = l;
	}

	@Override
	public String getWidgetType() {
		return "KonyWeb";
	}

	/*
	 * Switch to the default cache mode once an activity is available
	 */
	void resetCacheMode() {
		boolean flag = false;
		if (KonyMain.getActivityContext() != null) {
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
	}

	/*
	 * The callback for setting url request processing of application
	 */
	private UrlRequestListener urlRequestListener;
	void setUrlRequestListener(UrlRequestListener l) {
		urlRequestListener = l;
	}

	/*
	 * Client handling of all web requests
	 */
	class KonyWebViewClient extends WebViewClient {

		/**
		 * Turns an HTTP status into a table with a category errorCode, a generic errorMessage, the
		 * status text in errorDetails, and the status itself. Example: 404 gives errorCode 1016,
		 * "Resource related Errors", "Not Found" and httpStatusCode 404. A status with no case of
		 * its own, such as 418, gets errorCode 1000 and ERROR_UNKNOWN.
		 */
		private LuaTable buildHttpErrorObject(int httpStatusCode) {
			LuaTable errorObject = new LuaTable();

			switch (httpStatusCode) {
			case 400:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Bad Request");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 401:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","Unauthorized");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 402:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","Payment Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 403:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","Forbidden");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 404:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Not Found");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 405:
				errorObject.setTable("errorCode", 1005);
				errorObject.setTable("errorMessage", "Invalid method provided");
				errorObject.setTable("errorDetails","Method Not Allowed");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 406:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Not Acceptable");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 407:
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","Proxy Authentication");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 408:
				errorObject.setTable("errorCode", 1010);
				errorObject.setTable("errorMessage", "Request timed out");
				errorObject.setTable("errorDetails","Request Timed Out");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 409:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Conflict");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 410:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Gone");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 411:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Length Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 412:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Precondition Failed");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 413:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails","Payload Too Large");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 414:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails","Uri Too Long");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 415:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Unsupported Media Type");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 416:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Payment Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			case 417:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Expectation Failed");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;			
			case 421:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails","Misdirected Request");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;			
			case 422:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invlaid input url");
				errorObject.setTable("errorDetails","Unprocessable Entity");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;			
			case 423:
				errorObject.setTable("errorCode", 1016);
				errorObject.setTable("errorMessage", "Resource related Errors");
				errorObject.setTable("errorDetails","Locked");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 424:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Failed Dependency");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 426:
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","Upgrade Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 428:
				errorObject.setTable("errorCode", 1008);
				errorObject.setTable("errorMessage", "Request failed");
				errorObject.setTable("errorDetails","Precondition Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 429: 
				errorObject.setTable("errorCode", 1013);
				errorObject.setTable("errorMessage", "Too many rrequests during this load");
				errorObject.setTable("errorDetails","Too Many Requests");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 431:
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails","Request Header Fields Too Large");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 500:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","Internal Server Error");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 501:
				errorObject.setTable("errorCode", 1005);
				errorObject.setTable("errorMessage", "Invalid method provided");
				errorObject.setTable("errorDetails","Not Implemented");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 502:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","Bad Gateway");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 503:
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails","Service Unavailable");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 504:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","Gateway Time-out");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 505:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","HTTP Version Not Supported");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 506:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails","Variant Also Negotiates");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 507:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","Insufficient Storage");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 508:
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails","Loop Detected");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 510:
				errorObject.setTable("errorCode", 1017);
				errorObject.setTable("errorMessage", "Server Side Errors");
				errorObject.setTable("errorDetails","Not Extended");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;	
			case 511: 
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","Network Authentication Required");
				errorObject.setTable("httpStatusCode",httpStatusCode);
				break;
			default:
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails","ERROR_UNKNOWN");
				errorObject.setTable("httpStatusCode", httpStatusCode);
				break;
			}
			return errorObject;
		}

		/**
		 * WebViewClient ERROR_* constants and SslError codes share one switch, which compiles only
		 * because their values are distinct. Unknown codes go to errorCode 1000 with the raw code
		 * appended, for example "ERROR_UNKNOWN 42". httpStatusCode is always -1 here, to tell
		 * these errors apart from the HTTP ones.
		 */
		private LuaTable buildErrorObject(int platformSpecificErrorCode) {
			LuaTable errorObject = new LuaTable();

			switch (platformSpecificErrorCode) {
			case WebViewClient.ERROR_UNKNOWN :
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails","ERROR_UNKNOWN");
				break;
			case WebViewClient.ERROR_HOST_LOOKUP :
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails","ERROR_HOST_LOOKUP");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME :
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","ERROR_UNSUPPORTED_AUTH_SCHEME");
				break;
			case WebViewClient.ERROR_AUTHENTICATION :
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","ERROR_AUTHENTICATION");
				break;
			case WebViewClient.ERROR_PROXY_AUTHENTICATION :
				errorObject.setTable("errorCode", 1003);
				errorObject.setTable("errorMessage", "Permission Related");
				errorObject.setTable("errorDetails","ERROR_PROXY_AUTHENTICATION");
				break;
			case WebViewClient.ERROR_CONNECT :
				errorObject.setTable("errorCode", 1001);
				errorObject.setTable("errorMessage", "Cannot connect to host");
				errorObject.setTable("errorDetails","ERROR_CONNECT");
				break;
			case WebViewClient.ERROR_IO :
				errorObject.setTable("errorCode", 1002);
				errorObject.setTable("errorMessage", "Input Stream Related Errors");
				errorObject.setTable("errorDetails","ERROR_IO");
				break;
			case WebViewClient.ERROR_TIMEOUT :
				errorObject.setTable("errorCode", 1010);
				errorObject.setTable("errorMessage", "Request timed out");
				errorObject.setTable("errorDetails","ERROR_TIMEOUT");
				break;
			case WebViewClient.ERROR_REDIRECT_LOOP :
				errorObject.setTable("errorCode", 1012);
				errorObject.setTable("errorMessage", "Redirection related Errors");
				errorObject.setTable("errorDetails","ERROR_REDIRECT_LOOP");
				break;
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME :
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails","ERROR_UNSUPPORTED_SCHEME");
				break;
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","ERROR_FAILED_SSL_HANDSHAKE");
				break;
			case WebViewClient.ERROR_BAD_URL :
				errorObject.setTable("errorCode", 1004);
				errorObject.setTable("errorMessage", "Invalid input url");
				errorObject.setTable("errorDetails","ERROR_BAD_URL");
				break;
			case WebViewClient.ERROR_FILE :
				errorObject.setTable("errorCode", 1006);
				errorObject.setTable("errorMessage", "File Errors");
				errorObject.setTable("errorDetails","ERROR_FILE");
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND :
				errorObject.setTable("errorCode", 1006);
				errorObject.setTable("errorMessage", "File Errors");
				errorObject.setTable("errorDetails","ERROR_FILE_NOT_FOUND");
				break;
			case WebViewClient.ERROR_TOO_MANY_REQUESTS :
				errorObject.setTable("errorCode", 1013);
				errorObject.setTable("errorMessage", "Too many requests during this load");
				errorObject.setTable("errorDetails","ERROR_TOO_MANY_REQUESTS");
				break;
			case SslError.SSL_NOTYETVALID :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_NOTYETVALID");
				break;
			case SslError.SSL_EXPIRED :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_EXPIRED");
				break;
			case SslError.SSL_IDMISMATCH :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_IDMISMATCH");
				break;
			case SslError.SSL_UNTRUSTED :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_UNTRUSTED");
				break;
			case SslError.SSL_DATE_INVALID :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_DATE_INVALID");
				break;
			case SslError.SSL_INVALID :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_INVALID");
				break;
			case SslError.SSL_MAX_ERROR :
				errorObject.setTable("errorCode", 1018);
				errorObject.setTable("errorMessage", "SSL related error");
				errorObject.setTable("errorDetails","SSL_MAX_ERROR");
				break;
			default:
				errorObject.setTable("errorCode", 1000);
				errorObject.setTable("errorMessage", "Unknown error while connecting");
				errorObject.setTable("errorDetails","ERROR_UNKNOWN "+platformSpecificErrorCode);
				break;
			}

			errorObject.setTable("httpStatusCode",-1);

			return errorObject;
		}

		/**
		 * Returns true whenever no ActivityNotFoundException occurs, even when no activity context
		 * exists and nothing is started. false is returned only when no app can handle the URL,
		 * and then shouldOverrideUrlLoading lets the WebView try to load it itself.
		 */
		private boolean openExternalUrl(String url) {
			try {
				Intent callintent = new Intent(Intent.ACTION_VIEW);
				callintent.setData(Uri.parse(url));
				if (KonyMain.getActContext() != null) {
					((AppCompatActivity)KonyMain.getActContext()).startActivity(callintent);
				}
				return true;
			} catch (ActivityNotFoundException ex) {
				// Log error in error console
				KonyApplication.getLogger().log(0, "KonyWeb", "" + ex.getMessage());
				KonyApplication.getLogger().log(0,
						"KonyWeb", "Activity not found to handle " + url);
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			KonyApplication.getLogger().log(0,
					"KonyWeb", "onLoadResource " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			KonyApplication.getLogger().log(0, "KonyWeb", "onPageFinished "
					+ url);

			// hide loading Indicator when load is finished
			if (KonyMain.getActContext() != null) {
				app.ui.LoadingScreen.getInstance().dismiss();
			}

			if(pageLoadListener != null && !lastErrorUrl.equals(url) && !lastFinishedUrl.equals(url)) {
				pageLoadListener.onPageResult(true, url, null, null);
				lastErrorUrl = "NO_URL";
				lastFinishedUrl = url;
			}

			super.onPageFinished(view, url);

			// request layout once after the first page load
			if (!layoutRequested) {
				requestLayout();
				layoutRequested = true;
			}

			if(stateListener != null) {
				stateListener.updateState("canGoForward", canGoForward());
				stateListener.updateState("canGoBackward", canGoBack());
			}

			if(urlRequestListener != null && !lastSafeBrowsingUrl.equals(url)) {
				((CallbackHelper.UrlRequestAdapter) urlRequestListener).onLoadFinished(url);
				lastSafeBrowsingUrl = "NO_URL";
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			lastErrorUrl = "NO_URL";
			lastFinishedUrl = "NO_URL";
			KonyApplication.getLogger().log(0, "KonyWeb", "onPageStarted "
					+ url);
			// show loading indicator only if enabled
			if (showLoadingOnStart && KonyMain.getActContext() != null) {
				app.ui.LoadingScreen.getInstance().show();
			}
			super.onPageStarted(view, url, favicon);
			
			// set url loading start call back to application
			if(urlRequestListener != null) {
				((CallbackHelper.UrlRequestAdapter) urlRequestListener).onLoadStarted(url);
			}
		}

		/*
		 * Callback method when load is failed in a page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			lastErrorUrl = failingUrl;

			LuaTable errorObject = buildErrorObject(errorCode);

			KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " +
					failingUrl + "\n\tReason : "+ description + "\n\tErrorCode : "+ errorCode);

			if(pageLoadListener != null) {
				pageLoadListener.onPageResult(false, failingUrl, description, errorObject);
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only failures of the main document are reported; a failing image or script leaves
			// the page result alone.
			if (!request.isForMainFrame()) {
				return;
			}
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();

			lastErrorUrl = failingUrl;

			LuaTable errorObject = buildErrorObject(errorCode);

			KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " +
					failingUrl + "\n\tErrorCode : "+ errorCode);

			if(pageLoadListener != null) {
				pageLoadListener.onPageResult(false, failingUrl,
						error.getDescription().toString(), errorObject);
			}
			
			super.onReceivedError(view, request, error);
		}

		/**
		 * Certificate errors are reported and the load is then cancelled; no SSL error is allowed
		 * to proceed. Marking the URL in both fields suppresses both the success report and
		 * onLoadFinished for it.
		 */
		public void onReceivedSslError(WebView view, SslErrorHandler handler, 
				SslError error) {

			LuaTable errorObject = buildErrorObject(error.getPrimaryError());
			String failingUrl = error.getUrl();

			lastSafeBrowsingUrl = failingUrl;
			lastErrorUrl = failingUrl;

			KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " +
					failingUrl + "\n\tErrorObject : " + errorObject);

			if(pageLoadListener != null) {
				pageLoadListener.onPageResult(false, failingUrl, null, errorObject);
			}
			handler.cancel();
		}

		@Override
		public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
				SafeBrowsingResponse callback) {
			if (KonyMain.getActContext() != null) {
				app.ui.LoadingScreen.getInstance().dismiss();
			}
			synchronized (KonyWeb.this) {
				if (safeBrowsingListener != null) {
					String url = request.getUrl().toString();
					// keep the response pending until the application decides the action
					synchronized (safeBrowsingResponses) {
						ArrayList<SafeBrowsingResponse> pendingSbResponses = safeBrowsingResponses.get(url);
						if (pendingSbResponses == null) {
							pendingSbResponses = new ArrayList<SafeBrowsingResponse>();
							pendingSbResponses.add(callback);
							safeBrowsingResponses.put(url, pendingSbResponses);
						} else {
							pendingSbResponses.add(callback);
						}
					}
					((CallbackHelper.SafeBrowsingHitAdapter) safeBrowsingListener).onHit(url, threatType);
				} else {
					super.onSafeBrowsingHit(view, request, threatType, callback);
				}
			}
		}

		/**
		 * Sub-resource HTTP errors are ignored. A main-frame error records lastErrorUrl, so the
		 * following onPageFinished does not also report success for that URL.
		 */
		public void onReceivedHttpError(WebView view,WebResourceRequest request,WebResourceResponse errorResponse) {
			// Only the page itself fails the load; a missing image or other sub-resource doesn't.
			if (!request.isForMainFrame()) {
				return;
			}
			int httpStatusCode = errorResponse.getStatusCode();
			LuaTable errorObject = buildHttpErrorObject(httpStatusCode);
			lastErrorUrl = request.getUrl().toString();

			KonyApplication.getLogger()
					.log(0,
					"KonyWeb",
					"XXX Failed to load URL " + lastErrorUrl
					+ "\n\tErrorObject : " + errorObject);

			if (pageLoadListener != null) {
				pageLoadListener.onPageResult(false, lastErrorUrl, null, errorObject);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			KonyApplication.getLogger().log(0, "KonyWeb",
					"shouldOverrideUrlLoading " + url);
			String path = null;
			try {
				path = (new URI(url)).getPath();
				KonyApplication.getLogger().log(0, "KonyWeb",
						"URL Path " + path);
			} catch (URISyntaxException e1) {
				KonyApplication.getLogger().log(0, "KonyWeb", "" + e1);
			}
			if (url.equals("about:blank")) {
				return true;
			}
			if (url.startsWith("geo:0,0?q=")) {
				// handles maps request
				return openExternalUrl(url);
			}
			if (url.startsWith("market")) {
				return openExternalUrl(url);
			}
			if(path != null){
				if(path.endsWith("mp4")||path.endsWith("3gp")){
					return openExternalUrl(url);
				}
			}

			if (url.startsWith("tel:")) {
				if (telLinksEnabled) {
					return openExternalUrl(url);
				}
				return false;
			}
			// The mailto fields are copied into an ACTION_SEND text intent, each only when
			// present; bcc comes from the parsed headers map. true is returned even when no
			// activity exists to start it, so the WebView never navigates to the mailto link.
			if (url.startsWith("mailto:")) {
				MailTo mailto = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String[] recipients;
				/* Recipients */
				if (mailto.getTo() != null) {
					recipients = new String[] { mailto.getTo() };
					i.putExtra(Intent.EXTRA_EMAIL, recipients);
				}
				/* Subject */
				if (mailto.getSubject() != null) {
					i.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
				}
				/* Carbon Copy */
				if (mailto.getCc() != null) {
					recipients = new String[] { mailto.getCc() };
					i.putExtra(Intent.EXTRA_CC, recipients);
				}
				/* Body */
				if (mailto.getBody() != null) {
					i.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
				}
				/* Blind carbon copy */
				Map<String, String> headers = mailto.getHeaders();
				String bccHeader = headers.get("bcc");
				if (bccHeader != null) {
					recipients = new String[] { bccHeader };
					i.putExtra(Intent.EXTRA_BCC, recipients);
				}

				if (KonyMain.getActContext() != null) {
					((AppCompatActivity)KonyMain.getActContext()).startActivity(i);
				}
				return true;
			}

			if (!url.contains("KonyCall") && !url.contains("khparams")) {
				if (urlRequestListener != null) {
					return ((CallbackHelper.UrlRequestAdapter) urlRequestListener).handleUrl(url);
				}
				// Checks whether to open the url in native browser
				if (!url.startsWith("http")
						&& !url.startsWith("javascript")
						&& !url.startsWith("inline")
						&& !url.startsWith("file:///")) {
					return openExternalUrl(url);
				}
			} else {
				if (urlRequestListener != null) {
					return ((CallbackHelper.UrlRequestAdapter) urlRequestListener).handleUrl(url);
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if(stateListener != null){
				stateListener.updateState("canGoForward", canGoForward());
				stateListener.updateState("canGoBackward", canGoBack());
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
				String host, String realm) {
			httpAuthHandler = handler;
			if(httpAuthListener != null){
				((CallbackHelper.HttpAuthAdapter) httpAuthListener).onAuthRequest(1);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
	}

	private HttpAuthListener httpAuthListener;
	public void setHttpAuthListener(HttpAuthListener listener){
		httpAuthListener = listener;
	}

	private HttpAuthHandler httpAuthHandler;
	/**
	 * params[1] must be an Integer action. Action 1 with a table in params[2] proceeds when both
	 * username and password are strings and cancels otherwise; action 1 without such a table does
	 * nothing. Any other action cancels. Example: {x, 1, {username="u", password="p"}} calls
	 * proceed("u", "p"). The handler is not cleared afterwards.
	 */
	public void handleAuthParams(Object[] params) {
		if(params.length > 1 && (params[1] instanceof Integer)){
			int action = (Integer)params[1];
			// proceed or cancel the pending authentication request
			if ( action == 1 &&
					httpAuthHandler != null &&
					params.length > 2 && (params[2] instanceof LuaTable)) {
				LuaTable data = (LuaTable)params[2];
				Object uname = data.getTable("username");
				Object password = data.getTable("password");
				if ((uname instanceof String) && (password instanceof String)) {
					httpAuthHandler.proceed(uname.toString(), password.toString());
				}
				else {
					httpAuthHandler.cancel();
				}
			} else if (action != 1 && httpAuthHandler != null) {
				httpAuthHandler.cancel();
			}
		}
	}

	/**
	 * Pending Safe Browsing responses are dropped and the listener removed first. destroyed stops
	 * any queued loadHtmlString. destroy() is posted on the current thread's looper, so it runs
	 * after the caller's current work finishes, which needs a thread with a looper. The layout
	 * flag, progress listener, back-key hook and camera capture directory are then reset.
	 */
	void destroyView() {
		safeBrowsingResponses.clear();
		setSafeBrowsingListener(null);

		destroyed = true;
		Handler handler=new Handler(Looper.myLooper());
		Runnable destroyRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				destroy();
			}
		};
		handler.postDelayed(destroyRunnable,0);
		layoutRequested=false;
		progressListener = null;

		if(KonyMain.getActivityContext()!=null)
		{
			KonyMain.getActivityContext().setBackKeyFunction((Function) null);
		}

		if(cameraCaptureDir!=null)
		{
			CommonUtil.deleteDirectory(cameraCaptureDir);
		}
	}

	/**
	 * Marker types for the listener slots. Each use site casts the stored object to a
	 * CallbackHelper adapter, so a listener that does not implement the matching adapter fails
	 * with a ClassCastException.
	 */
	interface HttpAuthListener {}

	interface UrlRequestListener {}

	interface SafeBrowsingListener {}

	interface SafeBrowsingWhitelistCallback {}

	interface SafeBrowsingInitListener {}
}
