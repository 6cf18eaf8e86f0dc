/*
 * Sends raw touch sequences to widget "box"'s view and checks the script's gesture closures run in
 * order. First comes a quick leftward swipe printing "swipe box 1", then a press held until the
 * long press prints "long press box 3". The test begins by waiting for the form, the widget's view
 * and a nonzero laid-out width.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/swipe")
public class SwipeGestureTest {
    @Test
    public void swipeAndLongPressReachTheirClosures() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("box").widgetView != null
                && main.getCurrentForm().getChildWidget("box").widgetView.getWidth() > 0, 5000));
        View box = main.getCurrentForm().getChildWidget("box").widgetView;
        // a quick move to the left
        long t = SystemClock.uptimeMillis();
        // 150 px to the left in 40 ms, via (180, 100) at 20 ms.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("swipe box 1"), 5000));
        // held down past the long press time
        t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // the detector's timer runs on the script thread's looper, as the script made it
        assertTrue(AppHarness.waitFor(() -> {
            // Each poll moves the main looper's clock on by 50 ms, so the long-press timeout can
            // pass while the finger stays down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Two prints means the swipe line plus exactly one more.
            return AppHarness.prints().size() == 2;
        }, 5000));
        long up = SystemClock.uptimeMillis();
        // Lifting after the long press must add no further print, as the exact list below checks.
        box.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(Arrays.asList("swipe box 1", "long press box 3"), AppHarness.prints());
    }
}
