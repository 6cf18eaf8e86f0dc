// Stand-in for Play services SafetyNet's harmful-app categories (play-services-safetynet is not
// served).
package com.google.android.gms.safetynet;

/**
 * Names seventeen harmful-app categories as the ints 1 to 17.
 */
public class VerifyAppsConstants {
    public static final int HARMFUL_CATEGORY_RANSOMWARE = 1;
    public static final int HARMFUL_CATEGORY_PHISHING = 2;
    public static final int HARMFUL_CATEGORY_TROJAN = 3;
    public static final int HARMFUL_CATEGORY_UNCOMMON = 4;
    public static final int HARMFUL_CATEGORY_FRAUDWARE = 5;
    public static final int HARMFUL_CATEGORY_TOLL_FRAUD = 6;
    public static final int HARMFUL_CATEGORY_WAP_FRAUD = 7;
    public static final int HARMFUL_CATEGORY_CALL_FRAUD = 8;
    public static final int HARMFUL_CATEGORY_BACKDOOR = 9;
    public static final int HARMFUL_CATEGORY_SPYWARE = 10;
    public static final int HARMFUL_CATEGORY_GENERIC_MALWARE = 11;
    public static final int HARMFUL_CATEGORY_HARMFUL_SITE = 12;
    public static final int HARMFUL_CATEGORY_WINDOWS_MALWARE = 13;
    public static final int HARMFUL_CATEGORY_HOSTILE_DOWNLOADER = 14;
    public static final int HARMFUL_CATEGORY_NON_ANDROID_THREAT = 15;
    public static final int HARMFUL_CATEGORY_ROOTING = 16;
    public static final int HARMFUL_CATEGORY_DEAD_CODE = 17;
}
