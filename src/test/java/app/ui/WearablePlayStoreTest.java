package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

/** kony.wearable.openAppListingInPlayStoreOnRemoteDevice without a way to the watch: status 14 (failed). */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/wear_store")
public class WearablePlayStoreTest {
    @Test
    public void openListing() {
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("store status 14"), 5000));
    }
}
