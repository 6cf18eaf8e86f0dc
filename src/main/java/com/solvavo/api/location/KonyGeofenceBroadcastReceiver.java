package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the geofence PendingIntent: hands each transition to
 * KonyGeoTransitionsJobIntentService, which passes it to the geofence manager.
 */
public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            KonyGeoTransitionsJobIntentService.enqueueGeoTransitionWork(context, intent);
        }
    }
}
