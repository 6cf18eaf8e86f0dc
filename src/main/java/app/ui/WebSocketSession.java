package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The automation session's WebSocket connection to the test server: JSON messages are sent from
 * script tables, and received ones are kept until a script waits for them by their eventName.
 */
public class WebSocketSession {
    private static final String TAG = "AutomationWebSocket";
    /** How long waitForMessage waits when the script gives no timeout (ms). */
    static final long DEFAULT_WAIT = 30000;

    public static volatile boolean connected = false;
    private static WebSocketClient client;
    private static final List<JSONObject> received = new ArrayList<JSONObject>();

    /** Connects to the server at uri, waiting at most timeoutMillis; whether it is connected. */
    static boolean connect(URI uri, long timeoutMillis) throws InterruptedException {
        close();
        WebSocketClient socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                connected = true;
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    synchronized (received) {
                        received.add(json);
                        received.notifyAll();
                    }
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, TAG, "Message is not a JSON object: " + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (client == this) {
                    connected = false;
                }
            }

            @Override
            public void onError(Exception e) {
                KonyApplication.getLogger().log(2, TAG, "WebSocket error: " + e);
            }
        };
        client = socket;
        return socket.connectBlocking(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    static void close() {
        if (client != null) {
            client.close();
            client = null;
        }
        connected = false;
        synchronized (received) {
            received.clear();
        }
    }

    public static WebSocketClient getClient() {
        return client;
    }

    /** Sends the table as a JSON message. */
    public static void sendMessage(LuaTable message) {
        try {
            client.send(LocalStorageBackend.toJson(message).toString());
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "Message not sent: " + e);
        }
    }

    /**
     * Waits for a received message whose eventName is the table's eventName (any message when it
     * has none), at most the table's timeout in ms; {message as a table}, or {nil} when none came.
     */
    public static Object[] waitForMessage(LuaTable filter) {
        Object name = filter.getTable("eventName");
        Object timeout = filter.getTable("timeout");
        long end = System.currentTimeMillis() + (timeout instanceof Double ? ((Double) timeout).longValue() : DEFAULT_WAIT);
        synchronized (received) {
            while (true) {
                for (Iterator<JSONObject> it = received.iterator(); it.hasNext(); ) {
                    JSONObject message = it.next();
                    if (name == LuaNil.nil || name.equals(message.opt("eventName"))) {
                        it.remove();
                        try {
                            return new Object[]{LocalStorageBackend.fromJson(message)};
                        } catch (Exception e) {
                            return new Object[]{LuaNil.nil};
                        }
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return new Object[]{LuaNil.nil};
                }
                try {
                    received.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return new Object[]{LuaNil.nil};
                }
            }
        }
    }
}
