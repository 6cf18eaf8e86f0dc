package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/**
 * Payload checksums: a request carries "nonce;checksum" over its body, which a server on this
 * machine checks; its answer's checksum gives integrityStatus 1 when it matches, 2 when not.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/net")
public class HttpIntegrityTest {
    /**
     * Synchronized because the response callbacks add to it while the test thread reads its size.
     */
    static final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /**
     * Hashes the UTF-8 bytes and returns uppercase hex with two digits per byte, 64 characters in
     * all; the server builds every checksum with it.
     */
    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void checksumsAreSentAndAnswersChecked() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // check[0] is the nonce and check[1] is the checksum. If the header is missing,
                // the exception is caught below and the answer is a 500.
                String[] check = ex.getRequestHeaders().getFirst("X-Check").split(";");
                // The expected request checksum is sha256("Request:salt1:" + nonce + ":" +
                // sha256(body)); the salt matches the one in the config.
                boolean requestOk = check[1].equals(sha256("Request:salt1:" + check[0] + ":" + sha256(body)));
                byte[] answer = ("request " + requestOk).getBytes(StandardCharsets.UTF_8);
                // The response checksum uses the same nonce and salt with the "Response" prefix,
                // taken over the answer text.
                String sum = sha256("Response:salt1:" + check[0] + ":" + sha256(new String(answer, StandardCharsets.UTF_8)));
                ex.getResponseHeaders().add("X-Check", ex.getRequestURI().getPath().equals("/good") ? sum : "0" + sum);
                ex.sendResponseHeaders(200, answer.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
            } catch (Exception e) {
                // Any failure while handling gets a 500 with no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        server.start();
        try {
            AppHarness.start();
            LuaTable config = new LuaTable();
            config.setTable("algo", "SHA256");
            config.setTable("salt", "salt1");
            config.setTable("headerName", "X-Check");
            config.setTable("validateResp", Boolean.TRUE);
            LuaTable hosts = new LuaTable();
            // The only listed host is the one the server binds to, so both requests are covered by
            // the integrity checks.
            hosts.list.add("127.0.0.1");
            config.setTable("hostNamesList", hosts);
            LuaTable noSalt = new LuaTable();
            noSalt.setTable("algo", "SHA256");
            try {
                // A config without a salt must be refused with LuaError code 101 before the real
                // init.
                HttpIntegrityUtil.init(new Object[]{noSalt});
                fail("init without a salt");
            } catch (LuaError e) {
                assertEquals(101, e.getErrorCode());
            }
            HttpIntegrityUtil.init(new Object[]{config});
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Both requests pass the server's check ("request true"); the answer from /good
            // validates as 1 and the one from /bad as 2.
            assertEquals(Arrays.asList("request true 1", "request true 2"),
                    Arrays.asList(send(base + "/good"), send(base + "/bad")));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    static String send(String url) {
        // The first result added after this index belongs to this call, because send waits for it
        // before returning.
        int before = results.size();
        // Posts the single form parameter a=1, with empty headers, through the app's VM handler.
        SimEvent.getInstance().sendRequest(url, Collections.singletonList(new SimpleEntry<>("a", "1")).iterator(), null,
                new Hashtable<>(), KonyMain.getVmHandlerHolder(), new AsyncResponseTask() {
                    // Returns the same instance, so the callbacks below are the ones that run.
                    protected AsyncResponseTask copy() { return this; }
                    protected void onStatus(int status) { }
                    protected void onContent(String content, HashMap<String, Object> response) {
                        results.add(content + " " + response.get("integrityStatus"));
                    }
                    protected void onFailure(int code, String error, HashMap<String, Object> response) {
                        results.add("failure " + code + " " + error);
                    }
                });
        // Fails with the URL as its message if no result arrives within 10 seconds.
        assertTrue(url, AppHarness.waitFor(() -> results.size() > before, 10000));
        return results.get(before);
    }
}
