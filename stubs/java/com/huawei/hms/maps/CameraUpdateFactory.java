/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

/** Camera moves: to a point, a zoom, a position, or the zoom that fits bounds into the map. */
public final class CameraUpdateFactory {
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    /** The centre of the bounds at the largest zoom (0 to 21) that shows them within the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h) -> {
            double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
            double y1 = Projection.worldY(bounds.northeast.latitude), y2 = Projection.worldY(bounds.southwest.latitude);
            double spanX = x2 >= x1 ? x2 - x1 : x2 + 1 - x1;
            double spanY = Math.abs(y2 - y1);
            double fitW = Math.max(1, w - 2 * padding), fitH = Math.max(1, h - 2 * padding);
            double scale = Math.min(spanX == 0 ? Double.MAX_VALUE : fitW / spanX, spanY == 0 ? Double.MAX_VALUE : fitH / spanY);
            float zoom = (float) Math.max(0, Math.min(21, Math.log(scale / Projection.TILE) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom, c.tilt, c.bearing);
        });
    }
}
