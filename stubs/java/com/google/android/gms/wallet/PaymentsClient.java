// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served. The billing stand-in: it makes no payment. isReadyToPay answers false and
// loadPaymentData ends cancelled, unless a test's own call has set another answer
// (setStandInAnswer).
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay = false;
    private static PaymentData paymentData = null;

    PaymentsClient(Context context, int environment) {
    }

    /** For tests only: the readiness answer and the payment data the next requests get. */
    public static void setStandInAnswer(boolean ready, PaymentData data) {
        readyToPay = ready;
        paymentData = data;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay && !request.allowedPaymentMethods.isEmpty());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (paymentData == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "no payment made")));
        }
        return Tasks.forResult(paymentData);
    }
}
