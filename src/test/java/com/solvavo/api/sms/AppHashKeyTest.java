/*
 * Gives the package a chosen signing certificate through Robolectric's package manager and starts
 * the sms app. It checks generateAppHashKey against a hash the test computes itself.
 */
package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/sms")
public class AppHashKeyTest {
    @Test
    public void theHashIsTheSmsRetrieverHashOfThePackageAndItsSigner() throws Exception {
        // A short hex string passed to Signature as its certificate. The same text is joined into
        // the hashed input below.
        String signer = "308201a2a0030201";
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.solvavo.android");
        // Set before start so the app reads the replaced signing info.
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature(signer)});
        AppHarness.start();
        // The hashed input is the package name, one space and the signer's hex text, encoded as
        // UTF-8.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("com.solvavo.android " + signer).getBytes(StandardCharsets.UTF_8));
        // The first 9 digest bytes are 72 bits, which encode to 12 Base64 characters without
        // padding. The first 11 of those are kept.
        String expected = Base64.encodeToString(Arrays.copyOf(digest, 9), Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        assertEquals(expected, SMSManager.getInstance().generateAppHashKey());
    }
}
