package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.apm.IKonyAPMProvider;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/**
 * Performance monitoring from a script: events, errors and custom metrics batched to a metrics
 * server on this machine, a service call reported by itself, a provider registered with KonyAPM.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/apm")
public class ApmTest {
    static final List<String> batches = Collections.synchronizedList(new ArrayList<>());
    static final List<String> provider = Collections.synchronizedList(new ArrayList<>());

    static void call(String function, Object arg) {
        Message m = Message.obtain();
        m.what = 1;
        m.obj = KonyJSVM.getGlobal(function);
        Bundle b = new Bundle();
        b.putSerializable("key0", (java.io.Serializable) arg);
        m.setData(b);
        KonyMain.E().sendMessage(m);
    }

    @Test
    public void eventsReachTheMetricsServerInBatches() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metrics", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            try {
                JSONObject batch = new JSONObject(body.toString("UTF-8"));
                JSONArray events = batch.getJSONArray("events");
                StringBuilder text = new StringBuilder(batch.getString("userId") + "/" + batch.getString("sessionId")
                        + "/" + batch.getJSONObject("clientParams").getString("appver"));
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    text.append(" ").append(e.getString("type")).append(":").append(e.optString("subType"))
                            .append(":").append(e.optString("flowTag"));
                }
                batches.add(text.toString());
            } catch (Exception e) {
                batches.add("bad " + e);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/data", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        server.start();
        try {
            AppHarness.start();
            KonyAPM.registerListener(new IKonyAPMProvider() {
                public void setUserId(String userId) { provider.add("user " + userId); }
                public void sendEvent(KonyAPMEvent event) { provider.add(event.eventType + " " + event.subEventType); }
            });
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            call("startMetrics", base + "/metrics");
            assertTrue(AppHarness.waitFor(() -> batches.size() == 2, 10000));
            List<String> done = new ArrayList<>();
            Hashtable<String, String> get = new Hashtable<>();
            get.put("method", "get");
            SimEvent.getInstance().sendRequest(base + "/data", Collections.emptyIterator(), null, get, KonyMain.v(),
                    new AsyncResponseTask() {
                        protected AsyncResponseTask copy() { return this; }
                        protected void onStatus(int status) { }
                        protected void onContent(String content, HashMap<String, Object> response) { done.add("ok"); }
                        protected void onFailure(int code, String error, HashMap<String, Object> response) { done.add("failed"); }
                    });
            assertTrue(AppHarness.waitFor(() -> !done.isEmpty(), 10000));
            call("flush", "");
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
