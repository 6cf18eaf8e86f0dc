/*
 * Copies LatLng lists into parallel degree arrays and then works in radians, with GeoMath
 * supplying the sphere and Mercator helpers. Containment counts ray crossings of the polygon's
 * edges. Edge and path tests check whether the point falls within a tolerance of any segment.
 * isLocationOnEdge treats the list as closed; isLocationOnPath treats it as open. Distances are
 * compared as haversines instead of metres.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** Point-in-polygon and point-on-line tests on Google map points (GeoMath does the sphere). */
public class PolygonGeometry {
    /** Default distance (m) within which a point counts as on a line. */
    static final double DEFAULT_TOLERANCE = 0.1;
    /**
     * Earth radius in metres; dividing a tolerance by it turns metres into a central angle in
     * radians.
     */
    static final double EARTH_RADIUS = 6371009;

    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        // An empty list gives empty arrays, which contains treats as outside.
        int size = polygon.size();
        double[] lat = new double[size];
        double[] lng = new double[size];
        for (int i = 0; i < size; i++) {
            lat[i] = polygon.get(i).latitude;
            lng[i] = polygon.get(i).longitude;
        }
        return contains(point.latitude, point.longitude, lat, lng, geodesic);
    }

    public static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic) {
        return isLocationOnEdge(point, polygon, geodesic, DEFAULT_TOLERANCE);
    }

    public static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic, double tolerance) {
        return onLine(point, polygon, true, geodesic, tolerance);
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean geodesic) {
        return isLocationOnPath(point, path, geodesic, DEFAULT_TOLERANCE);
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance) {
        return onLine(point, path, false, geodesic, tolerance);
    }

    private static boolean onLine(LatLng point, List<LatLng> line, boolean closed, boolean geodesic, double tolerance) {
        int size = line.size();
        double[] lat = new double[size];
        double[] lng = new double[size];
        for (int i = 0; i < size; i++) {
            lat[i] = line.get(i).latitude;
            lng[i] = line.get(i).longitude;
        }
        return onLine(point.latitude, point.longitude, lat, lng, closed, geodesic, tolerance);
    }

    /**
     * Counts the crossings of a ray from the point towards the north pole with the polygon's
     * edges (degrees in, radians inside): odd means inside. A vertex itself counts as inside.
     */
    static boolean contains(double pointLat, double pointLng, double[] lat, double[] lng, boolean geodesic) {
        int size = lat.length;
        if (size == 0) {
            return false;
        }
        double lat3 = Math.toRadians(pointLat);
        double lng3 = Math.toRadians(pointLng);
        // Starting from the last vertex makes the first edge run from last to first, so the
        // polygon closes and all size edges are counted.
        double lat1 = Math.toRadians(lat[size - 1]);
        double lng1 = Math.toRadians(lng[size - 1]);
        int crossings = 0;
        for (int i = 0; i < size; i++) {
            // Longitudes are taken relative to the edge's start and wrapped into [-π, π], so edges
            // that cross the antimeridian compare correctly.
            double dLng3 = GeoMath.wrapToRange(lng3 - lng1, -Math.PI, Math.PI);
            if (lat3 == lat1 && dLng3 == 0) {
                return true;
            }
            double lat2 = Math.toRadians(lat[i]);
            double lng2 = Math.toRadians(lng[i]);
            if (GeoMath.isLatitudeAboveSegment(lat1, lat2, GeoMath.wrapToRange(lng2 - lng1, -Math.PI, Math.PI),
                    lat3, dLng3, geodesic)) {
                crossings++;
            }
            lat1 = lat2;
            lng1 = lng2;
        }
        // Parity decides: 3 crossings means inside, 2 or 0 means outside.
        return (crossings & 1) != 0;
    }

    /**
     * True when the point lies within tolerance metres of a segment of the line (closed: the
     * last point joins the first). Geodesic segments are great-circle arcs; the others are
     * straight on a Mercator map, where the point is also tried one turn east and west.
     */
    static boolean onLine(double pointLat, double pointLng, double[] lat, double[] lng, boolean closed,
                          boolean geodesic, double tolerance) {
        int size = lat.length;
        if (size == 0) {
            return false;
        }
        // For the default 0.1 m, the angle is about 1.57e-8 rad.
        double angle = tolerance / EARTH_RADIUS;
        // Haversine rises with the angle on [0, π], so comparing haversines gives the same result
        // as comparing distances.
        double havTolerance = GeoMath.haversine(angle);
        double lat3 = Math.toRadians(pointLat);
        double lng3 = Math.toRadians(pointLng);
        // When closed, the walk starts at the last point, so the segment from last to first is
        // tested. When open, the first step is a zero-length segment at point 0, which tests that
        // point alone.
        int first = closed ? size - 1 : 0;
        double lat1 = Math.toRadians(lat[first]);
        double lng1 = Math.toRadians(lng[first]);
        if (geodesic) {
            for (int i = 0; i < size; i++) {
                double lat2 = Math.toRadians(lat[i]);
                double lng2 = Math.toRadians(lng[i]);
                if (GeoMath.isNearGreatCircleSegment(lat1, lng1, lat2, lng2, lat3, lng3, havTolerance)) {
                    return true;
                }
                lat1 = lat2;
                lng1 = lng2;
            }
            return false;
        }
        // This latitude band lets the loop skip segments whose latitude span lies wholly more than
        // the tolerance away from the point.
        double minLat = lat3 - angle;
        double maxLat = lat3 + angle;
        double y1 = GeoMath.mercatorY(lat1);
        double y3 = GeoMath.mercatorY(lat3);
        for (int i = 0; i < size; i++) {
            double lat2 = Math.toRadians(lat[i]);
            double lng2 = Math.toRadians(lng[i]);
            double y2 = GeoMath.mercatorY(lat2);
            if (Math.max(lat1, lat2) >= minLat && Math.min(lat1, lat2) <= maxLat) {
                // x is measured from the segment start, so the segment runs from (0, y1) to (x2,
                // y2).
                double x2 = GeoMath.wrapToRange(lng2 - lng1, -Math.PI, Math.PI);
                double x3 = GeoMath.wrapToRange(lng3 - lng1, -Math.PI, Math.PI);
                for (double x : new double[]{x3, x3 + 2 * Math.PI, x3 - 2 * Math.PI}) {
                    double dy = y2 - y1;
                    double length2 = x2 * x2 + dy * dy;
                    // t is the clamped projection onto the segment; a zero-length segment gives t
                    // = 0. For example, x2 = 2, dy = 0, x = 1 and y3 = y1 give t = 0.5, the
                    // midpoint.
                    double t = length2 <= 0 ? 0 : GeoMath.clamp((x * x2 + (y3 - y1) * dy) / length2, 0, 1);
                    double latClosest = GeoMath.inverseMercatorY(y1 + t * dy);
                    // The spherical distance from the point to the closest point on the segment,
                    // with the longitude difference x - t*x2, decides the match.
                    if (GeoMath.greatCircleHaversine(lat3, latClosest, x - t * x2) < havTolerance) {
                        return true;
                    }
                }
            }
            lat1 = lat2;
            lng1 = lng2;
            // Carried forward so each vertex's Mercator y is computed once.
            y1 = y2;
        }
        return false;
    }
}
