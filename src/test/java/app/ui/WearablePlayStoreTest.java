/*
 * Runs the wear_store script app and waits for it to print the status it got when opening a Play
 * Store listing on the remote device.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;

/** kony.wearable.openAppListingInPlayStoreOnRemoteDevice without a way to the watch: status 14 (failed). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/wear_store")
public class WearablePlayStoreTest {
    @Test
    public void openListing() {
        AppHarness.start();
        // Checks only that "store status 14" appears within 5000 ms, not where it falls among
        // other prints. The harness errors explain a timeout.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("store status 14"), 5000));
    }
}
