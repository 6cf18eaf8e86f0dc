/*
 * Registers an SMS listener through more/retrieve.js under the SmsRetriever shadow and delivers
 * one message. The listener must receive registration success, then the message's six-digit code.
 */
package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowSmsRetriever;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/sms")
@Config(shadows = ShadowSmsRetriever.class)
public class SMSRetrievedTest {
    @Test
    public void theRetrievedSmsReachesTheListenerWithItsCode() {
        AppHarness.start();
        AppHarness.require("more/retrieve.js");
        // Waits for the registration print before delivering, so the message reaches a registered
        // listener.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 10000);
        ShadowSmsRetriever.deliver("<#> Your code is 482913 FA+9qCX9VSu");
        AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 10000);
        assertEquals(Arrays.asList("sms 1 SMS_LISTENER_REGISTRATION_SUCCESS",
                "sms 0 SMS_RETRIEVED_SUCCESSFULLY 482913"), AppHarness.prints());
    }
}
