package testing.gms;

import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Play services as Robolectric's package manager shows them: available (0) when the
 * package com.google.android.gms is installed, else SERVICE_MISSING (1). A test installs it with
 * shadowOf(packageManager).installPackage(...).
 */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
public class ShadowPlayServicesAvailability {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, 0);
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).applicationInfo.enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
