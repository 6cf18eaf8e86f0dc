/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRequest {
    final List<Geofence> geofences;
    final int initConversions;

    GeofenceRequest(List<Geofence> geofences, int initConversions) {
        this.geofences = geofences;
        this.initConversions = initConversions;
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initConversions;

        public Builder setInitConversions(int conversions) {
            initConversions = conversions;
            return this;
        }

        public Builder createGeofenceList(List<Geofence> list) {
            geofences.addAll(list);
            return this;
        }

        public GeofenceRequest build() {
            return new GeofenceRequest(new ArrayList<>(geofences), initConversions);
        }
    }
}
