/*
 * Runs the animation script app and drives the main looper until the script prints its end
 * callback. It then checks the printed sequence and the label view's final left position, alpha
 * and rotation.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/animation")
public class WidgetAnimationTest {
    @Test
    public void keyframesMoveFadeAndTurnTheLabelAndEndWithTheLastStep() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> {
            // Each poll advances the main looper's clock by 20 ms so animation frames run. Without
            // this the end print would never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return AppHarness.prints().stream().anyMatch(p -> p.startsWith("end"));
        }, 10000));
        // The last print carries the end state: 50dp left, alpha 0.5 and a colour string.
        assertEquals(Arrays.asList("error 101", "start", "end 50dp 0.5 0000ffff"), AppHarness.prints());
        View view = main.getCurrentForm().getChildWidget("lbl").widgetView;
        // A condition that is never true makes waitFor pause for 100 ms, giving the final step
        // time to reach the view.
        AppHarness.waitFor(() -> false, 100);
        // dpToPx converts 50dp using the emulated screen's density, so the expected pixel value
        // follows that density.
        assertEquals(Skin.dpToPx(50), view.getLeft());
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        assertEquals(90f, view.getRotation(), 0.5f);
    }
}
