/*
 * Bridges Google Play services availability checks to a script layer. Every public method first
 * tests whether the GMS library loaded when the object was built, then calls GoogleApiAvailability
 * and reports the outcome either as a return value or as a LuaTable of status fields sent to a
 * script Function. Calls that need an activity store their callback in resultCallback before
 * anything else, and dialogs and resolution intents register an ActivityResultListener under the
 * caller's requestCode. The result and cancel handlers later clear that listener by registering
 * null. Because resultCallback is one shared field, a newer call replaces the callback that any
 * still-pending task or dialog will report to.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

class GooglePlayServiceManager {
    /**
     * Stays false unless init obtained the GoogleApiAvailability instance, and it gates every
     * public method.
     */
    private var gmsLinked: Boolean = false
    /**
     * This field is read only on paths where gmsLinked is true, and init assigns it before setting
     * the flag, so those paths never see it uninitialized.
     */
    lateinit var googleApiAvailability: GoogleApiAvailability
    /**
     * Assigned by showResolutionDialog, makeGooglePlayServicesAvailable2 and
     * raiseGooglePlayErrorResolutionIntent before any of their paths read it; the private handlers
     * and ResolutionCancelListener read whichever callback was stored last.
     */
    lateinit var resultCallback: Function

    init {
        try {
            // NoClassDefFoundError is an Error, not an Exception, so catching it by name is what
            // lets this object be built when the Play services classes are absent at runtime.
            googleApiAvailability = GoogleApiAvailability.getInstance()
            gmsLinked = true
        }catch (e: NoClassDefFoundError) {
            gmsLinked = false
        }
    }

    /**
     * Reports statusCode 2000 to the result callback and returns true when no activity is available (application in background)
     */
    private fun checkActivityUnavailable(): Boolean {
        // Callers store resultCallback just before calling this, so the statusCode 2000 table
        // reaches the caller's own callback, and the caller then returns without touching the
        // activity.
        if(KonyMain.getActContext() == null) {
            val table = LuaTable()
            table.map["statusCode"] = 2000
            CommonUtil.sendTableToCallback(table, resultCallback)
            return true
        } else {
            return false
        }
    }

    /**
     * Callback methods
     */
    private fun onResolutionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reports statusCode 2001 with the request and result codes from the dialog's activity
        // result; the intent data is not forwarded.
        val table = LuaTable()
        table.map["requestCode"] = requestCode
        table.map["statusCode"] = 2001
        table.map["resultCode"] = resultCode
        // Registering null for the same requestCode detaches the listener so later results with
        // that code no longer reach this handler.
        CommonUtil.sendTableToCallback(table, resultCallback)
        (KonyMain.getActContext() as KonyMain).registerActivityResultListener(requestCode, null)
    }

    /**
     * The unused Void parameter matches the success listener signature of the Task returned by
     * makeGooglePlayServicesAvailable.
     */
    private fun onMakeAvailableSuccess(ignore: Void?) {
        val table = LuaTable()
        table.map["statusCode"] = 2004
        CommonUtil.sendTableToCallback(table, resultCallback)
        KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call successful")
    }

    private fun onMakeAvailableFailure(e: Exception) {
        val table = LuaTable()
        // Statusode 2005 carries the exception message as statusMessage, which may be null.
        table.map["statusCode"] = 2005
        table.map["statusMessage"] = e.message
        CommonUtil.sendTableToCallback(table, resultCallback)
        KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call failure")
    }

    private fun onErrorResolutionResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val table = LuaTable()
        table.map["requestCode"] = requestCode
        // Uses 2006 so script code can tell a resolution-intent result apart from a dialog result,
        // which reports 2001.
        table.map["statusCode"] = 2006
        table.map["resultCode"] = resultCode
        CommonUtil.sendTableToCallback(table, resultCallback)
        (KonyMain.getActContext() as KonyMain).registerActivityResultListener(requestCode, null)
    }


    fun isGmsLinked() = gmsLinked

    /************** FROM GOOGLE PLAY SERVICES API - Start **************/

    /**
     * Checks the availability of Google Play services on the device.
     */
    fun checkGooglePlayServices(minVersion: Any?): Int {
        // Only a Double is taken as a minimum version and truncated, so 12451000.9 is passed as
        // 12451000; an Int, a String or null falls through to the overload without a minimum.
        return if (gmsLinked) {
            when (minVersion) {
                is Double -> googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext(), minVersion.toInt())
                else -> googleApiAvailability.isGooglePlayServicesAvailable(KonyMain.getAppContext())
            }
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            // Returned in place of a ConnectionResult code; it is the same 1007 that the
            // callback-based methods send when the library is missing.
            1007
        }
    }

    /**
     * Returns true if the supplied statusCode represents a user resolvable error.
     */
    fun isResolvableError(statusCode: Int): Boolean = if (gmsLinked) {
        KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.isUserResolvableError() api called with statusCode "+statusCode)
        // Logs, then delegates the decision entirely to GoogleApiAvailability.
        googleApiAvailability.isUserResolvableError(statusCode)
    }
    else {
        KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        false
    }

    /**
     * Shows a dialog to address the provided statusCode if possible.
     */
    fun showResolutionDialog(statusCode: Int, requestCode: Int, onResolution: Function) {
        if (gmsLinked) {
            // Stored before the background check so the 2000 status from checkActivityUnavailable
            // reaches this callback.
            resultCallback = onResolution
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api called with statusCode "+statusCode)
            if(checkActivityUnavailable()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog api call not allowed in the background")
                return
            }
            // getErrorDialog gives null when the status code has no dialog; the cancel listener
            // reports 2002 if the user dismisses the dialog.
            val dialog = googleApiAvailability.getErrorDialog(
                KonyMain.getActContext(),
                statusCode,
                requestCode,
                ResolutionCancelListener(requestCode)
            )

            if(dialog!=null) {
                // Registered before dialog.show() so the activity result for requestCode is routed
                // to onResolutionResult.
                val activityResultListener = ActivityResultListener { reqCode, resultCode, data ->
                    onResolutionResult(reqCode, resultCode, data)
                }
                (KonyMain.getActContext() as KonyMain).registerActivityResultListener(requestCode, activityResultListener)
                dialog.show()
            }
            else {
                // Statusode 2003 covers a status code for which no dialog exists; no listener was
                // registered on this path.
                val table = LuaTable()
                table.map["requestCode"] = requestCode
                table.map["statusCode"] = 2003
                table.map["statusMessage"] = "Invalid status code"
                CommonUtil.sendTableToCallback(table, resultCallback)
                KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api failed with invalid status code $statusCode")
            }
        }
        else {
            // Sends to onResolution directly because resultCallback is not assigned on this path
            // and may still be uninitialized.
            val table = LuaTable()
            table.map["requestCode"] = requestCode
            table.map["statusCode"] = 1007
            CommonUtil.sendTableToCallback(table, onResolution)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }

    }

    /**
     * Ensures that the version of the Google Play services APK on the device is enough to use the Google Play services included in the application.
     */
    fun makeGooglePlayServicesAvailable2(onUpdate: Function) {
        if (gmsLinked) {
            resultCallback = onUpdate
            if(checkActivityUnavailable()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call not allowed in the background")
                return
            }
            // The task completes asynchronously; onMakeAvailableSuccess and onMakeAvailableFailure
            // read resultCallback only when it finishes.
            val task = googleApiAvailability.makeGooglePlayServicesAvailable(KonyMain.getActContext())
            task.addOnSuccessListener(this::onMakeAvailableSuccess)
            task.addOnFailureListener(this::onMakeAvailableFailure)
        }
        else {
            val table = LuaTable()
            table.map["statusCode"] = 1007
            CommonUtil.sendTableToCallback(table, onUpdate)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }

    }

    /**
     * Display an error notification in case of any issue from Google Play services.
     */
    @SuppressLint("MissingPermission")
    fun showErrorNotification2(statusCode: Int): Boolean {
        if (gmsLinked) {
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showErrorNotification() api called with statusCode "+statusCode)
            // The true result only means the call was made, not that a notification appeared.
            googleApiAvailability.showErrorNotification(KonyMain.getAppContext(), statusCode)
            return true
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            return false
        }

    }

    /**************** FROM GOOGLE PLAY SERVICES API - End ****************/

    /********************************************************************************/

    /**************** FROM GOOGLE API AVAILABILITY - Start ****************/

    /**
     * Returns string representation of statusCode.
     */
    fun getStatusString(statusCode: Int): String = if (gmsLinked) {
        KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.getStatusString() api called with statusCode "+statusCode)
        // The string comes from GoogleApiAvailability, while the unlinked branch returns a fixed
        // message.
        googleApiAvailability.getErrorString(statusCode)
    }
    else {
        KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        "GMS base client library is not linked with application"
    }

    /**
     * Display an error notification based on the provided parameters and returns true in case of notification shown successfully
     */
    fun showCustomErrorNotification(errorCodeForNotification: Int, channelId: String, notificationId: Int, channelLevel: Int, notificationTitle: String, notificationText: String): Boolean {
        if (gmsLinked) {
            val context = KonyMain.getAppContext()
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification() api called with statusCode "+errorCodeForNotification)
            try {
                // Wraps the raw code in a ConnectionResult; a null PendingIntent means the code
                // has no resolution, so no notification is built.
                val errorPendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(context, ConnectionResult(errorCodeForNotification)) //google play services error in context [GOOGLE PLAY SERVICES]
                if(errorPendingIntent!=null) {
                    val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Notification channels exist only from API 26 on, so the channel is created
                    // there with channelLevel as its importance, and older versions skip it.
                    val mChannel: NotificationChannel? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannel(channelId, "PlayServicesError", channelLevel).apply {
                        mNotificationManager.createNotificationChannel(this)
                    } else null

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                    mBuilder.setContentTitle(notificationTitle)
                    // The small icon is looked up by name among the drawable resources of the
                    // application package.
                    mBuilder.setSmallIcon(context.resources.getIdentifier(KonyMain.getAppIconName(), "drawable", context.packageName))
                    mBuilder.setContentText(notificationText)
                    mBuilder.setContentIntent(errorPendingIntent)

                    // Posting again with the same notificationId replaces the earlier notification
                    // instead of adding another.
                    mNotificationManager.notify(notificationId, mBuilder.build())
                    return true
                }
                else {
                    KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed due to null PendingIntent")
                    return false
                }

            }
            catch (e: Exception) {
                // Any exception while building or posting the notification turns into a logged
                // false result rather than propagating to the script caller.
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed with an exception "+e.message)
                return false
            }
        }
        else {
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
            return false
        }

    }

    /**
     * Starts the activity resolving the given errorCode and reports the result to onResolution.
     */
    fun raiseGooglePlayErrorResolutionIntent(errorCode: Int, requestCode: Int, onResolution: Function) {
        if (gmsLinked) {
            resultCallback = onResolution
            KonyApplication.getLogger().log(0, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api called with statusCode "+errorCode)
            if(checkActivityUnavailable()) {
                KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent api call not allowed in the background")
                return
            }else{
                try {
                    // This overload ties the PendingIntent to requestCode so the launched
                    // activity's result comes back with that code.
                    val pendingIntent = googleApiAvailability.getErrorResolutionPendingIntent(KonyMain.getActContext(), errorCode, requestCode)
                    if(pendingIntent!=null){
                        (KonyMain.getActContext() as AppCompatActivity).startIntentSenderForResult(pendingIntent.intentSender, requestCode, null, 0, 0, 0)
                        // The listener is keyed by the same requestCode passed to
                        // startIntentSenderForResult, so the result lands in
                        // onErrorResolutionResult with statusCode 2006.
                        val activityResultListener = ActivityResultListener { reqCode, resultCode, data ->
                            onErrorResolutionResult(reqCode, resultCode, data)
                        }
                        (KonyMain.getActContext() as KonyMain).registerActivityResultListener(requestCode, activityResultListener)
                    }
                    else{
                        // A null PendingIntent and a thrown exception both report 2007 and differ
                        // only in statusMessage.
                        val table = LuaTable()
                        table.map["requestCode"] = requestCode
                        table.map["statusCode"] = 2007
                        table.map["statusMessage"] = "PendingIntent is null"
                        CommonUtil.sendTableToCallback(table, resultCallback)
                        KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed due to null PendingIntent")
                    }

                }catch (e:Exception){
                    // An exception thrown after the intent was started can still reach this catch,
                    // so the callback can get 2007 even though the intent sender was launched.
                    val table = LuaTable()
                    table.map["requestCode"] = requestCode
                    table.map["statusCode"] = 2007
                    table.map["statusMessage"] = e.message
                    CommonUtil.sendTableToCallback(table, resultCallback)
                    KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed with an exception "+e.message)
                }
            }
        }
        else {
            // As in showResolutionDialog, the unlinked path sends straight to the passed callback
            // and never touches resultCallback.
            val table = LuaTable()
            table.map["requestCode"] = requestCode
            table.map["statusCode"] = 1007
            CommonUtil.sendTableToCallback(table, onResolution)
            KonyApplication.getLogger().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    /**
     * An inner class so it can read the outer resultCallback when the dialog is cancelled, while
     * keeping the requestCode it was built with.
     */
    private inner class ResolutionCancelListener(val requestCode: Int) : DialogInterface.OnCancelListener {
        override fun onCancel(p0: DialogInterface?) {
            val table = LuaTable()
            table.map["requestCode"] = requestCode
            // Statusode 2002 means the dialog was cancelled without a result, and the listener
            // registered for the same requestCode is then cleared.
            table.map["statusCode"] = 2002
            CommonUtil.sendTableToCallback(table, resultCallback)
            (KonyMain.getActContext() as KonyMain).registerActivityResultListener(requestCode, null)
        }
    }

    /**************** FROM GOOGLE API AVAILABILITY - End ****************/

}
