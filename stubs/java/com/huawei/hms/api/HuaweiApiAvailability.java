/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

/** HMS Core is there when its package (com.huawei.hwid) is installed and enabled: 0, else 1 (missing). */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.huawei.hwid", 0).applicationInfo.enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
