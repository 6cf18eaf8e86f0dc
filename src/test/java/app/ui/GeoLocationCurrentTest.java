/*
 * Installs Play services through shadows, grants location and sets a position before start, so the
 * script's first getCurrentPosition call prints it. Then later/timeout.js asks again, and the main
 * looper is idled two seconds so the script's timeout can elapse before the test waits for the
 * error print.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * kony.location.getCurrentPosition on a device with Play services: the GPS position reaches the
 * script; with no fresh fix before the timeout the error callback gets 3 (TIMEOUT).
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/location_current")
public class GeoLocationCurrentTest {
    @Test
    public void currentPosition() {
        // The device is set up fully before start, because the script asks for the position during
        // start.
        PlayServices.install();
        PlayServices.grantLocation();
        PlayServices.moveTo(17.385, 78.4867);
        AppHarness.start();
        // The errors list is the failure message, so a script error is shown if the position never
        // prints.
        assertTrue(AppHarness.errors().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("position 17.385,78.4867"), 5000));
        AppHarness.require("later/timeout.js");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("error 3 TIMEOUT"), 5000));
    }
}
