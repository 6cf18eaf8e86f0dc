/*
 * With the fake Play services, the script decodes a polyline into three points printed to five
 * decimals. Calling decode with no argument gives error 100. The script errors are shown as the
 * failure message.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/** kony.map.decode turns an encoded polyline into its points; no argument is error 100. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/map_decode")
public class MapDecodeTest {
    @Test
    public void decode() {
        PlayServices.install();
        AppHarness.start();
        assertEquals(AppHarness.errors().toString(), Arrays.asList("3 points", "38.50000,-120.20000",
                "40.70000,-120.95000", "43.25200,-126.45300", "error 100"), AppHarness.prints());
    }
}
