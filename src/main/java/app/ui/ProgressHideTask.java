/*
 * Hides the progress indicator after a delay on the VM thread. schedule() stores the handler that
 * run() uses and posts the task with delayMillis. When run() executes, it sends message 7 carrying
 * the callback wrapper and the hideProgress and keepVKBOpen flags. The wrapper runs the callback,
 * then reschedules if the task repeats or drops taskId from TimerRegistry.timers.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

class ProgressHideTask implements Runnable {

	long delayMillis;
	String taskId;
	boolean repeating = false;
	/**
	 * Volatile because the wrapper's execute reads it without holding this task's lock.
	 */
	private volatile boolean cancelled = false;
	CallbackWrapper callbackWrapper;
	HandlerHolder handler = null;

	@Override
	public void run() {
		// run() and cancel() share this lock, so once cancel() returns, no later run() sends the
		// message.
		synchronized (this) {
			// Check if the task has been cancelled already
			if (!cancelled) {
				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj = callbackWrapper;
				Bundle data;
				(data = new Bundle(2)).putSerializable("hideProgress", Boolean.TRUE);
				data.putSerializable("keepVKBOpen", true);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	public void schedule() {
		handler = KonyMain.getVmHandlerHolder();
		KonyMain.postToVmThread(this, delayMillis);
	}

	public synchronized void cancel() {
		KonyMain.removeVmThreadTask(this, taskId);
		cancelled = true;
	}

	public synchronized void setCallback(Function callback) {
		if (callback != null)
			callbackWrapper = new CallbackWrapper(callback);
		else
			callbackWrapper = null;
	}
	
	class CallbackWrapper extends Function {
		private Function luaCallback;
		public CallbackWrapper (Function luaCallback) {
			this.luaCallback = luaCallback;
		}
		public synchronized Object[] execute(Object[] args) throws Exception {
			luaCallback.execute(args);
			// Rescheduling happens after the callback, so a callback that cancels the task stops
			// the repeat.
			if(repeating && !cancelled) {
				schedule();
			}
			else {
				TimerRegistry.timers.remove(taskId);
			}
			return null;
		}
	}
}
