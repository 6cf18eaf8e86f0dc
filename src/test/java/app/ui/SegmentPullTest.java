/*
 * Checks that pull-to-refresh calls onPull only for a long enough pull. Once "shown" is printed
 * and more than two row views exist, drag sends a 5 px pull and the test checks that no "pulled
 * seg" print follows. A 400 px pull must then produce that print.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_pull")
public class SegmentPullTest {
    /** Pulling the list down at its top past the refresh header and letting go calls onPull; a short pull does not. */
    @Test
    public void aPullPastTheHeaderCallsOnPull() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() > 2, 5000));
        drag(list, 5);
        // An always-false condition makes waitFor a fixed 300 ms pause, giving a late onPull time
        // to print before the negative check.
        AppHarness.waitFor(() -> false, 300);
        assertFalse(AppHarness.prints().toString(), AppHarness.prints().contains("pulled seg"));
        drag(list, 400);
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("pulled seg"), 5000));
    }

    /**
     * DOWN at (100, 60), ten MOVE events each distance / 10 further down and 10 ms apart, then UP
     * at the full distance at 120 ms. For 400 the moves reach y = 100, 140 and so on up to 460.
     */
    private static void drag(RefreshHandler list, int distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, 60 + distance * step / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 60 + distance, 0));
        // A 100 ms pause after every drag lets queued work run before the caller checks anything.
        AppHarness.waitFor(() -> false, 100);
    }
}
