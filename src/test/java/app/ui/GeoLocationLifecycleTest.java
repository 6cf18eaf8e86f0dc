/*
 * Moves the app to the background and back with ActivityLifeCycleDispatcher and moves the device
 * in each state, counting prints. In the background only one watch prints, for latitude 1. After
 * dispatchStart, a move to latitude 2 reaches both watches, so there are three prints in all.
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

/**
 * While the app is in the background only watches with requireBackgroundAccess get positions;
 * back in the foreground the others get them again.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/location_lifecycle")
public class GeoLocationLifecycleTest {
    @Test
    public void backgroundWatches() {
        PlayServices.install();
        PlayServices.grantLocation();
        AppHarness.start();
        ActivityLifeCycleDispatcher.dispatchStop();
        PlayServices.moveTo(1, 0);
        // Waiting for exactly one print shows that the other watch stayed silent while the app was
        // stopped.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000));
        ActivityLifeCycleDispatcher.dispatchStart();
        PlayServices.moveTo(2, 0);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals("background 1", AppHarness.prints().get(0));
        // The order of the two foreground prints is not fixed, so containsAll checks them without
        // order.
        assertTrue(AppHarness.prints().containsAll(Arrays.asList("foreground 2", "background 2")));
    }
}
