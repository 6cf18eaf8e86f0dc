package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.AsyncResponseTask;
import app.ui.SimEvent;

/**
 * What several tests do around the running app: call a script function, serve and request over
 * HTTP on this machine, give the device a back camera.
 */
public final class AppCalls {
    private AppCalls() {
    }

    /** What a test server does with a JSON body posted to it. */
    public interface Body {
        void accept(JSONObject body) throws Exception;
    }

    /** Has the VM call the script's global function with one argument, as the runtime's messages do. */
    public static void call(String function, Object arg) {
        Message m = Message.obtain();
        m.what = 1;
        m.obj = KonyJSVM.getGlobal(function);
        Bundle b = new Bundle();
        b.putSerializable("key0", (Serializable) arg);
        m.setData(b);
        KonyMain.getVmThreadHandler().sendMessage(m);
    }

    /**
     * A started server on 127.0.0.1: each JSON body posted to path goes to bodies (a body it cannot
     * take is answered 500); each of the other paths answers 200 with nothing.
     */
    public static HttpServer serve(String path, Body bodies, String... otherPaths) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            int status = 200;
            try {
                bodies.accept(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                status = 500;
            }
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        for (String other : otherPaths) {
            server.createContext(other, ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        }
        server.start();
        return server;
    }

    /** Sends a GET request through the runtime's network layer and waits until it has ended. */
    public static void get(String url) {
        List<String> done = new CopyOnWriteArrayList<>();
        Hashtable<String, String> get = new Hashtable<>();
        get.put("method", "get");
        SimEvent.getInstance().sendRequest(url, Collections.emptyIterator(), null, get, KonyMain.getVmHandlerHolder(),
                new AsyncResponseTask() {
                    protected AsyncResponseTask copy() { return this; }
                    protected void onStatus(int status) { }
                    protected void onContent(String content, HashMap<String, Object> response) { done.add("ok"); }
                    protected void onFailure(int code, String error, HashMap<String, Object> response) { done.add("failed"); }
                });
        assertTrue(url, AppHarness.waitFor(() -> !done.isEmpty(), 10000));
    }

    /** Gives the device a back camera (id 0) and the app the permissions. */
    public static void backCamera(String... permissions) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
