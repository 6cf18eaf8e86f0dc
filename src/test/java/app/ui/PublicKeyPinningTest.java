/*
 * Checks public key pinning against two local HTTPS servers. A custom runner first makes two key
 * pairs with the JDK's keytool and imports both certificates into one trust store. It then writes
 * a pin file naming only the "pinned" key's hash and sets the trust store and folder system
 * properties. The test starts one server per key, each replying with its alias. It sends a GET to
 * each through SimEvent with the ServiceRequestTest recorder and reads the new entry in that
 * class's shared results list.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import testing.AppHarness;
import testing.AppRunner;

/**
 * Pinning from the app's certs/public_keys.json: two HTTPS servers on 127.0.0.1 with self-signed
 * keys made here (both in the host's trust store); the key pinned for 127.0.0.1 passes, the other
 * fails with error 1000.
 */
@RunWith(PublicKeyPinningTest.Runner.class)
@AppRunner.App("src/test/apps/pinning")
public class PublicKeyPinningTest {
    /**
     * The password for all three keystores. It must equal the "changeit" given to keytool, or load
     * and key manager setup fail.
     */
    static final char[] PASS = "changeit".toCharArray();

    /** Makes the keys and the app folder with their pins before the app's assets are packed. */
    public static class Runner extends AppRunner {
        /**
         * Java allows nothing before super, so the preparation runs inside its argument, before
         * AppRunner handles the class.
         */
        public Runner(Class<?> c) throws Exception {
            super(prepare(c));
        }

        static Class<?> prepare(Class<?> c) throws Exception {
            // A new folder for each run. Its path is published as pinning.dir so load can find the
            // keystores later.
            Path dir = Files.createTempDirectory("pinning");
            System.setProperty("pinning.dir", dir.toString());
            Path app = dir.resolve("app");
            Files.createDirectories(app.resolve("certs"));
            // The path is relative to "..", so this only works when the working directory is one
            // level below the folder holding src/test/apps.
            Files.copy(Path.of("..", "src/test/apps/pinning/application.properties"), app.resolve("application.properties"));
            for (String alias : new String[]{"pinned", "other"}) {
                run(keytool(), "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", dir.resolve(alias + ".p12").toString(), "-storepass", "changeit");
                run(keytool(), "-exportcert", "-alias", alias, "-keystore", dir.resolve(alias + ".p12").toString(),
                        "-storepass", "changeit", "-file", dir.resolve(alias + ".cer").toString());
                run(keytool(), "-importcert", "-noprompt", "-alias", alias, "-file", dir.resolve(alias + ".cer").toString(),
                        "-storetype", "PKCS12", "-keystore", dir.resolve("trust.p12").toString(), "-storepass", "changeit");
            }
            // The pin is Base64 of the SHA-256 digest of the public key's encoded form, which
            // getEncoded returns as the X.509 SubjectPublicKeyInfo.
            KeyStore ks = load("pinned");
            byte[] spki = ks.getCertificate("pinned").getPublicKey().getEncoded();
            String pin = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(spki));
            Files.write(app.resolve("certs/public_keys.json"),
                    ("{\"127.0.0.1\": [\"" + pin + "\"], \"*.example.com\": \"AAAA\"}").getBytes(StandardCharsets.UTF_8));
            // These are the standard JSSE properties for the default trust store. The JVM reads
            // them when the default trust manager is first built, so they are set before any TLS
            // use.
            System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("app.dir", app.toString());
            return c;
        }

        /**
         * Uses the keytool of the JDK running the tests, so no PATH lookup is needed.
         */
        static String keytool() {
            return Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        }

        /**
         * Merges stderr into stdout and reads all output before waitFor, so the process cannot
         * stall on a full pipe. A nonzero exit code raises an exception with the command line and
         * its output.
         */
        static void run(String... cmd) throws Exception {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
        }
    }

    /**
     * Reads alias.p12 from the folder recorded in pinning.dir, so it works only after prepare has
     * run.
     */
    static KeyStore load(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(Path.of(System.getProperty("pinning.dir"), alias + ".p12").toFile())) {
            ks.load(in, PASS);
        }
        return ks;
    }

    /**
     * The server's only key is the alias's key pair. Null trust managers mean the defaults are
     * used, and no client certificate is requested. Each reply body is the alias name, so the
     * result shows which server answered.
     */
    static HttpsServer server(String alias) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(alias), PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> {
            byte[] body = alias.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        return server;
    }

    @Test
    public void thePinnedKeyPassesAndAnotherFails() throws Exception {
        HttpsServer pinned = server("pinned");
        HttpsServer other = server("other");
        try {
            AppHarness.start();
            // A pinned server's result is its body and the status 200.0, joined by " | ".
            assertEquals("pinned | 200.0", send("https://127.0.0.1:" + pinned.getAddress().getPort() + "/"));
            // The other server's key hash is not in the pin list, so the request fails with code
            // 1000 and no body reaches the result.
            assertEquals("failure 1000 Unknown Error while connecting | 1000.0", send("https://127.0.0.1:" + other.getAddress().getPort() + "/"));
        } finally {
            pinned.stop(0);
            other.stop(0);
        }
    }

    /**
     * Records the results size first and returns the first entry added after the call, so entries
     * from earlier requests are ignored. Waits up to 10 s and fails with the url if nothing
     * arrives.
     */
    static String send(String url) {
        List<String> results = ServiceRequestTest.results;
        int before = results.size();
        Hashtable<String, String> get = new Hashtable<>();
        get.put("method", "get");
        SimEvent.getInstance().sendRequest(url, Collections.emptyIterator(), null, get, KonyMain.getVmHandlerHolder(),
                new ServiceRequestTest.Recorder());
        assertTrue(url, AppHarness.waitFor(() -> results.size() > before, 10000));
        return results.get(before);
    }
}
