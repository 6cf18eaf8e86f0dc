package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * A script's request (kony.net.HttpRequest), sent by the request dispatcher (SimEvent) on its own
 * thread. Its state is the table's readyState (0, 1 opened, 4 done), status and
 * responseText; its events (readystatechange, load, error, timeout, abort) and those of its upload
 * (loadstart, progress, load, loadend, error, timeout, abort) reach the listeners on the VM thread.
 */
public class HttpRequest extends UploadObject {
    private final UploadObject upload = UploadObject.createUpload();
    private String method = "GET";
    private String url = null;
    private String contentType = null;
    private Hashtable<String, String> headers = new Hashtable<String, String>();
    private ServiceInvokeThread thread = null;
    private MultipartRequestBody multipart = null;
    /** Counts the sends and aborts: an answer to an earlier one is stale and dropped. */
    private int sends = 0;
    private boolean uploading = false;

    public HttpRequest(long jsObject) {
        super(jsObject);
        setTable("upload", upload);
        setTable("readyState", 0.0);
        setTable("status", 0.0);
        setTable("responseText", "");
    }

    void open(String method, String url) {
        this.method = method.toUpperCase();
        this.url = url;
        this.headers = new Hashtable<String, String>();
        this.contentType = null;
        setState(1);
    }

    /** Content-Type goes to the body (a multipart body has its own), the others to the connection. */
    void setRequestHeader(String name, String value) {
        if (name.equalsIgnoreCase("Content-Type")) {
            contentType = value;
        } else {
            headers.put(name, value);
        }
    }

    /** body: LuaNil.nil, a String, a FormData's RequestParams or a RawBytes. A GET sends none. */
    void send(Object body) {
        HttpEntity entity = null;
        multipart = null;
        if (method.equals("POST") && body instanceof String) {
            StringEntity text = new StringEntity((String) body, "UTF-8");
            if (contentType != null) {
                text.setContentType(contentType);
            }
            entity = text;
        } else if (method.equals("POST") && body != LuaNil.nil) {
            multipart = new MultipartRequestBody();
            if (body instanceof RawBytes) {
                multipart.setRawBytes((RawBytes) body);
            } else {
                multipart.setFileData((RequestParams) body);
            }
            entity = multipart.buildEntity();
        }
        Hashtable<Object, Object> config = new Hashtable<Object, Object>();
        config.put("method", method.toLowerCase());
        Object timeout = getTable("timeout");
        if (timeout instanceof Double) {
            config.put("timeout", timeout);
        }
        uploading = entity != null;
        Answer answer = new Answer(++sends);
        thread = SimEvent.getInstance().sendRequest(url, null, headers, config,
                entity == null ? null : new ProgressEntity(entity, answer), KonyMain.getVmHandlerHolder(), answer);
    }

    /** Ends the request in flight with an abort; its answer, when it comes, is dropped. */
    void abort() {
        if (thread != null) {
            sends++;
            thread.cancel();
            end("abort");
        }
    }

    private void setState(int state) {
        setTable("readyState", (double) state);
        fire(this, "readystatechange", new LuaTable());
    }

    /** The upload, where it was still going, ends as the request does (load, error, timeout, abort). */
    private void end(String type) {
        thread = null;
        if (multipart != null) {
            multipart.closeStreams();
        }
        if (uploading) {
            uploading = false;
            fire(upload, type, new LuaTable());
            fire(upload, "loadend", new LuaTable());
        }
        setState(4);
        fire(this, type, new LuaTable());
    }

    /** Calls target's listeners of type with the event (its type set), the target as this. */
    private static void fire(UploadObject target, String type, LuaTable event) {
        ArrayList<Function> listeners = target.getListeners(type);
        if (listeners == null) {
            return;
        }
        event.setTable("type", type);
        for (Function listener : new ArrayList<Function>(listeners)) {
            try {
                listener.call(new Object[]{event}, target);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "HttpRequest", type + " listener failed: " + e);
            }
        }
    }

    /**
     * The dispatcher's answers to one send, on the VM thread (its 200 comes after a failed connect
     * too, so only the end tells), and the body's progress as it is written.
     */
    private class Answer extends AsyncResponseTask implements ProgressReporter {
        private final int send;

        Answer(int send) {
            this.send = send;
        }

        @Override
        protected AsyncResponseTask copy() {
            return new Answer(send);
        }

        @Override
        protected void onStatus(int status) {
            if (send != sends) {
                return;
            }
            if (status == 100 && uploading) {
                fire(upload, "loadstart", new LuaTable());
            } else if (status == 300) {
                end("abort");
            }
        }

        @Override
        protected void onContent(String content, HashMap<String, Object> response) {
            answered(content, response, "load");
        }

        /** errorCode 1015 is the engine's timeout. */
        @Override
        protected void onFailure(int errorCode, String error, HashMap<String, Object> response) {
            answered(error, response, errorCode == 1015 ? "timeout" : "error");
        }

        /** status: the HTTP status, or the engine's error code where no answer came. */
        private void answered(String text, HashMap<String, Object> response, String type) {
            if (send != sends) {
                return;
            }
            Object status = response == null ? null : response.get("responsecode");
            setTable("status", status instanceof Double ? status : 0.0);
            setTable("responseText", text == null ? "" : text);
            end(type);
        }

        @Override
        public void reportProgress(final long bytesWritten, final long total) {
            KonyMain.getVmHandlerHolder().post(new Runnable() {
                public void run() {
                    if (send == sends && uploading) {
                        LuaTable event = new LuaTable();
                        event.setTable("loaded", (double) bytesWritten);
                        event.setTable("total", (double) total);
                        fire(upload, "progress", event);
                    }
                }
            });
        }
    }
}
