/*
 * Routes each kony.gms script call to a freshly built helper: SecurityProviderInstaller,
 * HintManager, GooglePlayServiceManager or AppUpdateBridge, chosen by the api string. Most
 * branches first check the parameter count and types. They throw LuaError 100 when too few
 * arguments arrive and 101 when a value has the wrong type. Numeric arguments pass through
 * CommonUtil.convertType with type 1 and must come back as Double before being truncated to Int.
 * Query-style branches return a one-element array; the rest, and any unknown name, return null
 * after the entry and exit log lines.
 */
package app.ui

import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.security.Provider
import java.security.Security

class GmsLibrary : JSLibrary() {

    /**
     * Each branch either fills ret or leaves it null, and no branch returns early, so the exit log
     * is written whenever no LuaError or other exception escapes.
     */
    open override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        val apiName: String = api.intern()
        KonyApplication.getLogger().log(
                1, "JSGMSLib",
                " Enter kony.gms.$apiName")
        var ret: Array<Any?>? = null
        if (apiName == "installSecurityProvider") {
            // Only the first parameter is used; the installer reads keys such as statusCallback
            // from it and throws its own 101 if that callback is missing.
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            // A first argument that is not a table, null included, raises 101.
            val inputParams: Any? = params[0]
            if (inputParams !is LuaTable) {
                throw LuaError(
                        101, "Error",
                        "Invalid API KEY parameter for kony.gms.$apiName")
            } else {
                val installer: SecurityProviderInstaller = SecurityProviderInstaller()
                // install runs on the calling thread and reports through the table's callback, so
                // this branch returns null.
                installer.install(inputParams)
            }
        } else if (apiName == "installSecurityProviderAsync") {
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            val inputParams: Any? = params[0]
            if (inputParams !is LuaTable) {
                throw LuaError(
                        101, "Error",
                        "Invalid API KEY parameter for kony.gms.$apiName")
            } else {
                val installer: SecurityProviderInstaller = SecurityProviderInstaller()
                // installAsync posts its work to the UI thread and returns at once, so the outcome
                // arrives later through the callback.
                installer.installAsync(inputParams)
            }
        } else if (apiName == "getSecurityProvidersList") {
            // Security.getProviders lists providers in preference order, so the first entry of the
            // returned table is the most preferred one.
            val providers: Array<Provider> = Security.getProviders()
            val proversList: LuaTable = LuaTable()
            for (i in providers.indices) {
                proversList.add(providers.get(i).name as String)
            }
            KonyApplication.getLogger().log(
                    0, "JSGMSLib",
                    "providers List ::" + proversList.list)
            ret = arrayOf<Any?>(proversList)
        } else if (apiName == "requestHint") {
            // Here a first argument that is not a table raises 100 rather than the 101 used
            // elsewhere, and HintManager receives the whole params array, not just the table.
            if (params.isEmpty() || (params[0] is LuaTable) == false) {
                throw LuaError(
                        100, "Error",
                        "Invalid arguments for kony.gms.$apiName")
            } else {
                val hintManager: HintManager = HintManager()
                hintManager.requestHint(params as Array<Any>)
            }
        } else if (apiName == "isBaseLibraryAvailable") {
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            // No parameters are read; the result is boxed as java.lang.Boolean for the VM.
            ret = arrayOf<Any?>(java.lang.Boolean(googleplayManager.isGmsLinked()))
        } else if (apiName == "isGooglePlayServicesAvailable") {
            // The first argument is optional: with an empty params array, null is passed on to
            // checkGooglePlayServices.
            val vCode: Any? = if (params.isEmpty()) null else CommonUtil.convertType(
                    params[0], 1
            )
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            ret = arrayOf<Any?>(
                    java.lang.Integer(
                            googleplayManager.checkGooglePlayServices(
                                    vCode
                            )
                    )
            )
        } else if (apiName == "isUserResolvableError") {
            // A single status code is mandatory; any parameters after it are ignored.
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Missing mandatory parameter for kony.gms.$apiName")
            }
            // Whatever convertType returns must be a Double; anything else, null included, raises
            // 101. toInt then truncates toward zero, so 2.9 becomes status 2.
            val statusCode: Any? = CommonUtil.convertType(params[0], 1)
            if ((statusCode is Double) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameter for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            ret = arrayOf<Any?>(
                    java.lang.Boolean(
                            googleplayManager
                                    .isResolvableError((statusCode as Double).toInt())
                    )
            )
        } else if (apiName == "showResolutionDialog") {
            // Parameters are statusCode, requestCode and a callback Function, in that order;
            // anything after the third is ignored.
            if (params.size < 3) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            val statusCode: Any? = CommonUtil.convertType(params[0], 1)
            val requestCode: Any? = CommonUtil.convertType(params[1], 1)
            val resultCallback: Any? = params[2]
            // All three types are checked before any conversion, so a wrong callback fails with
            // 101 before a dialog is requested.
            if ((statusCode is Double) == false || (requestCode is Double) == false || (resultCallback is Function) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            googleplayManager.showResolutionDialog(
                    (statusCode as Double).toInt(), (requestCode as Double).toInt(),
                    resultCallback as Function
            )
        } else if (apiName == "makeGooglePlayServicesAvailable") {
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            val resultCallback: Any? = params[0]
            if ((resultCallback is Function) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            // The work runs later on the UI thread through initGooglePlayServices, so execute
            // returns null before it starts.
            KonyMain.postToUiThreadReportingErrors(Runnable { initGooglePlayServices(resultCallback) })
        } else if (apiName == "showErrorNotification") {
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Missing mandatory parameter statusCode for kony.gms.$apiName")
            }
            val statusCode: Any? = CommonUtil.convertType(params[0], 1)
            if ((statusCode is Double) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            // Returns the Boolean reported by the manager, boxed as java.lang.Boolean.
            ret = arrayOf<Any?>(
                    java.lang.Boolean(
                            googleplayManager.showErrorNotification2(
                                    (statusCode as Double).toInt()
                            )
                    )
            )
        } else if (apiName == "getStatusString") {
            if (params.size < 1) {
                throw LuaError(
                        100, "Error",
                        "Missing mandatory parameter statusCode for kony.gms.$apiName")
            }
            val statusCode: Any? = CommonUtil.convertType(params[0], 1)
            if ((statusCode is Double) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            // The manager's result is placed in the array without wrapping.
            ret = arrayOf<Any?>(
                    googleplayManager.getStatusString(
                            (statusCode as Double).toInt()
                    )
            )
        } else if (apiName == "showCustomErrorNotification") {
            // Expects statusCode, channelId, notificationId, priority, title and text in that
            // order; channelId is converted with type 2 and must come out a String.
            if (params.size < 6) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            val statusCode: Any? = CommonUtil.convertType(params[0], 1)
            val channelId: Any? = CommonUtil.convertType(params[1], 2)
            val notificationId: Any? = CommonUtil.convertType(params[2], 1)
            val priority: Any? = CommonUtil.convertType(params[3], 1)
            val title: Any? = params[4]
            val text: Any? = params[5]
            // title and text are not converted, so a number passed as title fails this check with
            // 101 even though it could be shown as text.
            if ((statusCode is Double) == false || (channelId is String) == false || (notificationId is Double) == false || (priority is Double) == false || (title is String) == false || (text is String) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            ret = arrayOf<Any?>(
                    java.lang.Boolean(
                            googleplayManager.showCustomErrorNotification(
                                    (statusCode as Double).toInt(),
                                    channelId as String, (notificationId as Double).toInt(),
                                    (priority as Double).toInt(), title as String, text as String
                            )
                    )
            )
        } else if (apiName == "raiseGooglePlayErrorResolutionIntent") {
            // Takes the same three parameters, with the same checks, as showResolutionDialog.
            if (params.size < 3) {
                throw LuaError(
                        100, "Error",
                        "Invalid number of parameters for kony.gms.$apiName")
            }
            val statusObj: Any? = CommonUtil.convertType(params[0], 1)
            val requestCodeObj: Any? = CommonUtil.convertType(params[1], 1)
            val resultCallback: Any? = params[2]
            if ((statusObj is Double) == false || (requestCodeObj is Double) == false || (resultCallback is Function) == false) {
                throw LuaError(
                        101, "Error",
                        "Invalid type of parameters for kony.gms.$apiName")
            }
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            googleplayManager.raiseGooglePlayErrorResolutionIntent(
                    (statusObj as Double).toInt(),
                    (requestCodeObj as Double).toInt(), resultCallback as Function
            )
        } else if (apiName == "checkForAppUpdate") {
            // The update APIs get a new bridge each time, along with the raw params array; this
            // class makes no argument checks for them.
            val appUpdate: AppUpdateBridge = AppUpdateBridge()
            appUpdate.checkForAppUpdate(params)
        } else if (apiName == "requestForAppUpdate") {
            val appUpdate: AppUpdateBridge = AppUpdateBridge()
            appUpdate.requestForAppUpdate(params)
        } else if (apiName == "completeAppUpdate") {
            val appUpdate: AppUpdateBridge = AppUpdateBridge()
            appUpdate.completeAppUpdate(params)
        } else if (apiName == "registerAppUpdateListener") {
            val appUpdate: AppUpdateBridge = AppUpdateBridge()
            appUpdate.registerAppUpdateListener(params)
        } else if (apiName == "unRegisterAppUpdateListener") {
            val appUpdate: AppUpdateBridge = AppUpdateBridge()
            // Unregistering takes no arguments, so params is not passed on.
            appUpdate.unregisterAppUpdateListener()
        } else if (apiName == "requestHint") {
            if (params.isEmpty() || (params[0] is LuaTable) == false) {
                throw LuaError(
                        100, "Error",
                        "Invalid arguments for kony.gms.$apiName")
            } else {
                val hintManager: HintManager = HintManager()
                hintManager.requestHint(params as Array<Any>)
            }
        }
        // A thrown LuaError leaves execute before this line, so a failed call logs its entry but
        // no exit.
        KonyApplication.getLogger()
                .log(1, "JSGMSLib", " EXIT kony.gms.$apiName")
        return ret
    }

    /**
     * Scripts call every API above as kony.gms.<name>, the same prefix used in the error messages.
     */
    open override fun getNameSpace(): String {
        return "kony.gms"
    }

    companion object {
        /**
         * Called from the posted Runnable on the UI thread; the cast holds because execute checked
         * that resultCallback is a Function before posting.
         */
        private fun initGooglePlayServices(resultCallback: Any?) {
            val googleplayManager: GooglePlayServiceManager = GooglePlayServiceManager()
            googleplayManager.makeGooglePlayServicesAvailable2(resultCallback as Function)
        }
    }
}
