package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * Huawei's map view (no Play services): fitToBounds and setBounds move the camera of the map view
 * laid out already; getBounds then encloses the pins, with spans that are the corners' differences.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/map_bounds")
public class HuaweiMapBoundsTest {
    @Test
    public void fitAndSetBounds() {
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("fit zoom 6.5 latspan 4.4 lonspan 4.8 inside true",
                "set zoom 7 latspan 3.2 lonspan 3.5 inside true"), AppHarness.prints());
    }
}
