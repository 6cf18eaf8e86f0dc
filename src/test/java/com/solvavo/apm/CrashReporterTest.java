/*
 * Serves a local /metrics endpoint with the JDK HttpServer, then starts metrics so the
 * CrashReporter becomes the default handler. An uncaught exception then ends a thread, and the
 * report file must exist with nothing sent. A second metrics start must post the crash event and
 * delete the file.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

/** A crash while "Crash" is tracked is written to the crash report file and sent when the next metrics service starts. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/crash")
public class CrashReporterTest {
    /**
     * Holds the first event of each posted batch. It is synchronized because the server's thread
     * adds while the test thread reads.
     */
    static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void aCrashIsSavedAndSentWithTheNextStart() throws Exception {
        HttpServer server = AppCalls.serve("/metrics", batch -> events.add(batch.getJSONArray("events").getJSONObject(0)));
        try {
            AppHarness.start();
            // the device's battery state, which Android keeps as a sticky broadcast
            KonyMain.getAppContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
            AppCalls.call("startMetrics", url);
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("tracking crashes"), 10000));
            // the monitoring thread takes setEventTracking after the script has gone on
            assertTrue(AppHarness.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter, 10000));
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            crashing.start();
            // join returns only after the thread has ended, by which time its uncaught-exception
            // handler has run.
            crashing.join();
            File report = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
            assertTrue(report.exists());
            // Nothing is sent yet: until the next start, the crash exists only in the file.
            assertTrue(events.isEmpty());

            AppCalls.call("startMetrics", url); // as the next start does
            assertTrue(AppHarness.waitFor(() -> !events.isEmpty() && !report.exists(), 10000));
            JSONObject crash = events.get(0);
            JSONObject meta = new JSONObject(crash.getString("metaData"));
            // The four fields are joined into one string, so a single mismatch shows them all.
            assertEquals("Crash java.lang.IllegalStateException java.lang.IllegalStateException: boom session1",
                    crash.getString("type") + " " + crash.getString("subType") + " " + meta.getString("errmsg")
                            + " " + meta.getString("sessionid"));
            // The trace must contain this test class, where the throwing lambda is defined.
            assertTrue(meta.getString("errstacktrace").contains("CrashReporterTest"));
            assertEquals(40.0, meta.getDouble("chargelevel"), 0);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
