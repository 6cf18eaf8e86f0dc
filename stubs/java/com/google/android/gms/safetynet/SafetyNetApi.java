// Stand-in for Play services SafetyNet's response types (play-services-safetynet is not served).
package com.google.android.gms.safetynet;

import java.util.List;

/**
 * Carries the three SafetyNet answers as plain objects, each giving back the value its constructor
 * received.
 */
public interface SafetyNetApi {
    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }

    class VerifyAppsUserResponse {
        private final boolean enabled;

        public VerifyAppsUserResponse(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVerifyAppsEnabled() {
            return enabled;
        }
    }

    class HarmfulAppsResponse {
        private final List<HarmfulAppsData> apps;

        public HarmfulAppsResponse(List<HarmfulAppsData> apps) {
            this.apps = apps;
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return apps;
        }
    }
}
