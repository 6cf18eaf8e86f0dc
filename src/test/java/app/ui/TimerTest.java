package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/** kony.timer: a repeating timer cancelled from its own callback, a one-shot whose callback is replaced, a cancelled timer, argument errors. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/timer")
public class TimerTest {
    @Test
    public void timersRunTheirCallbacksUntilCancelled() {
        AppHarness.start();
        // the VM thread's delayed messages follow Robolectric's clock: move it on in steps
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            AppHarness.waitFor(() -> false, 10);
        }
        assertEquals(Arrays.asList("caught 100", "caught 101", "tick 1", "tick 2", "tick 3", "once", "done"),
                AppHarness.prints());
        assertTrue(TimerRegistry.timers.isEmpty());
    }
}
