/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera: the position it makes from the current one and the map's size. */
public final class CameraUpdate {
    interface Step {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Step step;

    CameraUpdate(Step step) {
        this.step = step;
    }
}
