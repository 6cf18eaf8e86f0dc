/*
 * Reacts to the boot-completed broadcast by logging it, setting a static flag that other code can
 * read, and stopping the geofence manager. A NoClassDefFoundError from that stop is caught, so the
 * receiver still returns normally.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.GeofenceManager;

public class KonyBootCompletedReceiver extends BroadcastReceiver 
{
    public static boolean isBootCompleted = false;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        if (intent.getAction().matches("android.intent.action.BOOT_COMPLETED")) {
            KonyApplication.getLogger().log(4, "KonyBootCompletedReceiver", "Boot Completed");
            isBootCompleted = true;
            try
            {
                GeofenceManager.getInstance().stop();
            }
            catch(NoClassDefFoundError ex)
            {
                // Geofence support may be missing at runtime
            }    
        }
    }
}
