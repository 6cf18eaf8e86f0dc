/*
 * Bridges the AndroidX biometric library to a Lua scripting VM: script calls come in as argument
 * arrays, and results go back as messages posted to the VM handler. The enrollment, status-query
 * and feature-query calls check what the device supports. Authentication builds a prompt from a
 * Lua config table and shows it on the UI thread, and AuthCallback reports the outcome. Enrollment
 * may launch a system settings screen, and its outcome arrives later through onActivityResult,
 * which depends on enrollBiometricsCallback having been stored by enrollBiometrics2. Library
 * constants are translated into the numeric status codes of the maps below before they reach Lua.
 */
package app.ui

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable

/**
 * A singleton lifecycle listener, so one prompt, one in-flight flag and one pair of callbacks are
 * shared by every caller.
 */
object BiometricAuth : KonyActivityLifeCycleListener() {
    private val keyguardManager: KeyguardManager
    private val biometricManager: BiometricManager

    /**
     * Stays null until an activity context exists; init, onCreate and showPrompt each (re)create
     * it against the current activity.
     */
    private var prompt: BiometricPrompt? = null
    /**
     * Set by authenticate2 before the prompt is built; AuthCallback reads it, so no callback may
     * fire before the first authenticate2 call.
     */
    private lateinit var statusCallback: Function
    /**
     * Set once a prompt is shown and cleared by sendResult or cancelAuthentication; authenticate2
     * checks it to refuse overlapping requests.
     */
    private var authenticating: Boolean = false
    /**
     * Set by enrollBiometrics2; onActivityResult and checkAndEnroll report through it, so they
     * need an earlier enrollBiometrics2 call.
     */
    private lateinit var enrollBiometricsCallback: Function


    /**
     * Lua numbers arrive as Double, so the authenticator codes that scripts pass are keyed as 4.0,
     * 5.0 and 6.0.
     */
    private val authenticatorFlags = mapOf<Double, Int>(
            4.0 to BiometricManager.Authenticators.BIOMETRIC_STRONG,
            5.0 to BiometricManager.Authenticators.BIOMETRIC_WEAK,
            6.0 to BiometricManager.Authenticators.DEVICE_CREDENTIAL
    )

    /**
     * Turns the library's result type into the code scripts receive, e.g.
     * AUTHENTICATION_RESULT_TYPE_BIOMETRIC becomes 5013.
     */
    private val authTypeMap = mapOf<Int, Int>(
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_UNKNOWN to 5012,
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC to 5013,
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL to 5014
    )

    /**
     * Holds keys from both BiometricPrompt errors and BiometricManager canAuthenticate results;
     * callers look a value up here and pass it through unchanged when it has no entry.
     */
    private val errorCodeMap = mapOf<Int, Int>(
            BiometricPrompt.ERROR_USER_CANCELED to 5002,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON to 5003,
            BiometricPrompt.ERROR_CANCELED to 5004,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL to 5005,
            BiometricPrompt.ERROR_HW_UNAVAILABLE to 5006,
            BiometricPrompt.ERROR_NO_BIOMETRICS to 5007,
            BiometricPrompt.ERROR_HW_NOT_PRESENT to 5008,
            BiometricPrompt.ERROR_LOCKOUT to 5009,
            BiometricPrompt.ERROR_TIMEOUT to 5010,
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT to 5011,
            BiometricManager.BIOMETRIC_SUCCESS to 5000,
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED to 5015,
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN to 5016
    )

    /**
     * Runs on first access to the object; registering with the dispatcher is what lets onCreate
     * and onActivityResult below be called.
     */
    init {
        keyguardManager = KonyMain.getAppContext().getSystemService(android.content.Context.KEYGUARD_SERVICE) as android.app.KeyguardManager
        biometricManager = BiometricManager.from(KonyMain.getAppContext())
        if (KonyMain.getActContext() != null) {
            prompt = BiometricPrompt(KonyMain.getActContext(), AuthCallback)
        }
        ActivityLifeCycleDispatcher.addListener(this)
    }

    object AuthCallback : BiometricPrompt.AuthenticationCallback() {

        /**
         * Reports 5000 with the result type translated through authTypeMap; a type with no entry
         * there is sent as null.
         */
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            val resultTable = LuaTable()
            resultTable.setTable("authenticationType", BiometricAuth.authTypeMap[result.authenticationType])
            BiometricAuth.sendResult(5000, "Authentication Success", BiometricAuth.statusCallback, resultTable)
        }

        /**
         * Translates the library error code when it is mapped, e.g. ERROR_LOCKOUT becomes 5009,
         * and otherwise passes the raw code along with the library's message.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getLogger().log(0, "KonyFingerPrintManager", " onAuthenticationError() $errorCode -- $errString")
            val resultTable = LuaTable()
            resultTable.setTable("authenticationType", null)
            val code = BiometricAuth.errorCodeMap[errorCode] ?: errorCode
            BiometricAuth.sendResult(code, errString.toString(), BiometricAuth.statusCallback, resultTable)
        }

        /**
         * Sends 5001 for a rejected attempt; like the other two handlers it goes through
         * sendResult, which clears the authenticating flag.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            val resultTable = LuaTable()
            resultTable.setTable("authenticationType", null)
            BiometricAuth.sendResult(5001, "Authentication Failed", BiometricAuth.statusCallback, resultTable)
        }
    }

    private fun isDeviceSecure(): Boolean {
        // Uses isDeviceSecure from Android M onward and falls back to isKeyguardSecure on older
        // releases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) keyguardManager.isDeviceSecure else keyguardManager.isKeyguardSecure
    }

    /**
     * Decides, for Android P and Q, whether enrollment is needed and either launches a settings
     * screen or reports a status. When weak biometrics and device credential are both requested, a
     * secure device is enough for 5018; without one it retries as biometrics only. If the
     * biometric check throws in that combined case, it retries as device credential only. With no
     * weak biometric, only device security matters: a device without one gets the set-password
     * screen.
     */
    private fun checkAndEnroll(isDeviceCredSet: Boolean, isBioWeakSet: Boolean) {
        var canAuthResult = -1
        if (isBioWeakSet) {
            try {
                if (isDeviceCredSet && isBioWeakSet) {
                    if (!isDeviceSecure()) {
                        /* No device credential yet: enroll biometrics only */
                        checkAndEnroll(false, true)
                        return
                    }
                    sendCallback(enrollBiometricsCallback, 5018)
                    return
                } else {
                    // Reached only when weak biometrics is requested without device credential; -1
                    // stays in place if this call throws.
                    canAuthResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                }
            } catch (e: Exception) {

                if (isDeviceCredSet && isBioWeakSet) {
                    checkAndEnroll(true, false)
                } else {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    sendCallback(enrollBiometricsCallback, 5019)
                    return
                }
            }
            // No enrolled biometric: opens the fingerprint enrollment screen, and the outcome
            // returns through onActivityResult under REQUEST_ENROLL_V28.
            if (canAuthResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {

                /* Prompts the user to create credentials that your app accepts.*/
                val enrollIntent = Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                (KonyMain.getActContext() as AppCompatActivity)
                        .startActivityForResult(enrollIntent, REQUEST_ENROLL_V28)
            } else if (canAuthResult == BiometricManager.BIOMETRIC_SUCCESS) {
                sendCallback(enrollBiometricsCallback, 5018)
            } else if (canAuthResult != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED && canAuthResult != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                if (errorCodeMap.containsKey(canAuthResult)) {
                    sendCallback(enrollBiometricsCallback, errorCodeMap[canAuthResult] as Int)
                } else {
                    sendCallback(enrollBiometricsCallback, canAuthResult)
                }
            } else {
                sendCallback(enrollBiometricsCallback, 5019)
            }
        } else if (!isDeviceSecure()) {
            /* Prompts the user to set a device credential */
            val passwordIntent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
            (KonyMain.getActContext() as AppCompatActivity)
                    .startActivityForResult(passwordIntent, REQUEST_ENROLL_V27)
        } else {
            sendCallback(enrollBiometricsCallback, 5018)
        }
    }

    /**
     * Wraps the code in a table under statusCode and posts it as the single argument key0. Message
     * what 1 with the Lua function as obj tells the VM handler to invoke that function.
     */
    private fun sendCallback(callback: Any, statusCode: Int) {
        val statusObj = LuaTable()
        statusObj.setTable("statusCode", statusCode)
        val bundle = Bundle(2)
        bundle.putSerializable("key0", statusObj)
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = callback
        msg.data = bundle
        KonyMain.getVmHandlerHolder().sendMessage(msg)
    }

    /**
     * ORs together the flag for each list entry, e.g. {5.0, 6.0} gives BIOMETRIC_WEAK or
     * DEVICE_CREDENTIAL. A non-Double entry fails the cast and an unmapped number fails the !!;
     * both become a LuaError naming the bad value. An empty list yields 0.
     */
    private fun toAuthenticatorFlags(authenticatorsTable: LuaTable): Int {
        var authenticators = 0
        for (authenticator in authenticatorsTable.list) {
            try {
                authenticators = authenticators or authenticatorFlags[authenticator as Double]!!
            } catch (e: Exception) {
                throw LuaError(0, "KonyFingerPrintManager", """Invalid value for authenticators : $authenticator""")
            }

        }
        return authenticators
    }

    /**
     * Synchronized with authenticate2 and sendResult so prompt creation and the authenticating
     * flag are not interleaved across threads.
     */
    @Synchronized
    private fun showPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        if (prompt == null) {
            prompt = BiometricPrompt(KonyMain.getActContext(), AuthCallback)
        }

        // The prompt is shown from the UI thread, so authenticate is posted there rather than
        // called on the caller's thread.
        KonyMain.postToUiThreadReportingErrors(Runnable { runAuthenticate(promptInfo) })
    }

    @Synchronized
    private fun sendResult(statusCode: Int, statusMsg: String?, callback: Function, resultTable: LuaTable?) {
        authenticating = false
        val bundle = Bundle(3)
        bundle.putSerializable("key0", statusCode)
        bundle.putSerializable("key1", statusMsg)
        bundle.putSerializable("key2", resultTable)
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = callback
        msg.data = bundle
        KonyMain.getVmHandlerHolder().sendMessage(msg)
    }

    private fun runAuthenticate(promptInfo: BiometricPrompt.PromptInfo) {
        prompt?.authenticate(promptInfo)
    }

    /**
     * Treats a missing value, LuaNil.nil and a non-string value alike as absent.
     */
    private fun stringValue(table: LuaTable, key: String): String? {
        val value = table.getTable(key)
        return if (value != null && value != LuaNil.nil) value as? String else null
    }

    /**
     * Rebuilds the prompt on each activity creation so it is bound to the current activity instead
     * of an older one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prompt = BiometricPrompt(KonyMain.getActContext(), AuthCallback)
    }

    /* Exposed KOny Mehtods */

    fun enrollBiometrics2(params: Array<Any>?) {
        // Used when the authenticators value is not a non-empty table.
        var mAuthenticators = BiometricManager.Authenticators.DEVICE_CREDENTIAL
        val isBioWeakSet: Boolean
        val isDeviceCredSet: Boolean
        val isBioStrongSet : Boolean


        if (params == null || params.isEmpty() || params[0] !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid params for enrollBiometrics()")
        }

        // Missing keys come back as LuaNil.nil, so leaving out either authenticators or callback
        // raises error 101.
        if ((params[0] as LuaTable).getTable("authenticators") == LuaNil.nil || (params[0] as LuaTable).getTable("callback") == LuaNil.nil) {
            throw LuaError(101, "Error", "Null or invalid object passed")
        }
        val table = (params[0] as LuaTable).getTable("authenticators")
        if (table is LuaTable && table.size() > 0) {
            mAuthenticators = toAuthenticatorFlags(table)
        }
        enrollBiometricsCallback = (params[0] as LuaTable).getTable("callback") as Function

        if (KonyMain.getActContext() == null) {
            sendCallback(enrollBiometricsCallback, 5022)
        } else {
            // Masks the combined flags and compares them with the library constants. With {5.0,
            // 6.0}, all three tests hold, because the bits of BIOMETRIC_STRONG lie within
            // BIOMETRIC_WEAK.
            isBioWeakSet = (mAuthenticators and 0xff) == BiometricManager.Authenticators.BIOMETRIC_WEAK
            isDeviceCredSet = (mAuthenticators and 0x8000) == BiometricManager.Authenticators.DEVICE_CREDENTIAL
            isBioStrongSet = (mAuthenticators and 0xf) == BiometricManager.Authenticators.BIOMETRIC_STRONG
            // Android R and later can query the exact combination and open the biometric
            // enrollment screen for it.
            if (Build.VERSION.SDK_INT >= 30) {
                var canAuthResult: Int
                try {
                    canAuthResult = biometricManager.canAuthenticate(mAuthenticators)
                } catch ( e : Exception) {
                    sendCallback(enrollBiometricsCallback, 5015)
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    return
                }
                when (canAuthResult) {

                    BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                    -> sendCallback(enrollBiometricsCallback, 5019)

                    BiometricManager.BIOMETRIC_SUCCESS
                    -> sendCallback(enrollBiometricsCallback, 5018)

                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                    -> {
                        /* Prompts the user to create credentials that your app accepts.*/
                        val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                        // Passes the requested combination so the settings screen enrolls a kind
                        // the app accepts.
                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                mAuthenticators)
                        (KonyMain.getActContext() as AppCompatActivity)
                                .startActivityForResult(enrollIntent, REQUEST_BIOMETRICS)
                    }
                    else
                    -> if (errorCodeMap.containsKey(canAuthResult)) {
                        sendCallback(enrollBiometricsCallback, errorCodeMap[canAuthResult] as Int)
                    } else {
                        sendCallback(enrollBiometricsCallback, canAuthResult)
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isDeviceCredSet || isBioWeakSet || !isBioStrongSet) {
                    checkAndEnroll(isDeviceCredSet, isBioWeakSet)
                } else {
                    sendCallback(enrollBiometricsCallback, 5019)
                }
            } else {
                // Before P, only device credential enrollment is offered.
                if (isDeviceCredSet) {
                    checkAndEnroll(true, false)
                } else {
                    sendCallback(enrollBiometricsCallback, 5019)
                }
            }
        }
    }

    /**
     * Handles the three enrollment request codes and ignores any other. On R and later the status
     * comes from the result code: 0 or 2 gives 5021, 1 or 3 gives 5020, and any other code sends
     * nothing. On older releases the device is queried again, and 5020 or 5021 is reported
     * according to whether it is now ready.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            BiometricAuth.REQUEST_BIOMETRICS, BiometricAuth.REQUEST_ENROLL_V28, BiometricAuth.REQUEST_ENROLL_V27 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                when (resultCode) {

                    0, 2
                    -> sendCallback(BiometricAuth.enrollBiometricsCallback, 5021)


                    1, 3
                    -> sendCallback(BiometricAuth.enrollBiometricsCallback, 5020)

                    else -> {
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // A V27 request came from the set-password screen, so device security alone
                // decides the outcome.
                if (requestCode == BiometricAuth.REQUEST_ENROLL_V27) {
                    if (isDeviceSecure()) {
                        sendCallback(BiometricAuth.enrollBiometricsCallback, 5020)
                    } else {
                        sendCallback(BiometricAuth.enrollBiometricsCallback, 5021)
                    }
                } else {
                    var canAuthResult: Int
                    try {
                        canAuthResult = biometricManager.canAuthenticate(255)
                    } catch (e: Exception) {
                        sendCallback(BiometricAuth.enrollBiometricsCallback, 5019)
                        KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                        return
                    }

                    if (canAuthResult == BiometricManager.BIOMETRIC_SUCCESS) {
                        sendCallback(BiometricAuth.enrollBiometricsCallback, 5020)
                    } else {
                        sendCallback(BiometricAuth.enrollBiometricsCallback, 5021)
                    }
                }
            } else {
                if (isDeviceSecure()) {
                    sendCallback(BiometricAuth.enrollBiometricsCallback, 5020)
                } else {
                    sendCallback(BiometricAuth.enrollBiometricsCallback, 5021)
                }
            }
        }
    }

    /**
     * Mode 0 checks biometric availability, using params[1].authenticators when a table is given
     * and BIOMETRIC_WEAK otherwise. Mode 1 reports 5000 for a secure device and 5005 otherwise,
     * and any other mode is an error. The result is returned as a one-element array, translated
     * through errorCodeMap when mapped; for example BIOMETRIC_SUCCESS becomes 5000.
     */
    fun getStatusForAuthenticationMode2(params: Array<Any>?): Array<Any?> {
        if (params == null || params.isEmpty() || params[0] !is Double) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid params for getStatusForAuthenticationMode()")
        }
        val results: Array<Any?>
        var canAuthResult: Int
        val mode = (params[0] as Double).toInt()
        if (mode == 0) {
            if (params.size >= 2 && params[1] is LuaTable) {
                val authenticators = (params[1] as LuaTable).getTable("authenticators")
                // With a params[1] table, the authenticators entry must be a non-empty table; a
                // missing or empty one raises an error instead of falling back to the default.
                if (!(authenticators is LuaTable) || authenticators.size() <= 0) {
                    throw LuaError(0, "KonyFingerPrintManager", "Invalid values for authenticators")
                }
                val authFlags = toAuthenticatorFlags(authenticators)
                try {
                    canAuthResult = biometricManager.canAuthenticate(authFlags)
                } catch (e: Exception) {
                    canAuthResult = 5015
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                }

            } else {
                KonyApplication.getLogger().log(0, "KonyFingerPrintManager", "getStatusForAuthenticationMode() invoked with default Weak Authenticator")
                canAuthResult = try {
                    biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                } catch (e: Exception) {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    -2
                }

            }
        } else if (1 != mode) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid param for getStatusForAuthenticationMode()")
        } else {
            canAuthResult = if (isDeviceSecure()) {
                5000
            } else 5005
        }
        results = arrayOfNulls(1)

        if (errorCodeMap.containsKey(canAuthResult)) {
            results[0] = errorCodeMap[canAuthResult]
        } else {
            results[0] = canAuthResult
        }
        return results
    }

    @Synchronized
    fun authenticate2(params: Array<Any>?) {
        var kSecondary = false

        if (params == null || params.size < 3 || !(params[0] is Double) || !(params[1] is Function) || !(params[2] is LuaTable)) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }
        val authMode = (params[0] as Double).toInt()

        if (authMode != 0) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid authenticationMode")
        } else {
            if (KonyMain.getActContext() == null) {
                sendCallback(params[1], 5022)
                return
            }
            if (authenticating) {
                sendResult(5004, "", params[1] as Function, null)
                authenticating = true
                return
            }
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
            val config = params[2] as LuaTable
            val promptMessage: Any = config.getTable("promptMessage")
            if (promptMessage is String) {
                promptInfo.setTitle(promptMessage)
                val subtitle = stringValue(config, "subTitle")
                if (subtitle != null) {
                    promptInfo.setSubtitle(subtitle)
                }
                val description = stringValue(config, "description")
                if (description != null) {
                    promptInfo.setDescription(description)
                }
                val authenticators = config.getTable("authenticators")
                // Without authenticators, the deviceCredentialAllowed flag is honoured only when
                // the device is secure.
                if (authenticators == LuaNil.nil) {
                    val deviceCredentialAllowed = config.getTable("deviceCredentialAllowed")
                    val canUseDeviceCredentials: Any? = if (deviceCredentialAllowed != null && deviceCredentialAllowed != LuaNil.nil) deviceCredentialAllowed
                    else null
                    val allowed = CommonUtil.toBoolean(canUseDeviceCredentials)
                    if (allowed != null && allowed as Boolean && isDeviceSecure()) {
                        kSecondary = true
                        promptInfo.setDeviceCredentialAllowed(true)
                    }
                } else if (authenticators is LuaTable && authenticators.size() > 0) {
                    val authFlags = toAuthenticatorFlags(authenticators)
                    promptInfo.setAllowedAuthenticators(authFlags)
                    // kSecondary records whether device credential is allowed, since that decides
                    // whether a negative button may be set.
                    kSecondary = (authFlags and BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
                } else {
                    throw LuaError(0, "KonyFingerPrintManager", "Invalid values for authenticators")
                }
                // The builder rejects a negative button when device credential is allowed and
                // requires one otherwise, hence the default label.
                if (!kSecondary) {
                    var negetiveButtonText = stringValue(config, "negativeButtonText")
                    if (negetiveButtonText == null) {
                        negetiveButtonText = "Negative Button"
                    }
                    promptInfo.setNegativeButtonText(negetiveButtonText)
                }
                val confirmationRequire = config.getTable("confirmationRequired")
                if (confirmationRequire != null && confirmationRequire != LuaNil.nil) {
                    val bool = CommonUtil.toBoolean(confirmationRequire)
                    if (bool is Boolean) {
                        promptInfo.setConfirmationRequired(bool)
                    }
                }
                // Stored before build so that a build failure can still be reported through this
                // callback.
                statusCallback = params[1] as Function
                try {
                    val prompt = promptInfo.build()
                    showPrompt(prompt)
                    authenticating = true
                } catch (e: Exception) {
                    KonyApplication.getLogger().log(2, "KonyFingerPrintManager", e.message)
                    sendResult(5015, e.message, statusCallback, null)
                }


            } else {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid prompt Message")
            }
        }
    }

    /**
     * Does nothing without both an activity and a prompt; otherwise it cancels the prompt and
     * clears the in-flight flag.
     */
    @Synchronized
    fun cancelAuthentication() {
        val localPrompt = prompt
        if (KonyMain.getActContext() != null && localPrompt != null) {
            localPrompt.cancelAuthentication()
            authenticating = false
        }
    }

    /**
     * For each requested name (face, fingerprint or iris), reports 1.0 when the hardware feature
     * is present, 2.0 when absent, and 3.0 when the Android release is too old to check. Face and
     * iris need a release above 28 and fingerprint one above 22, and other names are skipped. For
     * example {"fingerprint", "palm"} on a device with a sensor gives {fingerprint = 1.0}.
     */
    fun checkFeatureAvailability2(params: Array<Any>?): LuaTable {
        if (params != null && params.isNotEmpty() && params[0] is LuaTable) {
            var features: Double
            val result = LuaTable()
            val features2 = (params[0] as LuaTable).list
            for (feature in features2) {
                if ("face" == feature) {
                    if (Build.VERSION.SDK_INT > 28) {
                        features = if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.biometrics.face")) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        features = 3.0
                    }
                    result.setTable(feature as String, features)
                } else if ("fingerprint" == feature) {
                    if (Build.VERSION.SDK_INT > 22) {
                        features = if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.fingerprint")) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        features = 3.0
                    }
                    result.setTable(feature as String, features)
                } else if ("iris" == feature) {
                    if (Build.VERSION.SDK_INT > 28) {
                        features = if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.biometrics.iris")) {
                            1.0
                        } else {
                            2.0
                        }
                    } else {
                        features = 3.0
                    }
                    result.setTable(feature as String, features)
                }
            }
            return result
        }
        throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for checkFeatureAvailability()")

    }


    /**
     * Request codes that tie onActivityResult to the enrollment screen this object started; V27
     * marks the set-password screen.
     */
    internal val REQUEST_BIOMETRICS = 7111
    internal val REQUEST_ENROLL_V28 = 7112
    internal val REQUEST_ENROLL_V27 = 7113
}
