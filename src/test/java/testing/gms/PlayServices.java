package testing.gms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The device of a test: Google Play services installed, location permissions granted, a position. */
public final class PlayServices {
    private PlayServices() {
    }

    public static void install() {
        installPackage("com.google.android.gms");
    }

    /** Huawei's HMS Core instead (the stand-in HuaweiApiAvailability looks for it). */
    public static void installHuawei() {
        installPackage("com.huawei.hwid");
    }

    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static void grantLocation() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** The device's GPS reports this position now. */
    public static void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
    }

    /** The ids of the geofences Play services watches now (a reboot forgets them: clear it). */
    public static java.util.Set<String> geofences() {
        return DeviceLocation.geofences.keySet();
    }
}
