/*
 * Exposes two script calls, setCallback and sendResult, through execute. setCallback stores a
 * script Function in the static callback, which all instances share and which each call replaces.
 * sendResult converts the id argument and forwards it with a LuaTable to
 * KonyReactNativeModule.sendResultToReactNative. Invalid arguments throw LuaError 101. execute
 * always returns null, so neither call gives a value back to the script.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Implementation of ReactNative JSLibrary
 */
public class ReactNativeLib extends JSLibrary {

    public static Function callback = null;

    private static String setCallbackName = "setCallback";
    private static String sendResultName = "sendResult";

    private String moduleName = "JSReactNativeLib";

    /**
     * Contructor for ReactNativeLib
     */
    public ReactNativeLib() {
        String methodNames[] = { setCallbackName, sendResultName };
    }

    /**
     * Defines API to be executed for the module
     */
    @Override
    public Object[] execute(final String methodName, final Object params[]) {
        // Interning lets the method name be compared by reference with the name fields below,
        // which hold string literals and are therefore interned too.
        final String api_name = methodName.intern();

        if (api_name == setCallbackName) {
            handleSetCallback(params);
        } else if (api_name == sendResultName) {
            handleSendResult(params);
        } else {
            // Unknown names are only logged; no error reaches the caller.
            KonyApplication.getLogger().log(0, moduleName, "no method index matching");
        }

        return null;
    }

    /**
     * handles `kony.reactNative.setCallback` API
     *
     * @param params
     *            list of arguments
     */
    public void handleSetCallback(final Object params[]) {

        KonyApplication.getLogger().log(0, moduleName, "setCallback API is called ");

        // The first argument must be a script Function. Nil, null, a missing argument or any other
        // type throws error 101.
        if (params != null && params.length >= 1 && params[0] != LuaNil.nil && params[0] != null
                && (params[0] instanceof Function)) {
            callback = (Function) params[0];

        } else {
            throw new LuaError(101, "Error",
                    "kony.reactNative.setCallback: invalid no. of arguments passed " +
                            "or \"callback\" argument is null or argument is not a Function type ");
        }

    }

    /**
     * handles `kony.reactNative.sendResult` API
     *
     * @param params
     *            list of arguments
     */
    public void handleSendResult(final Object params[]) {

        KonyApplication.getLogger().log(0, moduleName, "sendResult API is called ");

        if (params != null && params.length >= 2 && params[0] != LuaNil.nil && params[0] != null) {

            // The id can be any non-nil value; it is converted before the result table is checked.
            String id = (String) CommonUtil.convertType(params[0], 2);

            // resultData must be a LuaTable; otherwise error 101 is thrown after the id has
            // already been converted.
            if (params[1] != LuaNil.nil && params[1] != null && params[1] instanceof LuaTable) {
                KonyReactNativeModule.sendResultToReactNative(id, (LuaTable) params[1]);

            } else {
                throw new LuaError(101, "Error",
                        "resultData argument is null or invalid argument is passed to kony.reactNative.sendResult()");
            }

        } else {
            throw new LuaError(101, "Error", "kony.reactNative.sendResult :invalid no. of arguments passed " +
                    "or \"id\" argument is null ");

        }

    }

}
