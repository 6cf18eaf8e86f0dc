/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    /** The location an update broadcast carries (LocationManager.KEY_LOCATION_CHANGED), or null. */
    public static LocationResult extractResult(Intent intent) {
        Location location = intent == null ? null : intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location == null ? null : new LocationResult(Collections.singletonList(location));
    }
}
