/*
 * Hosts a React Native app whose bundle is read from assets, under a folder named by the app id.
 * Callers set the app id and, optionally, package class names, then call loadReactApplication.
 * That call builds a ReactInstanceManager, registers ReactLifecycleListener to forward resume,
 * pause and activity results, and starts the app on this view. A startup task begun there ends
 * when the view attaches to the React instance, and release destroys the host, unmounts the app
 * and unregisters the listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.ui.ActivityLifeCycleDispatcher;
import app.ui.AppForegroundState;
import app.ui.CameraLifecycle;
import app.ui.ClockSource;
import app.ui.ThemeConfig;

/**
 * Renders a React Native application inside a native container.
 */

public class ReactNativeContainer extends ReactRootView implements ClockSource, CameraLifecycle {

    private static String TAG = "KonyReactNativeContainer";
	private static String BUNDLE_FILE_NAME = "index.android.bundle";
	/**
	 * Null until loadReactApplication builds it; the lifecycle listener and release check it
	 * before use.
	 */
	ReactInstanceManager reactInstanceManager;
	private ReactLifecycleListener lifecycleListener = new ReactLifecycleListener();
	private String appId;

	private Vector<String> nativeModulePackages;
	public ReactNativeContainer(Context context) {
		super(context);
	}

	public void setReactNativeAppId(String reactNativeAppId) {
		this.appId = reactNativeAppId;
	}
	/**
	 * A null table leaves any earlier list in place. Otherwise the table's list is used as is, and
	 * each entry must be a fully qualified package class name.
	 */
	public void setNativeModulePackages(LuaTable nativeModulePackagesLuaTable){
		if(nativeModulePackagesLuaTable != null){
			this.nativeModulePackages = (Vector) nativeModulePackagesLuaTable.list;
		}
	}

	public void setContainerVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Does nothing without an app id or an activity. For example, app id shop loads the asset
	 * shop/index.android.bundle. The instance starts in the resumed state, with developer support
	 * only in debug mode.
	 */
	public void loadReactApplication() {
		if (this.appId == null) {
			KonyApplication.getLogger().log(2, TAG, "reactNativeAppID is null");
			return;
		}
		if (KonyMain.getActivityContext() != null) {
			String bundleAssetName = this.appId + "/" + BUNDLE_FILE_NAME;
			ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
					.setApplication(((AppCompatActivity) KonyMain.getActContext()).getApplication()).setCurrentActivity(KonyMain.getActivityContext())
					.setBundleAssetName(bundleAssetName).setJSMainModulePath("index")
					.addPackage(new MainReactPackage()).addPackage(new KonyReactNativePackage())
					.setInitialLifecycleState(LifecycleState.RESUMED);
			if (KonyMain.debugMode) {
				builder.setUseDeveloperSupport(true);
			}
			if(nativeModulePackages!=null){
				registerNativeModulePackages(builder);
			}
			reactInstanceManager = builder.build();
			ActivityLifeCycleDispatcher.addListener(lifecycleListener);
			// The startup task is marked started at once if the activity's root layout exists;
			// otherwise a posted runnable marks it later, unless onAttachedToReactInstance has
			// already cleared it.
			startupTask = AppForegroundState.obtain();
			startupTask.begin("");
			if (KonyMain.getActivityContext().getRootLayout() != null) {
				startupTask.markStarted();
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						if (startupTask != null) {
							startupTask.markStarted();
						}
					}
				});
			}
			startReactApplication(reactInstanceManager, this.appId, null);
		}
	}

	AppForegroundState startupTask;

	/**
	 * Ends and clears the startup task the first time, so any later attach only logs.
	 */
	@Override
	public void onAttachedToReactInstance() {
		super.onAttachedToReactInstance();
		KonyApplication.getLogger().log(0, TAG, "onAttachedToReactInstance is called");
		if(startupTask != null) {
			startupTask.end();
			startupTask = null;
		}
	}

	/**
	 * Each name is loaded and built through its no-argument constructor. A class that cannot be
	 * found, built or accessed is logged and skipped, so the remaining packages still register.
	 */
	public void registerNativeModulePackages(ReactInstanceManagerBuilder builder){
		if(nativeModulePackages != null){
		for (String nativemodulePackage : nativeModulePackages) {
			try {

				KonyApplication.getLogger().log(0, TAG, "nativeModulePackage class name = " + nativemodulePackage);
				Class<?> nativeModulePackageClass = Class.forName(nativemodulePackage);
				Object nativemodulepackobj = nativeModulePackageClass.newInstance();
				builder.addPackage((ReactPackage) nativemodulepackobj);
			} catch (ClassNotFoundException e) {
				KonyApplication.getLogger().log(2, TAG, "ClassNotFoundException for " + e.getMessage()+" ,check are you passing fully qualified class name ? ");
			} catch(InstantiationException exp){
				KonyApplication.getLogger().log(2, TAG, exp.getMessage());
			} catch(IllegalAccessException exp){
				KonyApplication.getLogger().log(2, TAG, exp.getMessage());
			}
		}
		}
	}
	public class ReactLifecycleListener extends KonyActivityLifeCycleListener {
		@Override
		public void onResume() {
			if (reactInstanceManager != null) {
				reactInstanceManager.onHostResume(KonyMain.getActivityContext());
			}
		}

		@Override
		public void onPause() {
			if (reactInstanceManager != null) {
				reactInstanceManager.onHostPause(KonyMain.getActivityContext());
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    if (reactInstanceManager != null) {
                reactInstanceManager.onActivityResult(KonyMain.getActivityContext(), requestCode, resultCode, data);
            }
        }
	}

	/**
	 * Destroys the host before unmounting, and unregisters the listener so later activity events
	 * no longer reach the manager.
	 */
	public void release() {
		if (reactInstanceManager != null) {
			reactInstanceManager.onHostDestroy(KonyMain.getActivityContext());
		}
		unmountReactApplication();
		ActivityLifeCycleDispatcher.removeListener(lifecycleListener);
	}

	@Override
	public long getElapsedMillis() {
		return ThemeConfig.getSpec("BrowserWidth");
	}

	@Override
	public long getStartTime() {
		return ThemeConfig.getSpec("BrowserHeight");
	}

	@Override
	public String getWidgetType() {
		return "KonyReactNativeContainer";
	}
}
