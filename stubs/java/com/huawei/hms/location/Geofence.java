/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

public class Geofence {
    public static final int ENTER_GEOFENCE_CONVERSION = 1;
    public static final int EXIT_GEOFENCE_CONVERSION = 2;
    public static final long GEOFENCE_NEVER_EXPIRE = -1;

    final String uniqueId;
    final double latitude;
    final double longitude;
    final float radius;
    final int conversions;

    Geofence(String uniqueId, double latitude, double longitude, float radius, int conversions) {
        this.uniqueId = uniqueId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.conversions = conversions;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public static class Builder {
        private String uniqueId;
        private double latitude;
        private double longitude;
        private float radius;
        private int conversions;

        public Builder setUniqueId(String id) {
            uniqueId = id;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * The duration is ignored in this stub, unlike HMS, where it sets how long the fence stays
         * registered and GEOFENCE_NEVER_EXPIRE keeps it without end.
         */
        public Builder setValidContinueTime(long millis) {
            return this;
        }

        public Builder setConversions(int conversions) {
            this.conversions = conversions;
            return this;
        }

        public Geofence build() {
            if (uniqueId == null || radius <= 0 || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                throw new IllegalArgumentException("invalid geofence");
            }
            return new Geofence(uniqueId, latitude, longitude, radius, conversions);
        }
    }
}
