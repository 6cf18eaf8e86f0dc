package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.ui.Skin;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.ui.ActivityLifeCycleDispatcher;
import app.ui.HandlerHolder;
import app.ui.VmBridge;

/**
 * The main Activity. It starts the runtime (KonyStartupInitializer) and holds the state that the
 * rest of the runtime reaches through its static members: the contexts, the UI and VM threads'
 * handlers, the script VM and the app's properties.
 */
public class KonyMain extends AppCompatActivity {
    private static KonyMain activity;
    private static Context appContext;
    private static Properties appProperties;
    private static VmBridge scriptVm;
    private static Handler uiHandler;
    private static Handler mainHandler;
    private static Thread vmThread;
    private static final HandlerHolder vmHandlerHolder = new HandlerHolder(null);
    private static int appMode = 1;
    private static int appType = 1;

    public static boolean debugMode = false;
    public static String debugPrefix = "";
    public static boolean logUncaughtErrors = false;
    public static boolean skipDebugDialog = false;
    public static boolean enableJSBindings = false;
    public static boolean enableIdForAutomation = false;
    public static boolean enableVulkan = false;
    public static boolean enableBox2FlexConversion = false;
    public static boolean notifyVmReady = true;
    public static int vmReadyFlag = 0;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static int z0 = Build.VERSION.SDK_INT;
    public static int targetSdkVersion = Build.VERSION.SDK_INT;
    public static UiState uiState;
    public static ImageView splashImageView;

    /** Set when the start is protected and the activity's life cycle waits for it. */
    public boolean deferredLifecycle = false;
    private boolean interactionLocked = false;
    private FrameLayout rootLayout;
    private Toolbar toolbar;
    private final Map<Integer, ActivityResultListener> resultListeners = new HashMap<>();

    /** The UI state that the start sets up before the VM runs. */
    public static class UiState {
        public boolean progressShown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        KonyApplication.setAppContext(this);
        targetSdkVersion = getApplicationInfo().targetSdkVersion;
        rootLayout = new FrameLayout(this);
        splashImageView = new ImageView(this);
        rootLayout.addView(splashImageView);
        setContentView(rootLayout);
        if (!KonyStartupInitializer.initialized) {
            KonyStartupInitializer.getInstance().init2();
        }
        ActivityLifeCycleDispatcher.dispatchCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifeCycleDispatcher.dispatchStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifeCycleDispatcher.dispatchRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifeCycleDispatcher.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityLifeCycleDispatcher.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifeCycleDispatcher.dispatchStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifeCycleDispatcher.dispatchNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifeCycleDispatcher.dispatchDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    /** Results go to the listener registered for the request code, then to every life cycle listener. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        ActivityLifeCycleDispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }

    /** Registers the listener for a request code; null unregisters it. */
    public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
        if (listener == null) {
            resultListeners.remove(requestCode);
        } else {
            resultListeners.put(requestCode, listener);
        }
    }

    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleDispatcher.addListener(listener);
    }

    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        ActivityLifeCycleDispatcher.removeListener(listener);
    }

    public static KonyMain getActContext() {
        return activity;
    }

    public static KonyMain getActivityContext() {
        return activity;
    }

    public static Context getAppContext() {
        return appContext != null ? appContext : KonyApplication.getAppContext();
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** Resets the state of a previous run before the runtime starts. */
    public static void initRuntime() {
        vmReadyFlag = 0;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static int getAppType() {
        return appType;
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    /** An application property, or null. */
    public static String a(String key) {
        return appProperties == null ? null : appProperties.getProperty(key);
    }

    public static void setAppMode(int mode) {
        appMode = mode;
    }

    public static int getAppMode() {
        return appMode;
    }

    public static String getMainActivityName() {
        String name = a("mainActivityFullyQualifiedName");
        return name != null ? name : KonyMain.class.getName();
    }

    public static void setScriptVm(VmBridge vm) {
        scriptVm = vm;
    }

    public static VmBridge J() {
        return scriptVm;
    }

    public static VmBridge getScriptVM() {
        return scriptVm;
    }

    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void setVmThread(Thread thread) {
        vmThread = thread;
    }

    /** Holds the VM thread's handler once that thread runs. */
    public static HandlerHolder getVmHandlerHolder() {
        return vmHandlerHolder;
    }

    public static HandlerHolder getHandlerHolder() {
        return vmHandlerHolder;
    }

    public static HandlerHolder getVmHandler() {
        return vmHandlerHolder;
    }

    /** The VM thread's handler: script callbacks are sent to it as messages. */
    public static Handler E() {
        return vmHandlerHolder.getHandler();
    }

    public static void postToUiThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void b(Runnable runnable) {
        postToUiThread(runnable);
    }

    public void runDeferredCreate() {
        deferredLifecycle = false;
    }

    public void runDeferredStart() {
    }

    public void runDeferredResume() {
    }

    /** On a rooted device the app does not run: it closes. */
    public void handleRootedDevice(Context context) {
        KonyApplication.getLogger().log(2, "KonyMain", "This device is rooted: the application will close");
        finish();
    }

    /** True when the activity only shows a preview and the app's scripts are not run. */
    public boolean showPreview() {
        return false;
    }

    public void showProgressIndicator() {
        if (uiState != null) {
            uiState.progressShown = true;
        }
    }

    public void hideKeyboard() {
        runOnMainThread(() -> {
            View focus = getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        });
    }

    public void lockUserInteraction() {
        interactionLocked = true;
    }

    /** After each script message: the progress indicator goes and touches reach the app again. */
    public void onScriptMessageHandled() {
        interactionLocked = false;
        if (uiState != null) {
            uiState.progressShown = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return interactionLocked || super.dispatchTouchEvent(ev);
    }

    /** Leaves the native splash screen. */
    public void m() {
        runOnMainThread(() -> {
            if (splashImageView != null) {
                splashImageView.setImageDrawable(null);
                splashImageView.setVisibility(View.GONE);
            }
        });
    }

    /** The toolbar that stands for the action bar, or null when the app has none. */
    public Toolbar B() {
        return toolbar;
    }

    /** A drawable of the app's resources by its file name. */
    public Drawable e(String name) {
        return Skin.getDrawableByName(name);
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    /** Set while automation records the user's actions. */
    public static boolean B0 = false;
    public static boolean snapshotSupported = false;
    public static boolean snapshotEnabled = false;
    private static com.solvavo.api.ui.FormWidget currentForm;
    private static com.solvavo.api.ui.FormWidget previousForm;

    /** The form on screen, or null before the first is shown. */
    public com.solvavo.api.ui.FormWidget getCurrentForm() {
        return currentForm;
    }

    /** The form shown before the current one, or null. */
    public com.solvavo.api.ui.FormWidget getPreviousForm() {
        return previousForm;
    }

    /**
     * Shows the form in the root layout in place of the current one (on the main thread). Showing
     * the current form again keeps the previous one.
     */
    public void showForm(final com.solvavo.api.ui.FormWidget form) {
        if (form != currentForm) {
            previousForm = currentForm;
            currentForm = form;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = form.j0();
                if (view.getParent() == rootLayout) {
                    return;
                }
                if (view.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
                    if (rootLayout.getChildAt(i) != splashImageView) {
                        rootLayout.removeViewAt(i);
                    }
                }
                rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                form.onShown();
            }
        });
    }

    /** The device's API level, as the layouts compare it. */
    public static int A0 = Build.VERSION.SDK_INT;
    /** Keeps a container's pre-draw hook until its first layout has run. */
    public static boolean h0 = false;
    public static boolean vulkanBlurEnabled = false;

    /** The VM thread's handler holder (the one-letter name of getVmHandlerHolder). */
    public static HandlerHolder v() {
        return vmHandlerHolder;
    }

    /** Opens the URL with the app that handles it; false when none can or the URL is null. */
    public static boolean h(String url) {
        KonyMain main = activity;
        if (url == null || main == null) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
            main.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            KonyApplication.getLogger().log(2, "KonyMain", "cannot open " + url + ": " + e);
            return false;
        }
    }

    /** 1 while the activity is in the foreground, 2 once it has paused. */
    public static int appState = 1;
    /** Pixels of the display that the app's content does not get (status and navigation bars). */
    public static int screenHeightOffset = 0;

    static {
        ActivityLifeCycleDispatcher.addListener(new KonyActivityLifeCycleListener() {
            @Override
            public void onResume() {
                appState = 1;
            }

            @Override
            public void onPause() {
                appState = 2;
            }
        });
    }
}
