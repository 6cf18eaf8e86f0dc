package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * kony.safetynet with Play services on the device: Verify Apps is read and switched on, the
 * harmful-apps list comes back, and attestation reports that its service can't be reached.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPlayServicesAvailability.class)
@AppRunner.App("src/test/apps/safetynet_device")
public class SafetyNetDeviceChecksTest {
    @Test
    public void theDeviceChecksReachTheScript() {
        PlayServices.install();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "package_verifier_enable", 0);
        AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 6, 5000));
        assertEquals(Arrays.asList("caught 109", "caught 106", "verify false", "enabled true", "harmful 0",
                "failed 17 API_NOT_CONNECTED"), AppHarness.prints());
    }
}
