// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the allowed payment methods and card networks; this stub ignores
 * setExistingPaymentMethodRequired, which Play services records.
 */
public final class IsReadyToPayRequest {
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    final List<Integer> allowedCardNetworks = new ArrayList<>();

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final IsReadyToPayRequest request = new IsReadyToPayRequest();

        public Builder addAllowedPaymentMethod(int method) {
            request.allowedPaymentMethods.add(method);
            return this;
        }

        public Builder addAllowedCardNetwork(int network) {
            request.allowedCardNetworks.add(network);
            return this;
        }

        public Builder setExistingPaymentMethodRequired(boolean required) {
            return this;
        }

        public IsReadyToPayRequest build() {
            return request;
        }
    }
}
