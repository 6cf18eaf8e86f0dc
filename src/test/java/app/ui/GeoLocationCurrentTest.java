package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;

/** kony.location.getCurrentPosition on a device with Play services: the GPS position reaches the script. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/location_current")
public class GeoLocationCurrentTest {
    @Test
    public void currentPosition() {
        PlayServices.install();
        PlayServices.grantLocation();
        PlayServices.moveTo(17.385, 78.4867);
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("position 17.385,78.4867"), 5000));
    }
}
