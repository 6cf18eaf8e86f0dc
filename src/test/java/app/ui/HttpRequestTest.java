/*
 * Two tests call script functions through AppCalls with local URLs. The first posts a FormData
 * with a file to an HttpServer, which replies with the content type, each part's name (or
 * filename) and value, and the X-Demo header. The second uses a port that nothing listens on, and
 * checks the argument errors and the connection error.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

/** kony.net.HttpRequest from a script: a FormData with a file posted to a server on this machine; a closed port and wrong arguments. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/httprequest")
public class HttpRequestTest {
    @Test
    public void aFormDataWithAFileReachesTheServerWithUploadEvents() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
            // Keeps only the media type and drops the boundary parameter, e.g.
            // "multipart/form-data".
            StringBuilder parts = new StringBuilder(ex.getRequestHeaders().getFirst("Content-Type").split(";")[0]);
            // For each part, the groups are the name, an optional filename, and the value up to
            // the first CR after the blank line that ends the part's headers. A file part with
            // filename notes.txt and content hello becomes "notes.txt=hello".
            Matcher part = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)")
                    .matcher(body.toString("UTF-8"));
            while (part.find()) parts.append(" ").append(part.group(2) != null ? part.group(2) : part.group(1)).append("=").append(part.group(3));
            // Appends the request's X-Demo header, which the expected reply shows as "yes".
            byte[] reply = (parts + " " + ex.getRequestHeaders().getFirst("X-Demo")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            AppHarness.start();
            AppCalls.call("post", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            // Waits up to 10 s for six prints, and shows the prints if they never come.
            assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() >= 6, 10000));
            assertEquals(Arrays.asList("readyState 1", "upload loadstart", "upload load after progress", "upload loadend",
                    "readyState 4", "load 200 multipart/form-data name=one kind=two notes.txt=hello file yes"),
                    AppHarness.prints());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aClosedPortReportsAnErrorAndWrongArgumentsAreRefused() throws Exception {
        int port;
        // Binds to a free port and closes it at once, so nothing listens on that port when the
        // script connects.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        AppHarness.start();
        AppCalls.call("fail", "http://127.0.0.1:" + port + "/none");
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() >= 3, 10000));
        // open and send with wrong arguments give 101. The request to the closed port then ends
        // with error 1000 at readyState 4.
        assertEquals(Arrays.asList("open 101", "send 101", "error 1000 Unknown Error while connecting readyState 4"),
                AppHarness.prints());
    }
}
