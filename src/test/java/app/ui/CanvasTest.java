/*
 * Runs the canvas app, whose script adds, updates and removes shapes on widget cv and reports
 * errors and counts through prints. The test then renders the widget into a bitmap and samples
 * pixels. The exact print list fixes the order: two 6001 errors for bad shape data, one 11001
 * error, then shapes 3 and ready 2. The pixel checks sample fixed points and rows to tell the
 * shapes apart by colour.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/canvas")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
    @Test
    public void scriptAddsUpdatesAndRemovesShapes() {
        KonyMain main = AppHarness.start();
        // Prints arrive asynchronously, so the test waits for the last one before it compares the
        // whole list.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready 2"), 5000));
        assertEquals(Arrays.asList("error 6001 shapesData has duplicate shape identifier a",
                "error 6001 shapesData does not have mandatory value points for shapeType line", "error 11001",
                "shapes 3", "ready 2"), AppHarness.prints());
        View view = main.getCurrentForm().getChildWidget("cv").widgetView;
        assertTrue(AppHarness.waitFor(() -> view.getWidth() > 0, 5000));
        // Idles 300 ms with a condition that never holds, which gives pending drawing time to
        // finish before the snapshot.
        AppHarness.waitFor(() -> false, 300);
        // The native graphics mode on the class makes draw produce real pixels to sample.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int w = view.getWidth();
        int h = view.getHeight();
        // the updated line a runs green along the diagonal
        int onA = bitmap.getPixel(w * 3 / 5, h * 3 / 5);
        assertTrue(Color.green(onA) > 150 && Color.red(onA) < 50);
        // the dashed blue line b: blue dashes with gaps; the removed line c is gone
        int blue = 0;
        int gaps = 0;
        int onC = 0;
        // Skips two pixels at each edge; each remaining x on row h/4 counts as either blue or a
        // gap, and on row 3h/4 any pixel that is not fully transparent counts.
        for (int x = 2; x < w - 2; x++) {
            if (Color.blue(bitmap.getPixel(x, h / 4)) > 200 && Color.red(bitmap.getPixel(x, h / 4)) < 50) {
                blue++;
            } else {
                gaps++;
            }
            onC += Color.alpha(bitmap.getPixel(x, h * 3 / 4)) > 0 ? 1 : 0;
        }
        // More than 20 of each shows that both dashes and gaps are present.
        assertTrue(blue > 20 && gaps > 20);
        // only where line a crosses the row of c
        assertTrue(onC < 15);
    }
}
