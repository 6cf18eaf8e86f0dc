package app.ui;

import java.net.HttpURLConnection;
import java.util.Locale;

/** The kind of a response body by its Content-Type: text (JSON, XML, text) or raw data. */
public class ResponseTypes {
    public static final String TEXT = "text";
    public static final String RAW_DATA = "rawdata";

    public static String getResponseType(HttpURLConnection connection) {
        String type = connection.getContentType();
        if (type == null) {
            return TEXT;
        }
        type = type.toLowerCase(Locale.ENGLISH);
        if (type.startsWith("text/") || type.contains("json") || type.contains("xml")
                || type.contains("javascript") || type.contains("x-www-form-urlencoded")) {
            return TEXT;
        }
        return RAW_DATA;
    }
}
