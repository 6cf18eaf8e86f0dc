/*
 * Gives scripts a worker-thread object. createInstance requires a string script name as the first
 * argument and builds a JsWorker from all the arguments. execute then applies each call to that
 * worker, which arrives as the first argument: it registers or unregisters an event callback,
 * posts a message, or terminates the worker.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * kony.worker.WorkerThread: new kony.worker.WorkerThread(scriptName) runs the script on a worker
 * thread (JsWorker); addEventListener / removeEventListener ("message", "error"), postMessage
 * and terminate.
 */
public class WorkerLib extends JSLibrary {
    /**
     * These are the names execute can receive as api. A name that matches no branch there does
     * nothing and returns null.
     */
    private static final String[] methods = {"addEventListener", "removeEventListener", "postMessage", "terminate"};

    @Override
    public String getNameSpace() {
        return "kony.worker.WorkerThread";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public Object createInstance(Object[] params, long jsObject) {
        // A missing name raises error 100, and a name that is not a string raises error 101.
        if (params.length < 1) {
            throw new LuaError(100, "Error", "WorkerThread: InvalidParameter. Script name missing");
        }
        if (!(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "WorkerThread: InvalidParameter. Script name must be a string");
        }
        return new JsWorker(params, jsObject);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        // params[0] is the object that createInstance returned for this instance, so the cast to
        // JsWorker holds for it.
        JsWorker worker = (JsWorker) params[0];
        if (api.equals("addEventListener") || api.equals("removeEventListener")) {
            // Both listener calls need a string event type and a Function. For example,
            // addEventListener("message") with no callback has length 2 and throws 101.
            if (params.length < 3 || !(params[1] instanceof String) || !(params[2] instanceof Function)) {
                throw new LuaError(101, "Error", "WorkerThread: InvalidParameter. " + api + "(eventType, callback)");
            }
            if (api.equals("addEventListener")) {
                worker.register((String) params[1], (Function) params[2]);
            } else {
                worker.unregister((String) params[1], (Function) params[2]);
            }
        } else if (api.equals("postMessage")) {
            // postMessage with no payload still notifies the worker, passing LuaNil.nil rather
            // than Java null.
            worker.notify(params.length > 1 ? params[1] : LuaNil.nil);
        } else if (api.equals("terminate")) {
            worker.reset();
        }
        return null;
    }
}
