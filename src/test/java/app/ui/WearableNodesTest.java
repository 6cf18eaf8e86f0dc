/*
 * Starts the wear_nodes script app under the Play-services and location shadows. It checks that
 * the app prints exactly two lines: zero connected nodes, then zero capable nodes.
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

/** kony.wearable.getConnectedNodes and getCapabilityAsync find no watch when none is connected. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/wear_nodes")
public class WearableNodesTest {
    @Test
    public void noNodes() {
        AppHarness.start();
        // Polls for up to 5000 ms until there are two prints. On a timeout, the harness's recorded
        // errors become the failure message.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        // The list comparison fixes the order: the node count must come before the capability
        // count.
        assertEquals(Arrays.asList("nodes 0", "capable 0"), AppHarness.prints());
    }
}
