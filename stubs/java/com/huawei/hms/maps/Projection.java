/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps;

import android.graphics.Point;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.VisibleRegion;

/** Web Mercator between the map's pixels and points, for a camera (no tilt or bearing) and a map size. */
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

    /** The longitude as a fraction of the world's width, from 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng point) {
        double s = scale();
        return new Point((int) Math.round(width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * s));
    }

    public LatLng fromScreenLocation(Point point) {
        double s = scale();
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / s;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / s;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), farRight, new LatLngBounds(nearLeft, farRight));
    }
}
