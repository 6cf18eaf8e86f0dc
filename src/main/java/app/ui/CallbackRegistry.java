/*
 * Declares callback registration by event name, plus notify, reset and dispatch operations.
 */
package app.ui;

import com.solvavo.vm.Function;

public interface CallbackRegistry {
    void register(String eventName, Function callback);
    void unregister(String eventName, Function callback);
    void notify(Object data);
    void reset();
    boolean dispatch(Object args[]);
}
