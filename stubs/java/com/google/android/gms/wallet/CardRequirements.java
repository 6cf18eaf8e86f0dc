// Part of the Google Pay (Wallet API v1) stand-in: com.google.android.gms:play-services-wallet with
// these classes is not served.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the allowed card networks and billing address format; this stub ignores the prepaid and
 * billing-address-required settings, which Play services records.
 */
public final class CardRequirements {
    final List<Integer> allowedCardNetworks = new ArrayList<>();
    int billingAddressFormat;

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final CardRequirements requirements = new CardRequirements();

        public Builder addAllowedCardNetwork(int network) {
            requirements.allowedCardNetworks.add(network);
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            requirements.billingAddressFormat = format;
            return this;
        }

        public CardRequirements build() {
            return requirements;
        }
    }
}
