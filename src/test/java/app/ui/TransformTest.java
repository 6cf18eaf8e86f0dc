/*
 * Waits for the script's "done" print, which must follow exactly one "error 900" line, then pauses
 * 200 ms. It then reads the transform on widget "lbl"'s view: scale 2 by 0.5, the translation, a
 * rotation of -60 degrees about x and a positive camera distance.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/transform")
public class TransformTest {
    @Test
    public void anAffineTransformScalesMovesAndTurnsTheWidgetsView() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("done"), 5000));
        assertEquals(Arrays.asList("error 900", "done"), AppHarness.prints());
        // Fixed 200 ms pause with an always-false condition, before the view's properties are
        // read.
        AppHarness.waitFor(() -> false, 200);
        View view = main.getCurrentForm().getChildWidget("lbl").widgetView;
        assertEquals(2f, view.getScaleX(), 0.001f);
        assertEquals(0.5f, view.getScaleY(), 0.001f);
        // translated before the scale: 10px by 20px, scaled
        assertEquals(20f, view.getTranslationX(), 0.5f);
        // x: 10 × 2 = 20; y: 20 × 0.5 = 10.
        assertEquals(10f, view.getTranslationY(), 0.5f);
        // the 3D rotation (about x) takes the place of the plain one
        assertEquals(-60f, view.getRotationX(), 0.001f);
        // Only checked to be positive, not a given value.
        assertTrue(view.getCameraDistance() > 0);
    }
}
