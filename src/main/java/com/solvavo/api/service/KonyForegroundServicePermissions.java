/*
 * Wraps PermissionManager checks for the foreground service. It offers a synchronous
 * notification-permission check and a location flow that asks for background location only after
 * finding foreground location already granted. Results are reduced to the 50002 granted code, and
 * a LuaError thrown by PermissionManager is logged and treated as not granted. The background step
 * reports through PermissionCallbacks using the byte codes declared here.
 */
package com.solvavo.api.service;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import app.ui.PermissionLib;
import app.ui.PermissionManager;

public class KonyForegroundServicePermissions {

        /**
         * Reported when ACCESS_BACKGROUND_LOCATION is absent from
         * PermissionManager.getGrantedPermissions(). The connection manager turns only this code
         * into a script error.
         */
        public static byte missingBackgroundPermissionCode = 4;
        // Permission Manager callback to inform that the application has not been granted the background location permission
        public static byte backgroundDeniedCode = 5;
        //Back permission denied and applicaiton doesn't have ON DON'T ASK AGAIN option
        public static byte dontAskAgainCode = 6;
        // Error message for the code above
        public static String backgroundPermissionDeniedReason = "BACKGROUND_PERMISSION_DENIED";

        /**
         * Returns true only when ensurePermission yields 50002. A thrown LuaError is logged and
         * counts as denied.
         */
        public static Boolean isNotificationPermissionGranted(){
            int permissionCheck = 0;
            try {
                int PERM_POST_NOTIFICATIONS = 8192; //Permission bit for POST_NOTIFICATIONS
                permissionCheck = PermissionManager.ensurePermission(PERM_POST_NOTIFICATIONS, "Permission Denied for notifications");
            } catch (LuaError luaError) {
                KonyApplication.getLogger().log(0, "KonyForegroundServicePermissions", luaError.getMessage());
                return false;
            }
            // 50002: permission granted
            return permissionCheck == 50002;
        }

        public interface PermissionCallbacks {
            void onPermissionGranted();
            void onPermissionError(int errorCode, String message);
        }

        public static void requestLocationPermissions(final PermissionCallbacks permissionCallbacks) {
            // The background request happens only if this check passes. Otherwise the method
            // returns without calling either callback.
            boolean foreground = requestForegroundLocationPermission();
            if (foreground) {
                requestBackgroundLocationPermission(permissionCallbacks);
            }
        }

        /**
         * Uses the fine-location code if that permission is in the granted list, and the coarse
         * one otherwise. For example, with only coarse granted, ensurePermission runs with 128;
         * with neither granted, the method returns false without calling ensurePermission.
         */
        private static boolean requestForegroundLocationPermission() {
            int permissionCheck = 0;
            try {
                int PERM_FINE_LOC_CODE = 64;
                int PERM_COARSE_LOC_CODE = 128;
                String ACCESS_FINE_LOC = "android.permission.ACCESS_FINE_LOCATION";
                String ACCESS_COARSE_LOC = "android.permission.ACCESS_COARSE_LOCATION";
                int permCode = PERM_FINE_LOC_CODE;
                if (PermissionManager.getGrantedPermissions().contains(ACCESS_FINE_LOC)) {
                    permCode = PERM_FINE_LOC_CODE;
                } else if (PermissionManager.getGrantedPermissions().contains(ACCESS_COARSE_LOC)) {
                    permCode = PERM_COARSE_LOC_CODE;
                } else {
                    return false;
                }

                permissionCheck = PermissionManager.ensurePermission(permCode, "Permission Denied for foreground service");
            } catch (LuaError luaError) {
                KonyApplication.getLogger().log(0, "KonyForegroundServicePermissions", luaError.getMessage());
                return false;
            }
            // 50002: permission granted
            return permissionCheck == 50002;
        }

        private static void requestBackgroundLocationPermission(final PermissionCallbacks permissionCallbacks) {
            // The check applies only to target SDK 29 and above, where background location is a
            // separate permission. Lower targets go straight to the request.
            if (KonyMain.targetSdkVersion >= 29
                    && !PermissionManager.getGrantedPermissions().contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                permissionCallbacks.onPermissionError(missingBackgroundPermissionCode, "Missing android.permission.ACCESS_BACKGROUND_LOCATION permission in AndroidManifest.xml");
                return;
            }
            int PERM_BACKGROUND_LOC_CODE = 4096;

            PermissionLib.PermissionCallback permissionCallback = new PermissionLib.PermissionCallback() {
                @Override
                public void onResult(int result) {
                    // 50002: granted, 50004: denied with "don't ask again"
                    if(50002 == result){
                        permissionCallbacks.onPermissionGranted();
                    } else if(50004 == result) {
                        permissionCallbacks.onPermissionError(dontAskAgainCode, "Permission Denied for ACCESS_BACKGROUND_LOCATION with Don't Ask Again");
                    } else {
                        // Any other result, such as a plain denial, is reported as code 5 with the
                        // fixed reason string.
                        permissionCallbacks.onPermissionError(backgroundDeniedCode, backgroundPermissionDeniedReason);
                    }
                }

                @Override
                public void onPermissionResults(String[] strings, int[] results) {
                    super.onPermissionResults(strings, results);
                }
            };
            // The caller learns the outcome only through onResult in permissionCallback.
            PermissionManager.requestPermission(PERM_BACKGROUND_LOC_CODE, permissionCallback);
        }



}
