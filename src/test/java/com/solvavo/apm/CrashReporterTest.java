package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/** A crash while "Crash" is tracked is written to the crash report file and sent when the next metrics service starts. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/crash")
public class CrashReporterTest {
    static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    static void startMetrics(String url) {
        Message m = Message.obtain();
        m.what = 1;
        m.obj = KonyJSVM.getGlobal("startMetrics");
        Bundle b = new Bundle();
        b.putSerializable("key0", url);
        m.setData(b);
        KonyMain.E().sendMessage(m);
    }

    @Test
    public void aCrashIsSavedAndSentWithTheNextStart() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metrics", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            try {
                events.add(new JSONObject(body.toString("UTF-8")).getJSONArray("events").getJSONObject(0));
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            AppHarness.start();
            // the device's battery state, which Android keeps as a sticky broadcast
            KonyMain.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
            startMetrics(url);
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("tracking crashes"), 10000));
            // the monitoring thread takes setEventTracking after the script has gone on
            assertTrue(AppHarness.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter, 10000));
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            crashing.start();
            crashing.join();
            File report = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
            assertTrue(report.exists());
            assertTrue(events.isEmpty());

            startMetrics(url); // as the next start does
            assertTrue(AppHarness.waitFor(() -> !events.isEmpty() && !report.exists(), 10000));
            JSONObject crash = events.get(0);
            JSONObject meta = new JSONObject(crash.getString("metaData"));
            assertEquals("Crash java.lang.IllegalStateException java.lang.IllegalStateException: boom session1",
                    crash.getString("type") + " " + crash.getString("subType") + " " + meta.getString("errmsg")
                            + " " + meta.getString("sessionid"));
            assertTrue(meta.getString("errstacktrace").contains("CrashReporterTest"));
            assertEquals(40.0, meta.getDouble("chargelevel"), 0);
        } finally {
            server.stop(0);
        }
    }
}
