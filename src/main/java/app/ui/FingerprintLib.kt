/*
 * Implements the kony.localAuthentication namespace, dispatching each API name to either
 * BiometricAuth or FingerprintAuth according to a process-wide legacy switch. Results are returned
 * as an array for the VM, and unknown names raise a LuaError.
 */
package app.ui

import com.solvavo.android.KonyApplication
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.LuaError

class FingerprintLib : JSLibrary() {

    companion object {
        /**
         * Because this lives in the companion object, one setting applies to every instance. It
         * defaults to the BiometricAuth path.
         */
        private var legacyMode = true
        fun setLegacyMode(enabled : Boolean) {
            legacyMode = enabled
        }
    }

    private val tag: String = "JSFingerPrintLib"

    override fun getNameSpace(): String {
        return "kony.localAuthentication"
    }

    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        var ret: Array<Any?>? = null
        KonyApplication.getLogger().log(1, tag, " ENTER kony.localAuthentication.$api")
        when (api) {
            "getStatusForAuthenticationMode" -> {
                if (legacyMode) {
                    // The legacy path receives params cast to a non-null element array, while the
                    // FingerprintAuth path takes the nullable array as it is.
                    ret  = BiometricAuth.getStatusForAuthenticationMode2(params as Array<Any>)
                } else {
                    ret  = FingerprintAuth.getStatusForAuthenticationMode3(params)
                }
            }
            "authenticate" -> {
                // authenticate and cancelAuthentication return nothing to the script, so ret stays
                // null. Results arrive later through the callback.
                if (legacyMode) BiometricAuth.authenticate2(params as Array<Any>) else FingerprintAuth.authenticate3(params)
            }
            "cancelAuthentication" -> {
                if (legacyMode) BiometricAuth.cancelAuthentication() else FingerprintAuth.cancelAuthentication()
            }
            "checkFeatureAvailability" -> {
                ret = if (legacyMode) {
                    arrayOf(BiometricAuth.checkFeatureAvailability2(params as Array<Any>))
                } else {
                    arrayOf(FingerprintAuth.checkFeatureAvailability3(params))
                }
            }
            "requestBiometricsEnroll" -> {
                // When legacy mode is off, this API does nothing and returns null.
                if (legacyMode) BiometricAuth.enrollBiometrics2(params as Array<Any>)
            }
            else -> {
                throw LuaError(0, tag, "Invalid API $api")
            }
        }
        KonyApplication.getLogger().log(1, tag, " EXIT kony.localAuthentication.")
        return ret
    }

}
