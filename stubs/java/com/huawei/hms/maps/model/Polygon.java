/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public final class Polygon {
    private final HuaweiMap map;

    public Polygon(HuaweiMap map, PolygonOptions options) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
