package app.ui;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * The request dispatcher: sends an HTTP request on its own thread (ServiceInvokeThread) and
 * reports its statuses and result to the callback through the handler.
 */
public class SimEvent {
    private static final SimEvent instance = new SimEvent();

    public static SimEvent getInstance() {
        return instance;
    }

    /**
     * params: Map.Entry items (name, value; a name "filename=..." sends the value as a file),
     * headers: name to value, config: method ("get" or "post"), timeout (seconds),
     * disableIntegrityCheck. Returns the running request.
     */
    public ServiceInvokeThread sendRequest(String url, Iterator params, Hashtable headers, Hashtable config,
                                           HandlerHolder handler, AsyncResponseTask callback) {
        return sendRequest(url, params, headers, config, null, handler, callback);
    }

    /** As above, with a body (or null) that the connection writes in place of the params. */
    ServiceInvokeThread sendRequest(String url, Iterator params, Hashtable headers, Hashtable config, HttpEntity body,
                                    HandlerHolder handler, AsyncResponseTask callback) {
        ServiceInvokerConnection connection = new ServiceInvokerConnection(url);
        connection.setBody(body);
        if (config != null) {
            connection.setConfig(config);
        }
        while (params != null && params.hasNext()) {
            Map.Entry param = (Map.Entry) params.next();
            connection.addParam(param.getKey(), param.getValue());
        }
        if (headers != null) {
            for (Object name : headers.keySet()) {
                connection.addHeader(name.toString(), headers.get(name).toString());
            }
        }
        ServiceInvokeThread thread = new ServiceInvokeThread(connection, handler, callback);
        thread.start();
        return thread;
    }
}
