/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves: to a point, to a zoom, or to the bounds' centre at the zoom that fits them into the map. */
public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /** The centre of the bounds (in the map's pixels) at the largest zoom (0 to 21) that shows them within the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h) -> {
            double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
            double y1 = Projection.worldY(bounds.northeast.latitude), y2 = Projection.worldY(bounds.southwest.latitude);
            double scale = Math.min(Math.max(1, w - 2 * padding) / (x2 - x1), Math.max(1, h - 2 * padding) / (y2 - y1));
            float zoom = (float) Math.max(0, Math.min(21, Math.log(scale / Projection.TILE) / Math.log(2)));
            return new CameraPosition(Projection.point((x1 + x2) / 2, (y1 + y2) / 2), zoom, c.tilt, c.bearing);
        });
    }
}
