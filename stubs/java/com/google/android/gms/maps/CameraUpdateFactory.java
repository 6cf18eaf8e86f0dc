/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Camera moves: to a point or to a zoom. */
public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }
}
