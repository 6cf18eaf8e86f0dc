// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

public final class CardInfo implements Serializable {
    private final String cardNetwork;
    private final int cardClass;
    private final UserAddress billingAddress;

    public CardInfo(String cardNetwork, int cardClass, UserAddress billingAddress) {
        this.cardNetwork = cardNetwork;
        this.cardClass = cardClass;
        this.billingAddress = billingAddress;
    }

    public String getCardNetwork() {
        return cardNetwork;
    }

    public int getCardClass() {
        return cardClass;
    }

    public UserAddress getBillingAddress() {
        return billingAddress;
    }
}
