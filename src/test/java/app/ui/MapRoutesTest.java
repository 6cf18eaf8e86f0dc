/*
 * Starts a local HTTP server that records each request's raw query and answers with a fixed route
 * document, or with a REQUEST_DENIED status when the path is /denied. It then runs the script's
 * searchRoute twice on the VM handler's thread, first with the request dispatcher off and then
 * with MapServiceLib.enabled switched on. It checks the printed lines and the queries the server
 * received. The queries list is filled on the server's thread and read only after waitFor has seen
 * the expected prints.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * kony.map.searchRoutes asks the direction service (a server of this test on 127.0.0.1), directly
 * or through the request dispatcher (MapServiceLib.enabled), and hands the parsed routes to the
 * script; a status other than OK goes to the error callback.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/map_routes")
public class MapRoutesTest {
    // One OK route holding a single leg: distance 1200, duration 60 and one WALKING step. The
    // expected print shows the script reading its overview polyline as 2 points.
    private static final String ROUTE = "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":"
            + "\"_p~iF~ps|U_ulLnnqC\"},\"legs\":[{\"distance\":{\"value\":1200},\"duration\":{\"value\":60},"
            + "\"start_location\":{\"lat\":17.4,\"lng\":78.4},\"end_location\":{\"lat\":17.5,\"lng\":78.5},"
            + "\"steps\":[{\"html_instructions\":\"Walk\",\"travel_mode\":\"WALKING\"}]}]}]}";

    @Test
    public void searchRoutes() throws Exception {
        PlayServices.install();
        List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getRawQuery keeps the URL encoding, which is why the final check looks for
            // "Main+Street" with a plus.
            queries.add(exchange.getRequestURI().getRawQuery());
            boolean denied = exchange.getRequestURI().getPath().equals("/denied");
            byte[] body = (denied ? "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"no key\"}" : ROUTE)
                    .getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body, so it must be the byte length of the UTF-8
            // encoding, not the string length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The server is already running here, so the first search can reach it as soon as the
            // app is up.
            AppHarness.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            search(base + "/route");
            // The first search must bring the prints to 2, "thrown 100" and the routes line. The
            // errors list is the failure message if the wait times out.
            assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 10000));
            // From here on, searches go through the request dispatcher. The flag is static, so it
            // stays set for later code in this JVM.
            MapServiceLib.enabled = true;
            search(base + "/denied");
            // The denied reply adds one line through the error callback, carrying the reply's
            // error_message ("no key").
            assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 10000));
            assertEquals(Arrays.asList("thrown 100", "routes 1 distance 1200 legs 1 steps 1 points 2", "error 0 no key"),
                    AppHarness.prints());
            // Query 0 comes from the first search and query 1 from the denied one, so the
            // destination and the walking mode are checked on different requests.
            assertTrue(queries.toString(), queries.get(0).contains("destination=Main+Street") && queries.get(1).contains("mode=walking"));
        } finally {
            // Stopping in finally releases the port even when an assertion fails. The 0 means no
            // wait for open exchanges.
            server.stop(0);
        }
    }

    // The url is spliced into a single-quoted script literal, so it must not contain a quote. A
    // script exception becomes an AssertionError on the VM handler's thread, not the test thread,
    // so the test sees it only as a timed-out waitFor.
    private static void search(String url) {
        KonyMain.getVmHandlerHolder().post(() -> {
            try {
                KonyJSVM.evaluate("searchRoute('" + url + "');", "test");
            } catch (KonyJSException e) {
                throw new AssertionError(e.message);
            }
        });
    }
}
