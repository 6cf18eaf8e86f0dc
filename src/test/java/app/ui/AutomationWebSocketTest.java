/*
 * Starts a WebSocket server on a free local port and has the app's talk function connect to it.
 * For each message the server records eventName and to, then sends an event named other followed
 * by a reply whose count is one above the count received. A message that is not such JSON is
 * recorded as bad. The script's prints and the text the server collected are compared at the end.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

/** An automation script talks to a test server on this machine over a WebSocket. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/automation")
public class AutomationWebSocketTest {
    @Test
    public void messagesGoToTheTestServerAndBack() throws Exception {
        // Appended from the server's thread and read only after the script's four prints have
        // arrived.
        StringBuilder got = new StringBuilder();
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) {
                try {
                JSONObject in = new JSONObject(message);
                got.append(in.getString("eventName")).append(" ").append(in.getString("to"));
                conn.send("{\"eventName\":\"other\"}");
                conn.send(new JSONObject().put("eventName", "reply").put("text", "hi").put("count", in.getInt("count") + 1).toString());
                } catch (org.json.JSONException e) {
                    got.append("bad ").append(message);
                }
            }
            public void onError(WebSocket conn, Exception ex) { }
            // Counted down once the server is listening, so the app does not connect before the
            // port is open.
            public void onStart() { started.countDown(); }
        };
        server.start();
        try {
            assertTrue(started.await(10, TimeUnit.SECONDS));
            AppHarness.start();
            AppCalls.call("talk", (double) server.getPort());
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 15000));
            assertEquals(Arrays.asList("early 203", "reply hi 3", "none null", "bad 203"), AppHarness.prints());
            assertEquals("hello server", got.toString());
        } finally {
            // Waits up to a second for the server to close its connections.
            server.stop(1000);
        }
    }
}
