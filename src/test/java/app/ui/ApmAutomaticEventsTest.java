/*
 * Runs the apm_auto app against a local HTTP server. Its /metrics handler flattens every posted
 * event into a "type:formId:widgetId" string, leaving a part empty where the field is absent, and
 * its /data path serves as a plain service. The test waits for frmHome to be on screen and clicks
 * btnPay. It then calls /data itself, asks the script to flush, and compares the received events
 * in arrival order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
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

/** Form entries and exits, a tap and a service call reach the metrics server without the script sending them. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/apm_auto")
public class ApmAutomaticEventsTest {
    /**
     * Filled by the server's handler thread and read by the test thread, hence the synchronized
     * wrapper.
     */
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void formsTapsAndServiceCallsAreReported() throws Exception {
        HttpServer server = AppCalls.serve("/metrics", batch -> {
            JSONArray list = batch.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                events.add(e.getString("type") + ":" + e.optString("formId") + ":" + e.optString("widgetId"));
            }
        }, "/data");
        try {
            AppHarness.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AppCalls.call("startMetrics", base + "/metrics");
            // The button must be attached to a window before it is clicked. The expected sequence
            // shows frmHome entered, left for frmNext and entered again before the tap.
            assertTrue(AppHarness.waitFor(() -> KonyMain.getActContext().getCurrentForm() != null
                    && "frmHome".equals(KonyMain.getActContext().getCurrentForm().getID())
                    && KonyMain.getActContext().getCurrentForm().getChildWidget("btnPay").getWidget().isAttachedToWindow(), 10000));
            KonyMain.getActContext().getCurrentForm().getChildWidget("btnPay").getWidget().performClick();
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("paid"), 10000));
            AppCalls.get(base + "/data");
            AppCalls.call("flush", "");
            assertTrue(AppHarness.waitFor(() -> events.size() >= 6, 10000));
            assertEquals(Arrays.asList("FormEntry:frmHome:", "FormExit:frmHome:", "FormEntry:frmNext:",
                    "FormExit:frmNext:", "FormEntry:frmHome:", "Touch:frmHome:btnPay", "ServiceRequest:frmHome:"), events);
        } finally {
            server.stop(0);
        }
    }
}
