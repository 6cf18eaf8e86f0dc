/*
 * Abstract layout that holds a map's shared state: the pin lists, route data, callback slots,
 * default pin and line settings, and the fragment container's id and layout params. MapWidget
 * fills the callback slots and writes to the pin lists directly, then calls the abstract
 * operations, which the SDK-specific subclass implements. The constructor assigns the id and
 * layout params, so both are set before createView is called.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.ui.StateStore;

/**
 * The view of a map widget: a layout (its own id is the container of the map's fragment) that
 * keeps the pins in three tiers, the shapes' data, the callbacks and the settings the map takes
 * once it is ready. The map SDK's view implements the operations.
 */
public abstract class MapWidgetBase extends LinearLayout {
    public Context context;
    public int mapDisplayMode = 1;
    public boolean zoomControlsEnabled = true;
    /**
     * Callbacks are kept as Object, and MapWidget assigns lambdas cast to the MapCallbacks
     * interfaces, so a reader must cast each one back to its matching interface before calling it.
     */
    public Object mapInitListener;
    public Object mapLoadedCallback;
    public Object mapClickCallback;
    public Object mapIdleCallback;
    public Object pinSelectListener;
    public Object pinCalloutClickListener;
    public Object automationRecorder;
    public CalloutViewProvider calloutViewProvider;
    /**
     * MapWidget sets this from defaultPinImage and stores null when the script passes nil.
     */
    public Object defaultPinSource;
    public LuaTable defaultPinConfig;
    /**
     * Primary pins. MapWidget clears this list itself after clearPrimaryPinMarkers and in clear(),
     * and navigateToLocation finds a dropped pin here with indexOf before selecting it.
     */
    public ArrayList<PinItem> pinLocations = new ArrayList<PinItem>();
    public ArrayList<PinItem> secondaryPins = new ArrayList<PinItem>();
    public ArrayList<PinItem> tertiaryPins = new ArrayList<PinItem>();
    /**
     * Route data keyed by string id; MapWidget's clear() empties it together with the three pin
     * lists.
     */
    public Hashtable<String, LuaTable> routeData = new Hashtable<String, LuaTable>();
    public Object defaultLineColor = "0000ffff";
    public Object defaultLineWidth = 3.0;
    public StateStore stateStore;
    public String fragmentTagBase = "KonyMapFragment";
    public int containerId;
    public LinearLayout.LayoutParams containerLayoutParams;
    protected boolean pinsEnabled = true;

    public MapWidgetBase(Context context) {
        super(context);
        this.context = context;
        // generateViewId returns an id that cannot collide with resource ids, so the map
        // fragment's container is found by this id and not by a sibling's.
        containerId = View.generateViewId();
        setId(containerId);
        // The same params object is kept in a field so that setWeight can change it later.
        containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(containerLayoutParams);
    }

    /** Whether taps on pins are taken. */
    public void setPinsEnabled(boolean enabled) {
        pinsEnabled = enabled;
    }

    public abstract boolean isRestoringBounds();

    public abstract void setMyLocationEnabled(Boolean enabled);

    public abstract void setRestoreState(boolean restore);

    public abstract void refreshPins(Boolean moveCameraToFirstPin);

    public abstract View createView();

    /** The map takes the share ratio of its LinearLayout parent's width. */
    public void setWeight(float ratio) {
        // With width 0 a horizontal LinearLayout parent splits the row by weight: for example,
        // ratio 1 beside a sibling of weight 3 gives the map a quarter of the row.
        containerLayoutParams.width = 0;
        containerLayoutParams.weight = ratio;
    }

    public abstract void setZoomLevel(float level);

    public abstract void setMapStyle(Object mapStyleResource, Object callback);

    public abstract void fitToBounds(LuaTable fitToBoundsData);

    public abstract void moveToCamera(LuaTable bounds);

    public abstract LuaTable getMapBounds();

    public abstract void setMapDisplayMode(int displayMode);

    public abstract void setZoomControlsEnabled2(boolean enabled);

    public abstract void setToolbarEnabled(boolean enabled);

    /**
     * navigateTo passes the script's index straight through, and navigateToLocation passes the
     * result of indexOf on pinLocations.
     */
    public abstract void selectPin(int index, boolean showCallout);

    public abstract void clearMap();

    public abstract void removePolyline(String id);

    public abstract void addPolyline(LuaTable polylineData, boolean toAnimate);

    public abstract void addPolygon(LuaTable polygonData, boolean toAnimate);

    public abstract void addCircle(LuaTable circleData, boolean toAnimate);

    public abstract void removePolygon(String id);

    public abstract void removeCircle(String id);

    public abstract void showPinInfo(PinItem pin);

    public abstract void clearPrimaryPinMarkers();

    public abstract void clearSecondaryPinMarkers();

    public abstract void clearTertiaryPinMarkers();

    public abstract boolean hideAllInfoWindows(MotionEvent event);

    public abstract void moveCameraToPin(PinItem pin);

    public abstract void destroyMapFragment();

    public abstract void addPin(PinItem pin);

    public abstract void removePin(String id);

    public abstract void replacePin(PinItem pin);

    public abstract void setPinVisibility(boolean visible, String pinId);

    public abstract void setMultipleCallouts(boolean enabled);

    public abstract void setAutoCenterPin(boolean enabled);

    public abstract void addSecondaryPin(PinItem pin);

    public abstract void removeSecondaryPin(PinItem pin);

    public abstract void refreshSecondaryPins();

    public abstract void addTertiaryPin(PinItem pin);

    public abstract void removeTertiaryPin(PinItem pin);

    public abstract void refreshTertiaryPins();

    public abstract String getWidgetName();
}
