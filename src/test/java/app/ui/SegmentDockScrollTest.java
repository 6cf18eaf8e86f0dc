/*
 * Drives a sectioned list with docked headers through synthetic drags and reads the docked header
 * through the private headerView field of RefreshHandler. Each drag advances the main looper
 * between touch events, so time moves and scroll callbacks run. The drags build on each other:
 * -150 px leaves Fruits docked, a further -400 px brings Vegetables, -800 px reaches the end, and
 * +1200 px returns to the beginning.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_dock")
public class SegmentDockScrollTest {
    /** With dockSectionHeaders the header of the section under the top stays docked at the top while it scrolls;
     *  a drag fires onScrollStart and onScrollEnd, and reaching the end and the beginning fire the scrollingEvents. */
    @Test
    public void headersDockAndScrollingFiresItsEvents() throws Exception {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        // The segment's view for automation is the list itself, a RefreshHandler.
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        // More than three child views means rows are laid out, so there is something to scroll.
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() > 3, 5000));
        // A negative dy moves the finger up, which scrolls the content forward.
        drag(list, -150);
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("scroll end seg"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("scroll start seg"));
        assertEquals("Fruits", dockedTitle(list));
        // 150 px is not far enough to reach the end, so the end event must not have fired yet.
        assertFalse(AppHarness.prints().toString(), AppHarness.prints().contains("reached end seg"));
        drag(list, -400);
        assertEquals("Vegetables", dockedTitle(list));
        drag(list, -800);
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("reached end seg"), 5000));
        // A downward drag brings the list back to its first row.
        drag(list, 1200);
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("reached begin seg"), 5000));
    }

    /** The text of the docked header drawn at the top of the list. */
    private static String dockedTitle(RefreshHandler list) throws Exception {
        // The field is read by name, so renaming headerView in RefreshHandler makes this throw
        // NoSuchFieldException.
        Field f = RefreshHandler.class.getDeclaredField("headerView");
        f.setAccessible(true);
        View header = (View) f.get(list);
        // A header drawn at top 0 is the one docked at the top of the list.
        assertEquals(0, header.getTop());
        return findText(header);
    }

    /**
     * Depth-first search that returns the first TextView's text in child order, or null when the
     * subtree has none. The instanceof check in the loop condition stops plain views from being
     * treated as groups.
     */
    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = findText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** A slow drag by dy px that rests before lifting, so it ends without a fling. */
    private static void drag(RefreshHandler list, int dy) {
        // t is the down time shared by every event of this gesture, as MotionEvent requires.
        long t = SystemClock.uptimeMillis();
        // Upward drags start low, at y = 280, and downward ones high, at y = 20. For dy = -150 the
        // finger goes from 280 to 130.
        float x = 100, y = dy < 0 ? 280 : 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, each after 20 ms of looper time, so the finger covers dy over about 400
        // ms. For dy = -150 the first move is at 272.5.
        for (int step = 1; step <= 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 20f, 0));
        }
        // After a 200 ms pause, a move at the same spot is sent, so the last samples before UP
        // show no motion and the velocity is near zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets callbacks posted after the lift, such as the scroll end, run before the caller
        // checks the prints.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
