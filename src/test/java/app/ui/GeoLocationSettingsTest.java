/*
 * Turns the shadow LocationManager's location off before start, runs later/check.js and waits for
 * two prints. It then turns location on, runs later/checkon.js and waits for the third print. The
 * final list holds the three outcomes in order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * kony.location.checkLocationSettings: a missing onFailure is error 101; location off without
 * leave to change it fails with 1111; location on succeeds.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/location_settings")
public class GeoLocationSettingsTest {
    @Test
    public void settings() {
        // No location grant here; the settings check is tested only against location being on or
        // off.
        PlayServices.install();
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(false);
        AppHarness.start();
        AppHarness.require("later/check.js");
        // Waits on the print count only; the final equality checks the text.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        shadowOf(manager).setLocationEnabled(true);
        AppHarness.require("later/checkon.js");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals(Arrays.asList("thrown 101", "off failed 1111", "on ok"), AppHarness.prints());
    }
}
