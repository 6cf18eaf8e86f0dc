/*
 * Shadows Play services' LocationServices so that its three static client getters return
 * DeviceLocation's clients instead of Play services' own; each getter only forwards the caller's
 * context, so DeviceLocation decides whether a client is new or shared.
 */
package testing.gms;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.SettingsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Play services' location clients on the device under test: they work over Android's LocationManager. */
@Implements(className = "com.google.android.gms.location.LocationServices", isInAndroidSdk = false)
public class ShadowLocationServices {
    /**
     * Robolectric matches these by name and static signature, so the parameter lists must stay as
     * in LocationServices.
     */
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return DeviceLocation.fusedClient(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return DeviceLocation.settingsClient(context);
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return DeviceLocation.geofencingClient(context);
    }
}
