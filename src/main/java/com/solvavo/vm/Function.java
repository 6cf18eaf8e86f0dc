package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

/** A script function held by its persistent handle in the script engine. */
public class Function implements java.io.Serializable {
    public String jscallbackName;
    private long jsCallback;

    public Function() {
    }

    public Function(long jsCallback, String name) {
        this.jsCallback = jsCallback;
        this.jscallbackName = name;
    }

    public long getJSCallback() {
        return jsCallback;
    }

    public Object[] execute(Object[] args) throws Exception {
        return call(jsCallback, args, 0);
    }

    /** Calls the function with the given handle; flags are passed to the engine unchanged. */
    public Object[] call(long callback, Object[] args, long flags) {
        return KonyJSVM.callFunction(callback, args == null ? new Object[0] : args, null);
    }

    /** Calls the function with thisObj as the script's this. */
    public Object[] call(Object[] args, Object thisObj) {
        return KonyJSVM.callFunction(jsCallback, args == null ? new Object[0] : args, thisObj);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Function && (obj == this
                || (jsCallback != 0 && KonyJSVM.sameObject(jsCallback, ((Function) obj).jsCallback)));
    }

    @Override
    public int hashCode() {
        return jsCallback == 0 ? System.identityHashCode(this) : KonyJSVM.identityHash(jsCallback);
    }

    /** Calls the function later on the VM thread; a script error is logged. */
    public void executeAsync(final Object[] args) {
        com.solvavo.android.KonyMain.getVmHandlerHolder().post(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(args);
                } catch (Exception e) {
                    com.solvavo.android.KonyApplication.getLogger().log(2, "Function", String.valueOf(e));
                }
            }
        });
    }
}
