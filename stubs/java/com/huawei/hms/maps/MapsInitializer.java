/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps;

import android.content.Context;

/** Nothing to load on this host: the stand-in map draws nothing and needs no engine. */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
