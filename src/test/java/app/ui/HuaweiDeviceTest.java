/*
 * Installs the fake Huawei services, grants location and sets the fake position before the app
 * starts, so the script sees them at launch. The test then waits for the script's four lines on
 * Huawei availability, map decode, position and geofence.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * On a device with Huawei's services kony.os.isHuaweiMobileServicesAvailable is true, kony.map.decode
 * is not offered (null) and kony.location answers through Huawei's location and geofence services.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/huawei_device")
public class HuaweiDeviceTest {
    @Test
    public void huaweiServices() {
        PlayServices.installHuawei();
        PlayServices.grantLocation();
        PlayServices.moveTo(48.85, 2.35);
        AppHarness.start();
        // On failure, the script errors are shown as the message.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("huawei true", "decode null", "position 48.85,2.35", "geofence SUCCESS 103"),
                AppHarness.prints());
    }
}
