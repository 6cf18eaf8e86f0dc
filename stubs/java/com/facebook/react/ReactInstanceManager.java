/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a React Native app: reads its bundle from the app's assets, makes the context and the native
 * modules of its packages, and attaches root views to it. The stand-in has no JavaScript engine:
 * the bundle is read but not run, so only the native side (modules, life cycle) works.
 */
public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";
    private final ReactInstanceManagerBuilder config;
    private final List<ReactRootView> attachedRootViews = new ArrayList<ReactRootView>();
    private final List<NativeModule> nativeModules = new ArrayList<NativeModule>();
    private ReactApplicationContext reactContext;
    private Activity currentActivity;

    ReactInstanceManager(ReactInstanceManagerBuilder config) {
        this.config = config;
        this.currentActivity = config.currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Loads the bundle (once) and attaches the view on the main thread; a missing bundle attaches nothing. */
    void attachRootView(final ReactRootView rootView) {
        if (reactContext == null && !createReactContext()) {
            return;
        }
        attachedRootViews.add(rootView);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (attachedRootViews.contains(rootView)) {
                    rootView.onAttachedToReactInstance();
                }
            }
        });
    }

    void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    private boolean createReactContext() {
        try (InputStream in = config.application.getAssets().open(config.bundleAssetName)) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) > 0) {
                // the bundle is read through to check it is whole; there is no engine to run it
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to load script from asset '" + config.bundleAssetName + "': " + e);
            return false;
        }
        reactContext = new ReactApplicationContext(config.application);
        for (ReactPackage reactPackage : config.packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
        }
        return true;
    }

    /** The native modules of the running app (empty before a root view was attached). */
    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    public List<ReactRootView> getAttachedRootViews() {
        return attachedRootViews;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + " " + resultCode);
    }
}
