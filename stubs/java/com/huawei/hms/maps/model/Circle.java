/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public final class Circle {
    private final HuaweiMap map;
    private final LatLng center;
    private final double radius;

    public Circle(HuaweiMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
