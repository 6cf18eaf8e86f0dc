/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator from points to the map's pixels, for a camera (no tilt or bearing) and a map size. */
public final class Projection {
    static final double TILE = 256;
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        double s = TILE * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * s));
    }
}
