// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class PaymentDataRequest {
    TransactionInfo transactionInfo;
    CardRequirements cardRequirements;
    ShippingAddressRequirements shippingAddressRequirements;
    PaymentMethodTokenizationParameters tokenizationParameters;
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    boolean emailRequired;
    boolean phoneNumberRequired;
    boolean shippingAddressRequired;

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo info) {
            request.transactionInfo = info;
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            request.cardRequirements = requirements;
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            request.shippingAddressRequirements = requirements;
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
            request.emailRequired = required;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            request.phoneNumberRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            request.shippingAddressRequired = required;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
