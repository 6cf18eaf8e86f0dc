/*
 * Exposes location and geofencing operations to script code under the kony.location namespace,
 * dispatching on the API name in execute. Position and geofence calls wrap their real work in a
 * PermissionCallbacks object and hand it to requestLocationPermissions. That method grants at once
 * when the permission check passes, or else runs a foreground request and, when background access
 * is wanted on newer platforms, a second background request. On a grant, the work goes to
 * GeoLocationManager or GeofenceManager; on a denial, an error code and message are reported
 * instead.
 */
package app.ui;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class GeoLocationLib extends JSLibrary {

    /**
     * Shared result path for the permission helpers: onGranted runs the deferred location work,
     * and onDenied receives code 4, 1, 5 or 6 together with a message.
     */
    interface PermissionCallbacks {
        void onGranted();

        void onDenied(int code, String message);
    }

    @Override
    public Object[] execute(String api_name, Object[] params) {
        Object[] obj_arr = null;
        // Interning lets the == checks below match the string literals, which are interned. An
        // unknown name matches nothing and returns null, and only watchPosition ever fills
        // obj_arr.
        api_name = api_name.intern();
        KonyApplication.getLogger().log(1, "JSGeoLocationLib", " ENTRY kony.location."+api_name);
        if (api_name == "getCurrentPosition") {
            getCurrentPosition(params);
        } else if (api_name == "watchPosition") {
            obj_arr = watchPosition(params);
        } else if (api_name == "clearWatch") {
            clearWatch(params);
        } else if (api_name == "createGeofences") {
            createGeofences(params);
        } else if (api_name == "clearAllGeofences") {
            clearAllGeofences();
        } else if (api_name == "setGeofencesCallback") {
            setGeofencesCallback(params);
        } else if (api_name == "checkLocationSettings") {
            checkLocationSettings(params);
        }
        KonyApplication.getLogger().log(1, "JSGeoLocationLib", " EXIT kony.location."+api_name);
        return obj_arr;
    }

    @Override
    public String getNameSpace() {
        return "kony.location";
    }

    /**
     * Returns without calling anything when the first argument, the success callback, is absent or
     * nil. The error callback and options table are optional positional arguments that stay null
     * when missing or nil.
     */
    void getCurrentPosition(Object[] params) {

        if (params == null || params.length <= 0) {
            return;
        }

        if (params[0] == null || params[0] == LuaNil.nil) {
            return;
        }

        Object successCallback = params[0];
        Object errorCallback = null;
        LuaTable options = null;
        boolean requireBackgroundAccess = false;

        if (params.length > 1) {
            if (params[1] != null && params[1] != LuaNil.nil) {
                errorCallback = params[1];
            }
        }

        if (params.length > 2) {
            if (params[2] != null && params[2] != LuaNil.nil) {
                options = (LuaTable) params[2];
            }
        }

        if (options != null) {
            // requireBackgroundAccess is read from the options table's entry of that name, with
            // false passed to convertToType as the fallback.
            requireBackgroundAccess = (boolean) CommonUtil.convertToType(options.getTable("requireBackgroundAccess"), 0, false);
        }

        // errorCallback and options are reassigned above, so they are not effectively final; these
        // copies let the anonymous class capture them.
        Object finalErrorCallback = errorCallback;
        LuaTable finalOptions = options;
        PermissionCallbacks permissionCallback = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                GeoLocationManager.getInstance().getCurrentPosition(successCallback, finalErrorCallback, finalOptions);
            }

            @Override
            public void onDenied(int code, String message) {
                GeoLocationManager.getInstance().fireError(finalErrorCallback, code, message);
            }
        };

        requestLocationPermissions(requireBackgroundAccess, permissionCallback);
    }

    Object[] watchPosition(Object[] params) {
        if (params == null || params.length <= 0) {
            return null;
        }

        if (params[0] == null || params[0] == LuaNil.nil) {
            return null;
        }

        Object successCallback = params[0];
        Object errorCallback = null;
        LuaTable options = null;
        boolean requireBackgroundAccess = false;

        if (params.length > 1) {
            if (params[1] != null && params[1] != LuaNil.nil) {
                errorCallback = params[1];
            }
        }

        if (params.length > 2) {
            if (params[2] != null && params[2] != LuaNil.nil) {
                options = (LuaTable) params[2];
            }
        }
        if (options != null) {
            requireBackgroundAccess = (boolean) CommonUtil.convertToType(options.getTable("requireBackgroundAccess"), 0, false);
        }

        // The id is taken before permission is resolved and is returned straight away, so the
        // script holds it even while a request is pending. The same id reaches
        // GeoLocationManager.watchPosition only after a grant.
        long watchId = GeoLocationManager.nextWatchId();

        Object finalErrorCallback = errorCallback;
        LuaTable finalOptions = options;
        long finalWatchId = watchId;
        PermissionCallbacks permissionCallback = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                GeoLocationManager.getInstance().watchPosition(successCallback, finalErrorCallback, finalOptions, finalWatchId);
            }

            @Override
            public void onDenied(int code, String message) {
                GeoLocationManager.getInstance().fireError(finalErrorCallback, code, message);
            }
        };

        requestLocationPermissions(requireBackgroundAccess, permissionCallback);

        // The id goes back to the script as a double, and clearWatch reads it back with a Double
        // cast.
        if (watchId > 0) {
            Object[] obj_arr = new Object[1];
            obj_arr[0] = (double) watchId;
            return obj_arr;
        }

        return null;
    }

    void clearWatch(Object[] params) {

        if (params == null || params.length <= 0) {
            return;
        }

        if (params[0] == null || params[0] == LuaNil.nil) {
            return;
        }

        // Expects the number returned by watchPosition; an id that GeoLocationManager is not
        // watching is ignored without any permission call.
        long watchId = ((Double) params[0]).longValue();
        if (GeoLocationManager.getInstance().isWatching(watchId)) {
            // PermissionManager.ensurePermission runs with 192 and the denial message before the
            // watch is cleared.
            int permissionsIds = 192;
            PermissionManager.ensurePermission(
                    permissionsIds,
                    "Permission Denied for GeoLocation"
            );
            GeoLocationManager.getInstance().clearWatch(watchId);
        }
    }

    /**
     * Returns quietly when the request table is absent or nil. It throws LuaError 101 when the
     * table's onSuccess or onFailure entry is not a Function. The whole table is then passed on
     * along with both callbacks.
     */
    void checkLocationSettings(Object[] params){
        if (params == null || params.length <=0) {
            return;
        }
        if(params[0] == null || params[0] == LuaNil.nil){
            return;
        }
        LuaTable locationSettingsRequestTable = (LuaTable) params[0];

        Object onSuccessCallback = locationSettingsRequestTable.getTable("onSuccess");
        if(onSuccessCallback ==null || onSuccessCallback==LuaNil.nil || !(onSuccessCallback instanceof Function)){
            throw new LuaError(101, "Error", "onSuccess callback is null or invalid callback object passed,Expected:Type Function");
        }

        Object onFailureCallback = locationSettingsRequestTable.getTable("onFailure");
        if(onFailureCallback ==null || onFailureCallback==LuaNil.nil || !(onFailureCallback instanceof Function)){
            throw new LuaError(101, "Error", "onFailure callback is null or invalid callback object passed,Expected:Type Function");
        }

        GeoLocationManager.getInstance().ensureSettings(onSuccessCallback,onFailureCallback,locationSettingsRequestTable);

    }

    /**
     * Always asks for background access. On a grant, the geofence rebuild is posted to the VM
     * thread handler rather than run on the thread that delivered the permission result.
     */
    public void createGeofences(Object[] params) {
        PermissionCallbacks permissionCallbacks = new PermissionCallbacks() {
            @Override
            public void onGranted() {
                KonyMain.getVmThreadHandler().post(() -> GeofenceManager.getInstance().clearAndCreateGeofences(params));
            }

            @Override
            public void onDenied(int code, String message) {
                // Code 4 is raised only synchronously inside requestLocationPermissions, so this
                // LuaError 2300 propagates out of createGeofences to the caller of execute. Codes
                // from a permission request are reported through notifyGeofenceState with state
                // ERROR.
                if (code == 4) {
                    LuaError le = new LuaError(2300,
                            "PermissionError",
                            "GeoLocation : Permission Denied : Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                    throw le;
                }
                else{
                GeofenceManager.getInstance().notifyGeofenceState(
                        null,
                        0, 0, "ERROR",
                        code + "",
                        "GeoLocation : Permission Denied for " + message
                );
                }
            }
        };
        requestLocationPermissions(true,permissionCallbacks);
    }

    public void clearAllGeofences() {
        GeofenceManager.getInstance().updateGeofences(null);
    }

    public void setGeofencesCallback(Object[] params) {
        GeofenceManager.getInstance().removeGeofences(params);
    }

    /**
     * Both the checked id and the requested id start at 64, and background access may add the
     * 0x1000 bit to each as below. A check result of 50002 calls onGranted with no prompt; any
     * other result starts a request that carries permissionsId.
     */
    private void requestLocationPermissions(boolean requireBackgroundAccess, PermissionCallbacks permissionCallback) {

        int permissionsId = 64;
        int checkPermissionId = permissionsId;

        // When sdkVersion and targetSdkVersion are both at least Q, a background permission absent from
        // getGrantedPermissions fails with code 4 before any prompt.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.Q && requireBackgroundAccess) {
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.Q) {
                if (!PermissionManager.getGrantedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    permissionCallback.onDenied(4,
                            "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                    return;
                }
            }
            // The 0x1000 bit joins the request only when targetSdkVersion or sdkVersion is exactly Q. The check always
            // includes it, so 64 becomes 64 | 0x1000 = 4160.
            if (KonyMain.targetSdkVersion == Build.VERSION_CODES.Q || KonyMain.sdkVersion == Build.VERSION_CODES.Q) {
                permissionsId |= 0x1000;
            }
            checkPermissionId |= 0x1000;
        }

        int result = PermissionManager.checkPermission(checkPermissionId);

        if (result == 50002) {
            permissionCallback.onGranted();
        } else {
            requestPermissionsWithHandler(requireBackgroundAccess, permissionCallback, permissionsId);
        }
    }

    /**
     * Each result is compared with 50002, and the first that differs marks the request denied and
     * stops the scan, so only that permission sets the code and message. For example, results
     * {50002, 50004} give code 6 and a message naming the second permission. An empty results
     * array calls neither callback.
     */
    private void requestPermissionsWithHandler(Boolean requiredBackgroundAccess, PermissionCallbacks permissionCallback, int permissionsId) {
        PermissionLib.PermissionCallback permissionResultHandler = new PermissionLib.DefaultPermissionCallback() {
            @Override
            public void onPermissionResults(String[] permissions, int[] permissionResults) {
                int permissionResult = 50002;
                String errorMessage = "PERMISSION_DENIED";
                // Code 1 with PERMISSION_DENIED is what a denied permission gets unless it is the
                // background permission or was refused with Don't Ask Again.
                int code = 1;

                int permissionsCount = permissionResults.length;

                if (permissionsCount > 0) {
                    for (int i = 0; i < permissionsCount; i++) {
                        if (permissionResults[i] == 50002) {
                            continue;
                        }
                        permissionResult = 50001;
                        String currentDeniedPermission = permissions[i];
                        if (currentDeniedPermission.equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                            code = 5; // Background Permission Not Granted
                        }
                        if (permissionResults[i] == 50004) {
                            code = 6;
                            errorMessage = "Permission Denied for " + currentDeniedPermission + " with Don't Ask Again";
                        }
                        break;
                    }

                    if (permissionResult == 50002) {
                        // Background is requested as a second step only when it was asked for and
                        // sdkVersion and targetSdkVersion are both at least R. Otherwise the foreground grant is enough.
                        if (requiredBackgroundAccess && KonyMain.sdkVersion >= Build.VERSION_CODES.R && KonyMain.targetSdkVersion >= Build.VERSION_CODES.R) {
                            requestBackgroundLocationPermission(permissionCallback);
                        } else {
                            permissionCallback.onGranted();
                        }
                    } else {
                        permissionCallback.onDenied(code, errorMessage);
                    }
                }
            }
        };

        PermissionManager.requestPermission(permissionsId, permissionResultHandler);
    }

    /**
     * Requests id 4096, the same value as the 0x1000 bit used above, on its own. Its single result
     * maps 50002 to onGranted, 50004 to code 6, and anything else to code 5.
     */
    private void requestBackgroundLocationPermission(PermissionCallbacks permissionCallback) {
        int backgroundPermissionId = 4096;

        PermissionLib.PermissionCallback backgroundPermissionResultHandler = new PermissionLib.PermissionCallback() {
            @Override
            public void onResult(int permissionResult) {
                if (permissionResult == 50002) {
                    permissionCallback.onGranted();
                } else if (permissionResult == 50004) {
                    permissionCallback.onDenied(6, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                } else {
                    permissionCallback.onDenied(5, "BACKGROUND_PERMISSION_DENIED");
                }
            }

            @Override
            public void onPermissionResults(String[] permissions, int[] permissionResult) {
                // Array-form results go to the inherited onPermissionResults, so this handler
                // decides only through onResult.
                super.onPermissionResults(permissions, permissionResult);
            }
        };

        PermissionManager.requestPermission(backgroundPermissionId, backgroundPermissionResultHandler);
    }
}
