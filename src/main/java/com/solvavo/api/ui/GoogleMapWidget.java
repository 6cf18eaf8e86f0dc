/*
 * Keeps a map widget's state in step with a GoogleMap object. Pins live in three lists (primary,
 * secondary and tertiary) held by the base class, and a pin gets a Marker only once the map
 * exists. createView posts initMap, so the map is built later from the view's message queue.
 * initMap applies the stored zoom, makes markers for all three lists, fires the init callback and,
 * one post later, the loaded callback. Camera changes go through moveCamera, which posts the idle
 * callback with the new bounds. Polylines, polygons and circles are kept in tables keyed by id.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Map widget backed by Google's map SDK: the pins are the map's markers, the camera and zoom are
 * the map's, shapes are kept by id. A click on the map reaches the widget's onClick.
 */
public class GoogleMapWidget extends MapWidgetBase implements GoogleMap.OnMapClickListener {
    private static String logTag = "KonyGoogleMap";

    /**
     * Null until initMap runs, and null again after destroyMapFragment; pin and camera calls check
     * it and only update the stored lists while it is null.
     */
    GoogleMap googleMap = null;
    /**
     * The last zoom asked for, starting at 1; initMap applies it, so a setZoomLevel made before
     * the map exists still takes effect.
     */
    float zoomLevel = 1.0f;
    private Dialog calloutDialog = null;
    /**
     * Set by setRestoreState; together with saved "mapBounds" state it stops initMap from moving
     * the camera to the first pin.
     */
    private boolean restoringBounds = false;
    /** Shapes are kept by id so adding the same id again replaces the earlier one. */
    Hashtable<String, LuaTable> polylines = new Hashtable<String, LuaTable>();
    Hashtable<String, LuaTable> polygons = new Hashtable<String, LuaTable>();
    Hashtable<String, LuaTable> circles = new Hashtable<String, LuaTable>();

    public GoogleMapWidget(Context context) {
        super(context);
        KonyApplication.getLogger().log(0, logTag, "creating KonyGoogleMap");
        // With FOCUS_AFTER_DESCENDANTS the widget itself takes focus only when none of its child
        // views wants it.
        this.setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
    }

    /** The map, made with the view. */
    public GoogleMap getMap() {
        return googleMap;
    }

    /** The dialog of a pin's callout while one is made; null when callouts are the markers' info windows. */
    public Dialog getCalloutDialog() {
        return calloutDialog;
    }

    /** The map is handed over once the view is laid out; the pins and settings given so far go on it then. */
    @Override
    public View createView() {
        // The posted call runs after the view is attached, and the widget itself is the map's
        // view.
        post(this::initMap);
        return this;
    }

    private void initMap() {
        // A second posted initMap, for example after the view is made again, neither rebuilds the
        // map nor fires the callbacks again; only destroyMapFragment lets a new map be built.
        if (googleMap != null) {
            return;
        }
        googleMap = new GoogleMap(this);
        // The zoom is applied directly rather than through moveCamera, so this first move posts no
        // idle callback.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        // When restoring saved bounds the camera is left alone; otherwise it goes to the first pin
        // if that pin has navigateTo.
        refreshPins(!isRestoringBounds());
        refreshSecondaryPins();
        refreshTertiaryPins();
        if (mapInitListener != null) {
            ((MapCallbacks.MapInitCallback) mapInitListener).onMapInit();
        }
        // Loaded after the first camera (and its bounds) is drawn.
        post(() -> {
            // Checked inside the posted runnable, because the callback can change between the post
            // and the run.
            if (mapLoadedCallback != null) {
                ((MapCallbacks.MapLoadedCallback) mapLoadedCallback).onMapLoaded();
            }
        });
    }

    /** Moves the camera; the widget hears of the new bounds once the move has ended (onBoundsChanged). */
    private void moveCamera(CameraUpdate update) {
        googleMap.moveCamera(update);
        // Posted so that the bounds are read after the move has been applied; one idle callback is
        // posted for each move.
        post(() -> {
            // The map check skips the callback if destroyMapFragment ran before the runnable did.
            if (mapIdleCallback != null && googleMap != null) {
                ((MapCallbacks.MapIdleCallback) mapIdleCallback).onMapIdle(getMapBounds());
            }
        });
    }

    @Override
    public void onMapClick(LatLng pt) {
        // The callback gets the point as a {lat, lon} table made by latLon.
        if (mapClickCallback != null) {
            ((MapCallbacks.MapClickCallback) mapClickCallback).onMapClick(latLon(pt));
        }
    }

    @Override
    public boolean isRestoringBounds() {
        // A restore request with no saved "mapBounds" (or no state store) counts as not restoring,
        // so the camera still goes to the first pin.
        return restoringBounds && stateStore != null && stateStore.getState("mapBounds") != LuaNil.nil;
    }

    @Override
    public void setMyLocationEnabled(Boolean enabled) {
    }

    @Override
    public void setRestoreState(boolean restore) {
        restoringBounds = restore;
    }

    @Override
    public void refreshPins(Boolean moveCameraToFirstPin) {
        // Before the map exists, the pins stay in the list; initMap calls this again once the map
        // is made.
        if (googleMap == null) {
            return;
        }
        showPinMarkers(pinLocations);
        // The Boolean is unboxed, so callers must pass a non-null value; the camera moves only for
        // a non-empty list whose first pin has navigateTo.
        if (moveCameraToFirstPin && !pinLocations.isEmpty() && pinLocations.get(0).navigateTo) {
            moveCameraToPin(pinLocations.get(0));
        }
    }

    private void addPinMarker(PinItem pin) {
        // Each call gives the pin a new Marker in place of any earlier one.
        pin.setMarker(new Marker(new LatLng(pin.lat, pin.lon)));
    }

    @Override
    public void setZoomLevel(float level) {
        // Without a map the level is only stored, and initMap applies it later.
        if (googleMap != null) {
            moveCamera(CameraUpdateFactory.zoomTo(level));
        }
        zoomLevel = level;
    }

    @Override
    public void setMapStyle(Object mapStyleResource, Object callback) {
        KonyApplication.getLogger().log(0, logTag, "map styles are not drawn");
    }

    /** The camera to the bounds of {locations}, 50 pixels in from the map's edges. */
    @Override
    public void fitToBounds(LuaTable fitToBoundsData) {
        // Two locations, at (10, 20) and (12, 24), give the bounds southwest (10, 20) to northeast
        // (12, 24). With no map, or with locations missing, not a table or empty, the camera does
        // not move. Each entry must be a table, or the cast throws.
        Object locations = fitToBoundsData.getTable("locations");
        if (googleMap != null && locations instanceof LuaTable && !((LuaTable) locations).list.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Object location : ((LuaTable) locations).list) {
                PinItem pin = new PinItem((LuaTable) location);
                builder.include(new LatLng(pin.lat, pin.lon));
            }
            moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }
    }

    /** The camera to {center, zoom}. */
    @Override
    public void moveToCamera(LuaTable bounds) {
        Object center = bounds.getTable("center");
        if (googleMap == null) {
            return;
        }
        // Center and zoom are applied separately, and either may be absent. With both, the camera
        // moves twice (center, then zoom through setZoomLevel, which also stores the level), and
        // two idle callbacks are posted.
        if (center instanceof LuaTable) {
            PinItem target = new PinItem((LuaTable) center);
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(target.lat, target.lon)));
        }
        Object zoom = bounds.getTable("zoom");
        // A zoom that is not a Double is ignored.
        if (zoom instanceof Double) {
            setZoomLevel(((Double) zoom).floatValue());
        }
    }

    @Override
    public synchronized LuaTable getMapBounds() {
        LuaTable bounds = new LuaTable();
        // Without a map the result is an empty table, with no keys.
        if (googleMap == null) {
            return bounds;
        }
        CameraPosition camera = googleMap.getCameraPosition();
        LatLngBounds visible = googleMap.getProjection().getVisibleRegion().latLngBounds;
        bounds.setTable("center", latLon(camera.target));
        bounds.setTable("northeast", latLon(visible.northeast));
        bounds.setTable("southwest", latLon(visible.southwest));
        // The spans are northeast minus southwest: for northeast latitude 12 and southwest
        // latitude 10, latspan is 2.
        bounds.setTable("latspan", visible.northeast.latitude - visible.southwest.latitude);
        bounds.setTable("lonspan", visible.northeast.longitude - visible.southwest.longitude);
        // The camera's tilt is reported as viewingAngle and its bearing as orientation.
        bounds.setTable("viewingAngle", camera.tilt);
        bounds.setTable("orientation", camera.bearing);
        bounds.setTable("zoom", camera.zoom);
        return bounds;
    }

    private static LuaTable latLon(LatLng point) {
        LuaTable table = new LuaTable();
        table.setTable("lat", point.latitude);
        table.setTable("lon", point.longitude);
        return table;
    }

    @Override
    public void setMapDisplayMode(int displayMode) {
        mapDisplayMode = displayMode;
    }

    @Override
    public void setZoomControlsEnabled2(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    @Override
    public void setToolbarEnabled(boolean enabled) {
    }

    @Override
    public void selectPin(int index, boolean showCallout) {
        // An index outside the pin list, or a call made before the map exists, is ignored.
        if (googleMap != null && index >= 0 && index < pinLocations.size()) {
            PinItem pin = pinLocations.get(index);
            Marker marker = (Marker) pin.getMarker();
            if (marker != null && showCallout) {
                // The flag is set before the info window is shown. The camera moves to the pin
                // even when no callout is asked for or the pin has no marker.
                pin.calloutRequested = true;
                marker.showInfoWindow();
            }
            moveCameraToPin(pin);
        }
    }

    @Override
    public void clearMap() {
        // Only the markers are dropped; the pins stay in their lists, so a later refresh makes
        // their markers again.
        clearPrimaryPinMarkers();
        clearSecondaryPinMarkers();
        clearTertiaryPinMarkers();
        polylines.clear();
        polygons.clear();
        circles.clear();
        // The dialog is dismissed only while it is showing.
        if (calloutDialog != null && calloutDialog.isShowing()) {
            calloutDialog.dismiss();
        }
    }

    @Override
    public void removePolyline(String id) {
        polylines.remove(id);
    }

    @Override
    public void addPolyline(LuaTable polylineData, boolean toAnimate) {
        // Adding again with the same id replaces the earlier entry, and removing an id that is not
        // there changes nothing.
        polylines.put(String.valueOf(polylineData.getTable("id")), polylineData);
    }

    @Override
    public void addPolygon(LuaTable polygonData, boolean toAnimate) {
        polygons.put(String.valueOf(polygonData.getTable("id")), polygonData);
    }

    @Override
    public void addCircle(LuaTable circleData, boolean toAnimate) {
        circles.put(String.valueOf(circleData.getTable("id")), circleData);
    }

    @Override
    public void removePolygon(String id) {
        polygons.remove(id);
    }

    @Override
    public void removeCircle(String id) {
        circles.remove(id);
    }

    /** Hides the callout of the pin, or of every pin for null. */
    @Override
    public void showPinInfo(PinItem pin) {
        // A null pin hides the callouts of all three lists; a pin with no marker is left as it is.
        if (pin == null) {
            hideAllInfoWindows(null);
        } else if (pin.getMarker() != null) {
            ((Marker) pin.getMarker()).hideInfoWindow();
        }
    }

    private static void clearMarkers(ArrayList<PinItem> pins) {
        // Only the markers are cleared; the list itself keeps every pin.
        for (PinItem pin : pins) {
            pin.setMarker(null);
        }
    }

    @Override
    public void clearPrimaryPinMarkers() {
        clearMarkers(pinLocations);
    }

    @Override
    public void clearSecondaryPinMarkers() {
        clearMarkers(secondaryPins);
    }

    @Override
    public void clearTertiaryPinMarkers() {
        clearMarkers(tertiaryPins);
    }

    @Override
    public boolean hideAllInfoWindows(MotionEvent event) {
        // The three lists are copied into one so that a single loop covers them; the result is
        // true in every case.
        ArrayList<PinItem> all = new ArrayList<PinItem>(pinLocations);
        all.addAll(secondaryPins);
        all.addAll(tertiaryPins);
        for (PinItem pin : all) {
            if (pin.getMarker() != null) {
                ((Marker) pin.getMarker()).hideInfoWindow();
            }
        }
        return true;
    }

    @Override
    public void moveCameraToPin(PinItem pin) {
        if (googleMap != null) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(pin.lat, pin.lon)));
        }
    }

    @Override
    public void destroyMapFragment() {
        // Only the map reference is dropped; pins and shapes stay, and initMap can build a new map
        // later.
        googleMap = null;
    }

    @Override
    public void addPin(PinItem pin) {
        addPinTo(pinLocations, pin);
    }

    @Override
    public void removePin(String id) {
        // Only the first pin with the id is removed. The break is needed because removing during a
        // for-each loop would make the next iteration throw ConcurrentModificationException.
        for (PinItem pin : pinLocations) {
            if (id.equals(pin.id)) {
                pinLocations.remove(pin);
                break;
            }
        }
    }

    @Override
    public void replacePin(PinItem newPin) {
        // The new pin takes the old pin's place in the list; if no pin has its id, it is not added
        // at all.
        for (int i = 0; i < pinLocations.size(); i++) {
            if (newPin.id.equals(pinLocations.get(i).id)) {
                pinLocations.set(i, newPin);
                if (googleMap != null) {
                    addPinMarker(newPin);
                }
                break;
            }
        }
    }

    @Override
    public void setPinVisibility(boolean visible, String pinId) {
        // Unlike removePin, this sets every pin with the id, not only the first.
        for (PinItem pin : pinLocations) {
            if (pinId.equals(pin.id)) {
                pin.setCalloutVisible(visible);
            }
        }
    }

    @Override
    public void setMultipleCallouts(boolean enabled) {
    }

    @Override
    public void setAutoCenterPin(boolean enabled) {
    }

    @Override
    public void addSecondaryPin(PinItem pin) {
        addPinTo(secondaryPins, pin);
    }

    @Override
    public void removeSecondaryPin(PinItem pin) {
        // The pin is removed by object equality, not by id.
        secondaryPins.remove(pin);
    }

    @Override
    public void refreshSecondaryPins() {
        showPinMarkers(secondaryPins);
    }

    @Override
    public void addTertiaryPin(PinItem pin) {
        addPinTo(tertiaryPins, pin);
    }

    @Override
    public void removeTertiaryPin(PinItem pin) {
        tertiaryPins.remove(pin);
    }

    @Override
    public void refreshTertiaryPins() {
        showPinMarkers(tertiaryPins);
    }

    /** Keeps the pin in the list; its marker is shown at once when the map is ready. */
    private void addPinTo(java.util.List<PinItem> pins, PinItem pin) {
        // The pin is kept whether or not the map exists; if it does not, initMap's refresh makes
        // the marker.
        pins.add(pin);
        if (googleMap != null) {
            addPinMarker(pin);
        }
    }

    /** Shows the markers of the list's pins when the map is ready. */
    private void showPinMarkers(java.util.List<PinItem> pins) {
        if (googleMap != null) {
            for (PinItem pin : pins) {
                addPinMarker(pin);
            }
        }
    }

    @Override
    public String getWidgetName() {
        return "KonyMapV2";
    }
}
