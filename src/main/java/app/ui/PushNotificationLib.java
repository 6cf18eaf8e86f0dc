/*
 * Exposes push registration, deregistration and callback setup to script. Each handler returns a
 * status code instead of throwing: execute turns 1400 into an argument-count error and 1401 into
 * an illegal-argument error, and returns null for 0 or any other code. When both the target SDK
 * and the running SDK are at least Android 13, register and deRegister first request a permission
 * and act only from the granted callback, so the actual call happens after execute has returned.
 */
package app.ui;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class PushNotificationLib extends JSLibrary {
    private static String registerApi = "register";
    private static String deRegisterApi = "deRegister";
    private static String setCallbacksApi = "setCallbacks";

    public PushNotificationLib() {
    }

    public String getNameSpace() {
        return "kony.push";
    }

    public Object[] execute(String api, Object[] inputs) {
        Object[] retValue = null;
        int errorCode = 0;
        // Interning makes the == checks against the static name fields match.
        String api_name = api.intern();
        if (api_name == registerApi) {
            KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.register");
            errorCode = register(inputs);
            KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.register");
        } else if (api_name == deRegisterApi) {
            KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.deRegister");
            errorCode = deRegister(inputs);
            KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.deRegister");
        } else if (api_name == setCallbacksApi) {
            KonyApplication.getLogger().log(1, "JSPushLib", " ENTER kony.push.setCallbacks");
            errorCode = NotificationChannelUtils.setCallbacks(inputs);
            KonyApplication.getLogger().log(1, "JSPushLib", " EXIT kony.push.setCallbacks");
        }
        // Unknown api names leave errorCode at 0 and fall through to the default branch.
        switch (errorCode) {
            case 1400:
                throw new LuaError("Invalid number of arguments for kony.push API's", errorCode);
            case 1401:
                throw new LuaError("Illegal arguments for kony.push API's", errorCode);
            default:
                return retValue;
        }
    }

    public int register(Object[] inputs) {
        Object senderId = null;
        // Exactly one argument is required; null inputs or any other count return 1400.
        if (inputs != null && inputs.length == 1) {

            if (inputs[0] != null && inputs[0] instanceof LuaTable) {
                LuaTable pushKeys = (LuaTable) inputs[0];
                senderId = pushKeys.getTable("senderid");
            }
            // A first argument that is not a table leaves senderId null, so it yields 1401, as
            // does a senderid entry that is missing, nil or not a string.
            if (senderId == null || senderId == LuaNil.nil || !(senderId instanceof String)) {
                return 1401;
            }
            // The anonymous callback below can capture only an effectively final local, so the
            // checked sender id is copied here.
            final Object appId = senderId;

            // When both KonyMain.targetSdkVersion and the running SDK are at least TIRAMISU (API 33),
            // registration waits for the permission grant. A denial is only logged, and register
            // still returns 0.
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationChannelUtils.PermissionCallbacks permissionCallbacks = new NotificationChannelUtils.PermissionCallbacks() {
                    @Override
                    public void onPermissionGranted() {
                        NotificationChannelUtils.getInstance().register((String) appId);
                    }

                    @Override
                    public void onPermissionDenied(int code, String message) {
                        NotificationChannelUtils.getInstance().logError(message);
                    }
                };
                NotificationChannelUtils.requestPermission(permissionCallbacks);
            } else {
                // Below the permission threshold, the sender id is registered immediately.
                NotificationChannelUtils.getInstance().register((String) senderId);
            }

        } else {
            return 1400;
        }
        return 0;
    }

    public int deRegister(Object[] inputs) {
        if (inputs != null && inputs.length == 1) {

            // Only the argument's type is checked; the table's contents are not read.
            if (inputs[0] == null || !(inputs[0] instanceof LuaTable)) {
                return 1401;
            }

            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationChannelUtils.PermissionCallbacks permissionCallbacks = new NotificationChannelUtils.PermissionCallbacks() {
                    @Override
                    public void onPermissionGranted() {
                        NotificationChannelUtils.getInstance().deRegister();
                    }

                    @Override
                    public void onPermissionDenied(int code, String message) {
                        // A denial is only logged, and deRegister still returns 0.
                        NotificationChannelUtils.getInstance().logDeRegisterError(message);
                    }
                };
                NotificationChannelUtils.requestPermission(permissionCallbacks);
            } else {
                NotificationChannelUtils.getInstance().deRegister();
            }

        } else {
            return 1400;
        }
        return 0;
    }
}
