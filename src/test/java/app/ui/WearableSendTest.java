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

/**
 * kony.wearable.putDataItem and sendMessage on a phone without Play services: each status
 * callback gets 4 (service missing); a path without the leading "/" is error 101.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/wear_send")
public class WearableSendTest {
    @Test
    public void send() {
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals("thrown 101", AppHarness.prints().get(0));
        assertTrue(AppHarness.prints().containsAll(Arrays.asList("data status 4", "message status 4")));
    }
}
