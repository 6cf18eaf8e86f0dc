// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the tokenization parameters and allowed payment methods; this stub drops the
 * transaction info, the card and shipping requirements and the email, phone and shipping flags,
 * which Play services keeps.
 */
public final class PaymentDataRequest {
    PaymentMethodTokenizationParameters tokenizationParameters;
    final List<Integer> allowedPaymentMethods = new ArrayList<>();

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo info) {
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public Builder addAllowedPaymentMethod(int method) {
            request.allowedPaymentMethods.add(method);
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
