package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The map widget (kony.ui.Map): its pins (locationData), zoom, mode and callbacks (onClick,
 * onPinClick, onSelection, onBoundsChanged, onMapLoaded), and the operations of kony.ui.Map
 * (MapWidgetLib) on its map view. The view is the map SDK's MapWidgetBase (Google's or Huawei's);
 * pins and shapes given before the map is ready are kept by the view and drawn once it is.
 */
public class MapWidget extends LuaWidget {
    private transient MapWidgetBase mapView;
    /** Set once the map view has loaded its map (automation waits for it). */
    public transient volatile boolean mapLoaded;

    @Override
    public String getType() {
        return "Map";
    }

    /** The map view, made on first use. */
    public synchronized MapWidgetBase getMapView() {
        if (mapView == null) {
            // Google's map where Play services are installed, else Huawei's.
            mapView = app.ui.GooglePlayLocationManager.isPlayServicesAvailable()
                    ? new GoogleMapWidget(KonyMain.getActContext()) : new HuaweiMapWidget(KonyMain.getActContext());
            mapView.mapClickCallback = (MapCallbacks.MapClickCallback) location -> send("onClick", location);
            mapView.pinSelectListener = (MapCallbacks.PinSelectCallback) pin -> send("onPinClick", pin.getPinTable());
            mapView.pinCalloutClickListener = (MapCallbacks.PinCalloutClickCallback) pin -> send("onSelection", pin.getPinTable());
            mapView.mapIdleCallback = (MapCallbacks.MapIdleCallback) bounds -> send("onBoundsChanged", bounds);
            mapView.mapLoadedCallback = (MapCallbacks.MapLoadedCallback) () -> {
                mapLoaded = true;
                send("onMapLoaded", null);
            };
            mapView.calloutViewProvider = new DefaultCallout();
        }
        return mapView;
    }

    /** No callout template: the map shows its own callout (title and description). */
    static class DefaultCallout implements CalloutViewProvider, MapCallbacks.CalloutViewCallback {
        @Override
        public View getCalloutView(Object calloutData) {
            return null;
        }
    }

    /** Sends the widget's callback under event with (widget, value) to the script. */
    private void send(String event, Object value) {
        FlexContainer.sendEvent(this, event, (java.io.Serializable) value);
    }

    @Override
    protected View createView() {
        return getMapView().createView();
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        MapWidgetBase view = getMapView();
        if (key.equals("locationData")) {
            view.clearPrimaryPinMarkers();
            view.pinLocations.clear();
            if (value instanceof LuaTable) {
                addPins((LuaTable) value);
            }
        } else if (key.equals("zoomLevel")) {
            Object zoom = CommonUtil.convertType(value, 1);
            if (zoom instanceof Double) {
                view.setZoomLevel(((Double) zoom).floatValue());
            }
        } else if (key.equals("mode")) {
            Object mode = CommonUtil.convertType(value, 1);
            if (mode instanceof Double) {
                view.setMapDisplayMode(((Double) mode).intValue());
            }
        } else if (key.equals("showZoomControl")) {
            view.setZoomControlsEnabled2(CommonUtil.convertType(value, 0) != Boolean.FALSE);
        } else if (key.equals("autoCenterPinOnClick")) {
            view.setAutoCenterPin(CommonUtil.convertType(value, 0) != Boolean.FALSE);
        } else if (key.equals("enableMultipleCallouts")) {
            view.setMultipleCallouts(Boolean.TRUE.equals(CommonUtil.convertType(value, 0)));
        } else if (key.equals("defaultPinImage")) {
            view.defaultPinSource = value == LuaNil.nil ? null : value;
        }
    }

    /** navigateTo(index, showCallout): the camera to the pin at index, with its callout. */
    public void navigateTo(int index, boolean showCallout) {
        getMapView().selectPin(index, showCallout);
    }

    /** navigateToLocation(location, showCallout, dropPin): the camera to the location, a pin there when dropPin. */
    public void navigateToLocation(LuaTable location, boolean showCallout, boolean dropPin) {
        MapWidgetBase view = getMapView();
        PinItem pin = new PinItem(location);
        if (dropPin) {
            view.addPin(pin);
            if (showCallout) {
                view.selectPin(view.pinLocations.indexOf(pin), true);
                return;
            }
        }
        view.moveCameraToPin(pin);
    }

    /** addCircle */
    public void addCircle(LuaTable circle, boolean animate) {
        getMapView().addCircle(circle, animate);
    }

    /** removeCircle */
    public void removeCircle(String id) {
        getMapView().removeCircle(id);
    }

    /** addPolygon */
    public void addPolygon(LuaTable polygon, boolean animate) {
        getMapView().addPolygon(polygon, animate);
    }

    /** removePolygon */
    public void removePolygon(String id) {
        getMapView().removePolygon(id);
    }

    /** addPolyline */
    public void addPolyline(LuaTable polyline, boolean animate) {
        getMapView().addPolyline(polyline, animate);
    }

    /** removePolyline */
    public void removePolyline(String id) {
        getMapView().removePolyline(id);
    }

    /** addPin */
    public void addPin(LuaTable pin) {
        getMapView().addPin(new PinItem(pin));
    }

    /** addPins: each pin of the list. */
    public void addPins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                addPin((LuaTable) pin);
            }
        }
    }

    /** dismissCallout: the callout of the pin (by its id), or of every pin for null. */
    public void dismissCallout(LuaTable pin) {
        MapWidgetBase view = getMapView();
        view.showPinInfo(pin == null ? null : findPin(view, pin.getTable("id")));
    }

    private static PinItem findPin(MapWidgetBase view, Object id) {
        for (PinItem pin : view.pinLocations) {
            if (pin.id != null && pin.id.equals(id == null ? null : id.toString())) {
                return pin;
            }
        }
        return null;
    }

    /** removePin: the pin with the table's id. */
    public void removePin(LuaTable pin) {
        Object id = pin.getTable("id");
        if (id != LuaNil.nil) {
            getMapView().removePin(id.toString());
        }
    }

    /** removePins */
    public void removePins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                removePin((LuaTable) pin);
            }
        }
    }

    /** updatePin: the pin with the table's id takes the table's values. */
    public void updatePin(LuaTable pin) {
        if (pin.getTable("id") != LuaNil.nil) {
            getMapView().replacePin(new PinItem(pin));
        }
    }

    /** updatePins */
    public void updatePins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                updatePin((LuaTable) pin);
            }
        }
    }

    /** getBounds: {center, northeast, southwest, latspan, lonspan, zoom, ...}; empty before the map is ready. */
    public LuaTable getBounds() {
        MapWidgetBase view;
        synchronized (this) {
            view = mapView;
        }
        return view == null ? new LuaTable() : view.getMapBounds();
    }

    /** clear: every pin and shape. */
    public void clear() {
        MapWidgetBase view = getMapView();
        view.clearMap();
        view.pinLocations.clear();
        view.secondaryPins.clear();
        view.tertiaryPins.clear();
        view.routeData.clear();
    }

    /** setCalloutVisibility(visible, pin) */
    public void setCalloutVisibility(boolean visible, LuaTable pin) {
        Object id = pin.getTable("id");
        if (id != LuaNil.nil) {
            getMapView().setPinVisibility(visible, id.toString());
        }
    }

    /** loadRawResourceStyle(name, callback) */
    public void loadRawResourceStyle(Object style, Object callback) {
        getMapView().setMapStyle(style == LuaNil.nil ? null : style, callback);
    }

    /** setBounds: the camera to {center, zoom, viewingAngle, orientation}. */
    public void setBounds(LuaTable bounds) {
        getMapView().moveToCamera(bounds);
    }

    /** fitToBounds({locations, animate}) */
    public void fitToBounds(LuaTable bounds) {
        getMapView().fitToBounds(bounds);
    }

    @Override
    public void releaseView() {
        MapWidgetBase view = mapView;
        if (view != null) {
            view.destroyMapFragment();
        }
        super.releaseView();
    }
}
