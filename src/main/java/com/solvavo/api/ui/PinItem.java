/*
 * Reads a map pin's script table once, in the constructor, into public fields that map code reads
 * directly. Nil values become null, and numbers go through CommonUtil.convertType. The private
 * fields hold the marker, pin view and callout state that map code later sets through the setters;
 * none of them is read from the table except calloutVisible.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * A pin of a map, read from the script's pin table {id, lat, lon, name, desc, image,
 * calloutPinImage, showCallout, calloutData, navigateAndZoom, isVisible, zIndex}: an image given
 * as a table {source, sourceType, anchor} is its image config. The table is kept (getPinTable).
 */
public class PinItem {
    public String id;
    public String title;
    public String description;
    public float lat;
    public float lon;
    public Object image;
    public LuaTable imageConfig;
    public Object calloutPinImage;
    public LuaTable calloutPinImageConfig;
    public Object calloutData;
    public boolean showCallout = true;
    public boolean calloutRequested;
    public boolean navigateTo = true;
    public boolean visible = true;
    public Double zIndex;

    /**
     * The same table instance that was passed in, kept so getPinTable can hand it back.
     */
    private final LuaTable pinTable;
    private Object marker;
    private View pinView;
    private View calloutView;
    private boolean calloutShown;
    private boolean calloutVisible;

    public PinItem(LuaTable pin) {
        pinTable = pin;
        id = string(pin.getTable("id"));
        title = string(pin.getTable("name"));
        description = string(pin.getTable("desc"));
        lat = number(pin.getTable("lat"));
        lon = number(pin.getTable("lon"));
        // A table value becomes the image config and any other non-nil value the plain image, so a
        // pin has at most one of the two; nil leaves both null.
        Object value = pin.getTable("image");
        if (value instanceof LuaTable) {
            imageConfig = (LuaTable) value;
        } else if (value != LuaNil.nil) {
            image = value;
        }
        value = pin.getTable("calloutPinImage");
        if (value instanceof LuaTable) {
            calloutPinImageConfig = (LuaTable) value;
        } else if (value != LuaNil.nil) {
            calloutPinImage = value;
        }
        value = pin.getTable("calloutData");
        calloutData = value == LuaNil.nil ? null : value;
        // Only a conversion that yields the Boolean.FALSE instance turns these three off, so a
        // missing key keeps the default true.
        showCallout = CommonUtil.convertType(pin.getTable("showCallout"), 0) != Boolean.FALSE;
        navigateTo = CommonUtil.convertType(pin.getTable("navigateAndZoom"), 0) != Boolean.FALSE;
        visible = CommonUtil.convertType(pin.getTable("isVisible"), 0) != Boolean.FALSE;
        // Unlike the flags above, this one is on only for an explicit true and is false by
        // default.
        calloutVisible = Boolean.TRUE.equals(CommonUtil.convertType(pin.getTable("calloutVisibilityState"), 0));
        value = CommonUtil.convertType(pin.getTable("zIndex"), 1);
        // A zIndex that doesn't convert to a Double is stored as null rather than 0.
        zIndex = value instanceof Double ? (Double) value : null;
    }

    private static String string(Object value) {
        // Both Java null and Lua nil give null; a number gives its Java text, for example 5.0
        // gives "5.0".
        return value == null || value == LuaNil.nil ? null : value.toString();
    }

    /** A number or a numeric string, else 0. */
    private static float number(Object value) {
        Object d = CommonUtil.convertType(value, 1);
        // A nil or non-numeric value such as "abc" yields 0f, so a missing lat or lon reads as 0.
        return d instanceof Double ? ((Double) d).floatValue() : 0f;
    }

    public LuaTable getPinTable() {
        return pinTable;
    }

    public Object getMarker() {
        return marker;
    }

    public void setMarker(Object marker) {
        this.marker = marker;
    }

    public View getPinView() {
        return pinView;
    }

    public void setPinView(View pinView) {
        this.pinView = pinView;
    }

    public View getCalloutView() {
        return calloutView;
    }

    public void setCalloutView(View calloutView) {
        this.calloutView = calloutView;
    }

    public boolean isCalloutShown() {
        return calloutShown;
    }

    public void setCalloutShown(boolean shown) {
        calloutShown = shown;
    }

    public boolean isCalloutVisible() {
        return calloutVisible;
    }

    public void setCalloutVisible(boolean visible) {
        calloutVisible = visible;
    }
}
