package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of a watch's PendingIntent (improveBGLocationUpdateFrequency): hands the location
 * update to KonyLocationUpdatesJobIntentService, which passes it to the location manager.
 */
public class KonyLocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_UPDATES =
            "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            KonyLocationUpdatesJobIntentService.enqueueLocationUpdatesWork(context, intent);
        }
    }
}
