/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public final class Polyline {
    private final HuaweiMap map;
    private final float width;
    private final int color;
    private float zIndex;

    public Polyline(HuaweiMap map, PolylineOptions options) {
        this.map = map;
        this.width = options.width;
        this.color = options.color;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        map.remove(this);
    }
}
