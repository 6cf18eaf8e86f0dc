/* Stand-in for Huawei Mobile Services (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** A failure the user can resolve: its PendingIntent opens the screen that resolves it. */
public class ResolvableApiException extends ApiException {
    private final PendingIntent resolution;

    public ResolvableApiException(int statusCode, String message, PendingIntent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
