package app.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * Base of the location backends (Huawei or Google Play services). Picks the backend the device
 * has and hands the results to the script's callbacks on the VM thread.
 */
public abstract class GeoLocationManager {

    /** Default interval (ms) and smallest displacement (m) of a watch without those options. */
    public static long locationUpdateMinTime = 1000;
    public static long locationUpdateMinDistance = 0;

    private static GeoLocationManager instance = null;
    private static long watchCounter = 0;

    public abstract void resume();

    public abstract void stop(boolean forceStop);

    public abstract boolean isWatching(long watchId);

    public abstract void getCurrentPosition(Object successCallback, Object errorCallback, LuaTable options);

    public abstract long watchPosition(Object successCallback, Object errorCallback, LuaTable options, long watchId);

    public abstract void clearWatch(long watchId);

    public abstract void ensureSettings(Object onSuccessCallback, Object onFailureCallback, LuaTable options);

    public abstract void onReceive(Intent intent, String action);

    /**
     * Returns the cached backend: Huawei services before Google Play; LuaError 101 when the device
     * has neither. The backend follows the activity: its requests stop while the app is in the
     * background (but those that asked for background access) and start again when it returns.
     */
    public static GeoLocationManager getInstance() {
        if (instance != null) return instance;
        if (HuaweiLocationManager.isHuaweiServicesAvailable()) {
            instance = new HuaweiLocationManager();
        } else if (GooglePlayLocationManager.isPlayServicesAvailable()) {
            instance = new GooglePlayLocationManager();
        } else {
            throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
        }
        KonyMain.addActivityLifeCycleListener(new KonyActivityLifeCycleListener() {
            @Override
            public void onStart() {
                instance.resume();
            }

            @Override
            public void onStop() {
                instance.stop(false);
            }
        });
        return instance;
    }

    /** Watch ids start at 1: 0 stands for the one-shot request. */
    public static synchronized long nextWatchId() {
        return ++watchCounter;
    }

    /** The position as the script gets it: {coords: {...}, timestamp}. */
    public void fireSuccess(Object callback, Location location) {
        LuaTable position = new LuaTable();
        if (location != null) {
            LuaTable coords = new LuaTable();
            coords.setTable("latitude", location.getLatitude());
            coords.setTable("longitude", location.getLongitude());
            coords.setTable("altitude", location.getAltitude());
            coords.setTable("accuracy", (double) location.getAccuracy());
            coords.setTable("heading", (double) location.getBearing());
            coords.setTable("speed", (double) location.getSpeed());
            position.setTable("coords", coords);
            position.setTable("timestamp", (double) location.getTime());
        }
        post(callback, position);
    }

    /** Success of a settings check: the callback gets no argument. */
    public void fireSuccess(Object callback) {
        post(callback, null);
    }

    public void fireError(Object callback, int code, String message) {
        LuaTable error = new LuaTable();
        error.setTable("code", (double) code);
        error.setTable("message", message);
        post(callback, error);
    }

    /** Failure of a settings check: 1111 change needed but not allowed, 1112 unavailable, 1113 declined. */
    public void fireError(Object callback, int code) {
        String message;
        switch (code) {
            case 1111:
                message = "SETTINGS_CHANGE_REQUIRED";
                break;
            case 1112:
                message = "SETTINGS_CHANGE_UNAVAILABLE";
                break;
            case 1113:
                message = "SETTINGS_CHANGE_DECLINED";
                break;
            default:
                message = "SETTINGS_ERROR";
        }
        fireError(callback, code, message);
    }

    private static void post(Object callback, LuaTable arg) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle();
        if (arg != null) {
            data.putSerializable("key0", arg);
        }
        msg.setData(data);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }
}
