package app.ui;

import com.huawei.hms.maps.model.LatLng;

/** Points on a circle around a centre, along great circles. */
public class CircleGeometry {

    /** The point distance metres from from, heading degrees clockwise from north. */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / PolygonGeometry.EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(bearing);
        double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(lng + dLng));
    }
}
