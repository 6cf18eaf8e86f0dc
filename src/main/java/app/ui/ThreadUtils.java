package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Helpers that run a VM function on the main thread or the VM thread, logging any exception
 * instead of throwing it.
 */
public class ThreadUtils {
	/**
	 * Executes the callback on the main thread. All exceptions thrown are
	 * handled and not propagated.
	 * 
	 * @param callback
	 *            function reference
	 * @param args
	 *            arguments of the function reference
	 */
	public static void runOnMainThread(final Function callback,
			final Object args) {
		KonyMain.postToMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					Object[] params = null;
					// Arguments that are not a LuaTable, including null, call the function with
					// null params.
					if (args instanceof LuaTable) {
						params = ((LuaTable) args).list.toArray();
					}

					callback.execute(params);
				} catch (Exception e) {
					// The exception is logged with its stack trace so it never reaches the main
					// looper.
					KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor",
							Log.getStackTraceString(e));
				}
			}
		});
	}

	/**
	 * Executes the function on the VM Thread All exceptions thrown are handled
	 * and not propagated
	 * 
	 * @param callback
	 *            function reference
	 * @param args
	 *            arguments of the function reference
	 */
	public static void runOnVmThread(final Function callback, final Object args) {
		// On the VM thread the function runs at once, before this method returns. Otherwise it is
		// queued and this method returns immediately.
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread())
			// use the current thread if the execute function is called from VM
			// thread
			try {
				Object[] params = null;
				if (args != null && args instanceof LuaTable) {
					params = ((LuaTable) args).list.toArray();
				}

				callback.execute(params);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor",
						Log.getStackTraceString(e));
			}
		else {
			KonyMain.getVmHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						Object[] params = null;
						if (args instanceof LuaTable) {
							params = ((LuaTable) args).list.toArray();
						}
						callback.execute(params);

					} catch (Exception e) {
						KonyApplication.getLogger().log(2,
								"KonyVMFunctionExecutor", Log.getStackTraceString(e));
					}
				}
			});
		}
	}
}
