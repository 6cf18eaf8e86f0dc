/*
 * Starts a watch, moves the device three times and checks that the script sees two positions and
 * then clears the watch, with the third move producing no print.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/** kony.location.watchPosition reports each new position until clearWatch stops it. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/location_watch")
public class GeoLocationWatchTest {
    @Test
    public void watchUntilCleared() {
        PlayServices.install();
        PlayServices.grantLocation();
        AppHarness.start();
        PlayServices.moveTo(10, 20);
        // Each move is followed by a wait for its print, so positions are delivered one at a time.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("watch 1 10"), 5000));
        PlayServices.moveTo(11, 20);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("cleared 1"), 5000));
        PlayServices.moveTo(12, 20);
        // Idles 300 ms with no condition, so a late print from the third move would show up in the
        // final list.
        AppHarness.waitFor(() -> false, 300);
        assertEquals(Arrays.asList("watch 1 10", "watch 2 11", "cleared 1"), AppHarness.prints());
    }
}
