/*
 * Checks that a user's leftward swipe on a paged segment reaches onSwipe with the new page's
 * section and row. After "shown 4", the test waits until the pager has scrolled two page widths,
 * which is page 2. It then sends five touch points 20 ms apart from 80% to 10% of the width and
 * waits for "swiped 0 3". settle advances the looper and steps the pager's scroller between
 * checks.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvavo.android.KonyMain;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_page")
public class SegmentPageSwipeTest {
    /** A user's swipe to the next page reaches onSwipe with that page's section and row; the page turned by selectedRowIndex does not. */
    @Test
    public void aSwipeToTheNextPageReachesOnSwipe() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown 4"), 5000));
        PagerWidget seg = (PagerWidget) main.getCurrentForm().getChildWidget("segPages");
        SegPageView view = (SegPageView) seg.getViewForAutomation();
        int w = view.pager.getWidth();
        // settle comes first in the condition for its side effects; only the scroll position
        // decides when waiting ends.
        assertTrue(AppHarness.waitFor(() -> settle(view) && view.pager.getScrollX() == 2 * w, 5000));
        long t = SystemClock.uptimeMillis();
        // The finger travels 0.7 of a page width to the left in 80 ms.
        float[] xs = {w * 0.8f, w * 0.6f, w * 0.4f, w * 0.2f, w * 0.1f};
        for (int i = 0; i < xs.length; i++) {
            // First point is DOWN, last is UP, and the three in between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 50, 0));
        }
        boolean swiped = AppHarness.waitFor(() -> settle(view) && AppHarness.prints().contains("swiped 0 3"), 5000);
        // On failure, the message adds the pager's current item, its scroll offset and the page
        // width to the prints.
        assertTrue(AppHarness.prints() + " item " + view.pager.getCurrentItem() + " x " + view.pager.getScrollX() + " w " + w, swiped);
        assertFalse(AppHarness.prints().toString(), AppHarness.prints().toString().contains("swiped 0 2"));
    }

    /** Lets the pager's scroll run on (no frames are drawn here); true once it stands still. */
    private static boolean settle(SegPageView view) {
        // Each call moves the main looper's clock on by 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Nothing draws frames here, so computeScroll is called by hand to apply the scroller's
        // next position.
        view.pager.computeScroll();
        return true;
    }
}
