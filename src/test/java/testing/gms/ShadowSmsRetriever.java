package testing.gms;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play services' SMS Retriever on the device under test: it starts listening at once; the test
 * then delivers the SMS as Play services would, with an SMS_RETRIEVED broadcast.
 */
@Implements(className = "com.google.android.gms.auth.api.phone.SmsRetriever", isInAndroidSdk = false)
public class ShadowSmsRetriever {
    @Implementation
    protected static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context) {
            @Override
            public Task<Void> startSmsRetriever() {
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> startSmsUserConsent(String sender) {
                return Tasks.forResult(null);
            }
        };
    }

    /** Play services hand the app this SMS: an SMS_RETRIEVED broadcast. */
    public static void deliver(String message) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }
}
