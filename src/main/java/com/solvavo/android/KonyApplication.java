/*
 * Holds process-wide static state that the runtime reads from anywhere: the logger, the
 * application context and several feature flags. onCreate stores the context first, before it
 * installs the key store provider. isDeviceRooted checks the build tags and then the known su
 * locations, and returns at the first hit. getAutomationManager creates its session lazily, and
 * only after startAutomation has set automationEnabled.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Properties;

import app.ui.AppLogger;

/** The Application: the runtime's app-wide state and logger. */
public class KonyApplication extends Application {
    /**
     * Created when the class loads, so logging works even before onCreate runs.
     */
    private static final AppLogger logger = new AppLogger();
    private static Context appContext;
    private static String buildOption;
    private static Object instrumentationDetectedCallback;
    private static Object instrumentationDisabledCallback;

    public static boolean isRootDetectionPending = false;
    public static boolean isWearDevice = false;
    public static boolean isUniversalApp = false;
    public static boolean isTabletDevice = false;
    public static double tabDefaultDiagonalInches = 7.0;
    public static int pushNotificationType = 0;
    public static boolean automationEnabled = false;
    public static boolean jasmineCodeCoverage = false;
    public static String projectName;

    /** Places where a su binary lies on a rooted device. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/su", "/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"};

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
        keystore.AndroidKeyStoreProvider.install();
    }

    public static AppLogger getLogger() {
        return logger;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Keeps the application-wide context when one exists, so a static reference does not pin
        // an Activity passed in. If getApplicationContext returns null, it keeps the given
        // context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAppProperties(Properties properties) {
    }

    public static void setBuildOption(String option) {
        buildOption = option;
    }

    /** True when the system was built with test keys or a su binary is present. */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // A build tagged "test-keys" returns true at once, without touching the file system.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // The loop stops at the first path that exists. Because File.exists returns false for
        // paths the app cannot see, an unreadable location counts as absent.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void setFridaCallbacks(Object onDetection, Object onDisablement) {
        // Both callbacks are replaced together, and a null argument clears its slot.
        instrumentationDetectedCallback = onDetection;
        instrumentationDisabledCallback = onDisablement;
    }

    public static void startAutomation() {
        automationEnabled = true;
    }

    private static app.ui.AutomationManager automationManager;

    /** The automation session once automation has started, else null. */
    public static app.ui.AutomationManager getAutomationManager() {
        // Before startAutomation this returns null and creates nothing. After it, the first call
        // creates the manager, and later calls return that same instance.
        if (automationEnabled && automationManager == null) {
            automationManager = new app.ui.AutomationManager();
        }
        return automationEnabled ? automationManager : null;
    }
}
