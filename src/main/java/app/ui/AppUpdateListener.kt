/*
 * Turns each Play Core install-state update into a table holding statusCode, mapped through
 * AppUpdateBridge.installStatusCodes, plus a downloadingInfo table of byte counts while
 * downloading, and hands that table to listenerCallback.
 */
package app.ui

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

object AppUpdateListener : InstallStateUpdatedListener {
    /**
     * Must be assigned before the first update arrives, since reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var listenerCallback: Function
    override fun onStateUpdate(state: InstallState) {
        // Each state gets tables of its own: the callback reads them later, on the VM thread.
        val downloadInfo = LuaTable()
        val updateInfo = LuaTable()
        KonyApplication.getLogger().log(1, "KonyAppUpdateManager",
                " RequestForAppUpdateListener : InstallStatus : ${state.installStatus()}")

        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            val table = downloadInfo

            downloadInfo.setTable("bytesDownloaded", state.bytesDownloaded())
            downloadInfo.setTable("totalBytes", state.totalBytesToDownload())

            // downloadingInfo appears only for DOWNLOADING; every other status sends statusCode
            // alone.
            updateInfo.setTable("downloadingInfo", table)
        }
        updateInfo.setTable("statusCode", AppUpdateBridge.installStatusCodes[state.installStatus()])
        CommonUtil.sendTableToCallback(updateInfo, listenerCallback)
    }
}
