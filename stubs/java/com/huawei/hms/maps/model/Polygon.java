/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final HuaweiMap map;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;

    public Polygon(HuaweiMap map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.holes = new ArrayList<>(options.holes);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public List<List<LatLng>> getHoles() {
        return new ArrayList<>(holes);
    }

    public void remove() {
        map.remove(this);
    }
}
