/*
 * Runs a local HttpServer and sends seven requests through SimEvent.sendRequest, one after
 * another. Each request's Recorder appends one line to the shared results list. send waits for
 * that line before returning, so each result matches its own call. /echo reflects the method,
 * query, body, X-Test header and Cookie, and sets a sid cookie; later lines show that cookie sent
 * back. /moved redirects to /echo, /missing answers 404 and /slow answers only after 2.5 s.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import testing.AppHarness;
import testing.AppRunner;

/** Service calls through the request dispatcher to a server on this machine: POST, GET, cookies, redirect, multipart, errors. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/net")
public class ServiceRequestTest {
    /**
     * Synchronized so Recorder's adds, from whatever thread delivers the callback, do not
     * interleave with the test thread's size() and get() calls.
     */
    static final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /**
     * Turns each outcome into one line: either the content or "failure", code and message, then "
     * | " and the response map's responsecode.
     */
    static class Recorder extends AsyncResponseTask {
        /**
         * Recorder holds no state, so a fresh instance serves as the copy.
         */
        protected AsyncResponseTask copy() { return new Recorder(); }
        /**
         * Status callbacks are ignored; only the final content or failure is recorded.
         */
        protected void onStatus(int status) { }
        protected void onContent(String content, HashMap<String, Object> response) {
            results.add(content + " | " + response.get("responsecode"));
        }
        protected void onFailure(int code, String error, HashMap<String, Object> response) {
            results.add("failure " + code + " " + error + " | " + response.get("responsecode"));
        }
    }

    /**
     * Sends the UTF-8 body with its exact length; closing the stream ends the exchange.
     */
    static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /**
     * params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
     * pair.
     */
    static String send(String url, Hashtable<String, String> config, Map<String, String> headers, String... params) {
        // Only one request is in flight at a time, so the line at index before is this request's.
        int before = results.size();
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) list.add(new SimpleEntry<>(params[i], params[i + 1]));
        SimEvent.getInstance().sendRequest(url, list.iterator(), headers == null ? null : new Hashtable<>(headers),
                config, KonyMain.getVmHandlerHolder(), new Recorder());
        // Waits up to 10 s for the callback.
        assertTrue(url, AppHarness.waitFor(() -> results.size() > before, 10000));
        return results.get(before);
    }

    @Test
    public void requestsReachTheServerAndAnswerTheCallback() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            String text = body.toString("UTF-8");
            // For a multipart body naming field "upload" that holds the file's text, the echo says
            // "multipart ok"; any other multipart body is echoed as it is.
            if (text.contains("Content-Disposition")) text = text.contains("name=\"upload\"") && text.contains("hello file") ? "multipart ok" : text;
            reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + text + " "
                    + ex.getRequestHeaders().getFirst("X-Test") + " " + ex.getRequestHeaders().getFirst("Cookie"));
        });
        // The expected "POST r=1" line shows the redirect was followed with the method kept and
        // the new query.
        server.createContext("/moved", ex -> { ex.getResponseHeaders().add("Location", "/echo?r=1"); reply(ex, 302, ""); });
        server.createContext("/missing", ex -> reply(ex, 404, "nope"));
        server.createContext("/slow", ex -> {
            try { Thread.sleep(2500); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            reply(ex, 200, "late");
        });
        server.start();
        try {
            AppHarness.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Hashtable<String, String> get = new Hashtable<>();
            get.put("method", "get");
            // Same as get plus timeout "1"; the /slow request uses it.
            Hashtable<String, String> timeout = new Hashtable<>(get);
            timeout.put("timeout", "1");
            // The file's text is what the /echo handler looks for in the multipart body.
            File file = File.createTempFile("upload", ".txt");
            Files.write(file.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
            // Each line is method, query (null when absent), body, X-Test and Cookie. The first
            // POST has no cookie yet, and the GET sends q=2 in the query with an empty body.
            // responsecode prints as 200.0, so it is held as a floating-point number. For "no url"
            // and /slow, it equals the error code.
            assertEquals(AppHarness.errors().toString(), Arrays.asList(
                    "POST null a=1&b=x+y hi null | 200.0",
                    "GET q=2&  null sid=abc | 200.0",
                    "POST r=1  null sid=abc | 200.0",
                    "POST null multipart ok null sid=abc | 200.0",
                    "failure 1012 Request Failed | 404.0",
                    "failure 1005 Invalid input url | 1005.0",
                    "failure 1015 Cannot find host | 1015.0"), Arrays.asList(
                    send(base + "/echo", new Hashtable<>(), Collections.singletonMap("X-Test", "hi"), "a", "1", "b", "x y"),
                    send(base + "/echo", get, null, "q", "2"),
                    send(base + "/moved", new Hashtable<>(), null),
                    send(base + "/echo", new Hashtable<>(), null, "filename=upload", file.getAbsolutePath()),
                    send(base + "/missing", get, null),
                    send("no url", new Hashtable<>(), null),
                    send(base + "/slow", timeout, null)));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
