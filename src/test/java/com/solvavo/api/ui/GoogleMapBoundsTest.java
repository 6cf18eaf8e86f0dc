package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * Google's map view: fitToBounds fits the camera to pins across the Netherlands and setBounds moves
 * it; getBounds then encloses the pins, with spans from the visible region's corners.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class})
@AppRunner.App("src/test/apps/map_bounds")
public class GoogleMapBoundsTest {
    @Test
    public void fitAndSetBounds() {
        PlayServices.install();
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("fit zoom 6.5 latspan 4.4 lonspan 4.8 inside true",
                "set zoom 7 latspan 3.2 lonspan 3.5 inside true"), AppHarness.prints());
    }
}
