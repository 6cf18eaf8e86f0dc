/*
 * Exposes battery-optimization checks and prompts to script code, returning results as arrays or
 * as messages posted to the VM thread handler. `isIgnoringBatteryOptimizations` answers
 * synchronously. The two open/request methods take an optional `Function` callback as `params[0]`
 * and start a settings activity under a fixed request code. They register a listener for that code
 * first, so `handleSettingsResult` or `handleRequestResult` runs when the activity returns. Those
 * handlers clear the listener and forward to `invokeCallback` or `invokeCallbackWithStatus`, which
 * wrap the callback in a `what = 7` message for `KonyMain.getVmThreadHandler()`.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.PowerManager
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import com.solvavo.android.KonyMain
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaNil

object BatteryOptimization {
	
	@JvmStatic
	fun isIgnoringBatteryOptimizations(params: Array<Any>): Array<Any> {
        val isAvailable: Boolean
        // Below API 23 the answer is always `true`; otherwise `PowerManager` is asked about this
        // app's own package name.
        isAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName: String = KonyMain.getAppContext().getPackageName()
            val pm: PowerManager? = KonyMain.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            pm!!.isIgnoringBatteryOptimizations(packageName)
        } else {
            true
        }
        // The result is wrapped in a one-element array, as every return value goes back to the
        // caller as an array.
        return arrayOf(isAvailable)
    }
	
	 @JvmStatic
	 fun openBatteryOptimizationSettings(params: Array<Any>?) {
        val callback: Any?
        callback = if (params != null && params.size >= 1 && params[0] != LuaNil.nil && params[0] is Function) {
            params[0]
        } else {
            null
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Battery optimizations don't exist before Android M, so do nothing
        } else {
            // If callback is not null, register the activity result listener
            if (callback != null) {
                // The listener is registered under the same code, 6111, that
                // `startActivityForResult` uses below, which is how the result is routed to
                // `handleSettingsResult`.
                val listener = ActivityResultListener { requestCode, resultCode, data ->
                    handleSettingsResult(callback, requestCode, resultCode, data)
                }
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().registerActivityResultListener(6111, listener)
                }
            }
            val batteryOptimizationIntent = Intent()
            batteryOptimizationIntent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            if (KonyMain.getActivityContext() != null) {
                (KonyMain.getActivityContext() as AppCompatActivity).startActivityForResult(batteryOptimizationIntent, 6111)
            } else {
                // Without an activity to launch from, the callback is posted at once so the caller
                // still hears back.
                invokeCallback(callback)
            }
        }
    }
	
	 @JvmStatic
	 fun requestIgnoreBatteryOptimizations(params: Array<Any>?) {
        val callback: Any?
        callback = if (params != null && params.size >= 1 && params[0] != LuaNil.nil && params[0] is Function) {
            params[0]
        } else {
            null
        }
        // This check returns before any listener is registered or intent built, and the callback
        // is not invoked.
        if (KonyMain.getActivityContext() == null) {
            // Run only if all the required conditions are correct
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Battery optimizations don't exist before Android M, so do nothing
        } else {
            // If callback is not null, register the activity result listener
            if (callback != null) {
                val resListener = ActivityResultListener { requestCode, resultCode, data ->
                    handleRequestResult(callback, requestCode, resultCode, data)
                }
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().registerActivityResultListener(6112, resListener)
                }
            }
            val requestIgnoreBatteryOptIntent = Intent()
            requestIgnoreBatteryOptIntent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            // `ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS` takes a `package:` URI naming the app,
            // here this app's own package.
            requestIgnoreBatteryOptIntent.data = Uri.parse("package:" + KonyMain.getAppContext().packageName)
            if (KonyMain.getActivityContext() != null) {
                (KonyMain.getActivityContext() as AppCompatActivity).startActivityForResult(requestIgnoreBatteryOptIntent, 6112)
            } else {
                invokeCallbackWithStatus(callback, 2112)
            }
        }
    }
	
	/**
	 * Registering `null` under the request code removes the listener, so each registration serves
	 * a single result.
	 */
	private fun handleSettingsResult(callback: Any, requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code of the settings screen is ignored
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        }
        invokeCallback(callback)
    }
	
	private fun handleRequestResult(callback: Any, requestCode: Int, resultCode: Int, data: Intent?) {
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
        }
        // Result code `RESULT_OK` posts status 2111 and `RESULT_CANCELED` posts 2112; any other
        // result code posts nothing, although the listener has already been cleared.
        when (resultCode) {
            Activity.RESULT_OK -> {
                invokeCallbackWithStatus(callback, 2111)
            }
            Activity.RESULT_CANCELED -> {
                invokeCallbackWithStatus(callback, 2112)
            }
        }
    }
	
	 /**
	  * Posts the callback with what = 7 to the handler from KonyMain.getVmThreadHandler(), with no status bundle.
	  */
	 fun invokeCallback(callback: Any?) {
        if (null != callback) { // If callback is not null, invoke it.
            val message = Message.obtain()
            message.what = 7
            message.obj = callback
            KonyMain.getVmThreadHandler().sendMessage(message)
        }
    }
	
	 /**
	  * Works like `invokeCallback`, but adds a `Bundle` holding the status under `"key0"` plus
	  * `"keepVKBOpen" = true`. For example, a cancelled request arrives with `key0 = 2112`.
	  */
	 fun invokeCallbackWithStatus(callback: Any?, statusCode: Int) {
        if (null != callback) { // If callback is not null, invoke it.
            val message = Message.obtain()
            message.what = 7
            message.obj = callback
            val bundle = Bundle()
            bundle.putSerializable("key0", statusCode)
            bundle.putSerializable("keepVKBOpen", true)
            message.data = bundle
            KonyMain.getVmThreadHandler().sendMessage(message)
        }
    }
}
