/*
 * Passes a LuaError through unchanged and wraps any other Throwable as code 100, with its class
 * name and message.
 */
package app.ui;

import com.solvavo.vm.LuaError;

/** Turns any Throwable into a LuaError. */
public class LuaErrorFactory {
    public static LuaError fromThrowable(Throwable t) {
        if (t instanceof LuaError) {
            return (LuaError) t;
        }
        return new LuaError(100, "Error", t.getClass().getName() + ": " + t.getMessage());
    }
}
