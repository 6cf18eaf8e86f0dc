/*
 * One Robolectric test starts the app and has its script show a browser widget. It then finds the
 * widget's web view in the window's view tree and calls the shadow web view's client callbacks by
 * hand, checking the script's prints for each event. Scripts run through run, which posts them to
 * the script engine's handler and waits for them to finish, so each later assertion sees their
 * effects. A local HTTP server on a free port gives the page a real address, and it is stopped in
 * finally even when an assertion fails.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import testing.AppHarness;
import testing.AppRunner;

/**
 * kony.ui.Browser in a form: the URL with its headers, the page events the web view reports, the
 * app's handling of a request, a script evaluated in the page, loadData, reload, and argument errors.
 * Robolectric's web view neither fetches nor runs the page: the test plays the web view's part.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/browser")
public class BrowserWidgetTest {
    /**
     * Depth-first search that tests the view itself first, then each child in order; it returns
     * the first KonyWeb it meets, or null when the subtree has none.
     */
    static KonyWeb find(View v) {
        if (v instanceof KonyWeb) return (KonyWeb) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            KonyWeb w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * done is set only after evaluate returns, so a script that throws leaves it false and the
     * assertion fails when the ten-second wait runs out.
     */
    static void run(String script) {
        AtomicBoolean done = new AtomicBoolean();
        KonyMain.getVmHandlerHolder().post(() -> {
            try { KonyJSVM.evaluate(script, "test.js"); } catch (Exception e) { throw new RuntimeException(e); }
            done.set(true);
        });
        assertTrue(AppHarness.waitFor(done::get, 10000));
    }

    /**
     * A sub-resource request that is not for the main frame, uses GET and has no headers, used
     * below to report an HTTP error for an image rather than for the page.
     */
    static android.webkit.WebResourceRequest imageRequest(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void browserLoadsReportsAndEvaluates() throws Exception {
        // Port 0 lets the system choose a free port. The /page handler answers 200 with a length
        // of -1, which means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        server.start();
        try {
            KonyMain main = AppHarness.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            run("showPage('" + url + "')");
            assertTrue(AppHarness.waitFor(() -> find(main.getWindow().getDecorView()) != null, 5000));
            KonyWeb web = find(main.getWindow().getDecorView());
            ShadowWebView shadow = shadowOf(web);
            assertEquals(url, shadow.getLastLoadedUrl());
            assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("X-Test"));
            assertEquals("TestAgent", web.getSettings().getUserAgentString());

            shadow.performSuccessfulPageLoadClientCallbacks(); // from now on the shadow reports each load as a success
            shadow.pushEntryToHistory(url);
            shadow.pushEntryToHistory(url + "?n=2");
            // Setting the URL from the script loads ?n=2; with the success callbacks on, the
            // shadow reports start, progress and finish, which the wait below sees as the finished
            // print.
            run("web.requestURLConfig = {URL: '" + url + "?n=2'}");
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("finished " + url + "?n=2"), 5000));
            // The client returns true for app:close, so the web view does not load it; the script
            // prints it as a request instead.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "app:close"));
            // a failed load reports its error, and its end is no success
            shadow.getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "lookup", url + "?bad");
            shadow.getWebViewClient().onPageFinished(web, url + "?bad");
            // a missing image fails no page
            shadow.getWebViewClient().onReceivedHttpError(web, imageRequest(url + "/img.png"),
                    new android.webkit.WebResourceResponse("image/png", null, 404, "Not Found", null, null));
            // The script evaluates document.title in the page, loads data and reloads, which the
            // assertions below read back from the shadow.
            run("runScripts()");
            assertEquals("document.title", shadow.getLastEvaluatedJavascript());
            // The result is handed back JSON-encoded, quotes included, and the print shows it
            // reaches the script's callback unchanged.
            shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Home\"");
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("title \"Home\""), 5000));
            assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
            assertEquals(1, shadow.getReloadInvocations());
            assertTrue(!AppHarness.prints().contains("success " + url + "?bad"));
            assertTrue(AppHarness.prints().toString(), AppHarness.prints().stream().noneMatch(p -> p.contains("img.png")));
            // Only membership is checked, not order, since the events arrive from different
            // callbacks.
            assertTrue(AppHarness.prints().toString(), AppHarness.prints().containsAll(java.util.Arrays.asList("started " + url + "?n=2",
                    "progress 100", "success " + url + "?n=2", "request app:close", "failure 1001 " + url + "?bad", "error 11001", "back true")));
        } finally {
            server.stop(0);
        }
    }
}
