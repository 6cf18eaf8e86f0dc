// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import android.os.Bundle;

/**
 * Stores added parameters in a Bundle; this stub ignores the tokenization type, which Play
 * services keeps.
 */
public final class PaymentMethodTokenizationParameters {
    final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public static final class Builder {
        private final PaymentMethodTokenizationParameters parameters = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return parameters;
        }
    }
}
