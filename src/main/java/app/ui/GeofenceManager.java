/*
 * Picks one geofencing backend once per process and gives its subclasses shared plumbing: a lazily
 * built broadcast PendingIntent and a way to post geofence results back to the script VM.
 * getInstance caches the first provider it finds, preferring Huawei services over Google Play, and
 * throws a LuaError when neither is available. clearAndCreateGeofences checks the request ids
 * stored in KonyDataStore to choose between updating existing fences and creating new ones.
 * notifyGeofenceState sends a result only after callback has been set.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGeofenceBroadcastReceiver;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

// Base class for the provider specific geofence managers
public abstract class GeofenceManager {
    public static String TAG = "KonyGeoFenceManager";

    public abstract void stop();

    public abstract void createGeofences2(Object[] objArr);

    public abstract void updateGeofences(Object[] objArr);

    public abstract void removeGeofences(Object[] objArr);

    public abstract void handleIntent(Intent intent);

    public boolean started = false;
    public Function callback;

    private PendingIntent pendingIntent = null;
    private static GeofenceManager instance = null;
    public static boolean ready = false;

    public static GeofenceManager getInstance() {
        // Once a manager is assigned, every later call returns it, so provider availability is
        // checked only until one is found.
        if (instance != null) return instance;
        if (HuaweiLocationManager.isHuaweiServicesAvailable()) {
            instance = GeoFenceManager.getInstance2();
        } else if (GooglePlayLocationManager.isPlayServicesAvailable()) {
            instance = GooglePlayGeofenceManager.getInstance3();
        } else {
            throw new com.solvavo.vm.LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
        }

        return instance;
    }

    public void clearAndCreateGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, "KonyGeoFenceManager", "clearAndCreateGeofences");
        // Calls with a null or empty array, or a first argument that is not a LuaTable, return
        // without reading the data store.
        if (args == null || args.length <= 0 || !(args[0] instanceof LuaTable)) {
            return;
        }
        Hashtable geofenceStateMap = null;
        KonyDataStore kds = new KonyDataStore(KonyMain.getAppContext());
        Object existingGeoFence = kds.get("geoFenceRequestIds");

        if (existingGeoFence instanceof Hashtable) {
            geofenceStateMap = (Hashtable) existingGeoFence;
        }

        // A non-empty map of stored request ids means fences already exist, so they are updated; a
        // missing entry, a value that is not a Hashtable, or an empty map all lead to creation
        // instead.
        if (geofenceStateMap != null && geofenceStateMap.size() > 0) {
            updateGeofences(args);
        } else {
            createGeofences2(args);
        }
    }

    // Lazily creates the broadcast PendingIntent delivered to the geofence receiver
    public PendingIntent getPendingIntent() {
        if (pendingIntent != null)
            return pendingIntent;

        Intent intent = new Intent(KonyMain.getAppContext(), KonyGeofenceBroadcastReceiver.class);
        intent.setPackage(KonyMain.getAppContext().getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The geofence service fills the transition into the intent, so from API 31 (S) it must
        // be FLAG_MUTABLE; older releases are mutable by default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT identifies a single PendingIntent for this
        // receiver, and the result is kept in the field so later calls skip the rebuild.
        return pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), 0, intent, flags);
    }

    public void notifyGeofenceState(String id, double lat, double lng, String state, String code, String description) {
        if (callback != null) {
            Message msg = Message.obtain();
            // The message carries the callback in obj and the response table in the bundle under
            // key0, and it is posted to the VM thread handler rather than calling the callback on
            // this thread.
            msg.what = 7;
            msg.obj = callback;
            Bundle msgbdl = new Bundle();
            LuaTable response = new LuaTable();
            response.setTable("geofenceID", id);
            response.setTable("state", state);
            response.setTable("lat", lat);
            response.setTable("lon", lng);
            LuaTable info = new LuaTable();
            // state must not be null; any state other than ERROR or SUCCESS sends only the id,
            // state and coordinates, with no info table.
            if (state.equals("ERROR")) {
                info.setTable("errorCode", code);
                info.setTable("errorMessage", description);
                response.setTable("errorInfo", info);
            } else if (state.equals("SUCCESS")) {
                info.setTable("successCode", code);
                info.setTable("successMessage", description);
                response.setTable("successInfo", info);
            }
            msgbdl.putSerializable("key0", response);
            msg.setData(msgbdl);
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }
}
