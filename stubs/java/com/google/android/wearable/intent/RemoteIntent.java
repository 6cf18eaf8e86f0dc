/* Stand-in for the wearable support library's RemoteIntent (com.google.android.support:wearable is not served on Maven Central): only the members this project calls. */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;

/**
 * Hands an intent to the watch through the Wear OS companion app: without that app on the phone
 * the intent can't reach a watch and the receiver gets RESULT_FAILED.
 */
public class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final String ACTION_REMOTE_INTENT = "com.google.android.wearable.intent.action.REMOTE_INTENT";
    static final String COMPANION_PACKAGE = "com.google.android.wearable.app";

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        try {
            context.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (resultReceiver != null) {
                resultReceiver.send(RESULT_FAILED, null);
            }
            return;
        }
        Intent remote = new Intent(ACTION_REMOTE_INTENT).setPackage(COMPANION_PACKAGE)
                .putExtra("com.google.android.wearable.intent.extra.INTENT", intent)
                .putExtra("com.google.android.wearable.intent.extra.NODE_ID", nodeId)
                .putExtra("com.google.android.wearable.intent.extra.RESULT_RECEIVER", resultReceiver);
        context.sendBroadcast(remote);
    }
}
