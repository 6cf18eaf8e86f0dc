/*
 * Coordinates the foreground-notification service through a singleton that script calls drive and
 * that activity lifecycle events keep in step. The start, stop and update calls each require the
 * first parameter to equal 1001 and check permissions on newer API levels. Start and update also
 * turn the script config into an internal LuaTable plus a label-to-callback map, and every call
 * sends an intent to KonyForegroundService. After a start, the manager registers itself as a
 * lifecycle listener, so onStop reposts the notification with type 1 and onStart sends type 2 to
 * hide it. Notification taps and button presses come back as labels through
 * dispatchForegroundAction or the nested receiver, and any matching callback is posted to the main
 * handler.
 */
package com.solvavo.api.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.ui.I18nResolver;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/***
 *     Manager class to handle connection to KonyForegroundService, that is responsible for creating a
 *     persistent notification in the notification bar and keep the app in the foreground even if the
 *     app goes into background,  so that app features can keep working in background.
 *     This class handles the configuration like setting up the listener for app lifecycle and
 *     manages the foreground service lifecycle based on the activity state.
 *
 *     **/

public class KonyForegroundServiceConnectionManager extends KonyActivityLifeCycleListener{

    /**
     * The internal config most recently built by configureNotification. controlService attaches it
     * to type 1 and type 3 intents, so later lifecycle events reuse the latest config.
     */
    LuaTable notificationConfig;
    /**
     * These keys are package-private so that KonyForegroundService reads the same table entries
     * the manager writes.
     */
    static String titleKey = "title";
    static String bodyKey = "body";
    static String autoHideKey = "autoHideNotificationInForeground";
    static String actionsKey = "actions";
    private String actionTypeKey = "actionType";
    private String actionTextKey = "actionText";
    private String actionCallbackKey = "actionCallback";
    private String onNotificationClickKey = "onNotificationClick";

    /**
     * Maps a label (button text, the Launch Activity label or the on-click label) to its script
     * callback. The map is replaced on every configureNotification, so an update drops the
     * callbacks of actions it no longer lists, and a duplicate label keeps only the last callback.
     */
    LinkedHashMap<String, Object> actionCallbacks;

    private KonyForegroundServiceConnectionManager() {}

    /**
     * The JVM initializes this holder once, on the first getInstance call, which creates the
     * single instance lazily.
     */
    private static class InstanceHolder {
        private static final KonyForegroundServiceConnectionManager instance = new KonyForegroundServiceConnectionManager();
    }

    public static KonyForegroundServiceConnectionManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Sends an intent to KonyForegroundService. With doStart true it goes through startService, so
     * each call reaches onStartCommand; with doStart false it stops the service, and the extras do
     * not matter. Only types 1 and 3 carry the config and the current app-foreground flag that the
     * service needs for auto-hide.
     */
    private void controlService(boolean doStart, Integer actionType) {
        Intent startServiceIntent = new Intent(KonyMain.getAppContext(), KonyForegroundService.class);
        if (null != actionType) {
            startServiceIntent.putExtra("ForegroundServiceActionType", actionType.intValue());
            if (actionType == 1 || actionType == 3) { // start or update
                startServiceIntent.putExtra("fgNotificationObject", notificationConfig);
                startServiceIntent.putExtra("isActivityInForeground", KonyMain.isAppInForeground);
            }
        }

        if (doStart) {
            KonyMain.getAppContext().startService(startServiceIntent);
        } else {
            KonyMain.getAppContext().stopService(startServiceIntent);
        }
    }

    public static void dispatchForegroundAction(int actionType){
        // 5 comes from the Launch Activity button's intent extra. Any other value, including the 6
        // sent by a body tap, is treated as a notification click.
        if (actionType == 5) { // launch activity
            triggerNotificationAction(KonyForegroundService.launchActivityActionLabel);
        } else {
            triggerNotificationAction(KonyForegroundService.notificationOnClickLabel);
        }
    }

    public static void triggerNotificationAction(String action){

        // Any of the following drops the event without notice: no registry yet, a label with no
        // callback, or no main handler. Otherwise the callback is posted as a message with what
        // set to 1.
        if (null != getInstance().actionCallbacks) {
            Object callback = getInstance().actionCallbacks.get(action);
            if (null != callback) {
                Message m = Message.obtain();
                m.what = 1;
                m.obj = callback;
                KonyMain.getActContext();
                Handler handler = KonyMain.getMainHandler();
                if (handler != null) {
                    handler.sendMessage(m);
                }
            }
        }
    }

    /**
     * Validates the script config and rebuilds notificationConfig and actionCallbacks from
     * scratch. A null config changes nothing.
     */
    private void configureNotification(LuaTable notificationConfig) {
        if (notificationConfig != null) {
            // Converted with type 2. A missing or unconvertible title throws before any state is
            // replaced, so the previous config and callbacks remain.
            Object notificationTitle = CommonUtil.convertToType(notificationConfig.getTable(titleKey), 2);

            if (null == notificationTitle) {
                throw new LuaError(100, "Error",
                        "Mandatory property notification title is missing or Invalid for to start Foreground Service");
            }

            //Create final notification object
            this.notificationConfig = new LuaTable();

            // The title is resolved as an i18n key. If resolution yields null, the raw value is
            // used.
            String notificationTitleVal = (String) I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationTitle});
            if (null == notificationTitleVal){
                notificationTitleVal = (String) notificationTitle;
            }

            this.notificationConfig.setTable(titleKey, notificationTitleVal);

            Object notificationBody = CommonUtil.convertToType(notificationConfig.getTable(bodyKey), 2);
            String notificationBodyVal = null;
            if (null != notificationBody) {
                notificationBodyVal = (String) I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationBody});
            }
            if (null == notificationBodyVal){
                // The body is optional. A missing body becomes the empty string, so the service
                // still finds a string under bodyKey.
                notificationBodyVal = notificationBody == null ? "" : (String) notificationBody;
            }
            this.notificationConfig.setTable(bodyKey, notificationBodyVal);

            Object auto = CommonUtil.convertToType(notificationConfig.getTable(autoHideKey), 0);
            // A missing or unconvertible value defaults to true, which hides the notification
            // while the app is visible.
            boolean autoHideNotification = (auto != null) ? (boolean) auto : true;
            this.notificationConfig.setTable(autoHideKey, autoHideNotification);

            //Create Callback registry
            actionCallbacks = new LinkedHashMap<>();
            Object onNotificationClickCallback = notificationConfig.getTable(onNotificationClickKey);
            if (null != onNotificationClickCallback && onNotificationClickCallback != LuaNil.nil) {
                actionCallbacks.put(KonyForegroundService.notificationOnClickLabel,onNotificationClickCallback);
                // The label is stored in the table, while the callback itself stays in the map
                // keyed by the same label.
                this.notificationConfig.setTable(onNotificationClickKey, KonyForegroundService.notificationOnClickLabel);
            }

            Object o = notificationConfig.getTable(actionsKey);// (optional)
            // Actions are optional, and nil skips them. A non-table value is logged and returns
            // early, leaving the title, body and click callback configured but no buttons.
            if (o != LuaNil.nil) {
                if (!(o instanceof  LuaTable)) {
                    KonyApplication.getLogger().log(1, "KonyForegroundService", "Invalid notification actions provided for Foreground Service");
                    return;
                }
                LuaTable actions = (LuaTable)o;
                if (null != actions ) {
                    Vector<LuaTable> actionsConfig = (Vector) actions.list;

                    LuaTable internalNotificationActions = new LuaTable();
                    // Attached before the loop, so the table is present even when every entry is
                    // skipped.
                    this.notificationConfig.setTable(actionsKey, internalNotificationActions);

                    for (LuaTable actionConfig : actionsConfig){

                        //Process mandatory param
                        Object notificationActionText = CommonUtil.convertToType(actionConfig.getTable(actionTextKey), 2);
                        // An entry without usable text is logged and skipped, and the remaining
                        // entries are still processed.
                        if (null == notificationActionText) {
                            KonyApplication.getLogger().log(1, "KonyForegroundService", "Mandatory property notification action text is missing or Invalid for to start Foreground Service");
                            continue;
                        }

                        String notificationActionTextVal = (String) I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{notificationActionText});
                        if (null == notificationActionTextVal){
                            notificationActionTextVal = (String) notificationActionText;
                        }

                        //Extract optional params
                        Object type = CommonUtil.convertToType(actionConfig.getTable(actionTypeKey), 1);
                        // A missing type defaults to 11002. Only 11001 turns the entry into the
                        // Launch Activity button.
                        type = (type != null) ? ((Double)type).intValue() : 11002; //Set default value.
                        //Extract callback from config.
                        Object callback = actionConfig.getTable(actionCallbackKey);
                        // Example: {actionText: "Open", actionType: 11001} is stored under the
                        // Launch Activity label, and the service wires it to the activity.
                        // {actionText: "Pause"} keeps "Pause" as its label and becomes a broadcast
                        // button.
                        String notificationAction = (boolean)(((int) type == 11001))? KonyForegroundService.launchActivityActionLabel : notificationActionTextVal;
                        internalNotificationActions.add(notificationAction);
                        // A nil callback adds no map entry. The button is still shown, but tapping
                        // it finds nothing to run.
                        if (callback != LuaNil.nil)
                            actionCallbacks.put(notificationAction, callback);
                    }
                }
            }
        }
    }

    // App came to the foreground: hide the foreground notification
    @Override
    public void onStart() {
        // Type 2 reaches the service as a new start intent, and the service drops foreground state
        // only if the last recorded auto-hide value is true.
        controlService(true, 2);
    }

    // App went to the background: show the foreground notification
    @Override
    public void onStop() {
        // Type 1 carries the current config and isAppInForeground. Whether the notification
        // appears then depends on those values together with auto-hide.
        controlService(true, 1);
    }

    // Implements kony.application.startForegroundService()
    public synchronized void startForegroundService(final Object[] params) {
        if (null == params || params.length < 2) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.startForegroundService()");
        }

        //foregroundServiceType must be kept as first param.
        Object type = CommonUtil.convertToType(params[0], 1);
        // Type 1 conversion yields a Double. Any non-numeric value, or any number other than 1001,
        // is rejected.
        if (null == type || ((Double) type).intValue() != 1001) {
            throw new LuaError(100, "Error",
                    "Invalid type of foregroundServiceType passed to kony.application.startForegroundService()");
        }

        if (params[1] instanceof LuaTable) {

            // Without notification permission the call returns without starting the service and
            // without raising an error.
            if ( (KonyMain.targetSdkVersion >= 33) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ) { //Applicable for Android API 33 (Android verison 13) and above.
                boolean notificationPermissionGranted = KonyForegroundServicePermissions.isNotificationPermissionGranted();
                if(!notificationPermissionGranted){
                    return;
                }
            }

            // From API 34 the start waits for the location-permission flow, and the success
            // callback repeats the same configure, start and register steps as the direct path
            // below.
            if ( (KonyMain.targetSdkVersion >= 34) && (Build.VERSION.SDK_INT >= 34) ) { //Applicable for Android API 34 (Android verison 14) and above.

                KonyForegroundServicePermissions.PermissionCallbacks permissionCallbacks = new KonyForegroundServicePermissions.PermissionCallbacks() {
                    @Override
                    public void onPermissionGranted() { //success callback
                        LuaTable notificationConfig = (LuaTable) params[1];
                        configureNotification(notificationConfig);
                        controlService(true, 1);

                        //Set Activity Life cycle callback
                        KonyMain.addActivityLifeCycleListener(KonyForegroundServiceConnectionManager.this);
                    }

                    @Override
                    public void onPermissionError(int error, String errorMessage) { //error code and error message
                        // Only code 4, meaning the background location permission is missing,
                        // becomes a LuaError. Other errors are logged, and the service is not
                        // started.
                        if (error != 4) {
                            KonyApplication.getLogger().log(0, "KonyForegroundService", errorMessage);
                            return;
                        }
                        throw new LuaError(2300, "PermissionError",
                                "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                    }
                };
                // If foreground location is not already granted, neither callback fires and the
                // service quietly stays stopped.
                KonyForegroundServicePermissions.requestLocationPermissions(permissionCallbacks);
                return;
            }
            // configureNotification runs first because controlService reads the new table, and a
            // throw there prevents the start. The listener is registered last so that later
            // lifecycle events toggle the running service.
            LuaTable notificationConfig = (LuaTable) params[1];
            configureNotification(notificationConfig);
            controlService(true, 1);

            //Set Activity Life cycle callback
            KonyMain.addActivityLifeCycleListener(KonyForegroundServiceConnectionManager.this);
        } else {
            throw new LuaError(100, "Error",
                    "Invalid type of notification config passed to kony.application.startForegroundService()");
        }
    }

    // Implements kony.application.stopForegroundService()
    public synchronized void stopForegroundService(final Object[] params) {
        if (null == params || params.length < 1) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.stopForegroundService()");
        }

        // Like start, stop returns silently when notification permission is missing, so the
        // service keeps running in that case.
        if ( (KonyMain.targetSdkVersion >= 33) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ) { //Applicable for Android API 33 (Android verison 13) and above.

            boolean notificationPermissionGranted = KonyForegroundServicePermissions.isNotificationPermissionGranted();
            if(!notificationPermissionGranted){
                return;
            }
        }

        //foregroundServiceType must be kept as first param.
        Object type = CommonUtil.convertToType(params[0], 1);
        if (null == type || ((Double) type).intValue() != 1001) {
            throw new LuaError(100, "Error",
                    "Invalid type of foregroundServiceType passed to kony.application.stopForegroundService()");
        }


        // stopService ends the service. Removing the listener afterwards keeps a later onStop from
        // starting the service again.
        controlService(false, null);

        //Remove Activity Life cycle callback
        KonyMain.removeActivityLifeCycleListener(KonyForegroundServiceConnectionManager.this);
    }

    // Implements kony.application.updateForegroundNotification()
    public synchronized void updateForegroundNotification(final Object[] params) {
        if (null == params || params.length < 2) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.updateForegroundNotification()");
        }

        //foregroundServiceType must be kept as first param.
        Object type = CommonUtil.convertToType(params[0], 1);
        if (null == type || ((Double) type).intValue() != 1001) {
            throw new LuaError(100, "Error",
                    "Invalid type of foregroundServiceType passed to kony.application.updateForegroundNotification()");
        }

        if (params[1] instanceof LuaTable) {

            if ( (KonyMain.targetSdkVersion >= 33) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ) { //Applicable for Android API 33 (Android verison 13) and above.

                boolean notificationPermissionGranted = KonyForegroundServicePermissions.isNotificationPermissionGranted();
                if(!notificationPermissionGranted){
                    return;
                }
            }

            LuaTable notificationConfig = (LuaTable) params[1];
            configureNotification(notificationConfig);
            // Type 3 refreshes only a notification that is already in the foreground. The config
            // and callbacks are still replaced, and no lifecycle listener is added here.
            controlService(true, 3);

        } else {
            throw new LuaError(100, "Error",
                    "Invalid type of foregroundService notificationCofig passed to kony.application.updateForegroundNotification()");
        }
    }

    /**
     * Receives the notification-button broadcasts built by KonyForegroundService. Only action type
     * 4 is handled, and its label is used as the callback key.
     */
    public static class KonyForegroundServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            int actionType = intent.getIntExtra("ForegroundServiceActionType", 0);

            if (actionType == 4) { // notification action triggered
                String actionText = intent.getStringExtra("ForegroundServiceNotificationActionTitle");
                triggerNotificationAction(actionText);
            }
        }
    }
}
