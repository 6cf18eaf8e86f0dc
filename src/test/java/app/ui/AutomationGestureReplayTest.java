/*
 * Waits for the script to finish replaying and for the tap to reach flxBox, then checks each
 * expected print by contains only, so their order and any extra prints do not matter.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/** A test script replays a tap, a swipe and a long press to the recognizers containers set with setGestureRecognizer. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/automation_gestures")
public class AutomationGestureReplayTest {
    @Test
    public void tapSwipeAndLongPressReachTheRecognizers() {
        AppHarness.start();
        // Waits for both prints; the tap's print is not assumed to come before replayed.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("replayed")
                && AppHarness.prints().contains("tap flxBox 10 20"), 30000));
        List<String> prints = AppHarness.prints();
        assertTrue(prints.toString(), prints.contains("shown true"));
        assertTrue(prints.toString(), prints.contains("no point 202"));
        assertTrue(prints.toString(), prints.contains("taps 203"));
        assertTrue(prints.toString(), prints.contains("swipe flxBox 2"));
        assertTrue(prints.toString(), prints.contains("long flxPress"));
    }
}
