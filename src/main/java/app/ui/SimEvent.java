package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The request dispatcher: sends a request on a worker thread and hands the outcome to the task
 * (status 400 with the body, or 500 with the error) through the given handler.
 */
public class SimEvent {
    private static SimEvent instance;

    public static synchronized SimEvent getInstance() {
        if (instance == null) {
            instance = new SimEvent();
        }
        return instance;
    }

    /**
     * params: Map.Entry pairs sent as the query (GET) or as a form body (other methods); body:
     * unused here; config: "method" (get or post) and "timeout" (ms).
     */
    public void sendRequest(String url, Iterator params, Object body, Hashtable config, HandlerHolder handler,
                            AsyncResponseTask task) {
        StringBuilder query = new StringBuilder();
        while (params != null && params.hasNext()) {
            Map.Entry entry = (Map.Entry) params.next();
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        String method = config != null && config.get("method") != null ? config.get("method").toString() : "post";
        Object timeout = config != null ? config.get("timeout") : null;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                boolean get = method.equalsIgnoreCase("get");
                String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setRequestMethod(get ? "GET" : "POST");
                if (timeout != null) {
                    int ms = (int) Double.parseDouble(timeout.toString());
                    connection.setConnectTimeout(ms);
                    connection.setReadTimeout(ms);
                }
                if (!get) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                HashMap<String, Object> response = new HashMap<>();
                response.put("responsecode", (double) code);
                response.put("url", target);
                if (code >= 200 && code < 300) {
                    task.setResult(400, read(connection.getInputStream()), 0, response);
                } else {
                    task.setResult(500, "HTTP " + code, 1012, response);
                }
            } catch (IOException | RuntimeException e) {
                task.setResult(500, String.valueOf(e.getMessage()), 1012, null);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            handler.post(task);
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
