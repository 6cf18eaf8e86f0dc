/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import android.view.View;

import com.huawei.hms.maps.HuaweiMap;

/** A marker of a map: its position, z-index, visibility, tag and info window. */
public final class Marker {
    private final HuaweiMap map;
    private LatLng position;
    private float zIndex;
    private boolean visible = true;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(HuaweiMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setMarkerAnchor(float u, float v) {
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Asks the map's adapter for the window (the window, else its contents); shown even when both are null. */
    public void showInfoWindow() {
        HuaweiMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
