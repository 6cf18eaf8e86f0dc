/*
 * Queues location-update intents onto a JobIntentService and, on the worker thread, hands each
 * non-null intent to the GeoLocationManager singleton together with a fixed PROCESS_UPDATES action
 * string.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.ui.GeoLocationManager;

public class KonyLocationUpdatesJobIntentService extends JobIntentService {

    private static int jobId = -1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueLocationUpdatesWork(Context context, Intent intent) {

        if (jobId == -1) {
            // Cached after the first call so all work for this class shares one job id; the suffix
            // differs from the one the geofence service hashes.
            jobId = (context.getApplicationContext().getPackageName() + "KonyLocationUpdatesIntentService").hashCode();
        }

        enqueueWork(context, KonyLocationUpdatesJobIntentService.class, jobId,
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (null != intent) {
            GeoLocationManager.getInstance().onReceive(intent, "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
        }
    }
}
