/*
 * Starts the attestation app with Play services unavailable and waits for three printed lines. The
 * last one comes from the failure callback, with a numeric status and its name.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/safetynet")
public class SafetyNetTest {
    @Test
    public void attestationWithoutPlayServicesReportsTheStatusToTheFailureCallback() {
        AppHarness.start();
        // The wait's result is ignored. A shorter list fails the equality check below.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        assertEquals(Arrays.asList("caught 100", "caught 104", "attest failed 9 SERVICE_INVALID"), AppHarness.prints());
    }
}
