// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served. Resolves a payment task as Play services' helper does: the
// result goes to the activity's onActivityResult with the request code (RESULT_OK with the
// PaymentData, RESULT_CANCELED when the user made no payment, RESULT_ERROR otherwise).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(final Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isSuccessful()) {
                ((PaymentData) completed.getResult()).putIntoIntent(data);
                resultCode = Activity.RESULT_OK;
            } else if (completed.getException() instanceof ApiException
                    && ((ApiException) completed.getException()).getStatusCode() == CommonStatusCodes.CANCELED) {
                resultCode = Activity.RESULT_CANCELED;
            } else {
                resultCode = RESULT_ERROR;
            }
            deliver(activity, requestCode, resultCode, data);
        });
    }

    private static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
