/*
 * Centres a map's camera on a coordinate and leaves the simulated map click to MapClickCallback. A
 * missing or non-Map widget notifies JasmineAutomation.lock and raises LuaError 208; otherwise the
 * caller waiting in tapMapLocation stays blocked until the callback notifies.
 */
package app.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.GoogleMapWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/**
 * Runnable for JasmineAutomation.tapMapLocation(path, lat, lng). On success it leaves the notify to
 * MapClickCallback, which runs when the camera animation ends.
 */
class MapCameraTask implements Runnable {
    final LuaWidget widget;
    final float lat;
    final float lng;

    MapCameraTask(LuaWidget widget, float lat, float lng) {
        this.widget = widget;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        // Taking the shared lock ensures this runs only after tapMapLocation has entered its wait.
        synchronized (JasmineAutomation.lock) {
            if (widget == null || widget.getType().intern() != "Map") {
                JasmineAutomation.lock.notify();
                throw new LuaError(208, "jasmineException",
                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            GoogleMapWidget mapView = (GoogleMapWidget) widget.getViewForAutomation();
            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), new MapClickCallback(this, mapView));
        }
    }
}
