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

/**
 * A test script scrolls a tall form and a scroll container: kony.automation.widget.canScroll and
 * scroll, kony.automation.scroll (a drag), scrollToWidget, scrollToEnd (canScroll then answers
 * false) and scrollToTop; the offsets read back follow. A direction that is no number gives 202.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/automation_scroll")
public class AutomationScrollTest {
    @Test
    public void automationScrollsFormsAndScrollContainers() {
        AppHarness.start();
        assertTrue(AppHarness.prints() + " " + AppHarness.errors(), AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return AppHarness.prints().contains("done");
        }, 60000));
        assertEquals(Arrays.asList("can true false", "scroll 100", "drag 150", "widget 360", "end 1370 false", "top 0",
                "error 202", "done"), AppHarness.prints());
    }
}
