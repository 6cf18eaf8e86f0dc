/*
 * Boots the script engine for the app and bridges native code to it. startApplication initialises
 * the engine, registers the rows of LIBRARIES whose classes load (each built reflectively and,
 * when it is a JSLibrary, followed by its nested classes), then evaluates the bundled sources or,
 * when there are none, each top-level .js asset in sorted name order. Script errors raised while
 * evaluating, and while running callbacks posted as messages, go through handleUncaught, which
 * hands them as a LuaTable to the handler from KonyMain or, when none is set, leaves them to be
 * logged. The other public methods serve the bridge: global lookup, running a required file,
 * registering libraries added later and linking cloned widgets to their parent.
 */
package com.solvavo.vmintf;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.StartupListener;
import app.ui.VmBridge;

/**
 * The script VM: registers the runtime's libraries, runs the app's scripts and the script
 * callbacks that reach the VM thread as messages.
 */
public class KonyJavaScriptVM implements VmBridge {
    /**
     * Log tag sent with each log entry this class writes.
     */
    private static final String TAG = "KonyJSVM";

    /** Told when a script file named to require has been run. */
    public interface RequireCallback {
        /**
         * runScript calls this with "success", 0 and a null exception when the file ran, and with
         * status 1 and an exception when reading or evaluating it failed.
         */
        void onResult(String statusMsg, int statusCode, KonyJSException expObj);
    }

    /**
     * Each library class with the namespace that the script reaches it under (null: its own
     * getNameSpace()) and its methods (null: its own getMethods()).
     */
    static final Object[][] LIBRARIES = {
            {"app.ui.KonyCoreLibrary", null, new String[]{"convertToBase64", "convertToRawBytes", "print", "type",
                    "convertRawBytes", "runOnMainThread", "runOnWorkerThread", "exitNativeSplashScreen"}},
            {"app.ui.KonyOsLib", null, new String[]{"toNumber", "toCurrency", "freeMemory", "userAgent", "deviceInfo",
                    "hasGPSSupport", "hasCameraSupport", "hasTouchSupport", "hasOrientationSupport",
                    "getDeviceCurrentOrientation", "hasAccelerometerSupport", "loadLibrary", "gc", "getBatteryLevel",
                    "getBatteryState", "registerBatteryService", "unregisterBatteryService", "createUUID",
                    "getDeviceId", "getOpenGlESVersion", "isHuaweiMobileServicesAvailable",
                    "detectDynamicInstrumentation_level2"}},
            {"app.ui.ReactNativeLib", "kony.reactNative", new String[]{"setCallback", "sendResult"}},
            {"app.ui.FileLib", "kony.io.File", null},
            {"app.ui.FileSystemLib", "kony.io.FileSystem", new String[]{"getFile", "getCacheDirectoryPath",
                    "getDataDirectoryPath", "getExternalStorageDirectoryPath", "getRawDirectoryPath",
                    "isExternalStorageAvailable", "getDatabaseDirectoryPath", "copyBundledRawFileTo",
                    "getExternalFilesDir", "getExternalFilesDirs", "isExternalStorageEmulated",
                    "isExternalStorageRemovable", "getExternalCacheDir", "getExternalCacheDirs", "getNoBackupFilesDir",
                    "getExternalStorageState", "getFileSystemStats", "isExternalStorageLegacy"}},
            {"app.ui.UnzipLib", "kony.io", new String[]{"unzip"}},
            {"app.ui.RawBytesLibrary", "kony.types.RawBytes", new String[]{"readAsText", "getResourcePath", "clear",
                    "getContentType", "clone"}},
            {"app.ui.XmlDomLibrary", "kony.net.DOMParser", null},
            {"app.ui.DomDocumentLibrary", null, null},
            {"app.ui.StoreLib", null, new String[]{"key", "getItem", "setItem", "removeItem", "clear", "length"}},
            {"app.ui.KeychainLib", null, new String[]{"save", "retrieve", "remove"}},
            {"app.ui.CryptoLibrary", null, new String[]{"newKey", "saveKey", "readKey", "deleteKey",
                    "retrievePublicKey", "createHash", "createHMacHash", "createPBKDF2Key", "generateSecureRandom",
                    "encrypt", "decrypt", "generateAsymmetricKeyPair", "asymmetricEncrypt", "asymmetricDecrypt",
                    "retrieveAsymmetricPublicKey"}},
            {"app.ui.TimerLibrary", null, null},
            {"app.ui.FormDataLib", "kony.net.FormData", new String[]{"append", "delete", "entries", "get", "getAll",
                    "has", "keys", "set", "values"}},
            {"app.ui.EventListenerLib", "kony.net.Upload", null},
            {"app.ui.HttpRequestLib", null, null},
            {"app.ui.ApmLibrary", "kony.internal.sdk.NativeServices", null},
            {"app.ui.ApmMetricsLib", "kony.internal.sdk.MetricsService", null},
            {"app.ui.WorkerLib", null, null},
            {"app.ui.LocaleLibrary", null, new String[]{"getLocalizedString", "getCurrentLocale",
                    "getCurrentDeviceLocale", "getSupportedLocales", "isLocaleSupportedByDevice", "setCurrentLocale",
                    "setCurrentLocaleAsync", "setDefaultLocale", "setDefaultLocaleAsync", "setResourceBundle",
                    "updateResourceBundle", "deleteResourceBundle", "isResourceBundlePresent", "setLocaleLayoutConfig"}},
            {"app.ui.LanguageLib", null, new String[]{"setUncaughtExceptionHandler", "getUncaughtExceptionHandler"}},
            {"app.ui.AppLifecycleLib", "kony.application", new String[]{"appReset", "registerForIdleTimeout",
                    "unregisterForIdleTimeout", "setApplicationCallbacks", "addApplicationCallbacks",
                    "removeApplicationCallbacks", "setApplicationInitializationEvents", "exit", "setApplicationBehaviors",
                    "getApplicationBehavior", "setApplicationProperties", "undoAutoForceLayout",
                    "setDefaultListboxPadding", "requestReview", "requestReviewFlow", "openSettings",
                    "isInMultiWindowMode", "registerOnSettingsChangeCallback", "getSettingValue",
                    "sendLibraryResultToNativeApp", "exitLibrary", "setLibraryHeadlessModeCallback",
                    "getInstallerSourceInfo"}},
            {"com.solvavo.api.OSLib", "kony.application", new String[]{"setApplicationMode", "getApplicationMode",
                    "announceAccessibilityHint"}},
            {"app.ui.KonyApplicationLib", null, new String[]{"appReset", "setAppMenu", "createAppMenu",
                    "setCurrentAppMenu", "getCurrentAppMenu", "setAppMenuFocusIndex", "setAppMenuFocusByID",
                    "showAppMenuItems", "hideAppMenuItems", "addAppMenuItemAt", "removeAppMenuItemAt",
                    "registerForIdleTimeout", "unregisterForIdleTimeout", "setApplicationCallbacks",
                    "setApplicationInitializationEvents", "exit", "getCurrentForm", "getPreviousForm",
                    "setApplicationMode", "getApplicationMode", "setGestureRecognizerForAllForms",
                    "removeGestureRecognizerForAllForms", "showLoadingScreen", "dismissLoadingScreen", "openURL",
                    "setApplicationBehaviors", "openMediaURL", "getCurrentPopup", "getInstallerSourceInfo",
                    "launchApplication", "announceAccessibilityHint", "checkPermission", "requestPermission",
                    "openApplicationSettings", "setApplicationProperties", "registerMaster", "undoAutoForceLayout",
                    "setDefaultListboxPadding", "requestReview", "openSettings", "requestReviewFlow",
                    "isInMultiWindowMode", "setupWidgetDataRecording", "registerOnSettingsChangeCallback",
                    "getSettingValue", "sendLibraryResultToNativeApp", "exitLibrary", "addApplicationCallbacks",
                    "removeApplicationCallbacks", "getApplicationBehavior", "openURLAsync",
                    "setLibraryHeadlessModeCallback", "requestPermissionSet", "startForegroundService",
                    "stopForegroundService", "updateForegroundNotification", "isAutoRevokeWhitelisted",
                    "getBackgroundPermissionOptionLabel", "launchAutoRevokeSettings", "isIgnoringBatteryOptimizations",
                    "launchBatteryOptimizationSettings", "requestIgnoreBatteryOptimizations"}},
            {"app.ui.QuickActionsLibrary", "kony.forcetouch", null},
            {"app.ui.MediaFactoryLib", "kony.media", new String[]{"createFromFile", "createFromUri", "record"}},
            {"app.ui.MediaLibrary", "kony.media.Media", null},
            {"app.ui.MediaRecordLib", "kony.media.Record", null},
            {"app.ui.ImageLibrary", "kony.image.Image", null},
            {"app.ui.ImageFactoryLib", null, new String[]{"createImage", "createImageFromSnapShot",
                    "cropImageInTiles", "cropImageInTilesForRects", "findImageInGallery"}},
            {"app.ui.CameraLib", null, new String[]{"releaseRawBytes"}},
            {"app.ui.FilterFactoryLib", null, new String[]{"createFilter"}},
            {"app.ui.FilterLib", null, null},
            {"app.ui.ImageClassifierLib", "kony.ml.ImageClassifier", null},
            {"app.ui.PushNotificationLib", null, new String[]{"register", "deRegister", "setCallbacks"}},
            {"app.ui.LocalNotificationLib", null, new String[]{"create", "cancel", "setCallbacks", "getNotifications"}},
            {"app.ui.NotificationSettingsLib", null, new String[]{"createAction", "createCategory", "registerCategory",
                    "setProperties", "setShowBadge", "pickTitleAndDescriptionFromPushPayload"}},
            {"app.ui.SafetyNetLib", null, new String[]{"attest", "isVerifyAppsEnabled", "enableVerifyApps",
                    "listHarmfulApps"}},
            {"app.ui.FingerprintLib", null, new String[]{"getStatusForAuthenticationMode", "authenticate",
                    "cancelAuthentication", "checkFeatureAvailability", "requestBiometricsEnroll"}},
            {"app.ui.GmsLibrary", null, new String[]{"installSecurityProvider", "installSecurityProviderAsync",
                    "getSecurityProvidersList", "requestHint", "isBaseLibraryAvailable", "isGooglePlayServicesAvailable",
                    "isUserResolvableError", "showResolutionDialog", "makeGooglePlayServicesAvailable",
                    "showErrorNotification", "getStatusString", "showCustomErrorNotification",
                    "raiseGooglePlayErrorResolutionIntent", "checkForAppUpdate", "requestForAppUpdate",
                    "completeAppUpdate", "registerAppUpdateListener", "unRegisterAppUpdateListener"}},
            {"com.solvavo.api.sms.SMSLib", null, new String[]{"retrieveSMS", "clearSMSListeners"}},
            {"app.ui.PaymentLib", null, new String[]{"canWeMakePayment", "getPaymentData"}},
            {"app.ui.GeoLocationLib", null, new String[]{"getCurrentPosition", "watchPosition", "clearWatch",
                    "createGeofences", "clearAllGeofences", "setGeofencesCallback", "checkLocationSettings"}},
            {"app.ui.MapServiceLib", null, new String[]{"searchRoutes", "containsLocation", "decode", "distanceBetween"}},
            {"app.ui.WearableLibrary", "kony.wearable", new String[]{"putDataItem", "addForegroundDataItemListener",
                    "setDataItemListener", "removeForegroundDataItemListener", "sendMessage",
                    "addForegroundMessageListener", "setMessageListener", "removeForegroundMessageListener",
                    "getConnectedNodes", "addCapabilityChangeListener", "removeCapabilityChangeListener",
                    "getCapabilityAsync", "openAppListingInPlayStoreOnRemoteDevice"}},
            {"app.ui.WidgetClassLibrary", null, null},
            {"app.ui.WindowLibrary", null, new String[]{"showLoadingScreen", "dismissLoadingScreen", "openURL",
                    "openMediaURL", "openURLAsync", "Alert", "dismissAlert"}},
            {"app.ui.FormLibProxy", null, new String[]{"show", "add", "addAt", "remove", "removeAt", "removeAll",
                    "widgets", "replaceAt", "setDefaultUnit", "forceLayout", "scrollToWidget", "scrollToBeginning",
                    "scrollToEnd", "setContentOffset", "destroy", "getCurrentForm", "getPreviousForm"}},
            {"app.ui.WidgetLibrary", null, new String[]{"setVisibility", "setFocus", "setEnabled",
                    "setGestureRecognizer", "addGestureRecognizer", "removeGestureRecognizer",
                    "setGestureRecognizerForAllForms", "removeGestureRecognizerForAllForms", "setBadge", "getBadge",
                    "applyAnimation", "removeFromParent", "animate", "getPreferredSize", "convertPointToWidget",
                    "convertPointFromWidget", "clone", "toString"}},
            {"app.ui.GlobalJSLib", null, new String[]{"alert", "importScripts"}},
            {"app.ui.ToastBridge", null, null},
            {"app.ui.MvcLibrary", null, new String[]{"showForm", "destroyForm", "setAppLevelWidget"}},
            {"app.ui.AutomationClientLib", null, new String[]{"start", "startAutomationClient", "setIPAddress",
                    "getIPAddress", "enableJSDebuggingInAutomationContext"}},
            {"app.ui.AutomationImportLib", null, new String[]{"importScripts"}},
            {"app.ui.AutomationWebsocketLib", null, new String[]{"sendMessage", "waitForMessage"}},
            {"app.ui.WebWidgetLib", null, app.ui.WidgetClassLibrary.BrowserClass.BROWSER_METHODS},
            {"app.ui.BrowserSettingsLib", null, new String[]{"setSafeBrowsingWhitelist",
                    "getSafeBrowsingPrivacyPolicyUrl", "setOnSafeBrowsingInitializedCallback"}},
            {"app.ui.HybridContextLib", null, new String[]{"executeFunctionInSPAContext", "executeFunctionInTCContext",
                    "executeFunctionInNativeContext"}},
            {"app.ui.MapWidgetClass", null, null},
            {"app.ui.MapWidgetLib", null, new String[]{"navigateTo", "navigateToLocation", "addPolyline", "removePolyline",
                    "dismissCallout", "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle",
                    "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins", "setCalloutVisibility",
                    "loadRawResourceStyle", "setBounds", "fitToBounds"}},
            {"app.ui.MLCameraClass", null, null},
            {"app.ui.MLCameraLib", null, null},
            {"app.ui.TextBox2Library", null, new String[]{"setSelection", "getSelection"}},
            {"app.ui.KonyNativeContainerLib", null, new String[]{"getContainerView"}},
            {"app.ui.CordovaWebWidgetLib", null, app.ui.WidgetClassLibrary.CordovaBrowserClass.CORDOVA_METHODS},
            {"app.ui.UiLibrary", "kony.ui", new String[]{"Alert", "dismissAlert", "createAnimation", "makeAffineTransform"}},
            {"app.ui.TransformLib", "kony.ui.AnimationTransform", null},
            {"app.ui.SegmentedUILib", null, new String[]{"addAll", "addDataAt", "setData", "setDataAt", "removeAll",
                    "removeAt", "addSectionAt", "removeSectionAt", "setSectionAt", "removeRowsInRange",
                    "getFirstVisibleRow", "getLastVisibleRow", "setAnimations", "animateRows", "resetSwipeMove",
                    "searchText", "clearSearch", "getUpdatedSearchResults", "getrowbyIndex", "setActive"}},
            {"app.ui.SegmentedUILibrary", null, new String[]{"addAll", "addDataAt", "setData", "setDataAt", "removeAll",
                    "removeAt", "addSectionAt", "removeSectionAt", "setSectionAt", "removeRowsInRange",
                    "getFirstVisibleRow", "getLastVisibleRow", "setAnimations", "animateRows", "resetSwipeMove",
                    "searchText", "clearSearch", "getUpdatedSearchResults", "getrowbyIndex", "setActive"}},
            {"app.ui.TabPaneClass", null, null},
            {"app.ui.AutomationScrollLib", null, new String[]{"scroll", "scrollToTop", "scrollToEnd"}},
            {"app.ui.PageObjectModelLib", "kony.automation", new String[]{"getPageObjects"}},
            {"app.ui.AutomationButtonLib", "kony.automation.button", new String[]{"click"}},
            {"app.ui.AutomationBoxLib", "kony.automation.box", new String[]{"click"}},
            {"app.ui.AutomationFlexContainerLib", "kony.automation.flexcontainer", new String[]{"click"}},
            {"app.ui.AutomationRichTextLib", "kony.automation.richtext", new String[]{"click"}},
            {"app.ui.AutomationTextLib", "kony.automation.textbox", new String[]{"enterText", "pressNext", "cancelText"}},
            {"app.ui.AutomationTextAreaLib", "kony.automation.textarea", new String[]{"enterText", "cancelText"}},
            {"app.ui.AutomationCheckBoxGroupLib", "kony.automation.checkboxgroup", new String[]{"click"}},
            {"app.ui.AutomationRadioButtonGroupLib", "kony.automation.radiobuttongroup", new String[]{"click"}},
            {"app.ui.AutomationListBoxLib", "kony.automation.listbox", new String[]{"selectItem"}},
            {"app.ui.AutomationPickerViewLib", "kony.automation.pickerview", new String[]{"selectItem"}},
            {"app.ui.AutomationSliderLib", "kony.automation.slider", new String[]{"slide"}},
            {"app.ui.AutomationSwitchLib", "kony.automation.switch", new String[]{"toggle"}},
            {"app.ui.DataGridAutomationLib", "kony.automation.datagrid", new String[]{"click"}},
            {"app.ui.TabPaneAutomationLib", "kony.automation.tabpane", new String[]{"click"}},
            {"app.ui.AutomationCalendarLib", "kony.automation.calendar", new String[]{"selectDate"}},
            {"app.ui.AutomationMenuLib", "kony.automation.menu", new String[]{"open", "click"}},
            {"app.ui.AlertAutomationLib", "kony.automation.alert", new String[]{"click"}},
            {"app.ui.AutomationBrowserLib", "kony.automation.browser", new String[]{"click"}},
            {"app.ui.AutomationCameraLib", "kony.automation.camera", new String[]{"launch", "capture", "retake"}},
            {"app.ui.AutomationMapLib", "kony.automation.map", new String[]{"click", "zoom", "clickOnPin",
                    "clickOnPinCallout", "dismissCallout"}},
            {"app.ui.SegmentedUiAutomationLibrary", "kony.automation.segmentedui", new String[]{"click", "getItem",
                    "scrollToRow", "scrollToTop", "scrollToBottom", "pull", "push"}},
            {"app.ui.AutomationJsHelpers", null, null},
            {"app.ui.AutomationWaitLib", null, new String[]{"wait", "waitFor", "waitForAlert", "waitForAnimationToComplete",
                    "waitForMapToLoad", "isLoadingScreenVisible", "waitForLoadingScreenToDismiss"}},
            {"app.ui.AutomationDeviceLib", "kony.automation.device", new String[]{"deviceBack", "rotate"}},
            {"app.ui.AutomationCoreLib", null, new String[]{"defaultWaitTime", "capture", "report", "endAutomationContext",
                    "scrollToWidget", "scheduleTimer", "captureAsBase64", "getAutomationConfig", "getCurrentForm",
                    "getWidgetsByFilter", "takeScreenshotAndCompare"}},
            {"app.ui.GestureLib", "kony.automation.gesture", new String[]{"tap", "swipe", "longPress", "pinch", "pan"}},
            {"app.ui.WidgetAutomationLib", "kony.automation.widget", new String[]{"getProperty", "getWidgetProperty",
                    "touch", "scroll", "canScroll"}},
    };

    private StartupListener startupListener;

    public void setStartupListener(StartupListener listener) {
        startupListener = listener;
    }

    /** Starts the engine, registers the libraries and runs the app's scripts. */
    public void startApplication() {
        KonyJSVM.init();
        // Libraries are registered before any app script is evaluated, so top-level script code
        // can already reach their namespaces.
        registerLibraries();
        KonyJavaScriptSource source = KonyJavaScriptSource.getInstance();
        // Bundled sources take precedence: when any exist they run in index order, and the return
        // below means the asset folder is not scanned at all.
        if (source.getSourceCount() > 0) {
            for (int index = 0; index < source.getSourceCount(); index++) {
                KonyJavaScriptSource file = source.getSource(index);
                // The pieces from getSource are concatenated with no separator, so each file's
                // text is passed whole; run catches its script errors, so one failing file does
                // not stop the files after it.
                run(String.join("", file.getSource()), file.getSourceName());
            }
            return;
        }
        try {
            // list("") names the entries at the root of the assets folder.
            String[] names = KonyApplication.getAppContext().getAssets().list("");
            // Sorting fixes the run order by String.compareTo, which puts uppercase before
            // lowercase: "Z.js" runs before "a.js", and "a.js" before "b.js".
            Arrays.sort(names);
            for (String name : names) {
                // Robolectric's listing of the root also names files in folders ("lib/a.js").
                if (name.endsWith(".js") && name.indexOf('/') < 0) {
                    // An IOException from readAsset leaves the loop for the catch below, so files
                    // sorted after an unreadable one are not run.
                    run(readAsset(name), name);
                }
            }
        } catch (IOException e) {
            // A failed listing or read is only logged and startApplication returns normally, with
            // scripts that already ran left in place.
            KonyApplication.getLogger().log(2, TAG, "app scripts not readable: " + e.getMessage());
        }
    }

    /**
     * Evaluates one script under its name; true when it completed, false when it raised a
     * KonyJSException, which is passed to the uncaught handler or, when none is set, logged. Other
     * exceptions are not caught here.
     */
    private boolean run(String script, String name) {
        try {
            KonyJSVM.evaluate(script, name);
            return true;
        } catch (KonyJSException e) {
            // handleUncaught returns false only when no handler is set, so the log entry is
            // written only in that case and never alongside a handler call.
            if (!handleUncaught(e.message, e.fileName, e.lineNumber, e.stackTrace())) {
                reportError(e);
            }
            return false;
        }
    }

    private static void reportError(KonyJSException e) {
        KonyApplication.getLogger().log(2, TAG, "script error: " + e.fileName + ":" + e.lineNumber + " " + e.message);
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8; try-with-resources closes the
     * stream on success and on failure, and an open or read failure reaches the caller as
     * IOException.
     */
    private static String readAsset(String name) throws IOException {
        AssetManager assets = KonyApplication.getAppContext().getAssets();
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // For a non-empty buffer read blocks until it has at least one byte, so only -1 at end
            // of stream ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // ByteArrayOutputStream.toString takes the charset by name here; bytes that are not
            // valid UTF-8 are replaced in the text rather than raising.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Creates every library class of the table that is in the build and registers it. */
    void registerLibraries() {
        // Rows are processed in table order, each in its own try, so a class that cannot be loaded
        // or built does not stop the rows after it.
        for (Object[] entry : LIBRARIES) {
            try {
                // Loading by name rather than by reference lets the table list classes that some
                // builds leave out; such rows end in the first catch.
                Library lib = newLibrary(Class.forName((String) entry[0]));
                register(lib, (String) entry[1], (String[]) entry[2]);
            } catch (ClassNotFoundException e) {
                // A class absent from the build is logged with a different level argument than the
                // construction failures below.
                KonyApplication.getLogger().log(0, TAG, "library " + entry[0] + " not in the build");
            } catch (ReflectiveOperationException | LinkageError e) {
                KonyApplication.getLogger().log(2, TAG, "library " + entry[0] + " not registered: " + e);
            }
        }
    }

    /** A library made with its no-argument constructor, else with the one that takes the Context. */
    private static Library newLibrary(Class<?> type) throws ReflectiveOperationException {
        // getDeclaredConstructor also finds non-public constructors; calling one that is not
        // accessible throws IllegalAccessException, which registerLibraries logs as not
        // registered.
        try {
            return (Library) type.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            // Reached only when there is no no-argument constructor; if the Context constructor is
            // missing too, its NoSuchMethodException propagates and the row is logged as not
            // registered.
            return (Library) type.getDeclaredConstructor(android.content.Context.class)
                    .newInstance(KonyApplication.getAppContext());
        }
    }

    /**
     * Registers lib under namespace (null: its own) with its methods (null: its own) as functions
     * (a class's static form, X.method(instance, ...)); a library that makes instances
     * (createInstance) is first defined as a class with them; then its classes.
     */
    static void register(Library lib, String namespace, String[] methods) {
        // Table arguments override the library's own answers: the row ("kony.io", ["unzip"])
        // registers only unzip under kony.io, whatever getNameSpace and getMethods return.
        String name = namespace != null ? namespace : lib.getNameSpace();
        String[] names = methods != null ? methods : lib.getMethods();
        // A null method list from the library becomes an empty array, so the define calls never
        // receive null.
        names = names == null ? new String[0] : names;
        // The class is defined before the library functions under the same name; only JSLibrary
        // instances are checked, and && keeps makesInstances from running on any other library.
        if (lib instanceof JSLibrary && makesInstances(lib)) {
            KonyJSVM.defineClass(name, lib, names);
        }
        KonyJSVM.defineLibrary(name, lib, names);
        // Nested classes register with their own namespace and methods through recursion, so each
        // level of getClasses is walked depth first.
        Library[] classes = lib instanceof JSLibrary ? ((JSLibrary) lib).getClasses() : null;
        for (int n = 0; classes != null && n < classes.length; n++) {
            register(classes[n], null, null);
        }
    }

    /**
     * getMethod searches public methods including inherited ones; the declaring class differs from
     * JSLibrary only when the library class or a superclass below JSLibrary overrides
     * createInstance(Object[], long). No public method of that signature at all gives false.
     */
    private static boolean makesInstances(Library lib) {
        try {
            return lib.getClass().getMethod("createInstance", Object[].class, long.class).getDeclaringClass()
                    != JSLibrary.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Registers lib with the VM under its own namespace and methods. Kind 2 (a user widget's
     * library) is a namespace of classes: each of its classes is defined under the namespace.
     */
    public void registerLibrary(Library lib, int kind, boolean flag) {
        // Only kind 2 with a JSLibrary reads classes; any other kind, a plain Library, or null
        // from getClasses falls back to register with the library's own namespace and methods.
        Library[] classes = kind == 2 && lib instanceof JSLibrary ? ((JSLibrary) lib).getClasses() : null;
        if (classes == null) {
            register(lib, null, null);
            return;
        }
        // Each class is defined as a class under the joined namespace, e.g. "a.b" and "C" give
        // "a.b.C"; unlike register, the namespace itself gets no defineLibrary and the classes'
        // own nested classes are not walked.
        for (Library c : classes) {
            String[] names = c.getMethods();
            KonyJSVM.defineClass(lib.getNameSpace() + "." + c.getNameSpace(), c, names == null ? new String[0] : names);
        }
    }

    /** Runs the script callback of a message: obj is the Function, the bundle's key0, key1... its arguments. */
    public void handleScriptMessage(Message msg) {
        // Messages whose obj is not a Function are ignored without a log entry.
        if (!(msg.obj instanceof Function)) {
            return;
        }
        List<Object> args = new ArrayList<>();
        // peekData returns the attached bundle or null without creating one; with null the loop
        // condition fails at once and the callback runs with no arguments.
        Bundle data = msg.peekData();
        // Arguments must use consecutive keys from key0: with key0, key1 and key3 set, the
        // callback gets two arguments and key3 is ignored.
        for (int n = 0; data != null && data.containsKey("key" + n); n++) {
            args.add(data.get("key" + n));
        }
        try {
            ((Function) msg.obj).execute(args.toArray());
        } catch (Exception e) {
            // A failing callback is reported with no file, line -1 and no stack; any Exception is
            // caught here, while an Error is not.
            if (!handleUncaught(e.getMessage(), null, -1, null)) {
                KonyApplication.getLogger().log(2, TAG, "callback error: " + e);
            }
        }
    }

    /**
     * Hands a script error no script caught to the handler set by
     * kony.lang.setUncaughtExceptionHandler, as a table (message, fileName, lineNumber, stack);
     * false when none is set.
     */
    private static boolean handleUncaught(String message, String file, int line, String stack) {
        // The handler is read anew on each call rather than kept in this class.
        Function handler = KonyMain.getUncaughtErrorHandler();
        // Without a handler nothing is built or called, and false tells the caller to log the
        // error itself.
        if (handler == null) {
            return false;
        }
        // A fresh table is built for each report; its string keys all go to the map part.
        LuaTable error = new LuaTable();
        // A null field is stored as LuaNil.nil, which setTable treats as removal, so the handler
        // finds that key absent and reads it as LuaNil.nil.
        error.setTable("message", message == null ? LuaNil.nil : message);
        error.setTable("fileName", file == null ? LuaNil.nil : file);
        // The line is stored as a double; an unknown line passed as -1 reaches the handler as
        // -1.0.
        error.setTable("lineNumber", (double) line);
        error.setTable("stack", stack == null ? LuaNil.nil : stack);
        // A handler that throws is only logged and true is still returned, so callers do not also
        // log the original error.
        try {
            handler.execute(new Object[]{error});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "uncaught exception handler failed: " + e);
        }
        return true;
    }

    /**
     * Reports, on the VM thread, a LuaError that no script could catch (deferred work on the main
     * thread threw it): to the uncaught exception handler, else to the log with its code.
     */
    public static void reportUncaught(final LuaError e) {
        // post only queues the Runnable, so this returns at once; the captured error is handled
        // later, when the thread of the handler from getVmHandler runs it.
        KonyMain.getVmHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no uncaught handler the log line shows code and message, e.g. "script
                // error: 100 boom" for code 100 and message boom.
                if (!handleUncaught(e.getErrorMessage(), null, -1, null)) {
                    KonyApplication.getLogger().log(2, TAG, "script error: " + e.getErrorCode() + " " + e.getErrorMessage());
                }
            }
        });
    }

    /** The script's global value under name (a Function for a function). */
    public Object getGlobal(String name) {
        // Passes straight to the engine's global lookup; nothing is cached here.
        return KonyJSVM.getGlobal(name);
    }

    /** op "require": runs the app's script file, then tells cb. */
    public void runScript(String op, String file, RequireCallback cb) {
        // Reading and evaluation have separate try blocks so a missing file and a script error are
        // told apart by the message: a missing util.js gives "file not found: util.js" with a new
        // exception, a script error gives its own message and exception; both use status 1.
        try {
            String script = readAsset(file);
            try {
                KonyJSVM.evaluate(script, file);
                // Success is reported only after evaluate returns without a KonyJSException.
                cb.onResult("success", 0, null);
            } catch (KonyJSException e) {
                cb.onResult(e.message, 1, e);
            }
        } catch (IOException e) {
            cb.onResult("file not found: " + file, 1, new KonyJSException("file not found: " + file));
        }
    }

    /** Binds a template widget to the widget that shows it; here the widget's own reference keeps it. */
    public void attachTemplate(Object owner, Object template) {
    }

    /**
     * Nothing to release, since attachTemplate keeps no record of the pair.
     */
    public void detachTemplate(Object owner, Object template) {
    }

    /**
     * Joins the script objects of a clone's children to the parent's: each child is reached from the
     * script as parent[childId] and knows the parent (widgets are their own script objects).
     */
    public void joinClonedChildren(com.solvavo.api.ui.LuaWidget parent, ArrayList<com.solvavo.api.ui.LuaWidget> children) {
        // Each child is handled on its own; a child with a null ID still gets the parent link but
        // is not reachable from the parent by name.
        for (com.solvavo.api.ui.LuaWidget child : children) {
            String id = child.getID();
            if (id != null) {
                parent.map.put(id, child);
            }
            child.map.put(com.solvavo.api.ui.LuaWidget.ATTR_WIDGET_PARENT, parent);
        }
    }
}
