/*
 * Shows a hint picker for phone numbers or email addresses and returns the chosen credential to a
 * script callback as a `LuaTable`. `requestHint` validates the argument table and stores the
 * callback on the instance. It checks that the auth library class loads and that Play services
 * reports status 0, and each failure sends a status table to the callback and returns. It then
 * builds a `HintRequest` and registers a one-shot result listener. Finally it launches the picker
 * under a request code derived from the shared `requestCounter`. `onHintResult` clears that
 * listener, decrements the counter under `counterLock`, and sends the status and any selected hint
 * to the stored callback.
 */
package app.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class HintManager() {
	
	/**
	 * Set by `requestHint` and read by `onHintResult` when the picker returns. A second
	 * `requestHint` on the same instance replaces it before the first result arrives.
	 */
	private var callback: Any? = null
	
	private fun registerResultListener(reqcode: Int) {
        // The lambda captures `this`, so the result reaches the callback stored on the instance
        // that made the request.
        val resListener = ActivityResultListener { requestCode, resultCode, data ->
            onHintResult(this, requestCode, resultCode, data)
        }
        if (KonyMain.getActContext() != null) {
            KonyMain.getActContext().registerActivityResultListener(reqcode, resListener)
        }
    }
	
	companion object {

    	// Number of hint requests currently waiting for a result
    	private var requestCounter = 0
    	/**
    	 * Guards every change to `requestCounter`: increments in `requestHint`, decrements in
    	 * `onHintResult` and in the no-activity path.
    	 */
    	private val counterLock = Any()
    	private fun onHintResult(hintManager: HintManager, requestCode: Int, resultCode: Int, data: Intent?) {
	        if (KonyMain.getActivityContext() != null) {
	            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)
	        }
	        // Decrementing here lowers the next request code, so a later request can reuse a code
	        // that has already been released.
	        synchronized(counterLock) { requestCounter-- }
			// `selectedHint` is built only for `RESULT_OK` with data. A missing credential extra
			// still yields a table, with each field set from a null.
			val selectedHint = if (resultCode == Activity.RESULT_OK && data != null) {
	            val credential = data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
	            LuaTable().apply {
	                setTable("id", credential?.id)
	                setTable("userFullName", credential?.name)
	                setTable("userFirstName", credential?.givenName)
	                setTable("userLastName", credential?.familyName)
	                setTable("profilePictureURI", credential?.profilePictureUri)
				}
			} else null
			val result = LuaTable().apply {
				// A resultCode with no entry in statusCodeMap leaves statusCode unset.
				setTable("statusCode", statusCodeMap[resultCode])
				setTable("selectedHint", selectedHint)
			}
	        KonyApplication.getLogger().log(1, "HintManager", "Hint retrieval resultCode : ${statusCodeMap[resultCode]}")
            // The cast holds because `requestHint` throws unless `callback` is a `Function`.
            CommonUtil.sendTableToCallback(result, hintManager.callback as Function)
	    }
    	
        // Maps activity result codes to the status codes passed to the callback
        private val statusCodeMap = mapOf(
            Activity.RESULT_CANCELED to 7012,
            Activity.RESULT_OK to 7011,
            1002 to 7013
        )
    }

	@Suppress("DEPRECATION")
    private fun getPlayServicesStatus(): Int {
			// `-1` survives only when a non-`NoClassDefFoundError` exception is caught.
			// `requestHint` then reports `statusCode 1008` with `GMSErrorCode -1`.
			var status = -1
			try {
				status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext())
			} catch (e: NoClassDefFoundError) {
				// A missing Play services class surfaces as `NoClassDefFoundError`, which is
				// mapped to 1007 rather than propagated.
				status = 1007
			} catch (gae: Exception) {
				KonyApplication.getLogger().log(0, "HintManager", gae.message)
			}
			return status
	}

	private fun isAuthLibraryAvailable(): Boolean {
			val s = "com.google.android.gms.auth.api.credentials.HintRequest"
			var ret = true
			try {
				// The class is loaded only to probe for the library; a `ClassNotFoundException`
				// means the picker cannot be built.
				Class.forName(s)
			} catch (e: ClassNotFoundException) {
				ret = false
				KonyApplication.getLogger().log(0, "HintManager", "play-services-auth library is missing")
			}
			return ret
	}
	
	fun requestHint(params: Array<Any>) {
		val hintTypesList = (params[0] as LuaTable).getTable("hintTypes")
		// `callback` is stored before validation, so after a thrown `LuaError 101` the field still
		// holds whatever the table supplied.
		callback = (params[0] as LuaTable).getTable("callback")
				if (hintTypesList !is LuaTable || hintTypesList.size() == 0 || callback !is Function)
					throw LuaError(101, "Error", "Invalid mandatory arguments for kony.gms.requestHint()")
				if (!isAuthLibraryAvailable()) {
					val result = LuaTable().apply {
						setTable("statusCode", 7010)
					}
					CommonUtil.sendTableToCallback(result, callback as Function)
					return
				}
				val status = getPlayServicesStatus()
				// Only status 0 falls through to building the request. 1007 is passed on
				// unchanged, and every other code is reported as 1008 with the raw code attached.
				when (status) {
					1007 -> {
						val result = LuaTable().apply {
							setTable("statusCode", status)
						}
						CommonUtil.sendTableToCallback(result, callback as Function)
						return
					}
					0 -> {

					}
					else -> {
						val result = LuaTable().apply {
								setTable("statusCode", 1008)
								setTable("GMSErrorCode", status)
						}
						CommonUtil.sendTableToCallback(result, callback as Function)
						return
					}
				}
				val builder = HintRequest.Builder()
				for( i in hintTypesList.list){
					// Each entry must convert to a `Double` whose integer value is 7015 or 7014.
					// Anything else, including a non-number, throws `LuaError 102`. Repeated codes
					// just set the same flag again.
					val hint = CommonUtil.convertType(i,1)
	            	when ((hint as Double?)?.toInt() ?: throw LuaError(102, "Error", "Invalid value : $i  passed in mandatory field : hintTypes for kony.gms.requestHint()")) {
						7015 -> {
							builder.setPhoneNumberIdentifierSupported(true)
						}
						7014 -> {
							builder.setEmailAddressIdentifierSupported(true)
						}
						else -> {
							throw LuaError(102, "Error", "Invalid value : $i  passed in mandatory field : hintTypes for kony.gms.requestHint()")
						}
					}
	            }
				var showCancelButton = true
				// A null from `toBoolean` leaves the default `true`.
				CommonUtil.toBoolean((params[0] as LuaTable).getTable("showCancelButton"))?.let { showCancelButton = it as Boolean }
				val hintPickerConfig = CredentialPickerConfig.Builder()
						.setShowCancelButton(showCancelButton)
						.build()
				builder.setHintPickerConfig(hintPickerConfig)
				val hintRequest = builder.build()
				var elementReqCode = 0
				// The request code is KonyMain.hintRequestCode plus the pending count: with two pending
				// requests, the next gets hintRequestCode + 3.
				synchronized(counterLock) {
					requestCounter++
					elementReqCode = KonyMain.hintRequestCode + requestCounter
				}
				// The listener is registered before the picker starts, so the result cannot arrive
				// before a handler exists for its code.
				registerResultListener(elementReqCode)
				val intent: PendingIntent
				if (KonyMain.getActivityContext() != null) {
						intent = Credentials.getClient(KonyMain.getActivityContext()).getHintPickerIntent(hintRequest)
						(KonyMain.getActivityContext() as AppCompatActivity).startIntentSenderForResult(intent.intentSender, elementReqCode, null, 0, 0, 0);
				} else {
					// Without an activity, the counter increment is undone and the callback gets
					// 7012, the same status `statusCodeMap` gives `RESULT_CANCELED`.
					synchronized(counterLock) { requestCounter-- }
					val result = LuaTable().apply {
						setTable("statusCode", 7012)
					}
					CommonUtil.sendTableToCallback(result, callback as Function)
				}
	}
 }
