package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.GoogleMapWidget;

/**
 * Camera callback for MapCameraTask. Each path ends in notify, so the caller blocked in
 * JasmineAutomation.tapMapLocation(path, lat, lng) resumes.
 */
class MapClickCallback implements GoogleMap.CancelableCallback {
    final MapCameraTask task;
    final GoogleMapWidget mapView;

    MapClickCallback(MapCameraTask task, GoogleMapWidget mapView) {
        this.task = task;
        this.mapView = mapView;
    }

    @Override
    public void onFinish() {
        synchronized (JasmineAutomation.lock) {
            // Clicks only after the camera animation has finished.
            mapView.onMapClick(new LatLng(task.lat, task.lng));
            JasmineAutomation.lock.notify();
        }

    }

    @Override
    public void onCancel() {
        // A cancelled animation releases the caller without a click.
        synchronized (JasmineAutomation.lock) {
            JasmineAutomation.lock.notify();
        }
    }
}
