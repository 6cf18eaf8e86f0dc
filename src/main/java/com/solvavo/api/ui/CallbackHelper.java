package com.solvavo.api.ui;

/**
 * The callbacks that the web views (KonyWeb, KonyCordovaWeb) hand their events to; the browser
 * widget models implement them. Each one is the working form of a web view's listener type.
 */
public class CallbackHelper {

    /** Gets the value a page script returned (null for undefined). */
    public interface ValueReceiver {
        void onValue(String value);
    }

    /** The app's handling of the page's URL requests, and the start and end of page loads. */
    public interface UrlRequestAdapter extends KonyWeb.UrlRequestListener {
        /** True when the app handled the URL itself (the web view does not load it). */
        boolean handleUrl(String url);

        void onLoadStarted(String url);

        void onLoadFinished(String url);
    }

    /** The page's load progress in percent. */
    public interface ProgressAdapter extends KonyWeb.ProgressListener {
        void onProgress(int progress);
    }

    /** A safe-browsing hit on the URL, before the web view's own warning page. */
    public interface SafeBrowsingHitAdapter extends KonyWeb.SafeBrowsingListener {
        void onHit(String url, int threatType);
    }

    /** The page asks for HTTP authentication. */
    public interface HttpAuthAdapter extends KonyWeb.HttpAuthListener {
        void onAuthRequest(int kind);
    }

    /** The result of setting the safe-browsing allow list. */
    public interface WhitelistAdapter extends KonyWeb.SafeBrowsingWhitelistCallback {
        void onResult(Boolean success);
    }

    /** The result of starting safe browsing. */
    public interface SafeBrowsingInitAdapter extends KonyWeb.SafeBrowsingInitListener {
        void onResult(boolean success);
    }
}
