package testing.gms;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
}
