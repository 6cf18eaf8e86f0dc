/*
 * Starts the apm app, registers a listener provider with KonyAPM, then points the script's metrics
 * at a local HTTP server. The /metrics handler turns each posted batch into one line:
 * userId/sessionId/appver, followed by type:subType:flowTag for each event. Two batches are
 * expected from startMetrics alone. A call to /data followed by a flush must then produce a third
 * batch holding only the service request. The script's prints, the three batch lines and the
 * provider's calls are compared in order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.apm.IKonyAPMProvider;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

/**
 * Performance monitoring from a script: events, errors and custom metrics batched to a metrics
 * server on this machine, a service call reported by itself, a provider registered with KonyAPM.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/apm")
public class ApmTest {
    /**
     * Each element is one received batch, appended from the server thread and polled from the test
     * thread.
     */
    static final List<String> batches = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records what KonyAPM hands to the registered provider: the user id, then each event's type
     * with its sub type.
     */
    static final List<String> provider = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void eventsReachTheMetricsServerInBatches() throws Exception {
        HttpServer server = AppCalls.serve("/metrics", batch -> {
            JSONArray events = batch.getJSONArray("events");
            StringBuilder text = new StringBuilder(batch.getString("userId") + "/" + batch.getString("sessionId")
                    + "/" + batch.getJSONObject("clientParams").getString("appver"));
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                text.append(" ").append(e.getString("type")).append(":").append(e.optString("subType"))
                        .append(":").append(e.optString("flowTag"));
            }
            batches.add(text.toString());
        }, "/data");
        try {
            AppHarness.start();
            // Registered before startMetrics runs. The expected list shows it receives the user
            // id, the clicked custom event and the service request, but not the error, exception
            // or cart events.
            KonyAPM.registerListener(new IKonyAPMProvider() {
                public void setUserId(String userId) { provider.add("user " + userId); }
                public void sendEvent(KonyAPMEvent event) { provider.add(event.eventType + " " + event.subEventType); }
            });
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AppCalls.call("startMetrics", base + "/metrics");
            assertTrue(AppHarness.waitFor(() -> batches.size() == 2, 10000));
            AppCalls.get(base + "/data");
            AppCalls.call("flush", "");
            assertTrue(AppHarness.waitFor(() -> batches.size() == 3, 10000));
            assertEquals(Arrays.asList("flow checkout tracking [\"Custom\",\"Error\",\"Exception\",\"ServiceRequest\"]",
                    "caught 101", "caught 100", "caught 101", "started"), AppHarness.prints());
            String p = "user1/session1/1.0";
            assertEquals(Arrays.asList(p + " Custom:clicked:checkout Error:E1:", p + " Exception:H1: Custom:cart:",
                    p + " ServiceRequest:" + base + "/data:"), batches);
            assertEquals(Arrays.asList("user user1", "Custom clicked", "ServiceRequest " + base + "/data"), provider);
        } finally {
            server.stop(0);
        }
    }
}
