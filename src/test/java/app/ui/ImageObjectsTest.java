/*
 * Runs jobs/image.js and checks its prints. The 8x4 image turns into 4x8 and splits into four 2x4
 * tiles; a wrong rotate call and a wrong createImage call each give 101.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.IoClasses;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/imaging")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageObjectsTest {
    @Test
    public void anImageIsCutScaledTurnedAndTiled() {
        AppHarness.start();
        // The IO classes must exist before the script is required.
        IoClasses.defineIfMissing();
        assertNull(AppHarness.require("jobs/image.js"));
        assertEquals(Arrays.asList("image 8x4", "turned 4x8", "tiles 4 of 2x4", "rotate 101", "createImage 101"),
                AppHarness.prints());
    }
}
