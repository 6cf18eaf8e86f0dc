/*
 * Implements kony.timer by keeping one ProgressHideTask per id in the shared TimerRegistry map.
 * schedule checks its four arguments, cancels any timer under the same id, fills a new task's id,
 * delay and repeat flag, registers it and starts it. A rescheduled id and kony.timer.cancel both
 * go through the private cancel, and setCallBack only swaps the callback of a task already
 * registered.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

/**
 * kony.timer: schedule(id, callback, seconds, repeat) runs the callback on the VM thread after
 * seconds (again every seconds while repeat is true), cancel(id) stops it, setCallBack(id,
 * callback) replaces its callback. Scheduling an id in use replaces that timer.
 */
public class TimerLibrary extends JSLibrary {
    private static final String TAG = "TimerLibrary";
    private static final String[] methods = {"schedule", "cancel", "setCallBack"};

    @Override
    public String getNameSpace() {
        return "kony.timer";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (api.equals("schedule")) {
            // Fewer than four arguments gives error 100; arguments of the wrong type give 101.
            if (params.length < 4) {
                throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.timer.schedule");
            }
            // The delay must arrive as a Double; any other numeric type fails with 101.
            if (!(params[0] instanceof String) || !(params[1] instanceof Function) || !(params[2] instanceof Double)
                    || !(params[3] instanceof Boolean)) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to kony.timer.schedule");
            }
            String id = (String) params[0];
            cancel(id);
            ProgressHideTask task = new ProgressHideTask();
            task.taskId = id;
            // Seconds become milliseconds, truncated: 1.5 gives 1500, and 0.0009 gives 0.
            task.delayMillis = (long) (((Double) params[2]) * 1000);
            task.repeating = (Boolean) params[3];
            task.setCallback((Function) params[1]);
            TimerRegistry.timers.put(id, task);
            task.schedule();
            KonyApplication.getLogger().log(0, TAG, "scheduled timer " + id);
        } else if (api.equals("cancel")) {
            if (params.length < 1 || !(params[0] instanceof String)) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to kony.timer.cancel");
            }
            cancel((String) params[0]);
        } else if (api.equals("setCallBack")) {
            if (params.length < 2 || !(params[0] instanceof String) || !(params[1] instanceof Function)) {
                throw new LuaError(101, "Error", "Invalid type of argument passed to kony.timer.setCallBack");
            }
            // Only a registered id is found; after a cancel, or once the registry has dropped the
            // timer, this ends in error 102.
            ProgressHideTask task = TimerRegistry.timers.get(params[0]);
            if (task == null) {
                throw new LuaError(102, "Error", "No timer with id " + params[0]);
            }
            task.setCallback((Function) params[1]);
        }
        // Every branch, and an api name that matches none of them, returns null.
        return null;
    }

    /**
     * An id with no timer does nothing.
     */
    private static void cancel(String id) {
        ProgressHideTask task = TimerRegistry.timers.remove(id);
        if (task != null) {
            task.cancel();
        }
    }
}
