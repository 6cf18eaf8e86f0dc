/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/** Collects what a ReactInstanceManager needs: the application, the bundle asset and the packages. */
public class ReactInstanceManagerBuilder {
    Application application;
    Activity currentActivity;
    String bundleAssetName;
    boolean useDeveloperSupport;
    final List<ReactPackage> packages = new ArrayList<ReactPackage>();

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String name) {
        this.bundleAssetName = name;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String path) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean use) {
        this.useDeveloperSupport = use;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        if (bundleAssetName == null && !useDeveloperSupport) {
            throw new IllegalStateException("JS Bundle File or Asset URL has to be provided when dev support is disabled");
        }
        return new ReactInstanceManager(this);
    }
}
