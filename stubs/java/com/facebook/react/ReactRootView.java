/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view a React Native app is shown in. */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager instanceManager;
    private String moduleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /** Starts the app (the bundle's module) in this view: the manager loads the bundle and attaches the view. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.instanceManager = manager;
        this.moduleName = moduleName;
        manager.attachRootView(this);
    }

    /** Stops the app and detaches the view from its manager. */
    public void unmountReactApplication() {
        if (instanceManager != null) {
            instanceManager.detachRootView(this);
            instanceManager = null;
        }
    }

    public String getJSModuleName() {
        return moduleName;
    }

    /** Told when the manager has attached this view to its running instance. */
    public void onAttachedToReactInstance() {
    }
}
