// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    String currencyCode;
    String totalPrice;
    int totalPriceStatus;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setCurrencyCode(String code) {
            info.currencyCode = code;
            return this;
        }

        public Builder setTotalPrice(String price) {
            info.totalPrice = price;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            info.totalPriceStatus = status;
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
