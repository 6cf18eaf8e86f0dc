/*
 * Exposes biometric prompt authentication, device-security status and biometric feature checks to
 * the scripting VM, and reports each prompt result back to a script callback. authenticate3
 * validates the script arguments, builds PromptInfo, stores the callback and posts the prompt to
 * the UI thread. AuthCallback then routes each prompt event through raiseCallback, which packs a
 * status code and message into a Message for the VM handler. The shared authenticating flag and
 * callback field are guarded by this object's monitor, and onCreate rebuilds the prompt whenever a
 * new activity is created.
 */
package app.ui

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable

object FingerprintAuth : KonyActivityLifeCycleListener() {
    /**
     * The managers are built once from the application context, while the executor and prompt
     * below are tied to the activity context and so are replaced in onCreate.
     */
    private val keyguardManager = KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager = BiometricManager.from(KonyMain.getAppContext())
    private var executor = ContextCompat.getMainExecutor(KonyMain.getActContext())
    private var biometricPrompt = BiometricPrompt(KonyMain.getActContext(), executor, AuthCallback)
    private var callback: Function? = null
    private var authenticating = false

    // Maps biometric result codes to the framework's status codes
    private val errorMapper: (authenticationErrorCode: Int) -> Int = { authenticationErrorCode ->
        when (authenticationErrorCode) {
            0 -> 5000
            1 -> 5006
            3 -> 5010
            5 -> 5004
            7 -> 5009
            9 -> 5011
            10 -> 5002
            11 -> 5005
            12 -> 5008
            13 -> 5003
            14 -> 5005
            else -> authenticationErrorCode
        }
    }

    init {
        // Registering the listener lets onCreate rebind the prompt to each newly created activity.
        KonyMain.addActivityLifeCycleListener(this)
    }

    private fun isDeviceSecure() : Boolean {
        // From API 23, isDeviceSecure is used. Older releases fall back to the deprecated
        // isKeyguardSecure.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else {
            @Suppress("DEPRECATION") keyguardManager.isKeyguardSecure
        }
    }

    @Synchronized
    private fun authenticateAsync(promptInfo: BiometricPrompt.PromptInfo) {
        // The prompt is shown from the UI thread, whichever thread authenticate3 runs on.
        KonyMain.postToUiThreadReportingErrors(Runnable {
            biometricPrompt.authenticate(promptInfo)
        })
    }

    /**
     * This clears the busy flag before dispatching. The callback is invoked indirectly, by sending
     * a what=1 Message carrying it and two bundled arguments to the VM handler. A null callback
     * only resets the flag.
     */
    @Synchronized
    private fun raiseCallback(statusCode: Int, statusMsg: String?, callback: Function?) {
        authenticating = false
        if (callback != null) {
            val bdata = Bundle(2)
            bdata.putSerializable("key0", statusCode)
            bdata.putSerializable("key1", statusMsg)
            val msg = Message.obtain()
            msg.what = 1
            msg.obj = callback
            msg.data = bdata
            KonyMain.getVmHandlerHolder().sendMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        executor = ContextCompat.getMainExecutor(KonyMain.getActContext())
        // Without this, the prompt would stay bound to the activity that existed when the object
        // was first initialised.
        biometricPrompt = BiometricPrompt(KonyMain.getActContext(), executor, AuthCallback)
    }

    fun getErrorMapper() = errorMapper

    fun getStatusForAuthenticationMode3(params: Array<Any?>?): Array<Any?> {
        return if (!params.isNullOrEmpty())  {
            // A non-Double first argument fails this cast with a ClassCastException, not a
            // LuaError.
            val authenticationMode = (params[0] as Double).toInt()
            val result: Int
            // Mode 0 asks the biometric manager whether biometric authentication is possible. Mode
            // 1 only checks for a secure lock screen. Any other mode throws.
            if (0 == authenticationMode) {
                result = biometricManager.canAuthenticate()
            } else if (1 == authenticationMode) {
                result = if (isDeviceSecure()) {
                    5000
                } else {
                    5005
                }
            } else throw LuaError(0, "KonyFingerPrintManager", "Invalid param for getStatusForAuthenticationMode()")
            arrayOf(getErrorMapper().invoke(result))
        } else {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for getStatusForAuthenticationMode()")
        }
    }

    @Synchronized
    fun authenticate3(params: Array<Any?>?) {
        // Three arguments are required: a numeric mode, a callback Function and a configuration
        // LuaTable. Only mode 0 is accepted.
        if(params == null || params.size < 3) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }
        if(params[0] is Double && params[1] is Function && params[2] is LuaTable) {
            val authenticationMode = (params[0] as Double).toInt()
            if (authenticationMode != 0) {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid authenticationMode")
            }
            // While a prompt is active, the new caller receives 5004 immediately, and the stored
            // callback and the running prompt are left untouched.
            if (authenticating) {
                raiseCallback(5004, "", params[1] as Function)
                authenticating = true
                return
            }
            val biometricPromptInfo = BiometricPrompt.PromptInfo.Builder()
            val biometricConfig = params[2] as LuaTable
            // promptMessage is mandatory and becomes the title. subTitle and description are
            // applied only when they are strings.
            var value = biometricConfig.getTable("promptMessage")
            if (value !is String) {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid prompt Message")
            }
            biometricPromptInfo.setTitle(value)

            value = biometricConfig.getTable("subTitle")
            if (value != null && value != LuaNil.nil && value is String) biometricPromptInfo.setSubtitle(value)

            value = biometricConfig.getTable("description")
            if (value != null && value != LuaNil.nil && value is String) biometricPromptInfo.setDescription(value)

            var isDeviceCredentialAllowed = false
            value = biometricConfig.getTable("deviceCredentialAllowed")
            if (value != null && value != LuaNil.nil) {
                val flag = CommonUtil.toBoolean(value)
                // A device credential is allowed only if the flag is truthy and the device has a
                // secure lock screen. Otherwise the request falls back to biometric-only.
                if (flag != null && flag is Boolean && flag && isDeviceSecure()) {
                    isDeviceCredentialAllowed = true
                    biometricPromptInfo.setDeviceCredentialAllowed(flag)
                }
            }
            // The library's builder rejects a biometric-only prompt without negative button text,
            // so a default label is supplied whenever device credentials are not allowed.
            if (!isDeviceCredentialAllowed) {
                value = biometricConfig.getTable("negativeButtonText")
                var nButtonText: Any = "Negative Button"
                if (value != null && value != LuaNil.nil && value is String) {
                    nButtonText = value
                }
                biometricPromptInfo.setNegativeButtonText(nButtonText as CharSequence)
            }
            value = biometricConfig.getTable("confirmationRequired")
            if (value != null && value != LuaNil.nil) {
                val flag = CommonUtil.toBoolean(value)
                if (flag != null && flag is Boolean) biometricPromptInfo.setConfirmationRequired(flag)
            }
            // The callback is stored before the prompt starts because AuthCallback reads this
            // field when each event arrives. Because this method holds the monitor, a result
            // dispatched on the UI thread cannot clear the flag before the flag is set two lines
            // later.
            callback = params[1] as Function
            val promptInfo = biometricPromptInfo.build()
            authenticateAsync(promptInfo)
            authenticating = true
        } else {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }
    }

    @Synchronized
    fun cancelAuthentication() {
        // The flag is cleared here directly. Any error the prompt reports for the cancellation
        // still goes through raiseCallback.
        biometricPrompt.cancelAuthentication()
        authenticating = false
    }

    /**
     * Only the array part of the table is read. Each recognised scheme gets 1.0 when the system
     * reports the feature, 2.0 when it does not, and 3.0 when the OS level is too low to check.
     * Unrecognised names are skipped. For example, "face" on API 28 gives 3.0.
     */
    fun checkFeatureAvailability3(params: Array<Any?>?): LuaTable {
        if(params != null && params.isNotEmpty() && params[0] is LuaTable) {
            val result = LuaTable()
            val behaviour: LuaTable = params[0] as LuaTable
            val list = behaviour.list
            for (scheme in list) {
                if (scheme == "face") {
                    val res: Any = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (KonyMain.getAppContext().packageManager
                                .hasSystemFeature(PackageManager.FEATURE_FACE)
                        ) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        3.0
                    }
                    result.setTable(scheme, res)
                } else if (scheme == "iris") {
                    val res: Any = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (KonyMain.getAppContext().packageManager
                                .hasSystemFeature(PackageManager.FEATURE_IRIS)
                        ) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        3.0
                    }
                    result.setTable(scheme, res)
                } else if (scheme == "fingerprint") {
                    // Fingerprint needs API 23 or higher, while face and iris need above API 28.
                    val res: Any = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (KonyMain.getAppContext().packageManager
                                .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                        ) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        3.0
                    }
                    result.setTable(scheme, res)
                }
            }
            return result
        } else {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for checkFeatureAvailability()")
        }
    }

    object AuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationError() $errorCode -- $errString")
            // The library error code is translated through the shared mapper, and the library's
            // own message is passed through as the status text.
            FingerprintAuth.raiseCallback(FingerprintAuth.getErrorMapper().invoke(errorCode), errString.toString(), FingerprintAuth.callback)
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            FingerprintAuth.raiseCallback(5000, "Authentication Success", FingerprintAuth.callback)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // This fires for each rejected attempt while the prompt stays open, and each time
            // reports 5001 and clears the busy flag.
            FingerprintAuth.raiseCallback(5001, "Authentication Failed", FingerprintAuth.callback)
        }
    }
}
