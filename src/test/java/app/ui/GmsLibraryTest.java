/*
 * Starts the gms app and checks, in order, the seven lines its script prints about whether Play
 * services is linked, its status, the security-provider patch and the update check. It then checks
 * that the startup initializer logged a failed synchronous security-provider patch.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/gms")
public class GmsLibraryTest {
    @Test
    public void playServicesStatusSecurityPatchAndUpdateCheckReportWhatTheDeviceHas() {
        AppHarness.start();
        // Waits up to 5000 ms for the seventh line, so that the list compared below is complete.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 7, 5000);
        assertEquals(Arrays.asList("linked true", "status 9 SERVICE_INVALID", "caught 101", "providers string",
                "caught 101", "patch 1004 9", "update 1008 9"), AppHarness.prints().subList(0, 7));
        // patchSecurityProvider=sync: the start tried the same patch
        assertTrue(ShadowLog.getLogsForTag("KonyStartupInitializer").stream().anyMatch(l ->
                l.msg.contains("Patching Security Provider failed with GooglePlayServicesNotAvailableException")));
    }
}
