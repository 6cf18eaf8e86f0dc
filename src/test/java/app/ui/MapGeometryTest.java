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

/**
 * kony.map.containsLocation (polygon, its edge within the tolerance, path, circle) and
 * distanceBetween on a device with Play services; a missing shape is error 100.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/map_geometry")
public class MapGeometryTest {
    @Test
    public void geometry() {
        PlayServices.install();
        AppHarness.start();
        assertEquals(AppHarness.errors().toString(), Arrays.asList("polygon true false true", "path true false",
                "circle true false", "missing false false", "distance 111319", "error 100"), AppHarness.prints());
    }
}
