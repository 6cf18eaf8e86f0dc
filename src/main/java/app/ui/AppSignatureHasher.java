/*
 * Derives a short text hash for each certificate that signed the running app.
 * getAppSignatureHashes reads the signing certificates from the package manager and passes each
 * one, with the package name, to computeHash. computeHash digests the pair, cuts the result to 11
 * Base64 characters and stores it in the static cachedHash before returning it.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyMain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHasher extends ContextWrapper {

    public static final String LOG_TAG = AppSignatureHasher.class
            .getSimpleName();
    /**
     * Shared by every instance and overwritten by each successful computeHash call; null until the
     * first one.
     */
    public static String cachedHash = null;

    public AppSignatureHasher(Context base) {
        super(base);
    }

    private static String computeHash(String packageName, String signature) {
        String appInfo = packageName
                + " " + signature;
        String hash = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Below API 19 the bytes come from the platform default charset instead of explicit
            // UTF-8.
            if (Build.VERSION.SDK_INT >= 19) {
                messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            } else {
                messageDigest.update(appInfo.getBytes());
            }
            byte[] hashSignature = messageDigest.digest();
            // Keeps 9 of the 32 digest bytes; 9 bytes are 72 bits, which Base64 renders as exactly
            // 12 characters with no padding.
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            cachedHash = hash;
            // Cuts the 12 characters down to 11.
            cachedHash = cachedHash.substring(0, 11);
        } catch (NoSuchAlgorithmException ex) {
            Log.e(LOG_TAG, "No Such Algorithm Exception", ex);
        }

        // The value returned is read back from the static field, not from the local hash.
        return cachedHash;
    }

    public ArrayList<String> getAppSignatureHashes() {
        ArrayList<String> appSignaturesHashes = new ArrayList<>();

        try {
            final String packageName = KonyMain.getAppContext()
                    .getPackageName();
            PackageManager pm = KonyMain.getAppContext()
                    .getPackageManager();
            Signature[] signatures;
            // Before API 28 the signatures come from GET_SIGNATURES; from API 28 on, the APK
            // content signers come from signingInfo.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } else {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();

            }
            for (Signature signature : signatures) {
                String hash = computeHash(packageName,
                            signature.toCharsString());
                if (hash != null) {
                    appSignaturesHashes.add(String.format("%s", hash));
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing package, is logged, and the hashes gathered so far
            // are returned, possibly as an empty list.
            Log.e(LOG_TAG, "Package not found", e);
        }

        return appSignaturesHashes;

    }

}
