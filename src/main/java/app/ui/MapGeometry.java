/*
 * Adapts lists of map points to PolygonGeometry, which takes separate latitude and longitude
 * arrays in degrees. The overloads without a tolerance use PolygonGeometry.DEFAULT_TOLERANCE.
 */
package app.ui;

import com.huawei.hms.maps.model.LatLng;

import java.util.List;

/** The tests of PolygonGeometry on Huawei map points. */
public class MapGeometry {

    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        double[][] degrees = degrees(polygon);
        return PolygonGeometry.contains(point.latitude, point.longitude, degrees[0], degrees[1], geodesic);
    }

    public static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic) {
        return isLocationOnEdge(point, polygon, geodesic, PolygonGeometry.DEFAULT_TOLERANCE);
    }

    /**
     * The flag passed to onLine is true here and false in isLocationOnPath. This flag alone
     * separates a polygon edge test from an open path test.
     */
    public static boolean isLocationOnEdge(LatLng point, List<LatLng> polygon, boolean geodesic, double tolerance) {
        double[][] degrees = degrees(polygon);
        return PolygonGeometry.onLine(point.latitude, point.longitude, degrees[0], degrees[1], true, geodesic, tolerance);
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean geodesic) {
        return isLocationOnPath(point, path, geodesic, PolygonGeometry.DEFAULT_TOLERANCE);
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance) {
        double[][] degrees = degrees(path);
        return PolygonGeometry.onLine(point.latitude, point.longitude, degrees[0], degrees[1], false, geodesic, tolerance);
    }

    /**
     * Row 0 holds the latitudes and row 1 the longitudes, index for index with the list.
     */
    private static double[][] degrees(List<LatLng> points) {
        double[][] degrees = new double[2][points.size()];
        for (int i = 0; i < points.size(); i++) {
            degrees[0][i] = points.get(i).latitude;
            degrees[1][i] = points.get(i).longitude;
        }
        return degrees;
    }
}
