package app.ui;

import android.webkit.CookieManager;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The cookie handler of the service calls: one in-memory store for the app's requests, shared
 * with the web views' cookie manager (applyCookies takes the web views' cookies for a URI, sync
 * gives them the store's).
 */
public class CookieManagerCore extends java.net.CookieManager {
    private static final MemoryCookieStore store = new MemoryCookieStore();

    public CookieManagerCore(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }

    public static CookieStore getCookieStore(String url) {
        return store;
    }

    /** Adds the web views' cookies for uri to the store. */
    public static void applyCookies(URI uri) {
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies == null) {
            return;
        }
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                HttpCookie cookie = new HttpCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                cookie.setPath("/");
                cookie.setVersion(0);
                store.add(uri, cookie);
            }
        }
    }

    /** Gives the web views' cookie manager the store's cookies and writes them out. */
    public static void sync() {
        CookieManager webCookies = CookieManager.getInstance();
        for (URI uri : store.getURIs()) {
            for (HttpCookie cookie : store.get(uri)) {
                webCookies.setCookie(uri.toString(), cookie.getName() + "=" + cookie.getValue());
            }
        }
        webCookies.flush();
    }
}
