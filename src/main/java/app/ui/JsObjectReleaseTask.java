package app.ui;

import com.solvavo.vmintf.KonyJSVM;

/** Releases a script object's handle; posted to the VM thread. */
public class JsObjectReleaseTask implements Runnable {
    private final long jsObject;

    public JsObjectReleaseTask(long jsObject) {
        this.jsObject = jsObject;
    }

    @Override
    public void run() {
        KonyJSVM.disposePersistent(jsObject);
    }
}
