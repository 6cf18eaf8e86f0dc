/*
 * Runs the sms app plus more/refused.js. It expects three "caught 101" errors, followed by the
 * listener being told its registration failed with code 2.
 */
package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/sms")
public class SMSManagerTest {
    @Test
    public void aListenerThatPlayServicesRefusesIsToldSo() {
        AppHarness.start();
        AppHarness.require("more/refused.js");
        // The return value is ignored. If four lines never arrive, assertEquals reports what was
        // printed.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 10000);
        assertEquals(Arrays.asList("caught 101", "caught 101", "caught 101", "sms 2 SMS_LISTENER_REGISTRATION_FAILURE"),
                AppHarness.prints());
    }
}
