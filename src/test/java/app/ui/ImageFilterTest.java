/*
 * Runs jobs/filter.js in the imaging app with native graphics, and checks the printed results and
 * argument errors. It then reads the pixel at one point of each filtered image from the script's
 * global results table, keyed by filter number.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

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
public class ImageFilterTest {
    /** The pixel at column 3 (the last red one; blue from column 4) of a result of the script. */
    private static int pixel(LuaTable results, double filter) {
        // Takes the pixel at column 3, row 1 of the ImageWrapper's bitmap stored under that filter
        // number.
        return ((ImageWrapper) results.getTable(filter)).getBitmap().getPixel(3, 1);
    }

    @Test
    public void filtersRunTheirKernelsOnTheImage() {
        AppHarness.start();
        // Defines the IO classes before the script is required.
        IoClasses.defineIfMissing();
        assertNull(AppHarness.require("jobs/filter.js"));
        assertEquals(Arrays.asList("blurred 8x4",
                "error 101 Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25",
                "error 100 Parameter inputImage required", "error 102 Invalid filter name", "after an error undefined"),
                AppHarness.prints());
        LuaTable results = (LuaTable) KonyJSVM.getGlobal("results");
        assertEquals(Color.rgb(255, 51, 51), pixel(results, 1000));
        assertEquals(Color.rgb(170, 0, 85), pixel(results, 1001));
        int blurred = pixel(results, 1002);
        // Blurring mixes the red and blue sides, so red plus blue at this pixel must be within 2
        // of 255.
        assertEquals(Color.red(blurred) + Color.blue(blurred), 255, 2);
        assertEquals(Color.rgb(128, 0, 26), pixel(results, 1007));
    }
}
