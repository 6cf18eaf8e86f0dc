package app.ui;

import com.solvavo.android.KonyApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An in-memory cookie store.
 */


public class MemoryCookieStore implements CookieStore {


    /**
     * Replaced by each getCookiesFor call and returned from it; get copies it before filtering.
     */
    private ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
    private Map<URI, ArrayList<HttpCookie>> cookiesByUri = new HashMap<URI, ArrayList<HttpCookie>>();
    private final Comparator<HttpCookie> comparator = new CookieComparator();

    /**
     * Two cookies count as the same when name (case-sensitive), domain (ignoring case, null as "")
     * and path (null as "/") all match. add uses this to replace a stored cookie.
     */
    class CookieComparator implements Comparator<HttpCookie> {
        @Override
        public int compare(HttpCookie c1, HttpCookie c2) {

            int res = c1.getName().compareTo(c2.getName());

            if (res == 0) {
                String d1 = c1.getDomain();

                if (d1 == null) {
                    d1 = "";
                }

                String d2 = c2.getDomain();

                if (d2 == null) {
                    d2 = "";
                }

                res = d1.compareToIgnoreCase(d2);
            }

            if (res == 0) {
                String p1 = c1.getPath();

                if (p1 == null) {
                    p1 = "/";
                }

                String p2 = c2.getPath();

                if (p2 == null) {
                    p2 = "/";
                }

                res = p1.compareTo(p2);
            }

            return res;
        }

    }

    /*
     * Builds the URI a cookie is stored under: when the cookie has a domain,
     * the request scheme (http if none) is combined with that domain (without
     * a leading dot) and the cookie path ("/" if none).
     */
    private static URI toCookieUri(URI uri, HttpCookie cookie) {
        URI cookieUri = uri;

        if (cookie.getDomain() != null) {
            String domain = cookie.getDomain();

            if (domain.charAt(0) == '.') {
                domain = domain.substring(1);
            }

            try {
                cookieUri = new URI((uri.getScheme() == null ? "http" : uri.getScheme()), domain, (cookie.getPath() == null) ? "/" : cookie.getPath(), null);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(3, "KonyCookieStoreURLConn", e.getMessage());
            }
        }

        return cookieUri;
    }

    /*
     * Collects the stored cookies whose host and path match the URI,
     * leaving out expired ones.
     * Returns an empty ArrayList if no cookies match.
     */
    private synchronized List<HttpCookie> getCookiesFor(URI uri) {
        cookies = new ArrayList<HttpCookie>();

        // Expired cookies stay stored and are only left out of this result.
        for (URI storedUri : cookiesByUri.keySet()) {
            if (domainMatches(storedUri.getHost(), uri.getHost()) && pathMatches(storedUri.getPath(), uri.getPath())) {
                cookies.addAll(cookiesByUri.get(storedUri));
            }
        }

        /*
         * No use going through further logic if there are no cookies
         * stored.
         */
        if (!cookies.isEmpty()) {
            Iterator<HttpCookie> it = cookies.iterator();
            HttpCookie currentCookie;

            while (it.hasNext()) {
                currentCookie = it.next();

                if (currentCookie.hasExpired()) {
                    it.remove();
                }
            }
        }

        return cookies;
    }


    /*
     * The request host must either equal the cookie host or end with it
     * (sub domain match).
     * e.g. cookie host shop.example matches request host www.shop.example
     */
    private boolean domainMatches(String cookieHost, String requestHost) {
        if (requestHost.equalsIgnoreCase(cookieHost)) {
            return true;
        }

        // The leading dot keeps notshop.example from matching shop.example.
        return requestHost.endsWith("." + cookieHost);
    }

    /*
     * A success is when URI path matches cookie path or the URI path just begins
     * with cookie+path/ ( terminated by slash ). e.g. path for cookie is lingerie/
     * and path for uri is lingerie/socks => then it is considered to match.
     * also in case the cookie is without slash /home and the uri has /home/ it is
     * considered a match. If there was no slash in URI then it is not a match.
     */
    private boolean pathMatches(String cookiePath, String requestPath) {
        // The remainder after cookiePath is never empty here, since equal paths already returned
        // true. E.g. cookie /home matches /home/a but not /homepage.
        return requestPath.equals(cookiePath) || (requestPath.startsWith(cookiePath) && (cookiePath.isEmpty() || cookiePath.charAt(cookiePath.length() - 1) == '/')) || (requestPath.startsWith(cookiePath) && requestPath.substring(cookiePath.length()).charAt(0) == '/');
    }

    /*
     * Adds the cookie to the in memory cookie store
     * For this as well there has to be scheme + domain mapping which is
     * done by toCookieUri.
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            return;
        }

        /* A cookie domain has to domain-match the host of the request that set it. */
        if (cookie.getDomain() != null && uri.getHost() != null) {
            String domain = cookie.getDomain();

            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }

            if (!domainMatches(domain, uri.getHost())) {
                return;
            }
        }

        uri = toCookieUri(uri, cookie);
        // A list can remain in the map empty after its cookies are replaced or removed.
        ArrayList<HttpCookie> cookies = cookiesByUri.get(uri);

        if (cookies == null) {
            cookies = new ArrayList<HttpCookie>();
            cookiesByUri.put(uri, cookies);
        }

        /* Remove a stored cookie with the same name, domain and path. */
        Iterator<HttpCookie> it = cookies.iterator();

        // An expired cookie still removes its stored match, so receiving an already expired cookie
        // deletes the stored one.
        while (it.hasNext()) {
            if (comparator.compare(cookie, it.next()) == 0) {
                it.remove();
                break;
            }
        }

        /* Add the cookie if it is not expired. */
        if (!cookie.hasExpired()) {
            cookies.add(cookie);
        }
    }

    /**
     * A null array is ignored. Each cookie goes through add, which locks on its own.
     */
    public void addAll(URI uri, HttpCookie[] cookies) {
        if (cookies != null) {
            for (HttpCookie cooky : cookies) {
                this.add(uri, cooky);
            }
            
        }
    }

    /*
     * Gets list of cookies for a particular uri.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> matching = new ArrayList<HttpCookie>(getCookiesFor(uri));

        /* Secure cookies are only returned for https requests. */
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            // A null scheme also counts as non-https here.
            Iterator<HttpCookie> it = matching.iterator();

            while (it.hasNext()) {
                if (it.next().getSecure()) {
                    it.remove();
                }
            }
        }

        return matching;
    }


    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> allValidCookies = new ArrayList<HttpCookie>();

        // Each stored cookie is listed once, from the list of the URI it is stored under.
        for (URI storedUri : cookiesByUri.keySet()) {
            for (HttpCookie storedCookie : cookiesByUri.get(storedUri)) {
                if (!storedCookie.hasExpired()) {
                    allValidCookies.add(storedCookie);
                }
            }
        }

        return allValidCookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList(cookiesByUri.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        ArrayList<HttpCookie> cookies = cookiesByUri.get(uri);
        // Relies on HttpCookie.equals. The list stays in the map even when it becomes empty.
        boolean cookieRemoved = (cookies != null && cookies.remove(cookie));

        return cookieRemoved;
    }

    @Override
    public synchronized boolean removeAll() {
        // Returns true even when nothing was stored.
        cookiesByUri.clear();

        return true;
    }

    @Override
    public String toString() {
        return cookiesByUri.toString();
    }

    public synchronized void clear() {
        cookiesByUri.clear();
    }

}
