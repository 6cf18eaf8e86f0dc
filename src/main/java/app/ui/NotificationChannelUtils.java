/*
 * Script callbacks are kept in static fields that setCallbacks replaces. getInstance lazily makes
 * one FcmManager, and register marks a registration pending before handing the sender id to the
 * subclass. The subclass reports back through the static deliver and report methods. These clear
 * the pending state, keep or drop the token in shared preferences, and pass the callback and its
 * arguments to callScript, which posts them to the VM thread handler. Any event that arrives while
 * its callback is unset is logged and dropped.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import androidx.lifecycle.Lifecycle;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/**
 * Base of the push providers (FcmManager): keeps the script's kony.push callbacks, the
 * registration state and the last token, and hands tokens, failures and received messages to the
 * callbacks on the VM thread.
 */
public abstract class NotificationChannelUtils {
    private static final String TAG = "NotificationChannelUtils";
    private static final String PREFS = "konyPushRegistration";
    private static final String KEY_TOKEN = "registrationId";

    public interface PermissionCallbacks {
        void onPermissionGranted();

        void onPermissionDenied(int code, String message);
    }

    /**
     * Made on first use inside the synchronized getInstance, then shared by every caller.
     */
    private static NotificationChannelUtils instance;
    /** 1 while a register() waits for its token, 0 otherwise. */
    private static int registrationState = 0;
    /**
     * Each callback field holds a Function, or null when the script's table left that key unset.
     */
    private static Object onSuccessfulRegistration;
    private static Object onFailureRegistration;
    private static Object onlineNotification;
    private static Object offlineNotification;
    private static Object onSuccessfulDeregistration;
    private static Object onFailureDeregistration;

    public abstract void registerForRemoteNotifications(String senderId);

    public abstract void deregisterRemoteNotifications();

    /** The provider for KonyApplication.pushNotificationType; FCM is the only one. */
    public static synchronized NotificationChannelUtils getInstance() {
        if (instance == null) {
            instance = new FcmManager();
        }
        return instance;
    }

    public void register(String senderId) {
        // The state is set before the subclass call, so a token delivered during that call still
        // ends with the state back at 0.
        registrationState = 1;
        registerForRemoteNotifications(senderId);
    }

    public void deRegister() {
        deregisterRemoteNotifications();
    }

    public void logError(String message) {
        KonyApplication.getLogger().log(2, TAG, "kony.push.register: " + message);
    }

    public void logDeRegisterError(String message) {
        KonyApplication.getLogger().log(2, TAG, "kony.push.deRegister: " + message);
    }

    /**
     * kony.push.setCallbacks({onsuccessfulregistration, onfailureregistration, onlinenotification,
     * offlinenotification, onsuccessfulderegistration, onfailurederegistration}): 1400 unless one
     * argument, 1401 when it is not a table or an entry is not a function.
     */
    public static int setCallbacks(Object[] inputs) {
        if (inputs == null || inputs.length != 1) {
            return 1400;
        }
        if (!(inputs[0] instanceof LuaTable)) {
            return 1401;
        }
        LuaTable callbacks = (LuaTable) inputs[0];
        String[] keys = {"onsuccessfulregistration", "onfailureregistration", "onlinenotification",
                "offlinenotification", "onsuccessfulderegistration", "onfailurederegistration"};
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            Object value = callbacks.getTable(keys[i]);
            // LuaNil.nil marks an absent key, which is allowed. Any other non-function value
            // rejects the whole table before a field is assigned, so the previous callbacks stay
            // in place.
            if (value != LuaNil.nil && !(value instanceof Function)) {
                return 1401;
            }
            // An absent entry becomes null, and callScript then drops that event.
            values[i] = value instanceof Function ? value : null;
        }
        // All six are replaced together, so a table that names only some of them clears the
        // others.
        onSuccessfulRegistration = values[0];
        onFailureRegistration = values[1];
        onlineNotification = values[2];
        offlineNotification = values[3];
        onSuccessfulDeregistration = values[4];
        onFailureDeregistration = values[5];
        return 0;
    }

    /** Asks for POST_NOTIFICATIONS (permission id 1022) and reports the answer. */
    public static void requestPermission(final PermissionCallbacks callbacks) {
        PermissionManager.requestPermission(1022, new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(int permissionResult) {
                // These two result codes count as granted; any other code goes to
                // onPermissionDenied unchanged.
                if (permissionResult == 50002 || permissionResult == 50000) {
                    callbacks.onPermissionGranted();
                } else {
                    callbacks.onPermissionDenied(permissionResult, "Permission Denied for notifications");
                }
            }
        });
    }

    public static int getRegistrationState() {
        return registrationState;
    }

    /** Keeps a token that arrived without a pending register() (a token refresh). */
    public static void storeRegistrationId(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the token is on disk before the method returns.
        prefs.edit().putString(KEY_TOKEN, token).commit();
    }

    public static void deliverRegistrationId(String token) {
        // The state is reset before the callback is posted, so getRegistrationState reads 0 from
        // inside the callback.
        registrationState = 0;
        storeRegistrationId(KonyMain.getAppContext(), token);
        callScript(onSuccessfulRegistration, token);
    }

    public static void reportRegistrationFailure(String message) {
        registrationState = 0;
        callScript(onFailureRegistration, errorTable(1402, message));
    }

    public static void reportDeregistrationSuccess() {
        // Deregistration drops the kept token, so a later token refresh stores it afresh.
        KonyMain.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
        callScript(onSuccessfulDeregistration);
    }

    public static void reportDeregistrationFailure(String message) {
        callScript(onFailureDeregistration, errorTable(1403, message));
    }

    /** A received message: to the online callback while the app is in front, else the offline one. */
    public static void deliverMessage(Map<String, String> data) {
        LuaTable message = new LuaTable();
        // Each data entry becomes a string-keyed entry of the table the callback receives.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.setTable(entry.getKey(), entry.getValue());
        }
        // With the activity resumed, getAppStatus is 1 and the online callback gets the message;
        // when paused or absent, the offline one does.
        callScript(getAppStatus() == 1 ? onlineNotification : offlineNotification, message);
    }

    /** 1 when the app's activity is resumed (it takes notifications itself), else 0. */
    public static int getAppStatus() {
        KonyMain activity = KonyMain.getActContext();
        // RESUMED is the highest lifecycle state, so isAtLeast passes only while the activity is
        // actually resumed.
        if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return 1;
        }
        return 0;
    }

    /** A notification priority (-2..2) as a channel importance. */
    public static int getImportance(int priority) {
        // Out-of-range priorities fold into the ends: -5 gives IMPORTANCE_MIN, and 1, 2 or 7 give
        // IMPORTANCE_HIGH.
        if (priority <= -2) {
            return NotificationManager.IMPORTANCE_MIN;
        } else if (priority == -1) {
            return NotificationManager.IMPORTANCE_LOW;
        } else if (priority == 0) {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }
        return NotificationManager.IMPORTANCE_HIGH;
    }

    private static LuaTable errorTable(int code, String message) {
        LuaTable error = new LuaTable();
        // The code is stored as a double, so 1402 arrives as 1402.0.
        error.setTable("errorcode", (double) code);
        error.setTable("errormessage", message == null ? "" : message);
        return error;
    }

    private static void callScript(Object callback, Object... args) {
        // Covers both an unset callback (null) and anything else that is not a Function.
        if (!(callback instanceof Function)) {
            KonyApplication.getLogger().log(0, TAG, "kony.push callback not set");
            return;
        }
        Message msg = Message.obtain();
        // The handler gets what 1 with the callback as obj, and the arguments in order under key0,
        // key1 and so on.
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++) {
            // Each argument is cast to Serializable, so a non-serializable argument throws
            // ClassCastException here.
            data.putSerializable("key" + i, (java.io.Serializable) args[i]);
        }
        msg.setData(data);
        // Delivery is asynchronous: the callback runs later on the VM thread, not in the caller's
        // thread.
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }
}
