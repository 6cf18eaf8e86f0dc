package app.ui;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The TLS set-up that the app's network calls use, made when the network trust config is on. */
public class SslConfig {
    private static SSLSocketFactory socketFactory;

    public static synchronized void initialize() {
        socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /** Gives the connection the platform's host name check. */
    public static void configure(HttpsURLConnection connection) {
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    public static synchronized SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            initialize();
        }
        return socketFactory;
    }
}
