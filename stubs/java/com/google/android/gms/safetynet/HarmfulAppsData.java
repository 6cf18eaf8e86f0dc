// Stand-in for Play services SafetyNet's harmful-app entry (play-services-safetynet is not served).
package com.google.android.gms.safetynet;

public class HarmfulAppsData {
    public final String apkPackageName;
    public final byte[] apkSha256;
    public final int apkCategory;

    public HarmfulAppsData(String apkPackageName, byte[] apkSha256, int apkCategory) {
        this.apkPackageName = apkPackageName;
        this.apkSha256 = apkSha256;
        this.apkCategory = apkCategory;
    }
}
