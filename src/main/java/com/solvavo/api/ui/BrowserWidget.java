/*
 * Connects the script's browser widget to a web view that is made only when the widget is first
 * shown. createView builds the web view and sets this object as its listener for state, page
 * loads, URL requests, progress and safe browsing. getWidget then loads the content once; after
 * that, a change of url, htmlString or requestURLConfig loads again. Script methods reach the web
 * view on the main thread through onWebView, and web view events reach the script thread as
 * messages through sendCallback. releaseView destroys the web view and clears loaded, so the next
 * getWidget builds and loads it again.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ui.StateStore;

/**
 * The browser widget (kony.ui.Browser): a KonyWeb made from its properties when it is first shown.
 * Properties: url or requestURLConfig {URL, requestMethod ("post"), requestData, headers},
 * htmlString, settings, enableZoom, detectTelNumber, showProgressIndicator, enableNativeCommunication,
 * enableJsInterface, enableSafeBrowsing, mixedContentMode, useWideViewport, enableOverviewMode,
 * zoomDensity, clearCanvasBeforeLoading; pspConfig shellType (1: the hybrid single-page app,
 * 2: a third-party wrapper). Events: handleRequest(widget, {originalURL}) (true: the app handled
 * the URL), onPageStarted / onPageFinished(widget, {originalURL}), onSuccess(widget, {originalURL}),
 * onFailure(widget, {originalURL, errorCode, errorMessage ...}), onProgressChanged(widget,
 * progress), onSafeBrowsingHit(widget, url, threatType). canGoForward and canGoBackward follow the
 * history.
 */
public class BrowserWidget extends LuaWidget implements StateStore, CallbackHelper.UrlRequestAdapter,
        CallbackHelper.ProgressAdapter, CallbackHelper.SafeBrowsingHitAdapter, KonyWeb.PageLoadListener {

    /**
     * Null until createView runs and again after releaseView; the property and event paths check
     * it before use.
     */
    private transient KonyWeb web;
    /**
     * Set by the first getWidget; until then a content change does not load, so the first load
     * always comes from getWidget.
     */
    private transient boolean loaded;

    @Override
    public String getType() {
        return "Browser";
    }

    int getShellType() {
        // A value that does not convert to a Double, such as a missing one, gives shell type 0; a
        // value of 2.0 gives 2.
        Object shell = CommonUtil.convertType(super.getTable("shellType"), 1);
        return shell instanceof Double ? ((Double) shell).intValue() : 0;
    }

    @Override
    protected View createView() {
        // The shell type is read here and again for registration; both calls see the widget's
        // value at this moment.
        web = new KonyWeb(KonyMain.getActContext(), getShellType());
        web.setStateListener(this);
        web.setPageLoadListener(this);
        web.setUrlRequestListener(this);
        web.setProgressListener(this);
        web.setSafeBrowsingListener(this);
        web.createActivityResultHandler();
        web.initTouchSlop();
        // Paired with HybridContexts.unregister in releaseView.
        HybridContexts.register(getShellType(), this);
        return web;
    }

    @Override
    public View getWidget() {
        // Checked before super.getWidget, because that call creates widgetView and the null test
        // would no longer tell the first call apart.
        boolean fresh = widgetView == null;
        View view = super.getWidget();
        if (fresh) {
            // Set before loading, so any content property applied from here on reloads.
            loaded = true;
            loadContent();
        }
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        // Before createView nothing below runs; loadContent reads url and the other content keys
        // from the widget's table at the first getWidget.
        if (web == null) {
            return;
        }
        // Null for a missing or nil value, so the boolean setters below skip it rather than set
        // false.
        Boolean flag = value == null || value == LuaNil.nil ? null : (Boolean) CommonUtil.convertToBoolean(value);
        if (key.equals("url") || key.equals("htmlString") || key.equals("requestURLConfig")) {
            if (loaded) {
                loadContent();
            }
        } else if (key.equals("settings") && value instanceof LuaTable) {
            web.applySettings((LuaTable) value);
        } else if (key.equals("enableZoom") && flag != null) {
            web.setZoomControls(flag);
        } else if (key.equals("detectTelNumber") && flag != null) {
            web.setTelLinksEnabled(flag);
        } else if (key.equals("showProgressIndicator") && flag != null) {
            web.setShowLoadingOnStart(flag);
        } else if (key.equals("enableNativeCommunication") && Boolean.TRUE.equals(flag)) {
            // Only true acts; a later false does not remove the interface.
            web.addNativeJsInterface();
        } else if (key.equals("enableJsInterface") && Boolean.TRUE.equals(flag)) {
            web.addEvalCallbackInterface();
        } else if (key.equals("enableSafeBrowsing") && flag != null) {
            web.setSafeBrowsingEnabled(flag);
        } else if (key.equals("useWideViewport") && flag != null) {
            web.setWideViewPort(flag);
        } else if (key.equals("enableOverviewMode") && flag != null) {
            web.setOverviewMode(flag);
        } else if (key.equals("clearCanvasBeforeLoading") && flag != null) {
            web.setClearOnLoad(flag);
        } else if (key.equals("playVideoInFullScreen") && flag != null) {
            web.setCustomViewEnabled(flag);
        } else if (key.equals("mixedContentMode") || key.equals("zoomDensity")) {
            Object number = CommonUtil.convertType(value, 1);
            if (number instanceof Double && key.equals("mixedContentMode")) {
                web.setMixedContentModeValue(((Double) number).intValue());
            } else if (number instanceof Double) {
                web.setDefaultZoomValue(((Double) number).intValue());
            }
        }
    }

    /** Loads the URL (requestURLConfig first) or else the HTML string. */
    private void loadContent() {
        Object config = super.getTable("requestURLConfig");
        Object url = super.getTable("url");
        Object method = null;
        Object data = null;
        Object headers = null;
        if (config instanceof LuaTable) {
            LuaTable c = (LuaTable) config;
            // requestURLConfig.URL, when not nil, overrides url: with url "a" and config {URL "b",
            // requestMethod "post"} the page loads "b" as a POST.
            if (c.getTable("URL") != LuaNil.nil) {
                url = c.getTable("URL");
            }
            method = c.getTable("requestMethod");
            data = c.getTable("requestData");
            headers = c.getTable("headers");
        }
        if (url instanceof String) {
            // Only the exact lowercase text "post" gives mode 2; "POST", "get" or nil give mode 1.
            web.setLoadMode("post".equals(method) ? 2 : 1);
            // Both are reset to null when absent, so a later load does not reuse the earlier
            // request's data or headers.
            web.setPostParams(data instanceof LuaTable ? toStringTable((LuaTable) data) : null);
            web.setRequestHeaders(headers instanceof LuaTable ? toStringTable((LuaTable) headers) : null);
            web.setCurrentUrl((String) url);
            web.loadCurrentUrl();
        } else if (super.getTable("htmlString") instanceof String) {
            web.loadHtmlString((String) super.getTable("htmlString"));
        }
    }

    /** The table's keys and values as text; a list of {key, value} pairs gives those pairs. */
    private static Hashtable<String, String> toStringTable(LuaTable table) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        // List pairs are read first and map entries second, so a map key replaces a pair with the
        // same key: {{"a","1"}, b="2"} gives a=1, b=2. Entries that are not tables, or have fewer
        // than two items, are skipped, and any items after the second are ignored.
        for (Object pair : table.list) {
            if (pair instanceof LuaTable && ((LuaTable) pair).list.size() >= 2) {
                result.put(String.valueOf(((LuaTable) pair).list.get(0)), String.valueOf(((LuaTable) pair).list.get(1)));
            }
        }
        for (Object key : table.map.keySet()) {
            result.put(String.valueOf(key), String.valueOf(table.map.get(key)));
        }
        return result;
    }

    /** The browser widget's methods (kony.ui.Browser / kony.ui.WebWidget). */
    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("evaluateJavaScript")) {
            // The only method here that waits for a result before returning.
            return new Object[]{evaluateJavaScript(stringArg(args, 0, api))};
        }
        if (api.equals("evaluateJavaScriptAsync")) {
            final String script = stringArg(args, 0, api);
            // The script is checked before the callback, so a missing script gives the string
            // error.
            if (args.length < 2 || !(args[1] instanceof Function)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to evaluateJavaScriptAsync: a callback is expected");
            }
            final Function callback = (Function) args[1];
            onWebView(new Runnable() {
                @Override
                public void run() {
                    web.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            sendCallback(callback, value);
                        }
                    });
                }
            });
            return null;
        }
        if (api.equals("loadData")) {
            final String data = stringArg(args, 0, api);
            // Without a config: mimeType text/html, encoding UTF-8, no base URL.
            LuaTable config = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable();
            final String mimeType = optString(config, "mimeType", "text/html");
            final String encoding = optString(config, "encoding", "UTF-8");
            final String baseUrl = optString(config, "baseURL", null);
            onWebView(new Runnable() {
                @Override
                public void run() {
                    web.loadHtmlData(data, mimeType, encoding, baseUrl);
                }
            });
            return null;
        }
        if (api.equals("canGoBack") || api.equals("canGoForward")) {
            // Answered from the stored state on the calling thread; a missing or non-true flag
            // gives false.
            Object state = getState(api.equals("canGoBack") ? "canGoBackward" : "canGoForward");
            return new Object[]{Boolean.TRUE.equals(state)};
        }
        if (api.equals("setResponse")) {
            final Object[] params = args;
            onWebView(new Runnable() {
                @Override
                public void run() {
                    // The script's arguments are passed as they are.
                    web.handleAuthParams(params);
                }
            });
            return null;
        }
        if (api.equals("registerFileDownloadCallback")) {
            if (args.length < 1 || !(args[0] instanceof Function)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to registerFileDownloadCallback: a callback is expected");
            }
            final Function callback = (Function) args[0];
            onWebView(new Runnable() {
                @Override
                public void run() {
                    web.setDownloadListener(new android.webkit.DownloadListener() {
                        @Override
                        public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                            // The length goes to the script as a double, like the other numbers
                            // this class sends.
                            sendCallback(callback, BrowserWidget.this, url, mimeType, (double) length);
                        }
                    });
                }
            });
            return null;
        }
        if (api.equals("reload") || api.equals("goBack") || api.equals("goForward") || api.equals("clearHistory")) {
            final String name = api;
            onWebView(new Runnable() {
                @Override
                public void run() {
                    if (name.equals("reload")) {
                        web.reload();
                    } else if (name.equals("goBack")) {
                        web.goBack();
                    } else if (name.equals("goForward")) {
                        web.goForward();
                    } else {
                        // Only clearHistory refreshes the two history flags here, right after the
                        // history changes.
                        web.clearHistory();
                        updateState("canGoBackward", web.canGoBack());
                        updateState("canGoForward", web.canGoForward());
                    }
                }
            });
            return null;
        }
        // Any other method name goes to the base widget.
        return super.invokeApi(api, args);
    }

    /** Runs on the main thread once the web view exists; before the widget is shown there is nothing to act on. */
    private void onWebView(final Runnable task) {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a release in between drops
                // the task.
                if (web != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * The page's result of the script as JSON text; waits for it up to 3.5 s (null when the page
     * gives none in time or the widget is not shown).
     */
    private String evaluateJavaScript(final String script) {
        // The null check runs on the calling thread; the script is then posted to the main thread.
        if (web == null) {
            return null;
        }
        // A one-slot array lets the main-thread callback hand the value to this waiting thread;
        // the latch marks that it arrived.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                web.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        result[0] = value;
                        done.countDown();
                    }
                });
            }
        });
        try {
            // On timeout the slot is still null and null is returned.
            done.await(3500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt status for the caller; the result is whatever arrived, usually
            // null.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    private static String stringArg(Object[] args, int index, String api) {
        // Throws error 11001 when the argument is missing or not a string.
        if (args.length <= index || !(args[index] instanceof String)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a string is expected");
        }
        return (String) args[index];
    }

    private static String optString(LuaTable table, String key, String fallback) {
        Object value = table.getTable(key);
        // A value that is not a string, such as a number, gives the fallback.
        return value instanceof String ? (String) value : fallback;
    }

    /** Calls the script function on the script thread with the arguments. */
    static void sendCallback(Object callback, Object... args) {
        if (!(callback instanceof Function)) {
            // A handler that is not a function is dropped silently, so unset events cost nothing.
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        for (int i = 0; i < args.length; i++) {
            // Arguments go in under key0, key1, … in order; one that is not Serializable is stored
            // as null. For (callback, "x", 2.0): key0 "x", key1 2.0.
            bundle.putSerializable("key" + i, args[i] instanceof Serializable ? (Serializable) args[i] : null);
        }
        msg.setData(bundle);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }

    private LuaTable urlTable(String url) {
        // The table event handlers get as their second argument.
        LuaTable table = new LuaTable();
        table.setTable("originalURL", url);
        return table;
    }

    // StateStore: the history flags, readable from the script.
    @Override
    public void updateState(String key, Object value) {
        // State shares the widget's property table, so getState and the script read the same
        // entries.
        map.put(key, value);
    }

    @Override
    public Object getState(String key) {
        Object value = map.get(key);
        // Nil is reported as null.
        return value == LuaNil.nil ? null : value;
    }

    // Web view events.
    @Override
    public boolean handleUrl(String url) {
        final Object handler = super.getTable("handleRequest");
        if (!(handler instanceof Function)) {
            return false;
        }
        try {
            // Runs the handler at once on the calling thread, unlike the other events, because its
            // answer is the return value.
            Object[] result = ((Function) handler).execute(new Object[]{this, urlTable(url)});
            // Only a first result exactly true counts as handled; nil, false or no result give
            // false.
            return result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
        } catch (Exception e) {
            // A failing handler is treated as no handler.
            return false;
        }
    }

    @Override
    public void onLoadStarted(String url) {
        sendCallback(super.getTable("onPageStarted"), this, urlTable(url));
    }

    @Override
    public void onLoadFinished(String url) {
        sendCallback(super.getTable("onPageFinished"), this, urlTable(url));
    }

    @Override
    public void onProgress(int progress) {
        // Progress goes to the script as a double.
        sendCallback(super.getTable("onProgressChanged"), this, (double) progress);
    }

    @Override
    public void onHit(String url, int threatType) {
        sendCallback(super.getTable("onSafeBrowsingHit"), this, url, (double) threatType);
    }

    @Override
    public void onPageResult(boolean success, String url, String errorMessage, LuaTable htmlResult) {
        if (success) {
            sendCallback(super.getTable("onSuccess"), this, urlTable(url));
        } else {
            // The page's result table is reused and filled in, not copied.
            LuaTable error = htmlResult != null ? htmlResult : new LuaTable();
            // originalURL is always written, overwriting any value from the page.
            error.setTable("originalURL", url);
            // The given message is added only when the page's table has none.
            if (errorMessage != null && error.getTable("errorMessage") == LuaNil.nil) {
                error.setTable("errorMessage", errorMessage);
            }
            sendCallback(super.getTable("onFailure"), this, error);
        }
    }

    /** The user's answer to a safe-browsing hit (kony.ui.WebWidget.setSafeBrowsingResponse). */
    public void setSafeBrowsingResponse(final String url, final int action, final boolean report) {
        onWebView(new Runnable() {
            @Override
            public void run() {
                web.respondToSafeBrowsingHit(url, action, report);
            }
        });
    }

    /** kony.ui.BrowserSettings.setSafeBrowsingWhitelist: the callback gets whether the list was taken. */
    public static void setSafeBrowsingWhitelist(Vector urls, final Function callback) {
        final Vector<String> hosts = new Vector<String>();
        // Each entry is turned into text with String.valueOf.
        for (Object url : urls) {
            hosts.add(String.valueOf(url));
        }
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyWeb.whitelistSafeBrowsingUrls(hosts, new CallbackHelper.WhitelistAdapter() {
                    @Override
                    public void onResult(Boolean success) {
                        sendCallback(callback, success);
                    }
                });
            }
        });
    }

    /** kony.ui.BrowserSettings.getSafeBrowsingPrivacyPolicyUrl. */
    public static String getSafeBrowsingPrivacyPolicyUrl() {
        // Returned on the calling thread, with no hop to the main thread.
        return KonyWeb.getPrivacyPolicyUrl();
    }

    /** kony.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback: the callback gets whether safe browsing started. */
    public static void setOnSafeBrowsingInitializedCallback(final Function callback) {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyWeb.initSafeBrowsing(new CallbackHelper.SafeBrowsingInitAdapter() {
                    @Override
                    public void onResult(boolean success) {
                        sendCallback(callback, success);
                    }
                });
            }
        });
    }

    /** Loads the URL (a javascript: call) in the page (HybridWebBridge.executeJsFunction). */
    public void loadUrl(String url) {
        if (web != null) {
            // Does nothing while the widget is not shown.
            web.loadUrl(url);
        }
    }

    @Override
    public void releaseView() {
        if (web != null) {
            // Unregistered before the view is destroyed.
            HybridContexts.unregister(this);
            web.destroyView();
            web = null;
        }
        // Cleared even when there is no web view, so the next getWidget loads the content again.
        loaded = false;
        super.releaseView();
    }
}
