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
 * kony.safetynet with Play services on the device: the calls check their callbacks, and Verify
 * Apps is read from the device's setting and switched on.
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
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("caught 109", "caught 106", "verify false", "enabled true"), AppHarness.prints());
    }
}
