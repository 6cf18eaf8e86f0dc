/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** Hands React Native its native modules and view managers. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
