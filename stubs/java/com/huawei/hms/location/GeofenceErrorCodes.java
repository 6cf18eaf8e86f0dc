/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

public class GeofenceErrorCodes {
    public static String getErrorMessage(int code) {
        return "GEOFENCE_ERROR_" + code;
    }
}
