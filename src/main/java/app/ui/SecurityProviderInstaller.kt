/*
 * Installs or updates the Google Play security provider and reports each outcome to script
 * callbacks as a table of statusCode, GMSErrorCode and, in most cases, showUpdateDialog. install
 * calls ProviderInstaller.installIfNeeded on the calling thread and reports once. installAsync
 * stores statusCallback and posts installIfNeededAsync to the UI thread, whose listener routes to
 * onProviderInstalled or onProviderInstallFailed. For resolvable failures with showUpdateDialog
 * set, a Play services error dialog is shown under a request code from a shared counter, and its
 * result or cancellation goes to the updateDialogListener callback. The counter and the installed
 * flag live in the companion object and are shared by all instances.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class SecurityProviderInstaller : ActivityResultListener {
    /**
     * Set only by installAsync; the async listener reports through it, while install passes its
     * callback straight to sendCallback.
     */
    private var statusCallback: Function? = null
    /**
     * Stays false unless the input table supplies a value, and sendCallback echoes it in most
     * reports.
     */
    private var showUpdateDialog: Boolean = false
    /**
     * Receives dialog outcomes: 1001 on an activity result, 1002 on cancel, and 1009 when no
     * activity context exists; when this is null those outcomes are dropped.
     */
    private var dialogCallback: Function? = null

    /**
     * Every result is reported as 1001 whatever resultCode is, and that report carries only
     * statusCode.
     */
    open override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        notifyStatus(resultCode, 1001)
    }

    private fun onProviderInstalled() {
        installed = true
        KonyApplication.getLogger().log(
                1, "ProviderInstaller",
                " onProviderInstalled success callback ")
        sendCallback(statusCallback, 0, 1006)
    }

    private fun onProviderInstallFailed(gmsErrorCode: Int, intent: Intent?) {
        KonyApplication.getLogger().log(
                1, "ProviderInstaller",
                " onProviderInstallFailed eroor code :: $gmsErrorCode")
        // When isGooglePlayServicesAvailable returns 18, that wins over the listener's code: the
        // report is 1005 with GMSErrorCode 18 and no dialog.
        if (isServiceUpdateRequired() == true) sendCallback(statusCallback, 18, 1005) else {
            val isResolvable: Boolean = GoogleApiAvailability.getInstance()
                    .isUserResolvableError(gmsErrorCode)
            if (isResolvable == true) {
                sendCallback(statusCallback, gmsErrorCode, 1003)
                // The 1003 report goes out before the dialog is requested, so the script hears of
                // it even if no dialog appears.
                if (showUpdateDialog == true) showErrorDialog(gmsErrorCode)
            } else {
                sendCallback(statusCallback, gmsErrorCode, 1004)
            }
        }
    }

    private fun showErrorDialog(gmsCode: Int) {
        val context: Context? = KonyMain.getActContext()
        if (context != null) {
            val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
            // The activity context is cast to KonyMain to register the result listener; any other
            // activity type would throw ClassCastException.
            val konyMain: KonyMain = context as KonyMain
            val reqcode: Int = getUniqueKey()
            // Registered before showing, so the dialog's activity result reaches onActivityResult
            // under this code.
            konyMain.registerActivityResultListener(reqcode, this)
            val dialog: Dialog? = googleApiAvailability.getErrorDialog(
                    konyMain,
                    gmsCode, reqcode, DialogInterface.OnCancelListener({
                dialogInterface ->
                onDialogCancelled(gmsCode, dialogInterface)
            }))
            // getErrorDialog can return null, in which case nothing is shown.
            if (dialog != null) {
                dialog.show()
            }
        } else {
            KonyApplication.getLogger().log(
                    0, "ProviderInstaller",
                    "context not available , unable to show security provider update request ")
            sendCallback(dialogCallback, gmsCode, 1009)
        }
    }

    // Request codes for the error dialog are counted up from 1700.
    private fun getUniqueKey(): Int {
        var reqcode: Int = 0
        // The lock is shared by all instances; with requestCounter at 2, the next key is 3 + 1699
        // = 1702.
        synchronized(counterLock) { reqcode = ++requestCounter + 1699 }
        return reqcode
    }

    private fun notifyStatus(gmsCode: Int, statusCode: Int) {
        // Clears the result listener at the key requestCounter currently points at, then steps the
        // counter back so the next dialog reuses that number.
        val context: Context? = KonyMain.getActContext()
        if (context != null) {
            (context as KonyMain).registerActivityResultListener(requestCounter + 1699, null)
        }
        synchronized(counterLock) { requestCounter-- }
        val callback: Function? = dialogCallback
        if (callback != null) {
            // A 1001 report holds statusCode only; 1002 goes through sendCallback and so also
            // carries GMSErrorCode.
            if (statusCode == 1001) {
                val statusInfo: LuaTable = LuaTable()
                statusInfo.setTable("statusCode", statusCode)
                CommonUtil.sendTableToCallback(statusInfo, dialogCallback as Function)
            } else {
                sendCallback(callback, gmsCode, statusCode)
            }
        }
    }

    private fun onDialogCancelled(gmsCode: Int, dialog: DialogInterface) {
        notifyStatus(gmsCode, 1002)
    }

    private fun isServiceUpdateRequired(): Boolean {
        val status: Int = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(KonyApplication.getAppContext())
        // Checked against the application context, so it works without an activity.
        return (status == 18)
    }

    /**
     * Blocks the caller while installIfNeeded runs, then sends one report to the given
     * statusCallback; the statusCallback field is left unset.
     */
    fun install(inputParams: LuaTable) {
        var gmsStaus: Int = 0
        // The defaults describe success, GMS code 0 with status 1006, and only the catch blocks
        // overwrite them.
        var updateStatus: Int = 1006
        val cryptoPatchCallback: Any? = inputParams.getTable("statusCallback")
        // A missing or non-function statusCallback throws 101 before any other key is read.
        if (cryptoPatchCallback is Function) {
            val showDailogRequest: Any? = CommonUtil.toBoolean(
                    inputParams.getTable(
                            "showUpdateDialog"
                    )
            )
            if (showDailogRequest != null) {
                // Whatever CommonUtil.toBoolean returns is cast to Boolean, so any other type throws
                // ClassCastException.
                showUpdateDialog = (showDailogRequest!!) as Boolean
            }
            val dialogRequestCallback: Any? =
                    inputParams.getTable("updateDialogListener")
            if (dialogRequestCallback is Function) {
                dialogCallback = (dialogRequestCallback!!) as Function
            } else {
                KonyApplication.getLogger().log(
                        3, "ProviderInstaller",
                        " dialogRequestCallback not provided ")
            }
            try {
                val context: Context = KonyApplication.getAppContext()
                ProviderInstaller.installIfNeeded(context)
                gmsStaus = 0
                installed = true
            } catch (e: GooglePlayServicesNotAvailableException) {
                gmsStaus = e.errorCode
                updateStatus = 1004
            } catch (e: GooglePlayServicesRepairableException) {
                gmsStaus = e.getConnectionStatusCode()
                updateStatus = 1003
                // While status 18 is reported, the result becomes 1005 with code 18 and no dialog,
                // even when showUpdateDialog is true.
                if (isServiceUpdateRequired() == true) {
                    updateStatus = 1005
                    gmsStaus = 18
                } else if (showUpdateDialog == true) {
                    showErrorDialog(gmsStaus)
                }
            } catch (e: NoClassDefFoundError) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch;
                // both paths report code 1 with 1007.
                KonyApplication.getLogger().log(
                        2, "ProviderInstaller",
                        " GMS library is not available :" + e.message)
                gmsStaus = 1
                updateStatus = 1007
            } catch (e: Exception) {
                gmsStaus = 1
                updateStatus = 1007
            }

            // Sent after any dialog request, on the calling thread.
            sendCallback(cryptoPatchCallback, gmsStaus, updateStatus)
        } else {
            throw LuaError(
                    101, "Error",
                    "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProvider")
        }
    }

    /**
     * Returns once the Runnable is posted; success and failure then arrive through the listener,
     * which reports to statusCallback.
     */
    fun installAsync(inputParams: LuaTable) {
        var status: Int = 0
        val cryptoPatchCallback: Any? = inputParams.getTable("statusCallback")
        if (cryptoPatchCallback is Function) {
            statusCallback = (cryptoPatchCallback!!) as Function
            val showDailogRequest: Any? = CommonUtil.toBoolean(
                    inputParams.getTable(
                            "showUpdateDialog"
                    )
            )
            if (showDailogRequest != null) {
                showUpdateDialog = (showDailogRequest!!) as Boolean
            }
            val dialogRequestCallback: Any? =
                    inputParams.getTable("updateDialogListener")
            if (dialogRequestCallback is Function) {
                dialogCallback = (dialogRequestCallback!!) as Function
            } else {
                KonyApplication.getLogger().log(
                        3, "ProviderInstaller",
                        " dialogRequestCallback not provided ")
            }
            // installIfNeededAsync is started from the UI thread; exceptions thrown while starting
            // it are caught here and reported as 1007 with code 1.
            KonyMain.postToUiThreadReportingErrors(Runnable {
                try {
                    ProviderInstaller.installIfNeededAsync(KonyApplication.getAppContext(),
                            object : ProviderInstaller.ProviderInstallListener {
                                open override fun onProviderInstallFailed(gmsCode: Int, p1: Intent?) {
                                    this@SecurityProviderInstaller.onProviderInstallFailed(gmsCode, p1)
                                }

                                open override fun onProviderInstalled() {
                                    this@SecurityProviderInstaller.onProviderInstalled()
                                }
                            })
                } catch (e: NoClassDefFoundError) {
                    KonyApplication.getLogger().log(
                            2, "ProviderInstaller",
                            " GMS library is not available :" + e.message)
                    status = 1
                    sendCallback(
                            cryptoPatchCallback, status,
                            1007
                    )
                } catch (e: Exception) {
                    status = 1
                    sendCallback(
                            cryptoPatchCallback, status,
                            1007
                    )
                }
            })
        } else {
            throw LuaError(
                    101, "Error",
                    "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProviderAsync")
        }
    }

    /**
     * Null callbacks are skipped, and one that is not a Function throws ClassCastException.
     * showUpdateDialog is left out for 1002 and 1009, so a cancel report holds just statusCode and
     * GMSErrorCode.
     */
    fun sendCallback(callBack: Any?, gmsCode: Int, statusCode: Int) {
        if (callBack != null) {
            val statusInfo: LuaTable = LuaTable()
            statusInfo.setTable("statusCode", statusCode)
            statusInfo.setTable("GMSErrorCode", gmsCode)
            if (statusCode != 1002 && statusCode != 1009) statusInfo.setTable(
                    "showUpdateDialog", showUpdateDialog
            )
            CommonUtil.sendTableToCallback(statusInfo, (callBack!!) as Function)
        }
    }

    companion object {
        private var requestCounter: Int = 0
        private val counterLock: Any = Any()
        /**
         * Either path sets this on success and nothing resets it, so isInstalled stays true for
         * the rest of the process once any install succeeds.
         */
        private var installed: Boolean = false
        fun isInstalled(): Boolean {
            return installed
        }
    }
}
