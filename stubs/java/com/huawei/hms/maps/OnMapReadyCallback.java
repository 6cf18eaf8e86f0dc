/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
