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

import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.api.sms.SMSManager;
import com.solvavo.api.ui.Skin;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.ui.ActionBarHelper;
import app.ui.ActivityLifeCycleDispatcher;
import app.ui.AppLifecycleLib;
import app.ui.HandlerHolder;
import app.ui.PaymentsManager;
import app.ui.PermissionManager;
import app.ui.WearableBridge;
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
    /** Widget data recording (with debugMode): the EnableWidgetRecording application property. */
    public static boolean widgetRecordingEnabled = false;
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
    /** The app's target SDK level, as the notification and permission code compares it. */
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
        appLaunchState = 1;
        rootLayout = new FrameLayout(this);
        splashImageView = new ImageView(this);
        rootLayout.addView(splashImageView);
        setContentView(rootLayout);
        if (!KonyStartupInitializer.initialized) {
            KonyStartupInitializer.getInstance().init2();
        }
        setUpActionBar();
        // The window's own bar colours are those the system bars go back to when the app clears its own.
        SystemBarsController.setDefaultStatusBarColor(getWindow().getStatusBarColor());
        SystemBarsController.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        ActivityLifeCycleDispatcher.dispatchCreate(savedInstanceState);
        dispatchForegroundServiceIntent(getIntent());
        dispatchLocalNotificationIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        appState = 1;
        isAppInForeground = true;
        SMSManager.getInstance().triggerPendingConsentDialogs();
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
        appState = 0;
        isAppInForeground = false;
        ActivityLifeCycleDispatcher.dispatchStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityLifeCycleDispatcher.dispatchNewIntent(intent);
        dispatchForegroundServiceIntent(intent);
        dispatchLocalNotificationIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifeCycleDispatcher.dispatchDestroy();
        for (app.ui.FlexContainer request : openRequests) {
            request.cancel();
        }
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
        if (requestCode == 991) {
            onPaymentResult(resultCode, data);
        }
        SMSManager.getInstance().onConsentResult(requestCode, resultCode, data);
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
        mainHandler = newMainHandler();
    }

    public static int getAppType() {
        return appType;
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    /** An application property, or null. */
    public static String getAppProperty(String key) {
        return appProperties == null ? null : appProperties.getProperty(key);
    }

    public static void setAppMode(int mode) {
        appMode = mode;
    }

    public static int getAppMode() {
        return appMode;
    }

    public static String getMainActivityName() {
        String name = getAppProperty("mainActivityFullyQualifiedName");
        return name != null ? name : KonyMain.class.getName();
    }

    public static void setScriptVm(VmBridge vm) {
        scriptVm = vm;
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
            mainHandler = newMainHandler();
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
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
    public static Handler getVmThreadHandler() {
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

    /**
     * Runs runnable later on the main thread; a LuaError it throws (no script can catch it there) is
     * reported as a script error no script caught, and the app goes on.
     */
    public static void postToUiThreadReportingErrors(final Runnable runnable) {
        postToUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (LuaError e) {
                    KonyJavaScriptVM.reportUncaught(e);
                }
            }
        });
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
    public void dismissSplash() {
        runOnMainThread(() -> {
            if (splashImageView != null) {
                splashImageView.setImageDrawable(null);
                splashImageView.setVisibility(View.GONE);
            }
        });
    }

    /** The toolbar that stands for the action bar, or null when the app has none. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** A drawable of the app's resources by its file name. */
    public Drawable getDrawableByName(String name) {
        return Skin.getDrawableByName(name);
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    private final java.util.List<app.ui.FlexContainer> openRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** 1 once the activity has been created in this process. */
    public static int appLaunchState = 0;
    /** Whether the app was already running when a local notification's alarm fired. */
    public static boolean appLaunched = false;

    /** The name of the app icon's drawable ("icon" when the app names none). */
    public static String getAppIconName() {
        Context context = getAppContext();
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? context.getResources().getResourceEntryName(icon) : "icon";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Set while automation records the user's actions; Google Pay also reads it: set, it keeps its test environment. */
    public static boolean automationEnabled = false;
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
     * Shows the form in the root layout in place of the current one (on the main thread), below
     * the toolbar when the app has one. Showing the current form again keeps the previous one.
     */
    public void showForm(final com.solvavo.api.ui.FormWidget form) {
        if (form != currentForm) {
            previousForm = currentForm;
            currentForm = form;
            currentFormId = form.getID();
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View view = form.getFormView();
                if (view.getParent() == rootLayout) {
                    return;
                }
                if (view.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
                    if (rootLayout.getChildAt(i) != splashImageView && rootLayout.getChildAt(i) != toolbar) {
                        rootLayout.removeViewAt(i);
                    }
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                if (toolbar != null) {
                    params.topMargin = ActionBarHelper.getToolbarHeight();
                }
                rootLayout.addView(view, params);
                form.onShown();
            }
        });
    }

    /** Keeps a container's pre-draw hook until its first layout has run. */
    public static boolean keepPreDrawHook = false;
    public static boolean vulkanBlurEnabled = false;

    /** Runs task on the VM thread after delayMillis. */
    public static void postToVmThread(Runnable task, long delayMillis) {
        getVmThreadHandler().postDelayed(task, delayMillis);
    }

    /** Takes back a task given to postToVmThread that has not run yet. */
    public static void removeVmThreadTask(Runnable task, String taskId) {
        getVmThreadHandler().removeCallbacks(task);
    }

    /** Registers a running request; those still open when the activity ends are cancelled. */
    public void addOpenRequest(app.ui.FlexContainer request) {
        openRequests.add(request);
    }

    public void removeOpenRequest(app.ui.FlexContainer request) {
        openRequests.remove(request);
    }

    private String currentFormId;

    /** The id of the form on screen, or null. */
    public String getCurrentFormId() {
        return currentFormId;
    }

    private static Function uncaughtExceptionHandler;

    /** Sets the script function that gets the script errors no script caught (null: none). */
    public static void setUncaughtErrorHandler(Function handler) {
        uncaughtExceptionHandler = handler;
    }

    public static Function getUncaughtErrorHandler() {
        return uncaughtExceptionHandler;
    }

    /** Each touch or key of the user starts the idle time of kony.application.registerForIdleTimeout again. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AppLifecycleLib.onUserInteraction();
    }

    /** The id of a drawable of the app's resources by its file name ("icon.png" or "icon"); 0 when none. */
    public int getDrawableId(String name) {
        int dot = name.lastIndexOf('.');
        String resource = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
        return getResources().getIdentifier(resource, "drawable", getPackageName());
    }

    /** With EnableActionBar, a toolbar at the top of the window is the action bar ActionBarHelper drives. */
    private void setUpActionBar() {
        if (ActionBarHelper.isEnabled()) {
            toolbar = new Toolbar(this);
            rootLayout.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            setSupportActionBar(toolbar);
            ActionBarHelper.setActionBar(getSupportActionBar());
        }
    }

    /** 1 while the activity is started (the app is in the foreground), else 0. */
    public static int appState = 0;
    public static boolean isAppInForeground = false;
    /** The first request code of the SMS user-consent screens. */
    public static int userConsentRequestCode = 7201;

    public static String getLauncherActivityName() {
        return getMainActivityName();
    }

    /** The first request code of the phone-number hint screens. */
    public static int hintRequestCode = 7301;

    /** Whether a network connection is up. */
    public static boolean isNetworkConnected() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The main thread's handler; script callback messages (what 1 and 7) sent to it go on to the VM thread. */
    private static Handler newMainHandler() {
        return new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1 || msg.what == 7) {
                getVmThreadHandler().sendMessage(android.os.Message.obtain(msg));
                return true;
            }
            return false;
        });
    }

    /** The Google Pay result (request 991): the data on success, 105 when cancelled, 106 on an error. */
    private static void onPaymentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentsManager.getInstance().onPaymentDataReceived(com.google.android.gms.wallet.PaymentData.getFromIntent(data));
        } else {
            PaymentsManager.getInstance().reportStatus(resultCode == Activity.RESULT_CANCELED ? 105 : 106);
        }
    }

    /** A tap on a posted local notification (action <package>.LOCAL_MSG_VIEW) goes to the offline callback. */
    private void dispatchLocalNotificationIntent(Intent intent) {
        if (intent != null && (getPackageName() + ".LOCAL_MSG_VIEW").equals(intent.getAction())
                && intent.getExtras() != null) {
            com.solvavo.vm.LuaTable notification = new com.solvavo.vm.LuaTable();
            notification.setTable("notificationId", intent.getExtras().getString("notificationId"));
            notification.setTable("categoryId", intent.getExtras().getString("categoryId"));
            app.ui.LocalNotificationManager.notifyOffline(notification);
        }
    }

    /** A tap on the foreground service's notification (extra foregroundService 5 or 6) goes to its callbacks. */
    private static void dispatchForegroundServiceIntent(Intent intent) {
        if (intent != null && intent.hasExtra("foregroundService")) {
            KonyForegroundServiceConnectionManager.dispatchForegroundAction(intent.getIntExtra("foregroundService", 0));
        }
    }

    /** 1 lets a failed Play services connection offer Google's resolution dialog. */
    public static int playServicesResolution = 0;

    /** Registers listener for the result of the Play services resolution dialog (request code 999). */
    public void setResolutionListener(WearableBridge.StatusListener listener) {
        registerActivityResultListener(999, (requestCode, resultCode, data) -> listener.onStatus(resultCode));
    }

    public void clearResolutionListener(WearableBridge.StatusListener listener) {
        registerActivityResultListener(999, null);
    }

    /** Opens the URL with the app that handles it; false when none can or the URL is null. */
    public static boolean openUrl(String url) {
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

    /** Pixels of the display that the app's content does not get (status and navigation bars). */
    public static int screenHeightOffset = 0;

    /**
     * Whether labels and buttons measure their text without limits and report the size it needs
     * (for widgets whose height follows their content); off unless the app turns it on.
     */
    public static boolean isAutoHeightEnabled = false;
    public static boolean isAutoHeightSupportedByOS = Build.VERSION.SDK_INT >= 16;
    /** The app-level widgets that kony.application.setAppLevelWidget set (type 1: the alternate one). */
    public static app.ui.AppLevelContainer defaultAppLevelWidget;
    public static app.ui.AppLevelContainer alternateAppLevelWidget;
    /** The height of the status bar in pixels; the browser widget's full-screen video leaves it free. */
    public static int statusBarHeight = 0;

    private Function backKeyFunction;

    /** The function the back key runs instead of its default (a full-screen web video's close); null: the default. */
    public void setBackKeyFunction(Function function) {
        backKeyFunction = function;
    }

    @Override
    public void onBackPressed() {
        Function function = backKeyFunction;
        if (function == null) {
            super.onBackPressed();
            return;
        }
        try {
            function.execute(new Object[0]);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMain", "back key function failed: " + e);
        }
    }

    /** Request code of the activities the browser widget starts (its file chooser). */
    public static final int WEB_ACTIVITY_REQUEST = 7401;

    /** Starts the activity; its result goes to the listener. */
    public static void launchActivityForResult(Intent intent, com.solvavo.api.ui.KonyWeb.ActivityResultListener2 listener) {
        KonyMain main = activity;
        if (main == null) {
            return;
        }
        main.registerActivityResultListener(WEB_ACTIVITY_REQUEST, listener == null ? null
                : (requestCode, resultCode, data) -> listener.onActivityResult(data, resultCode));
        main.startActivityForResult(intent, WEB_ACTIVITY_REQUEST);
    }

    /** The screen's width in pixels. */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The version of the widget platform the runtime implements (placeholder skins from 8200). */
    public static int platformVersion = 9200;
    /** The text field the soft keyboard was last opened for, or null when it is closed. */
    public static android.view.View keyboardView;

    public static void onKeyboardOpened(android.view.View field) {
        keyboardView = field;
    }

    public static void onKeyboardClosed(android.view.View field) {
        if (keyboardView == field) {
            keyboardView = null;
        }
    }

    /** The version of the widget framework the app was built for (the picker's look below 7000). */
    public static int frameworkVersion = platformVersion;

    /** Widgets name their views with their ids (for test automation). */
    public static boolean widgetIdsEnabled = false;

    /** The height of the window's content (the root layout), or the screen's less the status bar before layout. */
    public int getContentHeight() {
        int height = rootLayout == null ? 0 : rootLayout.getHeight();
        return height > 0 ? height : getScreenHeight() - statusBarHeight;
    }

    /** Set (with automationEnabled) when automation reads the rows' clone boxes from the lists (getCloneBoxes). */
    public static boolean cloneBoxReleaseEnabled = false;

    /** An automated action counts as the user's: the idle time (registerForIdleTimeout) starts again. */
    public static void updateLastInteractionTime() {
        AppLifecycleLib.onUserInteraction();
    }

    /** The current app menu's visible items as MenuItemData (id, text), as automation selects them. */
    public java.util.Vector<app.ui.MenuItemData> getAppMenuItems() {
        java.util.Vector<app.ui.MenuItemData> items = new java.util.Vector<app.ui.MenuItemData>();
        for (com.solvavo.vm.LuaTable item : app.ui.AppMenuManager.getInstance().getVisibleItems()) {
            items.add(new app.ui.MenuItemData(String.valueOf(item.getTable(0.0)), String.valueOf(item.getTable(1.0)), true));
        }
        return items;
    }

    /** The options menu (the toolbar's overflow with EnableActionBar) holds the current app menu's visible items. */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        menu.clear();
        java.util.Vector<app.ui.MenuItemData> items = getAppMenuItems();
        for (int i = 0; i < items.size(); i++) {
            menu.add(android.view.Menu.NONE, i, i, items.get(i).getTitle());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** A picked options menu item runs its app menu item's callback. */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        java.util.Vector<app.ui.MenuItemData> items = getAppMenuItems();
        if (item.getItemId() >= 0 && item.getItemId() < items.size()) {
            getAppMenuListener().onMenuItemSelected(items.get(item.getItemId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Runs a selected app menu item's callback ([id, text, image, callback]) on the VM thread. */
    public app.ui.MenuItemListener getAppMenuListener() {
        return new app.ui.MenuItemListener() {
            @Override
            public void onMenuItemSelected(app.ui.MenuItemData selected) {
                for (com.solvavo.vm.LuaTable item : app.ui.AppMenuManager.getInstance().getVisibleItems()) {
                    Object callback = item.getTable(3.0);
                    if (selected.getId().equals(String.valueOf(item.getTable(0.0))) && callback instanceof Function) {
                        android.os.Message m = android.os.Message.obtain();
                        m.what = 1;
                        m.obj = callback;
                        m.setData(new Bundle());
                        getVmThreadHandler().sendMessage(m);
                    }
                }
            }
        };
    }
}
