/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.huawei.hmf.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the registered fences by id; it has no sensor of its own, so it raises no transition. */
public class GeofenceService {
    private static final Map<String, Geofence> fences = new LinkedHashMap<>();

    GeofenceService(Context context) {
    }

    public Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent intent) {
        synchronized (fences) {
            for (Geofence fence : request.geofences) {
                fences.put(fence.getUniqueId(), fence);
            }
        }
        return Task.forResult(null);
    }

    public Task<Void> deleteGeofenceList(List<String> ids) {
        synchronized (fences) {
            for (String id : ids) {
                fences.remove(id);
            }
        }
        return Task.forResult(null);
    }
}
