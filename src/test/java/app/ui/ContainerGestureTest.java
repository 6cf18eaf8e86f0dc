/*
 * Dispatches hand-built touch sequences to container flxPlain, then loads later/replay.js, whose
 * replays go to flxBoth, and checks the order of all prints. A tap is a down and an up 50 ms apart
 * at x 50. A swipe moves from x 250 to x 100 within 40 ms. A long press holds down while the main
 * looper is idled in 50 ms steps.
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

/**
 * Touches on a container without children reach each of its recognizers (tap, swipe, long press) for
 * their own gesture only; replayed long press and pan reach a container with both for one finger, and
 * a replayed gesture no recognizer has fails with 200.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/container_gestures")
public class ContainerGestureTest {
    /**
     * The y coordinate is fixed at 50; down and at let each gesture set its own event times, which
     * gesture timing depends on.
     */
    private static void touch(View view, int action, long down, long at, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, 50, 0));
    }

    @Test
    public void touchesAndReplaysReachTheirOwnRecognizers() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getChildWidget("flxPlain").widgetView.getWidth() > 0, 5000));
        View plain = main.getCurrentForm().getChildWidget("flxPlain").widgetView;
        // Each gesture takes a fresh down time, so its events form their own sequence.
        long t = SystemClock.uptimeMillis();
        touch(plain, MotionEvent.ACTION_DOWN, t, t, 50);
        touch(plain, MotionEvent.ACTION_UP, t, t + 50, 50);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("tap flxPlain"), 5000));
        t = SystemClock.uptimeMillis();
        // Moves 150 px left in 40 ms; the script reports this as swipe flxPlain 1.
        touch(plain, MotionEvent.ACTION_DOWN, t, t, 250);
        touch(plain, MotionEvent.ACTION_MOVE, t, t + 20, 180);
        touch(plain, MotionEvent.ACTION_UP, t, t + 40, 100);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("swipe flxPlain 1"), 5000));
        t = SystemClock.uptimeMillis();
        touch(plain, MotionEvent.ACTION_DOWN, t, t, 50);
        // The paused main looper does not advance on its own, so each poll idles it 50 ms until
        // the long press fires.
        assertTrue(AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppHarness.prints().contains("long flxPlain");
        }, 5000));
        // The up uses the current time, after the looper has been idled, to end the held press.
        touch(plain, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 50);
        AppHarness.require("later/replay.js");
        // Allows up to 30000 ms for all replays to finish.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("replayed"), 30000));
        assertEquals(Arrays.asList("tap flxPlain", "swipe flxPlain 1", "long flxPlain", "long flxBoth",
                "pan flxBoth 1", "pan flxBoth 3", "no pan 200", "replayed"), AppHarness.prints());
    }
}
