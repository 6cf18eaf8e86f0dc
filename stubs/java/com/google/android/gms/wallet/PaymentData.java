// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served. The result of a payment; the stand-in makes none itself, a test builds one.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

public final class PaymentData implements Serializable {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String googleTransactionId;
    private final PaymentMethodToken paymentMethodToken;
    private final CardInfo cardInfo;
    private final UserAddress shippingAddress;

    public PaymentData(String googleTransactionId, PaymentMethodToken paymentMethodToken, CardInfo cardInfo,
                       UserAddress shippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.paymentMethodToken = paymentMethodToken;
        this.cardInfo = cardInfo;
        this.shippingAddress = shippingAddress;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null ? null : (PaymentData) data.getSerializableExtra(EXTRA);
    }

    void putIntoIntent(Intent data) {
        data.putExtra(EXTRA, this);
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public UserAddress getShippingAddress() {
        return shippingAddress;
    }
}
