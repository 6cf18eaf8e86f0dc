/*
 * Serves the script-facing application permission calls: checking one permission, requesting one
 * or a set, and opening settings screens. Permissions are given either as numeric request ids,
 * which must pass PermissionManager.isSupportedRequest and may be adjusted by applyCaptureFlags,
 * or as permission name strings. Results of requests come back through a PermissionCallback, which
 * forwards them to the script Function by posting a message to the VM thread handler. Invalid
 * permission values are reported as status 50000 rather than thrown, while a wrong argument count
 * or argument type throws LuaError 100 or 101.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Library to handle application level permissions.
 */
public class PermissionLib {

	public static Object[] checkPermission(Object[] params) {
		if (params == null || params.length < 1) {
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to kony.application.checkPermission()");
		}
		LuaTable ret = null;
		int permissionResult = 0;

		// An unusable permission value is reported as a status table instead of an error, while a
		// bad options argument below throws.
		if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number || params[0] instanceof String)) {
			ret = new LuaTable();
			ret.map.put("status", 50000);
			KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000");
			return new Object[] { ret };
		}
		if (params.length > 1 && !(params[1] instanceof LuaTable)) {
			throw new LuaError(101, "Error",
					"Invalid types of parameters passed to kony.application.checkPermission()");
		}
		if (params[0] instanceof Number) {
			int resId = ((Number) params[0]).intValue();
			if (!PermissionManager.isSupportedRequest(resId)) {
				ret = new LuaTable();
				ret.map.put("status", 50000);
				KonyApplication
						.getLogger()
						.log(1, "RuntimePermissionsLib",
								"EXIT checkPermission with status exception ::5000  return:2");
				return new Object[] { ret };
			}
			// The optional second table's map is the options source for applyCaptureFlags; string
			// names take no options.
			Hashtable options = params.length > 1 ? ((LuaTable) params[1]).map : null;
			resId = applyCaptureFlags(resId, options);
			permissionResult = PermissionManager.checkPermission(resId);
		} else if (params[0] instanceof String) {
			String permissionName = (String) params[0];
			permissionResult = PermissionManager.checkPermissionName(permissionName);
		}

		ret = new LuaTable();
		// Statuses are wrapped as Double because script numbers are doubles; canRequestPermission
		// is true on every non-error result.
		ret.map.put("status", new Double(permissionResult));
		ret.map.put("canRequestPermission", true);
		KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission ");
		return new Object[] { ret };
	}

	public static void requestPermissionSet(Object[] params) {
		if (params == null || params.length < 2)
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to kony.application.requestPermission()");
		if (!(params[1] instanceof Function))
			throw new LuaError(101, "Error",
					"Invalid types of parameters passed to kony.application.requestPermission()");
		Function callback = (Function) params[1];

		if (!(params[0] instanceof LuaTable)) {
			sendStatusCallback(callback, 50000);
			KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
			return;
		}
		// Only the table's array values are read; one non-string or empty entry aborts the whole
		// set with a single 50000 callback and no request.
		Object[] permisionsSet = ((LuaTable) params[0]).getArrayValues();
		ArrayList<String> permissions = new ArrayList<String>();
		for (Object permission : permisionsSet) {
			if (!(permission instanceof String) || TextUtils.isEmpty((String) permission)) {
				sendStatusCallback(callback, 50000);
				KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
				return;
			} else {
				permissions.add((String) permission);
			}
		}

		PermissionCallback permissionsResultHandler = new PermissionCallback();
		permissionsResultHandler.setCallback(callback);
		// Set requests always ask for the never-ask-again status and multi-result reporting, so
		// results arrive via onPermissionResults.
		permissionsResultHandler.setNeverAskAgain(true);
		permissionsResultHandler.setSupportMultiple(true);
		PermissionManager.requestPermissions(permissions.toArray(new String[0]), permissionsResultHandler);
		KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestPermissionSet");
	}

	public static void requestPermission(Object[] params) {
		if (params == null || params.length < 2)
			throw new LuaError(100, "Error",
					"Insufficient number of parameters passed to kony.application.requestPermission()");
		// Besides the Function callback, an optional third argument must be a table of options.
		if (!(params[1] instanceof Function) || (params.length > 2 && !(params[2] instanceof LuaTable)))
			throw new LuaError(101, "Error",
					"Invalid types of parameters passed to kony.application.requestPermission()");
		Function callback = (Function) params[1];

		if (params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof Number || params[0] instanceof String)) {
			sendStatusCallback(callback, 50000);
			KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
			return;
		}
		Hashtable options = params.length > 2 ? ((LuaTable) params[2]).map : null;
		boolean neverAskAgain = false;

		if (options != null && options.containsKey("getNeverAskAgainStatus")) {
			// The option is converted with FALSE as default; without the key, neverAskAgain stays
			// false.
			neverAskAgain = (Boolean) CommonUtil.convertToType(options.get("getNeverAskAgainStatus"), 0, Boolean.FALSE);
		}

		PermissionCallback permissionsResultHandler = new PermissionCallback();
		permissionsResultHandler.setCallback(callback);
		permissionsResultHandler.setNeverAskAgain(neverAskAgain);
		if (params[0] instanceof Number) {
			int resId = ((Number) params[0]).intValue();
			if (!PermissionManager.isSupportedRequest(resId)) {
				sendStatusCallback(callback, 50000);
				KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000  return:2");
				return;
			}
			resId = applyCaptureFlags(resId, options);
			PermissionManager.requestPermission(resId, permissionsResultHandler);
		} else if (params[0] instanceof String) {
			String permissionName = (String) params[0];
			PermissionManager.requestPermissionByName(permissionName, permissionsResultHandler);
		}
		KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission");
	}

	/**
	 * Both result methods forward to the stored script function; the two flags are only stored
	 * here, for readers of the callback.
	 */
	public static class PermissionCallback implements PermissionManager.PermissionCallback {
		boolean neverAskAgain = false;
		Function callback = null;
		boolean supportMultiple = false;

		@Override
		public void onResult(int permissionResult) {
			sendStatusCallback(callback, permissionResult);
		}

		public void onPermissionResults(String[] permissions, int[] permissionResult) {
			sendPermissionResults(callback, permissionResult, permissions);
		}

		public void setCallback(Function callback) {
			this.callback = callback;
		}

		public void setNeverAskAgain(boolean neverAskAgainCheck) {
			this.neverAskAgain = neverAskAgainCheck;
		}

		public void setSupportMultiple(boolean supportMultiplePermissions) {
			this.supportMultiple = supportMultiplePermissions;
		}
	}

	private static void sendStatusCallback(Function callback, int permissionResult) {
		if (callback == null) {
			return;
		}
		// The result is posted as message what 1 with the function in obj and the table under
		// "key0", so the script function runs on the VM thread rather than the caller's; a null
		// callback silently drops the result.
		final LuaTable response = new LuaTable(0, 1);
		response.map.put("status", new Double(permissionResult));
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle(1);
		data.putSerializable("key0", response);
		msg.setData(data);
		KonyMain.getActContext();
		KonyMain.getVmThreadHandler().sendMessage(msg);
	}

	/**
	 * Presets the same flags that requestPermissionSet sets, for callers that build their own
	 * handler.
	 */
	public static abstract class DefaultPermissionCallback extends PermissionCallback {
		public DefaultPermissionCallback() {
			this.neverAskAgain = true;
			supportMultiple = true;
		}

	}

	private static void sendPermissionResults(Function callback, int[] permissionResult, String[] permissions) {
		if (callback == null) {
			return;
		}

		// The loop is bounded by the results array, so permissions must be at least as long; each
		// name maps to its status, e.g. two names give a two-entry table.
		int mpermissionLength = permissionResult.length;
		LuaTable response = new LuaTable();
		for (int i = 0; i < mpermissionLength; i++)
			response.setTable(permissions[i], new Double(permissionResult[i]));

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle(1);
		data.putSerializable("key0", response);
		msg.setData(data);
		KonyMain.getActContext();
		KonyMain.getVmThreadHandler().sendMessage(msg);
	}

	public static void openApplicationSettings() {
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed because the settings screen is started from the application context,
		// not an activity.
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		KonyMain.getAppContext().startActivity(myAppSettings);
		KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT openapplicationsettings");
	}

	public static Object[] checkAllPermissionsGranted() {
		// The single boolean from isAutoRevokeExempt is returned as a one-element array.
		boolean retVal = PermissionManager.isAutoRevokeExempt();
		Object[] retValue = new Object[1];
		retValue[0] = retVal;
		return retValue;
	}

	public static void openAutoRevokeSettings() {
		// Only on API level R or later and with a current activity; otherwise the call does
		// nothing.
		if(KonyMain.getActivityContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			Intent intent = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.parse("package:" + KonyMain.getAppContext().getPackageName()));
			((AppCompatActivity)KonyMain.getActivityContext()).startActivity(intent);
		}
	}

	// For request 1003 with options, encodes video capture and public access mode as flag bits
	private static int applyCaptureFlags(int resId, Hashtable options) {
		// Only request 1003 with non-empty options is rewritten, to base 4; missing entries count
		// as false, so video capture gives 4 | 0x100 = 260 and adding public access gives 1284.
		if (resId == 1003 && options != null && !options.isEmpty()) {
			resId = 4;
			Object param = CommonUtil.convertType(options.get("isVideoCapture"), 0);
			boolean isVideoCapture = param != null && (Boolean) param;
			param = CommonUtil.convertType(options.get("isAccessModePublic"), 0);
			boolean isAccessModePublic = param != null && (Boolean) param;
			if(isVideoCapture) {
				resId |= 0x100;
			}
			if (isAccessModePublic) {
				resId |= 0x400;
			}
		}
		return resId;
	}

	public static Object[] getBackgroundPermissionLabel() {
		Object[] out  = null;
			// Below API level R the method returns null instead of an array.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			CharSequence strLabel;
			PackageManager packageManager = KonyMain.getAppContext().getPackageManager();
			strLabel = packageManager.getBackgroundPermissionOptionLabel();
			out = new Object[]{strLabel};
			}
		return out;
	}

}
