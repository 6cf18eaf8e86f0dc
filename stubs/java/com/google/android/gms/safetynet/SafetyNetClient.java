// Stand-in for Play services SafetyNet's client (play-services-safetynet is not served). The device
// checks run on this device: Verify Apps is the system's package-verifier setting, harmful apps
// are none (there is no Google scan). Attestation needs Google's servers, which can't be had: it
// fails with API_NOT_CONNECTED, as on a device that can't reach them.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (nonce == null || nonce.length < 16) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "nonce too short")));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "attestation service unreachable")));
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(verifierEnabled()));
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        Settings.Global.putInt(context.getContentResolver(), "package_verifier_enable", 1);
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(verifierEnabled()));
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        return Tasks.forResult(new SafetyNetApi.HarmfulAppsResponse(new ArrayList<HarmfulAppsData>()));
    }

    private boolean verifierEnabled() {
        return Settings.Global.getInt(context.getContentResolver(), "package_verifier_enable", 1) == 1;
    }
}
