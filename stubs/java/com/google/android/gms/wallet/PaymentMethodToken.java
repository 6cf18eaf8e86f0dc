// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class PaymentMethodToken implements Serializable {
    private final String token;

    public PaymentMethodToken(int tokenizationType, String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
