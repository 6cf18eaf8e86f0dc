package com.solvavo.vmintf;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;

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
    private static final String TAG = "KonyJSVM";

    /** Told when a script file named to require has been run. */
    public interface i {
        void a(String statusMsg, int statusCode, KonyJSException expObj);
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
            {"app.ui.KonyFlexContainerLib", null, new String[]{"add", "addAt", "remove", "removeAt", "removeAll",
                    "widgets", "replaceAt", "setDefaultUnit", "forceLayout", "scrollToWidget", "scrollToBeginning",
                    "scrollToEnd", "setContentOffset"}},
    };

    private StartupListener startupListener;

    public void setStartupListener(StartupListener listener) {
        startupListener = listener;
    }

    /** Starts the engine, registers the libraries and runs the app's scripts. */
    public void startApplication() {
        KonyJSVM.init();
        registerLibraries();
        KonyJavaScriptSource source = KonyJavaScriptSource.getInstance();
        if (source.getSourceCount() > 0) {
            for (int index = 0; index < source.getSourceCount(); index++) {
                KonyJavaScriptSource file = source.getSource(index);
                run(String.join("", file.getSource()), file.getSourceName());
            }
            return;
        }
        try {
            String[] names = KonyApplication.getAppContext().getAssets().list("");
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".js")) {
                    run(readAsset(name), name);
                }
            }
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "app scripts not readable: " + e.getMessage());
        }
    }

    private boolean run(String script, String name) {
        try {
            KonyJSVM.evaluate(script, name);
            return true;
        } catch (KonyJSException e) {
            reportError(e);
            return false;
        }
    }

    private static void reportError(KonyJSException e) {
        KonyApplication.getLogger().log(2, TAG, "script error: " + e.fileName + ":" + e.lineNumber + " " + e.message);
    }

    private static String readAsset(String name) throws IOException {
        AssetManager assets = KonyApplication.getAppContext().getAssets();
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Creates every library class of the table that is in the build and registers it. */
    void registerLibraries() {
        for (Object[] entry : LIBRARIES) {
            try {
                Library lib = (Library) Class.forName((String) entry[0]).getDeclaredConstructor().newInstance();
                register(lib, (String) entry[1], (String[]) entry[2]);
            } catch (ReflectiveOperationException | LinkageError e) {
                KonyApplication.getLogger().log(2, TAG, "library " + entry[0] + " not registered: " + e);
            }
        }
    }

    /**
     * Registers lib under namespace (null: its own) with its methods (null: its own): a library
     * that makes instances (createInstance) as a class, the others as functions; then its classes.
     */
    static void register(Library lib, String namespace, String[] methods) {
        String name = namespace != null ? namespace : lib.getNameSpace();
        String[] names = methods != null ? methods : lib.getMethods();
        names = names == null ? new String[0] : names;
        if (lib instanceof JSLibrary && makesInstances(lib)) {
            KonyJSVM.defineClass(name, lib, names);
        } else {
            KonyJSVM.defineLibrary(name, lib, names);
        }
        Library[] classes = lib instanceof JSLibrary ? ((JSLibrary) lib).getClasses() : null;
        for (int n = 0; classes != null && n < classes.length; n++) {
            register(classes[n], null, null);
        }
    }

    private static boolean makesInstances(Library lib) {
        try {
            return lib.getClass().getMethod("createInstance", Object[].class, long.class).getDeclaringClass()
                    != JSLibrary.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Registers lib with the VM under its own namespace and methods; kind and flag are the caller's. */
    public void a(Library lib, int kind, boolean flag) {
        register(lib, null, null);
    }

    /** Runs the script callback of a message: obj is the Function, the bundle's key0, key1... its arguments. */
    public void handleScriptMessage(Message msg) {
        if (!(msg.obj instanceof Function)) {
            return;
        }
        List<Object> args = new ArrayList<>();
        Bundle data = msg.peekData();
        for (int n = 0; data != null && data.containsKey("key" + n); n++) {
            args.add(data.get("key" + n));
        }
        try {
            ((Function) msg.obj).execute(args.toArray());
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "callback error: " + e);
        }
    }

    public void a(Message msg) {
        handleScriptMessage(msg);
    }

    /** The script's global value under name (a Function for a function). */
    public Object b(String name) {
        return KonyJSVM.getGlobal(name);
    }

    /** op "require": runs the app's script file, then tells cb. */
    public void a(String op, String file, i cb) {
        try {
            String script = readAsset(file);
            try {
                KonyJSVM.evaluate(script, file);
                cb.a("success", 0, null);
            } catch (KonyJSException e) {
                cb.a(e.message, 1, e);
            }
        } catch (IOException e) {
            cb.a("file not found: " + file, 1, new KonyJSException("file not found: " + file));
        }
    }

    /** The template widgets bound to each widget that shows them (a toast's template ...). */
    private final java.util.Map<Object, Object> templates = java.util.Collections.synchronizedMap(
            new java.util.IdentityHashMap<Object, Object>());

    public void attachTemplate(Object owner, Object template) {
        templates.put(owner, template);
    }

    public void detachTemplate(Object owner, Object template) {
        templates.remove(owner, template);
    }

    public Object getTemplate(Object owner) {
        return templates.get(owner);
    }
}
