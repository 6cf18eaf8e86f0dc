package app.ui;

import java.io.Serializable;

/** One registered geofence as it is kept in the store: its id, centre and radius (m). */
public class KonyGeoFence implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String requestId;
    private final Double latitude;
    private final Double longitude;
    private final Float radius;

    public KonyGeoFence(String requestId, Double latitude, Double longitude, Float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getRadius() {
        return radius;
    }
}
