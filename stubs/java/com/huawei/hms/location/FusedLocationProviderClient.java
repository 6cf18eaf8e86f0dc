/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Positions from the device's own LocationManager (GPS provider). */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            // This stub reads only the GPS provider's last fix, which is null if it has none; HMS
            // answers from its fused sources.
            return Task.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        try {
            // This stub asks only GPS, with the request's interval and smallest displacement; a
            // null looper falls back to the main looper.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement,
                    listener, looper != null ? looper : Looper.getMainLooper());
        } catch (SecurityException e) {
            return Task.forException(e);
        }
        listeners.put(callback, listener);
        return Task.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, intent);
        } catch (SecurityException e) {
            return Task.forException(e);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
        return Task.forResult(null);
    }
}
