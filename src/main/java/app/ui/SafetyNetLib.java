/*
 * Validates calls in the "kony.safetynet" namespace and forwards them to a new SafetyNetManager on
 * each call. attest takes an API key string, a nonce string, and success and failure callbacks.
 * isVerifyAppsEnabled and enableVerifyApps take a required callback and an optional second one,
 * while listHarmfulApps requires two callbacks. Each failed check logs an exit message and throws
 * a LuaError whose code, from 100 to 111, tells which call and which argument failed. execute
 * returns null, so results can reach the caller only through the callbacks.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

public class SafetyNetLib extends JSLibrary {

    /**
     * These values equal the literals that execute compares against. Because literals are
     * interned, they refer to the same string instances.
     */
    public static String ATTEST_API = "attest";
    public static String IS_VERIFY_APPS_ENABLED_API = "isVerifyAppsEnabled";
    private static String ENABLE_VERIFY_APPS_API = "enableVerifyApps";
    private static String LIST_HARMFUL_APPS_API = "listHarmfulApps";

    @Override
    public Object[] execute(String methodname, Object[] parameters) {

        // Interning lets the branches below compare with == against literals, which the language
        // interns.
        String api_name = methodname.intern();

        if(api_name == "attest") {
            // Checks run in argument order, so the first bad argument sets the code. A short count
            // gives 100, the key 101, the nonce 102, the success callback 103 and the failure
            // callback 104.
            if(parameters.length < 4) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid number of params");
                throw new LuaError(100, "Error", "Invalid number of parameters for kony.safetynet.attest()");
            }
            if(!(parameters[0] instanceof String)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid api key param");
                throw new LuaError(101, "Error", "Invalid API KEY parameter for kony.safetynet.attest()");
            }
            if(!(parameters[1] instanceof String)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid nonce param");
                throw new LuaError(102, "Error", "Invalid nonce parameter for kony.safetynet.attest()");
            }
            if(!(parameters[2] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid success callback param");
                throw new LuaError(103, "Error", "Invalid success callback parameter for kony.safetynet.attest()");
            }
            if(!(parameters[3] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.attest via invalid failure callback param");
                throw new LuaError(104, "Error", "Invalid failure callback parameter for kony.safetynet.attest()");
            }
            // The manager is created per call and this library keeps no reference to it, so no
            // state carries over between calls from here.
            new SafetyNetManager().attest((String)parameters[0], (String)parameters[1],
                    (Function)parameters[2], (Function)parameters[3]);
        } else if(api_name == "isVerifyAppsEnabled") {
            // A single callback is enough. A call with no arguments gets 105, and a first argument
            // that is not a Function gets 106.
            if(parameters.length < 1) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.isVerifyAppsEnabled via invalid number of params");
                throw new LuaError(105, "Error", "Invalid number of parameters for kony.safetynet.isVerifyAppsEnabled()");
            }
            if(!(parameters[0] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.isVerifyAppsEnabled via invalid param type");
                throw new LuaError(106, "Error", "Invalid callback parameter for kony.safetynet.isVerifyAppsEnabled()");
            }
            // Only the first argument is type-checked here. The second is cast and passed as is, or
            // null when it is missing.
            new SafetyNetManager().checkVerifyApps((Function)parameters[0], parameters.length > 1 ? (Function)parameters[1] : null);
        } else if(api_name == "enableVerifyApps") {
            if(parameters.length < 1) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.enableVerifyApps via invalid number of params");
                throw new LuaError(107, "Error", "Invalid number of parameters for kony.safetynet.enableVerifyApps()");
            }
            if(!(parameters[0] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.enableVerifyApps via invalid param type");
                throw new LuaError(108, "Error", "Invalid callback parameter for kony.safetynet.enableVerifyApps()");
            }
            // As in isVerifyAppsEnabled, only the first callback is type-checked. A second
            // argument that is not a Function makes this cast throw ClassCastException, and a
            // missing one becomes null.
            new SafetyNetManager().enableVerifyApps((Function)parameters[0], parameters.length > 1 ? (Function)parameters[1] : null);
        } else if(api_name == "listHarmfulApps") {
            // Unlike the two calls above, both callbacks are required here. Codes 109, 110 and 111
            // mark errors in the count, the success callback and the failure callback.
            if(parameters.length < 2) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid number of params");
                throw new LuaError(109, "Error", "Invalid number of parameters for kony.safetynet.listHarmfulApps()");
            }
            if(!(parameters[0] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid param type");
                throw new LuaError(110, "Error", "Invalid success callback parameter for kony.safetynet.listHarmfulApps()");
            }
            if(!(parameters[1] instanceof Function)) {
                KonyApplication.getLogger().log(1,
                        "JSSafetyNetLib", " EXIT kony.safetynet.listHarmfulApps via invalid param type");
                throw new LuaError(111, "Error", "Invalid failure callback parameter for kony.safetynet.listHarmfulApps()");
            }
            new SafetyNetManager().listHarmfulApps((Function)parameters[0], (Function)parameters[1]);
        }
        // A name that matches no branch reaches here unchecked and returns null, the same as a
        // handled call.
        return null;
    }


    @Override
    public String getNameSpace() {
        // The namespace under which these four methods are exposed.
        return "kony.safetynet";
    }
}
