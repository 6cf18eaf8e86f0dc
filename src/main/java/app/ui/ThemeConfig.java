package app.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The runtime's configuration defaults. Network: keep-alive on, no pooled connection limit,
 * no Expect: 100-continue, a 10 MB response cache, no global timeouts (-1: the request's own),
 * gzip accepted. Sizes: the theme's default sizes as flex size specs: a flex container's width and
 * height when the script gives none (100% of the parent each), and a list template's height (50dp).
 */
public class ThemeConfig {
    private static final Map<String, Long> specs = new HashMap<String, Long>();

    static {
        specs.put("FlexContainerWidth", FlexLayout.SizeSpec.parseSize("100%"));
        specs.put("FlexContainerHeight", FlexLayout.SizeSpec.parseSize("100%"));
        specs.put("SegUITemplateHeight", FlexLayout.SizeSpec.parseSize("50dp"));
    }

    /** The spec under the name, or the unset spec. */
    public static long getSpec(String name) {
        Long spec = specs.get(name);
        return spec == null ? 9221120237041090560L : spec;
    }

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

    private static String fileDirectory = "/";

    /** The folder under the app's files folder that the app's own files go to ("/": the files folder itself). */
    public static String getFileDirectory() {
        return fileDirectory;
    }

    public static long getConfigValue(String name) {
        return getSpec(name);
    }
}
