package app.ui;

/**
 * The runtime's configuration defaults. Network: keep-alive on, no pooled connection limit,
 * no Expect: 100-continue, a 10 MB response cache, no global timeouts (-1: the request's own),
 * gzip accepted.
 */
public class ThemeConfig {
    private static boolean keepAlive = true;
    private static boolean connectionPool = false;
    private static int maxConnections = 5;
    private static boolean expectContinue = false;
    private static long httpCacheSizeMb = 10;
    private static int requestTimeout = -1;
    private static int resourceTimeout = -1;
    private static boolean gzip = true;

    public static boolean isKeepAliveEnabled() {
        return keepAlive;
    }

    public static boolean isConnectionPoolEnabled() {
        return connectionPool;
    }

    public static int getMaxConnections() {
        return maxConnections;
    }

    public static boolean isExpectContinueEnabled() {
        return expectContinue;
    }

    public static long getHttpCacheSizeMb() {
        return httpCacheSizeMb;
    }

    public static int getRequestTimeout() {
        return requestTimeout;
    }

    public static int getResourceTimeout() {
        return resourceTimeout;
    }

    public static boolean isGzipEnabled() {
        return gzip;
    }
}
