/*
 * Exposes Google Play in-app update checks, update requests, flexible-update completion and
 * install-state listening to script code. Every outcome is reported as a LuaTable with a numeric
 * statusCode, sent to a script Function. Each public entry point first requires a LuaTable
 * argument holding a statusCallback Function and throws LuaError otherwise. The check and request
 * calls then run the network and Google Play checks, in that order, before touching the Play API.
 * All work goes through one AppUpdateManager held in the companion, whose asynchronous task
 * listeners hand results to companion helpers that translate Play codes through fixed maps; every
 * Play task failure ends in processException.
 */
package app.ui

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.util.Vector

/**
 * Instances hold no state of their own: the Play manager and the code maps live in the companion,
 * so every instance drives the same AppUpdateManager. An instance is passed as owner into the
 * companion failure handlers because processException is an instance method.
 */
class AppUpdateBridge : KonyActivityLifeCycleListener() {

    /**
     * Returns true once it has already sent a failure table to statusCallback, so the caller must
     * simply return. The checks stop at the first failure: missing Play services classes report
     * 1007, any other non-SUCCESS result reports 1008 with the raw code in GMSErrorCode, and the
     * update library is probed only when Play services are present, reporting 5032. For example,
     * if getGooglePlayStatus caught a general exception and kept -1, the table is statusCode 1008
     * with GMSErrorCode -1.
     */
    private fun isGooglePlayValidationFailed(statusCallback: Function): Boolean {
        //Check Google Play Service is available
        var validationFailed = false
        val gmsStatus = getGooglePlayStatus()
        // 1007: Google Play services classes are missing
        if (gmsStatus == 1007) {
            validationFailed = true
            val result = LuaTable().apply {
                setTable("statusCode", gmsStatus)
            }
            CommonUtil.sendTableToCallback(result, statusCallback)
        } else if (gmsStatus != ConnectionResult.SUCCESS) {
            validationFailed = true
            val result = LuaTable().apply {
                setTable("statusCode", 1008)
                setTable("GMSErrorCode", gmsStatus)
            }
            CommonUtil.sendTableToCallback(result, statusCallback)
        } else if (!isUpdateLibraryAvailable()) {
            val error = LuaTable().apply {
                setTable("statusCode", 5032)
            }
            CommonUtil.sendTableToCallback(error, statusCallback)
            validationFailed = true
        }
        return validationFailed
    }

    /**
     * Sends statusCode 5019 and logs when KonyMain reports no connection, returning true so the
     * caller stops before any Play request is made.
     */
    private fun isNetworkValidationFailed(statusCallback: Function): Boolean {
        var status = false
        // Check if network is available
        if (!KonyMain.isNetworkConnected()) {
            val error = LuaTable().apply {
                setTable("statusCode", 5019)
            }
            CommonUtil.sendTableToCallback(error, statusCallback)
            status = true
            KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "NO_ACTIVE_NETWORK")
        }
        return status
    }

    /**
     * Probes for the Play Core update class by name, so a missing dependency becomes a false
     * result and a log entry instead of a ClassNotFoundException reaching the caller.
     */
    private fun isUpdateLibraryAvailable(): Boolean {
        var ret = true
        val s = "com.google.android.play.core.appupdate.AppUpdateManager"
        try {
            Class.forName(s)
            // library was found

        } catch (e: ClassNotFoundException) {
            // library was not found
            ret = false
            KonyApplication.getLogger().log(0, "KonyAppUpdateManager", "GooglePlay Core Library is missing")
        }
        return ret
    }

    /**
     * Starts at -1, and that value survives only when a general exception is caught. A
     * NoClassDefFoundError means the Play services classes could not be loaded and is mapped to
     * 1007, so isGooglePlayValidationFailed can tell that case apart.
     */
    private fun getGooglePlayStatus(): Int {
        var statusCode = -1
        try {
            statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KonyMain.getAppContext())
        } catch (e: NoClassDefFoundError) {
            statusCode = 1007
        } catch (gae: Exception) {
            KonyApplication.getLogger().log(0, "KonyAppUpdateManager", gae.message)
        }
        return statusCode
    }

    /**
     * Reports any Play task failure as statusCode 5031. updateErrorCode is the InstallException's
     * own errorCode when there is one and -2 for every other exception type; for example, a plain
     * RuntimeException with message "x" yields updateErrorCode -2 and updateErrorMessage "x".
     */
    private fun processException(exception: Exception, errorCallback: Function) {
        var errorCode = 0
        errorCode = -2
        if (exception is InstallException) {
            errorCode = exception.errorCode
        }
        val errorMessage = exception.message
        KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "Error : $errorCode - $errorMessage")
        val error = LuaTable().apply {
            setTable("statusCode", 5031)
            setTable("updateErrorCode", errorCode)
            setTable("updateErrorMessage", errorMessage)
        }
        CommonUtil.sendTableToCallback(error, errorCallback)
    }


    companion object {
        /**
         * Mappings from Google Play result codes to the framework's status codes.
         */
        val installStatusCodes: Map<Int, Int> = mapOf(
                InstallStatus.DOWNLOADED to 5011,
                InstallStatus.PENDING to 5017,
                InstallStatus.DOWNLOADING to 5016,
                InstallStatus.INSTALLING to 5015,
                InstallStatus.FAILED to 5013,
                InstallStatus.CANCELED to 5012,
                InstallStatus.INSTALLED to 5014,
                InstallStatus.UNKNOWN to 5018)

        /**
         * Translates UpdateAvailability values into script status codes; a value missing from the
         * map looks up as null.
         */
        private val updateAvailabilityCodes: Map<Int, Int> = mapOf(
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS to 5029,
                UpdateAvailability.UPDATE_AVAILABLE to 5027,
                UpdateAvailability.UPDATE_NOT_AVAILABLE to 5028,
                UpdateAvailability.UNKNOWN to 5030)

        /**
         * Maps the result code delivered by the startUpdateFlow task. RESULT_IN_APP_UPDATE_FAILED
         * comes from the Play library's ActivityResult, and the other two are the standard
         * Activity codes.
         */
        private val resultCodes: Map<Int, Int> = mapOf(
                Activity.RESULT_CANCELED to 5020,
                Activity.RESULT_OK to 5021,
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED to 5022)

        /**
         * Created once, when the companion initializes, from the application context. It is shared
         * by every call and instance, so all tasks and the listener registration go through this
         * one manager.
         */
        private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(KonyMain.getAppContext())

        /**
         * Builds the checkForAppUpdate success report with statusCode 5033. updateTypesAllowed
         * lists 5025 for flexible and then 5026 for immediate, so it holds zero, one or both
         * codes. Availability and install status are translated through the maps, and the
         * remaining fields are copied from AppUpdateInfo as returned.
         */
        private fun onAppUpdateInfoLoaded(statusCallback: Function, appUpdateInfo: AppUpdateInfo) {
            val updateTypesList = Vector<Int>(2)
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                updateTypesList.add(5025)
            }
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                updateTypesList.add(5026)
            }
            val result = LuaTable().apply {
                setTable("statusCode", 5033)
                setTable("updateAvailabilityStatus", updateAvailabilityCodes.get(appUpdateInfo.updateAvailability()))
                setTable("updateTypesAllowed", updateTypesList)
                setTable("updateVersionCode", appUpdateInfo.availableVersionCode())
                setTable("stalenessDays", appUpdateInfo.clientVersionStalenessDays())
                setTable("updatePriority", appUpdateInfo.updatePriority())
                setTable("totalBytes", appUpdateInfo.totalBytesToDownload())
                setTable("bytesDownloaded", appUpdateInfo.bytesDownloaded())
                setTable("installStatus", installStatusCodes.get(appUpdateInfo.installStatus()))
                setTable("packageName", appUpdateInfo.packageName())
            }
            CommonUtil.sendTableToCallback(result, statusCallback)
        }

        /**
         * Handles a failed info query from checkForAppUpdate, routing it through the owning
         * instance.
         */
        private fun onAppUpdateInfoFailed(owner: AppUpdateBridge, statusCallback: Function, exception: Exception) {
            owner.processException(exception, statusCallback)
        }

        /**
         * Reports the flow's result code through resultCodes: RESULT_OK becomes 5021 and
         * RESULT_CANCELED becomes 5020. A code not in the map gives a null statusCode and is
         * logged as null.
         */
        private fun onStartUpdateResult(statusCallback: Function, resultCode: Int) {
            val logger = KonyApplication.getLogger()
            logger.log(1, "KonyAppUpdateManager", "startUpdateFlow resultCode : " + resultCodes[resultCode])
            val installStatus = LuaTable()
            installStatus.setTable("statusCode", resultCodes.get(resultCode))
            CommonUtil.sendTableToCallback(installStatus, statusCallback)
        }

        /**
         * A failure of startUpdateFlow itself, as opposed to the info query, is reported the same
         * way, with statusCode 5031.
         */
        private fun onStartUpdateFailed(owner: AppUpdateBridge, statusCallback: Function, exception: Exception){
            owner.processException(exception, statusCallback)
        }

        /**
         * Starts the Play update flow only when an update is available or a developer-triggered
         * one is in progress, and the requested type is allowed. Otherwise an in-progress update
         * of a disallowed type reports 5029, and an available update of a disallowed type reports
         * 5024. UNKNOWN and UPDATE_NOT_AVAILABLE report their mapped codes 5030 and 5028, and any
         * other availability value reports 5030 and logs at level 2.
         */
        private fun onRequestUpdateInfoLoaded(appUpdateType : Int, statusCallback: Function, owner: AppUpdateBridge, appUpdateInfo: AppUpdateInfo) {
            val updateAvailability = appUpdateInfo.updateAvailability()
            KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "updateAvailability : " + updateAvailability)
            when (updateAvailability) {
                UpdateAvailability.UPDATE_AVAILABLE, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> if (appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
                    // The activity context is read again here when the info task completes, not
                    // taken from the earlier non-null check in requestForAppUpdate.
                    appUpdateManager
                            .startUpdateFlow(appUpdateInfo, KonyMain.getActContext(), AppUpdateOptions.defaultOptions(appUpdateType))
                            .addOnSuccessListener { onStartUpdateResult(statusCallback, it) }
                            .addOnFailureListener { onStartUpdateFailed(owner, statusCallback, it) }
                } else if (updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                    val error = LuaTable().apply {
                        setTable("statusCode", 5029)
                    }
                    CommonUtil.sendTableToCallback(error, statusCallback)
                } else {
                    KonyApplication.getLogger().log(1, "KonyAppUpdateManager", "$appUpdateType : UPDATE_TYPE_NOT_ALLOWED")
                    val error = LuaTable().apply {
                        setTable("statusCode", 5024)
                    }
                    CommonUtil.sendTableToCallback(error, statusCallback)
                }
                UpdateAvailability.UNKNOWN, UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                    val error = LuaTable().apply {
                        setTable("statusCode", updateAvailabilityCodes[updateAvailability])
                    }
                    CommonUtil.sendTableToCallback(error, statusCallback)
                    return
                }
                else -> {
                    val error = LuaTable().apply {
                        setTable("statusCode", 5030)
                    }
                    CommonUtil.sendTableToCallback(error, statusCallback)
                    KonyApplication.getLogger().log(2, "KonyAppUpdateManager", "Error : New UpdateAvailability code encountered")
                    return
                }
            }
        }

        /**
         * Used when the info query made by requestForAppUpdate fails, before any update flow has
         * started.
         */
        private fun onRequestUpdateFailed(owner: AppUpdateBridge, statusCallback: Function, exception: Exception) {
            owner.processException(exception, statusCallback)
        }

        /**
         * Only failures of completeUpdate reach the script; no success listener is attached, so a
         * successful completion sends nothing to this callback.
         */
        private fun onCompleteUpdateFailed(owner: AppUpdateBridge, statusCallback: Function, exception: Exception) {
            owner.processException(exception, statusCallback)
        }
    }


    /**
     * Returns the [AppUpdateInfo] info through the status callback.
     */
    @Synchronized
    fun checkForAppUpdate(params: Array<Any?>) {
        // A missing or non-table first argument, or a statusCallback that is not a Function,
        // throws LuaError synchronously; every later outcome is delivered through statusCallback
        // instead.
        val nullTable = params.size == 0
        if (nullTable || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.checkForAppUpdate()")
        }
        val paramsObject = params[0] as LuaTable
        val statusCallback = paramsObject.getTable("statusCallback")
        if(statusCallback !is Function){
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.checkForAppUpdate()")
        }
        // Each validation sends its own failure table, so these early returns keep the script from
        // receiving a second report.
        if (isNetworkValidationFailed(statusCallback)) {
            return
        }
        if(isGooglePlayValidationFailed(statusCallback)){
           return
        }
        // The result arrives later on the task listeners, so this method returns before
        // statusCallback is called, and @Synchronized covers only the synchronous part.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { onAppUpdateInfoLoaded(statusCallback, it) }
                .addOnFailureListener { onAppUpdateInfoFailed(this, statusCallback, it) }
    }

    /**
     * Requests an update of the application.
     */

    @Synchronized
    fun requestForAppUpdate(params: Array<Any?>) {
        val nullTable = params.size == 0
        if (nullTable || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.requestForAppUpdate()")
        }
        val paramsObject = params[0] as LuaTable
        val statusCallback = paramsObject.getTable("statusCallback")
        if(statusCallback !is Function){
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.requestForAppUpdate()")
        }
        if (isNetworkValidationFailed(statusCallback)) {
            return
        }
        if(isGooglePlayValidationFailed(statusCallback)){
            return
        }
        // The update flow needs a foreground activity, so with no activity context the call
        // reports 5023 instead of querying Play.
        if (KonyMain.getActContext() == null) {
            val error = LuaTable().apply {
                setTable("statusCode", 5023)
            }
            CommonUtil.sendTableToCallback(error, statusCallback)
            KonyApplication.getLogger().log(0, "KonyAppUpdateManager", "requestForAppUpdate() not allowed in background")
            return
        }

        // The type defaults to FLEXIBLE, and only an updateType that converts to the number 5026
        // selects IMMEDIATE. So 5026.0 becomes IMMEDIATE, while 5025 or an absent value stays
        // FLEXIBLE.
        var appUpdateType = AppUpdateType.FLEXIBLE
        val o = CommonUtil.convertType(paramsObject.getTable("updateType"), 1)
        if (o != null) {
            // 5026 requests an immediate update
            if ((o as Double).toInt() == 5026) {
                appUpdateType = AppUpdateType.IMMEDIATE
            }
        }

        // Success of this query goes to onRequestUpdateInfoLoaded, which may start a second task,
        // and failure goes to onRequestUpdateFailed.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener {
            onRequestUpdateInfoLoaded(appUpdateType,statusCallback,this,it)
        }

        appUpdateInfoTask.addOnFailureListener { onRequestUpdateFailed(this, statusCallback, it) }
    }

    /**
     * Complete the flexible update.*
     */

    @Synchronized
    fun completeAppUpdate(params: Array<Any?>)  {
        val nullTable = params.size == 0
        if (nullTable || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.completeAppUpdate()")
        }
        val configParams = params[0] as LuaTable
        val statusCallback = configParams.getTable("statusCallback")
        if(statusCallback !is Function){
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.completeAppUpdate()")
        }

        // No network check is made here; only the Play services and library checks run.
        if(isGooglePlayValidationFailed(statusCallback)){
            return
        }
        // completeUpdate asks Play to install a downloaded flexible update.
        appUpdateManager.completeUpdate()
                .addOnFailureListener { onCompleteUpdateFailed(this, statusCallback, it) } // Handle any errors.
    }

    /**
     * Stores statusCallback in AppUpdateListener's single listenerCallback field before
     * registering that object, so a later call replaces the callback that all earlier
     * registrations deliver to. No network or Play services checks are made.
     */
    @Synchronized
    fun registerAppUpdateListener(params: Array<Any?>) {
        val nullTable = params.size == 0
        if (nullTable || params[0] !is LuaTable) {
            throw LuaError(0, "KonyAppUpdateManager", "Invalid arguments for kony.application.registerAppUpdateListener()")
        }
        val configParams = params[0] as LuaTable
        val statusCallback = configParams.getTable("statusCallback")
        if(statusCallback !is Function){
            throw LuaError(0, "KonyAppUpdateManager", "Invalid mandatory arguments for kony.application.registerAppUpdateListener()")
        }
        AppUpdateListener.listenerCallback = statusCallback
        appUpdateManager.registerListener(AppUpdateListener)
    }

    @Synchronized
    fun unregisterAppUpdateListener() {
        // Unregisters the shared listener object, but leaves the stored listenerCallback field as
        // it was.
        appUpdateManager.unregisterListener(AppUpdateListener)
    }

}
