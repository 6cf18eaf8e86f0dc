/*
 * Drives a long-press drag on the segment list with raw touch events and checks the reorder the
 * script reports. After the script prints "shown" and three row views exist, the test presses the
 * first row's centre, holds for 800 ms of looper time, then moves down in 25 steps to 2.2 row
 * heights and lifts. The expected print gives source row 0, target row 2 and the new order of the
 * data.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_drag")
public class SegmentDragTest {
    /** With enableReordering a long press lifts the first row; dragging it below the third and letting go reorders data and calls onDragCompleted. */
    @Test
    public void aLongPressDragReordersTheRows() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 3, 5000));
        View first = list.getChildAt(0);
        // Centre of the first row in the list's own coordinates; every later event is measured
        // from this point.
        float x = first.getWidth() / 2f, y = (first.getTop() + first.getBottom()) / 2f;
        float rowHeight = first.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper's clock by 800 ms while the finger stays down, so timers posted
        // there for the long press can run before the first move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int step = 1; step <= 25; step++) {
            // Step n sits at y + rowHeight * 2.2 * n / 25, so step 25 ends 2.2 rows lower. That is
            // 0.2 row below the third row's centre, at y + 2 * rowHeight. Each step is followed by
            // 20 ms of looper time.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + rowHeight * 2.2f * step / 25, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Lifts at the final step's position, so the drop lands where the last move left the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + rowHeight * 2.2f, 0));
        assertTrue(AppHarness.prints().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("dragged 0 2 Banana,Cherry,Apple"), 5000));
    }
}
