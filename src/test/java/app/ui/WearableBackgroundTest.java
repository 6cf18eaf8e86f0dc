/*
 * Builds the listener service with Robolectric and hands it a message before the script has a
 * listener. The test then runs the script's listen() on the VM thread and expects the held message
 * printed exactly once. A second message, sent after listening began, carries bytes that are not
 * valid UTF-8 and must arrive as raw bytes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * The background listener service keeps a message that arrives before the script listens and
 * hands it over once kony.wearable.setMessageListener is called.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/wear_background")
public class WearableBackgroundTest {
    @Test
    public void pendingMessageDelivered() {
        AppHarness.start();
        // create() runs the service's onCreate before any message is given to it.
        KonyWearableListenerService service = Robolectric.buildService(KonyWearableListenerService.class).create().get();
        // Arrives before listen() has run, so the service must keep it.
        service.onMessageReceived(WearableForegroundTest.message(1, "/sync", "done".getBytes(StandardCharsets.UTF_8), "watch-2"));
        // The script is evaluated on the VM handler; a script error is thrown there as an
        // AssertionError carrying the VM's message.
        KonyMain.getVmHandlerHolder().post(() -> {
            try {
                KonyJSVM.evaluate("listen();", "test");
            } catch (KonyJSException e) {
                throw new AssertionError(e.message);
            }
        });
        // Script errors are shown in the failure message.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> !AppHarness.prints().isEmpty(), 5000));
        // Exactly one print: the held message was delivered once, with path, text payload and
        // node.
        assertEquals(Collections.singletonList("background /sync done from watch-2"), AppHarness.prints());
        // A payload that is no UTF-8 text comes as raw bytes.
        service.onMessageReceived(WearableForegroundTest.message(2, "/bin", new byte[] {(byte) 0xff, 0, (byte) 0x80}, "watch-2"));
        // Listening has begun, so this message needs no holding.
        assertTrue(AppHarness.errors().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("background /bin raw bytes from watch-2"), 5000));
    }
}
