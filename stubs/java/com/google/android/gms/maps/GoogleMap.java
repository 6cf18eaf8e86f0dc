/* Stand-in for Google's map SDK (play-services-maps is not served on Maven Central): only the members this project calls. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map of a view: its camera. A move ends at once; an animated move reports its end to the
 * callback later on the main thread, as the animation's end would.
 */
public class GoogleMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    public GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.step.apply(camera, view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            main.post(callback::onFinish);
        }
    }
}
