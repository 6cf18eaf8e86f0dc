/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

/** Answers from the device's location switch: on gives success, off the status 8502 (change unavailable). */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && manager.isLocationEnabled()) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ApiException(8502, "location settings unavailable"));
    }
}
