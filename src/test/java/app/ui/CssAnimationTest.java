/*
 * Loads later/grow.js, which animates label lbl, then idles the main looper in 20 ms steps until
 * the script prints end. It checks the start, iteration and end callbacks and the label's final
 * height.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/cssanimation")
public class CssAnimationTest {
    @Test
    public void viewAnimationResizesTheLabelTwiceThenKeepsTheLastStep() {
        KonyMain main = AppHarness.start();
        // Waits until the label has been measured, so the animation starts from a laid-out view.
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("lbl").widgetView != null
                && main.getCurrentForm().getChildWidget("lbl").widgetView.getHeight() > 0, 5000));
        AppHarness.require("later/grow.js");
        assertTrue(AppHarness.waitFor(() -> {
            // Idling the looper advances the animation clock; without it the animation would not
            // progress under the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return AppHarness.prints().contains("end");
        }, 10000));
        assertEquals(Arrays.asList("start", "iteration", "end"), AppHarness.prints());
        View box = main.getCurrentForm().getChildWidget("box").widgetView;
        View view = main.getCurrentForm().getChildWidget("lbl").widgetView;
        // 50 percent of the parent's height
        assertEquals(box.getMeasuredHeight() / 2, view.getLayoutParams().height);
    }
}
