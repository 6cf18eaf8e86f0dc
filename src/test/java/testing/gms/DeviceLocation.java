/*
 * Stands in for Play services' location clients with dynamic proxies that answer by method name
 * and forward to the GPS provider of Android's LocationManager. Each factory first runs manager,
 * which seeds a position from app.location when GPS has none. Fused updates keep their Android
 * listener in listeners, keyed by the caller's callback or PendingIntent, so removal can find it.
 * Geofences share the geofences and inside maps with one location listener registered on the first
 * add, and checkFences compares each new position with every fence.
 */
package testing.gms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play services' fused location, settings and geofencing clients for Robolectric: positions are
 * the ones Android's LocationManager (GPS) gets, which a test sets with
 * shadowOf(locationManager).simulateLocation(...) (the start command: -Dapp.location=lat,lon).
 */
final class DeviceLocation {
    /**
     * Maps the caller's LocationCallback or PendingIntent to the LocationManager listener made for
     * it; every access is guarded by its own lock.
     */
    private static final Map<Object, LocationListener> listeners = new HashMap<>();
    /** Registered geofences by id (request ids): the fence and its PendingIntent. */
    static final Map<String, Object[]> geofences = new HashMap<>();

    private DeviceLocation() {
    }

    private static LocationManager manager(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String seed = System.getProperty("app.location");
        // Seeds only when GPS has no last fix, so a position a test simulated first is kept; e.g.
        // app.location=52.5,13.4 sets latitude 52.5 and longitude 13.4.
        if (seed != null && manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) == null) {
            String[] parts = seed.split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
            location.setTime(System.currentTimeMillis());
            org.robolectric.Shadows.shadowOf(manager).simulateLocation(location);
        }
        return manager;
    }

    static FusedLocationProviderClient fusedClient(Context context) {
        LocationManager manager = manager(context);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(DeviceLocation.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            // Resolves to null when GPS has no fix yet.
                            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        case "getCurrentLocation": {
                            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (last != null) {
                                return Tasks.forResult(last);
                            }
                            // With no fix yet, the task completes on the next GPS update; the
                            // one-shot listener unregisters itself first so later fixes leave the
                            // finished task alone.
                            TaskCompletionSource<Location> next = new TaskCompletionSource<>();
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    manager.removeUpdates(this);
                                    next.trySetResult(location);
                                }
                            }, Looper.getMainLooper());
                            return next.getTask();
                        }
                        case "requestLocationUpdates": {
                            // The second argument is the delivery target; the request's interval
                            // and minimum distance become LocationManager's minimum time and
                            // distance.
                            LocationRequest request = (LocationRequest) args[0];
                            Object target = args[1];
                            LocationListener listener = location -> deliver(context, target, location);
                            synchronized (listeners) {
                                listeners.put(target, listener);
                            }
                            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(),
                                    request.getMinUpdateDistanceMeters(), listener, Looper.getMainLooper());
                            return Tasks.forResult(null);
                        }
                        case "removeLocationUpdates": {
                            LocationListener listener;
                            synchronized (listeners) {
                                // Removal looks up the same object passed when registering; an
                                // unknown target changes nothing and still returns a completed
                                // task.
                                listener = listeners.remove(args[0]);
                            }
                            if (listener != null) {
                                manager.removeUpdates(listener);
                            }
                            return Tasks.forResult(null);
                        }
                        default:
                            // Every other client method returns null rather than a task.
                            return Object.class.equals(method.getDeclaringClass()) ? method.invoke(proxy, args) : null;
                    }
                });
    }

    private static void deliver(Context context, Object target, Location location) {
        // Each fix is wrapped as a one-location result; a LocationCallback gets it directly, a
        // PendingIntent gets it as an extra on a fill-in Intent, and any other target receives
        // nothing.
        LocationResult result = LocationResult.create(Collections.singletonList(location));
        if (target instanceof LocationCallback) {
            ((LocationCallback) target).onLocationResult(result);
        } else if (target instanceof PendingIntent) {
            Intent fill = new Intent();
            fill.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", result);
            try {
                ((PendingIntent) target).send(context, 0, fill);
            } catch (PendingIntent.CanceledException e) {
                // the watch was cleared
            }
        }
    }

    /** Satisfied while the device's location is on; off: a resolvable RESOLUTION_REQUIRED (6). */
    static SettingsClient settingsClient(Context context) {
        LocationManager manager = manager(context);
        return (SettingsClient) Proxy.newProxyInstance(DeviceLocation.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("checkLocationSettings")) {
                        return null;
                    }
                    // Only whether location is enabled matters; the settings request passed in is
                    // not read.
                    if (manager.isLocationEnabled()) {
                        return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)));
                    }
                    // The resolution opens the system location source settings screen, which a
                    // caller can launch from the exception.
                    PendingIntent resolution = PendingIntent.getActivity(context, 0,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                    return Tasks.forException(new ResolvableApiException(new Status(6, "location is off", resolution)));
                });
    }

    /** Fences the device is inside now, by id. */
    private static final Map<String, Boolean> inside = new HashMap<>();
    /**
     * The single GPS listener for all fences; it is created on the first add and never
     * unregistered here, even after every fence is removed.
     */
    private static LocationListener fenceWatcher;

    /**
     * Keeps the fences by id and watches the device's position: entering or leaving a fence's
     * circle sends its PendingIntent with the transition (1 enter, 2 exit), the fence and the
     * position, as Play services does; a fence added while inside enters at once (initial trigger).
     */
    static GeofencingClient geofencingClient(Context context) {
        LocationManager manager = manager(context);
        return (GeofencingClient) Proxy.newProxyInstance(DeviceLocation.class.getClassLoader(),
                new Class<?>[]{GeofencingClient.class}, (proxy, method, args) -> {
                    // One lock on geofences covers both maps and the watcher field, and
                    // checkFences takes the same lock, so a position arriving during an add sees a
                    // consistent set.
                    synchronized (geofences) {
                        if (method.getName().equals("addGeofences")) {
                            for (Geofence fence : ((GeofencingRequest) args[0]).getGeofences()) {
                                geofences.put(fence.getRequestId(), new Object[]{fence, args[1]});
                                // New or re-added fences start as outside, so one the device
                                // already occupies fires an enter on the check just below.
                                inside.put(fence.getRequestId(), false);
                            }
                            if (fenceWatcher == null) {
                                fenceWatcher = location -> checkFences(context, location);
                                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fenceWatcher,
                                        Looper.getMainLooper());
                            }
                            // Checking the last fix right away gives the initial enter trigger
                            // without waiting for a new position.
                            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (last != null) {
                                checkFences(context, last);
                            }
                        } else if (method.getName().equals("removeGeofences") && args[0] instanceof List) {
                            for (Object id : new ArrayList<>((List<?>) args[0])) {
                                // Removal works by request id and drops both the fence and its
                                // inside state.
                                geofences.remove(id);
                                inside.remove(id);
                            }
                        }
                    }
                    return Tasks.forResult(null);
                });
    }

    private static void checkFences(Context context, Location location) {
        synchronized (geofences) {
            // Iterates over a copy of the entries so changes made while an intent is sent cannot
            // break the loop.
            for (Map.Entry<String, Object[]> entry : new ArrayList<>(geofences.entrySet())) {
                Geofence fence = (Geofence) entry.getValue()[0];
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.getLatitude(),
                        fence.getLongitude(), distance);
                // Inside means within the radius in meters, edge included; e.g. a fence of radius
                // 100 and a fix 100 m away counts as inside.
                boolean in = distance[0] <= fence.getRadius();
                // Only a change of state sends anything, so repeated fixes on the same side stay
                // silent; the lookup is never null because both maps gain and lose ids together.
                if (in != inside.get(entry.getKey())) {
                    inside.put(entry.getKey(), in);
                    // The fence travels marshalled to bytes in a single-item list, and the parcel
                    // is recycled once its bytes are copied.
                    Parcel parcel = Parcel.obtain();
                    ((Parcelable) fence).writeToParcel(parcel, 0);
                    ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
                    parcel.recycle();
                    Intent fill = new Intent()
                            .putExtra("com.google.android.location.intent.extra.transition", in ? 1 : 2)
                            .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                            .putExtra("com.google.android.location.intent.extra.triggering_location", location);
                    try {
                        ((PendingIntent) entry.getValue()[1]).send(context, 0, fill);
                    } catch (PendingIntent.CanceledException e) {
                        // the fences were cleared
                    }
                }
            }
        }
    }
}
