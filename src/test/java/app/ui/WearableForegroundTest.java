/*
 * Feeds two messages straight into the WearableForegroundListener singleton and waits for the
 * script listener's prints. The first has a UTF-8 payload printed as text; the second's bytes are
 * not valid UTF-8 and it is reported as raw bytes. The static message helper is also used by
 * WearableBackgroundTest.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;

/** kony.wearable.addForegroundMessageListener: a message the watch sends reaches the listener. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/wear_foreground")
public class WearableForegroundTest {
    /** A message from the watch: its request id, path, payload and sending node. */
    static MessageEvent message(int requestId, String path, byte[] data, String nodeId) {
        // Each getter returns the given value as it is; the data array is handed over without a
        // copy.
        return new MessageEvent() {
            public int getRequestId() { return requestId; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return nodeId; }
        };
    }

    @Test
    public void foregroundMessages() {
        AppHarness.start();
        // Request 1 on path /ping from node watch-1, with payload "hi".
        WearableForegroundListener.getInstance().onMessageReceived(message(1, "/ping", "hi".getBytes(StandardCharsets.UTF_8), "watch-1"));
        assertTrue(AppHarness.errors().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("message /ping hi from watch-1"), 5000));
        // A payload that is no UTF-8 text comes as raw bytes.
        WearableForegroundListener.getInstance().onMessageReceived(message(2, "/bin", new byte[] {(byte) 0xff, 0, (byte) 0x80}, "watch-1"));
        // A 0xff byte never occurs in UTF-8, so this payload cannot be read as text.
        assertTrue(AppHarness.errors().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("message /bin raw bytes from watch-1"), 5000));
    }
}
