/*
 * Serves the script's application and core calls: execute switches on the API name and returns its
 * results as an Object array, or null for none. Script callbacks for idle timeout, life cycle,
 * settings and reviews are never run inline; callScript packs them into a Message for the VM
 * thread's handler. The callback sets, behaviors, properties and idle timer are static, so every
 * instance shares them; appReset clears the callback sets and the timer before the script engine
 * restarts. A life-cycle listener is registered on the first set or add of callbacks and fires
 * every registered set. table and string check arguments, throwing 100 when one is missing and 101
 * when it has the wrong type.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Base64;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.wellato.library.KonyLibrary;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The application's own calls: its life cycle, its properties, and the core kony functions. */
public class AppLifecycleLib extends JSLibrary {
    /** The script's callback for calls from a host app in library (headless) mode. */
    public static Function libraryHeadlessModeCallback;
    /** The one recorder of the app's widget layouts (kony.application.setupWidgetDataRecording). */
    private static final WidgetDataRecorder widgetDataRecorder = new WidgetDataRecorder();
    /**
     * Supplies the package name, the default shared preferences and a fallback for starting
     * activities when no activity is current.
     */
    private final Context context;

    public AppLifecycleLib(Context context) {
        this.context = context;
    }

    /** An application property, or null. */
    public static String getProperty(String key) {
        return KonyMain.getAppProperty(key);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        switch (api) {
            case "print":
                StringBuilder text = new StringBuilder();
                // Arguments are joined with single spaces, so "a" and 1.0 log as "a 1.0".
                for (int i = 0; i < params.length; i++) {
                    text.append(i == 0 ? "" : " ").append(params[i]);
                }
                android.util.Log.i("KonyJS", text.toString());
                return null;
            case "type":
                // Calling type with no argument counts as nil and gives "null".
                return new Object[]{type(params.length > 0 ? params[0] : LuaNil.nil)};
            case "convertToBase64":
                return new Object[]{convertToBase64(params)};
            case "convertToRawBytes":
                return new Object[]{convertToRawBytes(params)};
            case "convertRawBytes":
                return new Object[]{convertRawBytes(params)};
            case "appReset":
                appReset();
                return null;
            case "registerForIdleTimeout":
                registerForIdleTimeout(params);
                return null;
            case "unregisterForIdleTimeout":
                idleCallback = null;
                // The pending timer task is removed too, so an already scheduled timeout no longer
                // fires.
                idleHandler.removeCallbacks(IDLE_TASK);
                return null;
            case "setApplicationCallbacks":
                // Setting callbacks replaces every registered set, including those added earlier,
                // with one stored under "default".
                appCallbacks.clear();
                appCallbacks.put("default", table(params, 0, api));
                listenToLifeCycle();
                return null;
            case "addApplicationCallbacks": {
                LuaTable callbacks = table(params, 0, api);
                // Ids run callbacks1, callbacks2 and so on; the counter is never reset, so an id
                // is not handed out twice.
                String id = "callbacks" + (++callbacksCount);
                appCallbacks.put(id, callbacks);
                listenToLifeCycle();
                return new Object[]{id};
            }
            case "removeApplicationCallbacks":
                // Returns true only when a set with that id existed.
                return new Object[]{appCallbacks.remove(string(params, 0, api)) != null};
            case "setApplicationInitializationEvents":
                runInitializationEvents(table(params, 0, api));
                return null;
            case "exit": {
                Activity activity = KonyMain.getActivityContext();
                if (activity != null) {
                    // Finishing the activity runs on the main thread.
                    KonyMain.runOnMainThread(activity::finish);
                }
                return null;
            }
            case "setApplicationBehaviors":
                putAll(behaviors, table(params, 0, api));
                return null;
            case "getApplicationBehavior": {
                Object value = behaviors.get(string(params, 0, api));
                // An unknown behavior returns no value rather than nil.
                return value == null ? null : new Object[]{value};
            }
            case "setApplicationProperties":
                putAll(applicationProperties, table(params, 0, api));
                return null;
            case "undoAutoForceLayout":
                autoForceLayout = false;
                return null;
            case "setDefaultListboxPadding":
                defaultListboxPadding = table(params, 0, api);
                return null;
            case "requestReview":
                return new Object[]{openStorePage()};
            case "requestReviewFlow": {
                boolean shown = openStorePage();
                // The callback receives whether the store page could be opened.
                if (params.length > 0 && params[0] instanceof Function) {
                    callScript((Function) params[0], shown);
                }
                return null;
            }
            case "openSettings":
                return new Object[]{startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)))};
            case "isInMultiWindowMode": {
                Activity activity = KonyMain.getActivityContext();
                return new Object[]{activity != null && activity.isInMultiWindowMode()};
            }
            case "registerOnSettingsChangeCallback":
                registerOnSettingsChange(params.length > 0 ? params[0] : LuaNil.nil);
                return null;
            case "getSettingValue": {
                // Numbers are returned as doubles, the script's number type, so a stored int 5
                // comes back as 5.0; an unknown key returns no value.
                Object value = settings().getAll().get(string(params, 0, api));
                return value == null ? null : new Object[]{value instanceof Number
                        ? (Object) ((Number) value).doubleValue() : value};
            }
            case "sendLibraryResultToNativeApp":
                KonyLibrary.sendLibraryResult(toHashtable(table(params, 0, api)));
                return null;
            case "exitLibrary":
                KonyLibrary.exitLibrary2();
                return null;
            case "setLibraryHeadlessModeCallback":
                libraryHeadlessModeCallback = params.length > 0 && params[0] instanceof Function
                        ? (Function) params[0] : null;
                return null;
            case "getInstallerSourceInfo":
                return new Object[]{installerSourceInfo()};
            case "setupWidgetDataRecording":
                return widgetDataRecorder.setupRecording(params);
            default:
                return null;
        }
    }

    /** The Base64 text (no line breaks) of a RawBytes' content. */
    static String convertToBase64(Object[] params) {
        if (params.length < 1 || !(params[0] instanceof RawBytes)) {
            throw new LuaError(101, "Error", "Invalid argument passed to kony.convertToBase64");
        }
        InputStream in = null;
        try {
            in = ((RawBytes) params[0]).openStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the text on one line, with no line breaks inserted.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new LuaError(100, "Error", "kony.convertToBase64 could not read the raw bytes: " + e.getMessage());
        } finally {
            // The stream is closed on every path, including when reading fails.
            CommonUtil.closeQuietly(in);
        }
    }

    /** A RawBytes (byte array) of the bytes that a Base64 text stands for. */
    static Object convertToRawBytes(Object[] params) {
        if (params.length < 1 || !(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid argument passed to kony.convertToRawBytes");
        }
        byte[] bytes;
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which becomes script
            // error 101.
            bytes = Base64.decode((String) params[0], Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new LuaError(101, "Error", "kony.convertToRawBytes: not Base64 text");
        }
        return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bytes});
    }

    /**
     * A new RawBytes with the content of a byte or char array RawBytes as the given content type
     * (RawBytes.CONTENT_TYPE_BYTE_ARRAY or CONTENT_TYPE_CHAR_ARRAY), converted as UTF-8.
     */
    static Object convertRawBytes(Object[] params) {
        if (params.length < 2 || !(params[0] instanceof RawBytes) || !(params[1] instanceof Number)) {
            throw new LuaError(101, "Error", "Invalid arguments passed to kony.convertRawBytes");
        }
        RawBytes rawBytes = (RawBytes) params[0];
        // A fractional type is truncated, so 1.9 is treated as 1.
        int type = ((Number) params[1]).intValue();
        Object content;
        if (type == RawBytes.CONTENT_TYPE_BYTE_ARRAY) {
            content = rawBytes.getByteArray();
        } else if (type == RawBytes.CONTENT_TYPE_CHAR_ARRAY) {
            content = rawBytes.getCharArray();
        } else {
            throw new LuaError(101, "Error", "Unsupported content type passed to kony.convertRawBytes");
        }
        return content == null ? null : KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{content});
    }

    /** The application's behaviors and properties set by the script, by key. */
    private static final Map<String, Object> behaviors = new LinkedHashMap<>();
    private static final Map<String, Object> applicationProperties = new LinkedHashMap<>();
    /** False once the script undid the layout that widgets force by default. */
    public static boolean autoForceLayout = true;
    public static LuaTable defaultListboxPadding;
    /** The sets of application callbacks (onforeground, onbackground, onappterminate) by id. */
    private static final Map<String, LuaTable> appCallbacks = Collections.synchronizedMap(new LinkedHashMap<>());
    private static int callbacksCount;
    private static KonyActivityLifeCycleListener lifeCycleListener;
    private static final Handler idleHandler = new Handler(Looper.getMainLooper());
    private static Function idleCallback;
    private static long idleMillis;
    private static SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

    /**
     * The callback is cleared before it runs, so each registration fires once and
     * onUserInteraction stops rescheduling afterwards.
     */
    private static final Runnable IDLE_TASK = () -> {
        Function callback = idleCallback;
        idleCallback = null;
        if (callback != null) {
            callScript(callback);
        }
    };

    /** Starts the idle time again: the user touched the app. */
    public static void onUserInteraction() {
        // Each touch restarts the full period: with a 5-minute timeout, a touch after 4 minutes
        // pushes the callback to 5 minutes after that touch.
        if (idleCallback != null) {
            idleHandler.removeCallbacks(IDLE_TASK);
            idleHandler.postDelayed(IDLE_TASK, idleMillis);
        }
    }

    /** params: minutes, callback. The callback runs once when the user has not touched the app for so long. */
    private static void registerForIdleTimeout(Object[] params) {
        // Nil arguments are reported as missing (100) before types are checked (101).
        if (params.length < 2 || params[0] == LuaNil.nil || params[1] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.application.registerForIdleTimeout");
        }
        if (!(params[0] instanceof Double) || !(params[1] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of arguments passed to kony.application.registerForIdleTimeout");
        }
        // Minutes become milliseconds, so 1.5 gives 90000.
        idleMillis = (long) (((Double) params[0]) * 60000);
        idleCallback = (Function) params[1];
        // A new registration replaces the earlier one, cancelling its pending task.
        idleHandler.removeCallbacks(IDLE_TASK);
        idleHandler.postDelayed(IDLE_TASK, idleMillis);
    }

    /** Runs the app's scripts again from the start in a new script engine. */
    private static void appReset() {
        appCallbacks.clear();
        idleCallback = null;
        idleHandler.removeCallbacks(IDLE_TASK);
        // The restart is posted to the VM handler rather than run on the calling thread.
        KonyMain.getVmHandlerHolder().post(() -> ((KonyJavaScriptVM) KonyMain.getScriptVM()).startApplication());
    }

    /**
     * The app's start events in their order, each with the launch table (launchmode 1, a normal
     * launch; launchparams, the extras the activity was started with).
     */
    private static void runInitializationEvents(LuaTable events) {
        LuaTable launch = new LuaTable();
        launch.setTable("launchmode", 1.0);
        LuaTable launchParams = new LuaTable();
        Activity activity = KonyMain.getActivityContext();
        Bundle extras = activity == null ? null : activity.getIntent().getExtras();
        // With no activity or no extras, the launch parameters stay empty.
        for (String key : extras == null ? new java.util.HashSet<String>() : extras.keySet()) {
            Object value = extras.get(key);
            // Numbers become doubles, strings and booleans pass as they are, and any other extra
            // is turned into text.
            launchParams.setTable(key, value instanceof Number ? (Object) ((Number) value).doubleValue()
                    : value instanceof String || value instanceof Boolean ? value : String.valueOf(value));
        }
        launch.setTable("launchparams", launchParams);
        // The four events run in this fixed order, all with the same launch table; an event that
        // is not a function is skipped.
        for (String event : new String[]{"preappinit", "appinit", "postappinit", "showstartupform"}) {
            if (events.getTable(event) instanceof Function) {
                callScript((Function) events.getTable(event), launch);
            }
        }
    }

    /** Registers, once, the listener that turns the activity's life cycle into application callbacks. */
    private static void listenToLifeCycle() {
        // Only one listener is ever registered; later calls rely on fire reading the current
        // callback sets.
        if (lifeCycleListener != null) {
            return;
        }
        lifeCycleListener = new KonyActivityLifeCycleListener() {
            private boolean stopped;

            @Override
            public void onStart() {
                // The first start after the listener is registered does not count as returning to
                // the foreground; only a start that follows a stop fires onforeground.
                if (stopped) {
                    stopped = false;
                    fire("onforeground");
                }
            }

            @Override
            public void onStop() {
                stopped = true;
                fire("onbackground");
            }

            @Override
            public void onDestroy() {
                Activity activity = KonyMain.getActivityContext();
                // A destroy caused by anything other than finishing, such as a configuration
                // change, does not fire onappterminate.
                if (activity == null || activity.isFinishing()) {
                    fire("onappterminate");
                }
            }
        };
        ActivityLifeCycleDispatcher.addListener(lifeCycleListener);
    }

    private static void fire(String event) {
        LuaTable[] all;
        // A synchronized map still needs its lock held while iterating, so the sets are copied
        // under it and the callbacks run outside it.
        synchronized (appCallbacks) {
            all = appCallbacks.values().toArray(new LuaTable[0]);
        }
        for (LuaTable callbacks : all) {
            if (callbacks.getTable(event) instanceof Function) {
                callScript((Function) callbacks.getTable(event));
            }
        }
    }

    /** The callback gets the key and the new value of a changed setting of the app's settings screen. */
    private void registerOnSettingsChange(Object callback) {
        // Only one settings listener exists at a time; a new registration replaces the old one.
        if (settingsListener != null) {
            settings().unregisterOnSharedPreferenceChangeListener(settingsListener);
            settingsListener = null;
        }
        // Passing anything other than a function only unregisters.
        if (callback instanceof Function) {
            // The listener is kept in a static field so it stays reachable, because
            // SharedPreferences holds its listeners only weakly.
            settingsListener = (prefs, key) -> {
                Object value = prefs.getAll().get(key);
                // A removed key is reported with nil, and numbers as doubles.
                callScript((Function) callback, key, value == null ? LuaNil.nil
                        : value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
            };
            settings().registerOnSharedPreferenceChangeListener(settingsListener);
        }
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Asks for a review on the store's page of the app (the Play in-app review library is not
     * served: its stand-in); false when nothing can show the page.
     */
    private boolean openStorePage() {
        // Opens the store's details page for this package; the result is whether an activity
        // accepted the intent.
        return startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    private boolean startActivity(Intent intent) {
        Activity activity = KonyMain.getActivityContext();
        try {
            // From the current activity the new screen joins its task; from the application
            // context it needs a new task.
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        } catch (ActivityNotFoundException e) {
            KonyApplication.getLogger().log(2, "AppLifecycleLib", "no activity for " + intent);
            return false;
        }
    }

    /** Who installed the app: installingPackageName, initiatingPackageName, originatingPackageName. */
    private LuaTable installerSourceInfo() {
        LuaTable info = new LuaTable();
        PackageManager pm = context.getPackageManager();
        try {
            // API level 30 and later report three package names; earlier versions report only the
            // installing one.
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo source = pm.getInstallSourceInfo(context.getPackageName());
                info.setTable("installingPackageName", orNil(source.getInstallingPackageName()));
                info.setTable("initiatingPackageName", orNil(source.getInitiatingPackageName()));
                info.setTable("originatingPackageName", orNil(source.getOriginatingPackageName()));
            } else {
                info.setTable("installingPackageName", orNil(pm.getInstallerPackageName(context.getPackageName())));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package becomes script error 100.
            throw new LuaError(100, "Error", "Package not found: " + context.getPackageName());
        }
        return info;
    }

    private static Object orNil(Object value) {
        return value == null ? LuaNil.nil : value;
    }

    /** Sends a script callback with its arguments to the VM thread. */
    static void callScript(Function callback, Object... args) {
        // The VM thread handles the message as a type 1 call of the callback in obj, with the
        // arguments stored under key0, key1 and so on.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle();
        for (int n = 0; n < args.length; n++) {
            // An argument that is not Serializable cannot go into the Bundle and is sent as nil.
            data.putSerializable("key" + n, args[n] instanceof Serializable ? (Serializable) args[n] : LuaNil.nil);
        }
        msg.setData(data);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }

    private static void putAll(Map<String, Object> map, LuaTable table) {
        // Keys are turned into text, so a numeric key 1.0 becomes "1.0".
        for (Object key : table.map.keySet()) {
            map.put(String.valueOf(key), table.map.get(key));
        }
    }

    private static Hashtable<String, Object> toHashtable(LuaTable table) {
        Hashtable<String, Object> values = new Hashtable<>();
        for (Object key : table.map.keySet()) {
            Object value = table.map.get(key);
            // Nested tables are converted recursively into nested Hashtables.
            values.put(String.valueOf(key), value instanceof LuaTable ? toHashtable((LuaTable) value) : value);
        }
        return values;
    }

    private static LuaTable table(Object[] params, int index, String api) {
        // A Java null and script nil both count as missing.
        if (params.length <= index || params[index] == null || params[index] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.application." + api);
        }
        if (!(params[index] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.application." + api);
        }
        return (LuaTable) params[index];
    }

    private static String string(Object[] params, int index, String api) {
        if (params.length <= index || params[index] == null || params[index] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.application." + api);
        }
        if (!(params[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of argument passed to kony.application." + api);
        }
        return (String) params[index];
    }

    /** The script type name of a value. */
    static String type(Object value) {
        // Java null, script nil and the JavaScript null all give "null".
        if (value == null || value == LuaNil.nil || value == JSNull.jsNull) {
            return "null";
        } else if (value == JSUndefined.jsUndefined) {
            return "undefined";
        } else if (value instanceof String) {
            return "string";
        } else if (value instanceof Number) {
            return "number";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Function) {
            return "function";
        } else if (value instanceof KonyJSObject && !(value.getClass() == KonyJSObject.class)) {
            return value.getClass().getSimpleName();
        } else if (value instanceof LuaTable) {
            return "object";
        }
        // Any value no check above matched gives "userdata".
        return "userdata";
    }
}
