package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * kony.ui.FlexScrollContainer: a container in its layout's scroll view. With enableScrolling false
 * (given with scrollDirection) it does not move; enabled, contentOffset / setContentOffset,
 * scrollToWidget and scrollToEnd scroll it within its content, and contentOffsetMeasured reads the
 * offset back. A constructor without a properties table fails with 11001.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/scroll_container")
public class FlexScrollContainerTest {
    private static boolean scrolledTo(FlexLayout.ScrollContainer view, int y) {
        return AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return view.getScrollY() == y;
        }, 5000);
    }

    @Test
    public void theContainerScrollsItsContent() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown")
                && main.getCurrentForm().getChildWidget("sc").getWidget().getHeight() > 0, 5000));
        FlexLayout.ScrollContainer view = (FlexLayout.ScrollContainer) main.getCurrentForm().getChildWidget("sc").getWidget();
        AppHarness.require("more/offset.js");
        assertTrue(scrolledTo(view, 0));
        AppHarness.require("more/enable.js");
        assertTrue(scrolledTo(view, Skin.dpToPx(100)));
        AppHarness.require("more/widget.js");
        assertTrue(scrolledTo(view, Skin.dpToPx(6 * 60)));
        AppHarness.require("more/end.js");
        assertTrue(scrolledTo(view, Skin.dpToPx(9 * 60 + 50) - view.getHeight()));
        AppHarness.require("more/read.js");
        assertEquals(Arrays.asList("error 11001", "shown", "offset " + (9 * 60 + 50 - 200)), AppHarness.prints());
    }
}
