/*
 * Backs a script-side worker: the constructor checks the script name and starts a WorkerThread
 * owned by this object, and notify forwards messages into that thread. Results come back through
 * dispatchMessage and dispatchError, which post to a Handler on the creating thread and call the
 * callbacks kept by register and unregister. A worker created on a worker thread links to that
 * thread's owner, so errors climb the chain of parents. reset stops the thread, and cleanup
 * releases the persistent script handle on the handler's thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.worker.WorkerThread;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Vector;

public class JsWorker extends KonyJSObject implements CallbackRegistry {
	WorkerThread worker = null;
	JsWorker parentWorker = null;
	public String scriptName = null;
	Vector<Function> messageCallbacks = new Vector<Function>();
	Vector<Function> errorCallbacks = new Vector<Function>();
	public JsWorker(Object[] args, long jsObject) {
		// The handle kept in b_3 outlives this call and is released only by cleanup.
		b_3 = KonyJSVM.createPersistent(jsObject);
		scriptName = (String) args[0];
		Thread t = Thread.currentThread();
		if (t instanceof WorkerThread) {
			parentWorker = ((WorkerThread)t).getOwner();
		}
		boolean fileExists = isValidScript(scriptName);
		// A missing or blank script name starts no thread, so worker stays null and notify and
		// reset do nothing. The error is delivered on a later turn of the handler's looper, not
		// inside the constructor.
		if (!fileExists) {
			handler.post(new Runnable() {
				public void run() {
					LuaTable err = new LuaTable(0,1);
					err.setTable("message","WorkerThread: InvalidParameter. WorkerThread script not found");
					dispatchError(err);
				}
			});
			return;
		}
		worker = new WorkerThread(JsWorker.this);
		if (t instanceof WorkerThread) {
			((WorkerThread)t).addChild(worker);
		}
		worker.start();
	}
	private boolean isValidScript(String scriptName) {
		if (scriptName == null || scriptName.trim().length() == 0) return false;
		return ScriptFiles.exists(scriptName);
	}
	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);	
	}
	/**
	 * Each message is wrapped as a table with key "data" and passed to the message callbacks in
	 * registration order; null messages are dropped. A callback's exception is rethrown as a
	 * LuaError, with code 605 when it was not one already, and the callbacks after it do not run.
	 */
	public void dispatchMessage(final Object message) {
		if (message == null) return;
		handler.post(new Runnable() {
			public void run() {
				LuaTable message2 = new LuaTable(0,1);
				message2.setTable("data", message);
				int size = messageCallbacks.size();
				for (int i = 0; i < size; ++i) {
					Function func = messageCallbacks.get(i);
					try {
						func.call(new Object[]{message2}, JsWorker.this);
					} catch(Exception e) {
						if (e instanceof LuaError) {
							throw (LuaError)e;
						} else {
							throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
						}
					}
				}
			}
		});
	}

	/**
	 * Local error callbacks run later on this object's handler, while the parent's dispatchError
	 * is called right away, so a nested worker's error reaches every ancestor.
	 */
	public void dispatchError(final LuaTable err) {
		handler.post(new Runnable() {
			public void run() {
				int size = errorCallbacks.size();
				for (int i = 0; i < size; ++i) {
					Function func = errorCallbacks.get(i);
					try {
						func.call(new Object[]{err}, JsWorker.this);
					} catch(Exception e) {
						if (e instanceof LuaError) {
							throw (LuaError)e;
						} else {
							throw new LuaError("Error in JavaScript callback invocation at " + e.getMessage(), 605);
						}
					}
				}
			}
		});
		//propagate error to the caller thread
		if (parentWorker != null) {
			parentWorker.dispatchError(err);
		}
	}
	@Override
	public void notify(Object message) {
		if (worker == null) return;
		worker.postMessage(message);
	}
	@Override
	public void register(String eventType, Function callback) {
		if (eventType.equals("message")) {
			messageCallbacks.add(callback);
		}
		else if (eventType.equals("error")) {
			errorCallbacks.add(callback);
		}
	}
	@Override
	public void unregister(String eventType, Function callback) {
		Vector<Function> callbacks = null;
		if (eventType.equals("message")) {
			callbacks = messageCallbacks;
		}
		else if (eventType.equals("error")) {
			callbacks = errorCallbacks;
		}
		if (callbacks != null && callbacks.size() > 0) {
			int size = callbacks.size();
			for (int i = 0; i < size; ++i) {
				if (callback.equals(callbacks.get(i))) {
					callbacks.remove(i);
					return;
				}
			}
		}
	}
	@Override
	public void reset() {
		if (worker == null) {
			return;
		}
		worker.terminate();
		worker = null; 
	}
	/**
	 * Disposal is posted so it runs on the handler's thread; with no handler the handle is not
	 * released.
	 */
	public void cleanup() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					KonyJSVM.disposePersistent(b_3);
					b_3 = 0;
				}
			});
		}
	}
	@Override
	public boolean dispatch(Object param[]) {
		return false;
	}
	public void setHandler(Handler h) {
		this.handler = h;
	}
	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor posts its error. It binds to the looper of the thread that creates the worker.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// Messages 1 and 7 go to the script VM; message 6 removes pending message-1 entries
			// for the same object.
			switch(msg.what) {
			case 1 :
			case 7: {
				KonyJavaScriptVM js = (KonyJavaScriptVM) KonyMain.getScriptVM();
				js.handleScriptMessage(msg);
				break;
			}
			case 6: {
				handler.removeMessages(1, msg.obj);
				break;
			}
			}
		}
	};
}
