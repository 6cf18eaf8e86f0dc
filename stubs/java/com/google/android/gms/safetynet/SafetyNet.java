// Stand-in for Play services SafetyNet (com.google.android.gms:play-services-safetynet is not
// served): the entry point that hands out the client.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
