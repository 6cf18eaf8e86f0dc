/*
 * Bridges React Native JavaScript and Kony code in both directions. JavaScript registers a
 * Callback under an id with setCallback. Kony code later delivers a LuaTable result for that id
 * through sendResultToReactNative, which removes the callback and invokes it with the converted
 * value. Calls the other way go through invokeKonyCallback, which converts the map argument and
 * runs the Function stored in ReactNativeLib.callback on the KonyMain handler. The static
 * callbacks table is the state shared between registrations and deliveries, so a result must
 * arrive after the matching setCallback.
 */
package com.solvavo.reactNative.bridge;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import app.ui.ReactMapConverter;
import app.ui.ReactNativeLib;

/**
 * KonyReactNativeModule class which provides the APIs to
 * communicate between Kony and ReactNative.
 */

public class KonyReactNativeModule extends ReactContextBaseJavaModule{

    public static String TAG = "KonyReactNativeModule";
    /**
     * Pending React Native callbacks keyed by id. The table is static so the static
     * sendResultToReactNative can reach entries registered through any module instance. An entry
     * lives from setCallback until the first result for its id.
     */
    private static Hashtable<String, Callback> callbacks = new Hashtable<String, Callback>();

    public KonyReactNativeModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    public static void sendResultToReactNative(final String id, final LuaTable resultData) {

        // A null id is ignored without logging.
        if (id != null) {
            Object callbackTemp = null;
            synchronized (callbacks) {
                // Removing rather than reading makes each registration answer a single result; a
                // second result for the same id finds nothing and takes the logging branch.
                callbackTemp = callbacks.remove(id);
            }
            Callback callback = (Callback) callbackTemp;
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Object resultData_ReactNative = ReactMapConverter.toReactValue(resultData);
                        callback.invoke(new Object[]{resultData_ReactNative});
                    }
                };
                // Converting the result and invoking the callback happen on a new thread, not on
                // the caller's thread.
                new Thread(runnable).start();

            } else {
                KonyApplication.getLogger().log(2, TAG, "no callback set for the id = " + id);
            }
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through React Native under this name.
        return "reactNative";
    }

    @ReactMethod
    public void invokeKonyCallback(final String id, final ReadableMap args) {
        KonyApplication.getLogger().log(0, TAG, "invokeKonyCallback() is called");
        if(id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        }

        // Nothing is converted or posted until a Kony Function has been stored in
        // ReactNativeLib.callback.
        if(ReactNativeLib.callback == null) {
            KonyApplication.getLogger().log(2, TAG, "Kony callback is not registered");
            return;
        }

        final LuaTable argsLuaTable = ReactMapConverter.toLuaTable(args);
        // The function is captured now, so the posted task runs the one registered at call time
        // even if ReactNativeLib.callback changes before it runs.
        final Function callback = ReactNativeLib.callback;

        KonyMain.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    KonyApplication.getLogger().log(0, TAG, "Calling registered kony callback from reactnative ");
                    // The Kony function receives the id and the converted arguments; any exception
                    // it throws is logged with its stack trace and not rethrown.
                    callback.execute(new Object[]{id, argsLuaTable});
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                }
            }
        });

    }

    @ReactMethod
    public void setCallback(final String id, final Callback callback) {
       KonyApplication.getLogger().log(0, TAG, "setCallback() is called");
        if(id == null) {
            KonyApplication.getLogger().log(2, TAG, "id parameter is null");
            return;
        }
        if(callback == null) {
            KonyApplication.getLogger().log(2, TAG, "callback parameter is null");
            return;
        }
        synchronized (callbacks) {
            // A later setCallback with the same id replaces the earlier callback, which then never
            // receives a result.
            callbacks.put(id, callback);
        }
    }

}
