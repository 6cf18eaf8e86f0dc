/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator between points and the map's pixels, for a camera (no tilt or bearing) and a map size. */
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

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The point at a place of the world given as fractions of its width and height. */
    static LatLng point(double worldX, double worldY) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }

    public Point toScreenLocation(LatLng point) {
        double s = TILE * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * s));
    }

    private LatLng fromScreenLocation(double x, double y) {
        double s = TILE * Math.pow(2, camera.zoom);
        return point(worldX(camera.target.longitude) + (x - width / 2.0) / s, worldY(camera.target.latitude) + (y - height / 2.0) / s);
    }

    /** The bounds of the part of the map shown: its bottom left and top right corners. */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, height), fromScreenLocation(width, 0)));
    }
}
