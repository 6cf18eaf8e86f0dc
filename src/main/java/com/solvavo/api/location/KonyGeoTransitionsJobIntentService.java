/*
 * Queues geofence transition intents onto a JobIntentService and, on its worker thread, passes
 * each non-null intent to the GeofenceManager singleton.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.ui.GeofenceManager;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {

    private static int jobId = -1;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueGeoTransitionWork(Context context, Intent intent) {

        if (jobId == -1) {
            // Computed once and cached, so every enqueue for this class reuses one id, as
            // JobIntentService requires for work of the same class; the id comes from hashing the
            // package name plus a fixed suffix.
            jobId = (context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService").hashCode();
        }

        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId,
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (null != intent) {
            GeofenceManager.getInstance().handleIntent(intent);
        }
    }
}
