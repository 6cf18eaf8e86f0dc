/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** A transition as a broadcast carries it: extras conversion, location and the fences' ids. */
public class GeofenceData {
    private final int conversion;
    private final Location location;
    private final List<Geofence> geofences;

    private GeofenceData(int conversion, Location location, List<Geofence> geofences) {
        this.conversion = conversion;
        this.location = location;
        this.geofences = geofences;
    }

    public static GeofenceData getDataFromIntent(Intent intent) {
        List<Geofence> list = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra("geofences");
        Location location = intent.getParcelableExtra("location");
        if (ids != null && location != null) {
            for (String id : ids) {
                list.add(new Geofence(id, location.getLatitude(), location.getLongitude(), 0, 0));
            }
        }
        return new GeofenceData(intent.getIntExtra("conversion", -1), location, list);
    }

    public boolean isFailure() {
        return conversion < 0 || location == null;
    }

    public int getConversion() {
        return conversion;
    }

    public Location getConvertingLocation() {
        return location;
    }

    public List<Geofence> getConvertingGeofenceList() {
        return geofences;
    }
}
