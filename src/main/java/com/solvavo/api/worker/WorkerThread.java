/*
 * Runs one worker script on its own Looper thread. Tasks reach the thread through post, which
 * keeps them in pending until run has built the Handler and then hands them over, so messages sent
 * before start keep their order. run evaluates the script's top-level code before looping, so
 * posted messages wait until it finishes. After run ends, ended turns every later post into a
 * no-op.
 */
package com.solvavo.api.worker;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.JsWorker;

/**
 * The thread of a worker script: runs the script in a global scope of its own, then delivers the
 * messages posted to it ({data}) to its onmessage and "message" listeners. The script answers
 * with postMessage(data), and ends with close() or when its JsWorker terminates it; workers it
 * created end with it. Its errors go to the JsWorker's error callbacks.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";
    /**
     * Names the globals the new scope exposes; Globals.execute dispatches on these same strings.
     */
    private static final String[] GLOBALS = {"postMessage", "addEventListener", "removeEventListener", "close"};
    private final JsWorker owner;
    /**
     * Copy-on-write, so terminate can walk the list while other threads still add children.
     */
    private final List<WorkerThread> children = new CopyOnWriteArrayList<WorkerThread>();
    /**
     * The script changes this list through Globals while deliver copies it; copy-on-write keeps
     * each copy consistent.
     */
    private final List<Function> messageListeners = new CopyOnWriteArrayList<Function>();
    /**
     * Holds tasks posted before run creates the handler; guarded by this object's lock, as are
     * handler and ended.
     */
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private Handler handler;
    private Object scope;
    private boolean ended;

    public WorkerThread(JsWorker owner) {
        super("WorkerThread " + owner.scriptName);
        this.owner = owner;
    }

    /** The JsWorker whose script this thread runs. */
    public JsWorker getOwner() {
        return owner;
    }

    /** A worker created by this worker's script; it ends with this one. */
    public void addChild(WorkerThread child) {
        children.add(child);
    }

    /** Posts a message to the script. */
    public void postMessage(final Object message) {
        post(new Runnable() {
            public void run() {
                deliver(message);
            }
        });
    }

    /**
     * Ends the worker (and the workers it created) once the work under way is done; the messages
     * not yet delivered are dropped.
     */
    public void terminate() {
        for (WorkerThread child : children) {
            child.terminate();
        }
        synchronized (this) {
            pending.clear();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        // If the handler does not exist yet, this quit becomes the only pending task, so run stops
        // right after the script's top-level code.
        post(new Runnable() {
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    private synchronized void post(Runnable task) {
        if (ended) {
            return;
        }
        if (handler == null) {
            pending.add(task);
        } else {
            handler.post(task);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Draining pending under the same lock as post means no task can slip in between the queue
        // and the handler.
        synchronized (this) {
            handler = new Handler(Looper.myLooper());
            for (Runnable task : pending) {
                handler.post(task);
            }
            pending.clear();
        }
        try {
            scope = KonyJSVM.newScope(new Globals(), GLOBALS);
            KonyJSVM.evaluateIn(scope, readScript(owner.scriptName), owner.scriptName);
            // Blocks, running posted tasks, until the quit task from terminate runs.
            Looper.loop();
        } catch (KonyJSException e) {
            reportError(e.message, e.fileName, e.lineNumber);
        } catch (IOException e) {
            reportError("WorkerThread: InvalidParameter. WorkerThread script not found", owner.scriptName, 0);
        } finally {
            synchronized (this) {
                ended = true;
            }
            owner.cleanup();
        }
    }

    private void deliver(Object message) {
        LuaTable event = new LuaTable();
        event.setTable("data", message);
        List<Function> targets = new ArrayList<Function>();
        // onmessage is read again at each delivery, so the script may set or replace it at any
        // time; it runs before the listeners.
        Object onmessage = KonyJSVM.getProperty(scope, "onmessage");
        if (onmessage instanceof Function) {
            targets.add((Function) onmessage);
        }
        targets.addAll(messageListeners);
        for (Function target : targets) {
            // A failing handler is reported, and the remaining handlers still run.
            try {
                target.execute(new Object[]{event});
            } catch (Exception e) {
                reportError(String.valueOf(e.getMessage()), owner.scriptName, 0);
            }
        }
    }

    private void reportError(String message, String file, int line) {
        KonyApplication.getLogger().log(2, TAG, file + ":" + line + " " + message);
        LuaTable error = new LuaTable();
        error.setTable("message", message);
        error.setTable("filename", file);
        // The line number goes in as a double, the script's number type.
        error.setTable("lineno", (double) line);
        owner.dispatchError(error);
    }

    private static String readScript(String name) throws IOException {
        InputStream in;
        // Falls back to the name with ".js" appended; an IOException from that second open reaches
        // run, which reports the script as not found.
        try {
            in = KonyMain.getAppContext().getAssets().open(name);
        } catch (IOException e) {
            in = KonyMain.getAppContext().getAssets().open(name + ".js");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The worker script's own global functions. */
    private class Globals extends JSLibrary {
        @Override
        public Object[] execute(String name, Object[] args) {
            if (name.equals("postMessage")) {
                // A call with no argument posts LuaNil.nil.
                owner.dispatchMessage(args.length > 0 ? args[0] : LuaNil.nil);
            } else if (name.equals("addEventListener")) {
                if (args.length > 1 && "message".equals(args[0]) && args[1] instanceof Function) {
                    messageListeners.add((Function) args[1]);
                }
            } else if (name.equals("removeEventListener")) {
                if (args.length > 1) {
                    // Removal relies on Function.equals, which matches functions by their engine
                    // handle rather than by Java identity.
                    messageListeners.remove(args[1]);
                }
            } else if (name.equals("close")) {
                // Called on the worker's own thread, so the quit task is queued behind the task
                // now running.
                terminate();
            }
            return null;
        }
    }
}
