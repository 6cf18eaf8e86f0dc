// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setCurrencyCode(String code) {
            return this;
        }

        public Builder setTotalPrice(String price) {
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
