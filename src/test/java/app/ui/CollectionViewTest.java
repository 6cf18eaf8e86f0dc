/*
 * Drives collection view cv. The script fills it and prints its data and two 11001 errors. The
 * test then checks the two-per-row placement, clicks the second item and drags down the list to
 * trigger pull to refresh. The exact print list fixes the order of the script's output, the
 * selection callback and the pull callback.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/collectionview")
public class CollectionViewTest {
    /**
     * Sends one single-pointer event at x 100 and the given y straight to the view; the event is
     * recycled afterwards because MotionEvent.obtain draws from a pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void scriptFillsACollectionTheUserTapsAndPulls() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready"), 5000));
        PullRefreshRecyclerView list = (PullRefreshRecyclerView) main.getCurrentForm().getChildWidget("cv").getWidget();
        // Waits for four children and a non-null pullHelper, since the drag below needs the pull
        // handling in place.
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 4 && list.pullHelper != null, 5000));
        // two items a row: the second item sits beside the first, the third under them
        View second = list.getChildAt(1);
        assertEquals(list.getChildAt(0).getTop(), second.getTop());
        assertTrue(list.getChildAt(2).getTop() >= second.getBottom());
        // The item's first child is the text view that shows the second data value.
        assertEquals("ONE", ((TextView) ((android.view.ViewGroup) second).getChildAt(0)).getText().toString());
        second.performClick();
        // The first point, 100, is the down event; the moves then reach 450, a 350 px drag
        // downward, and the up at 450 ends it.
        for (float y : new float[]{100, 150, 250, 350, 450}) {
            touch(list, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 450);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("pulled cv"), 5000));
        assertEquals(Arrays.asList("data zero,ONE,three,four", "index error 11001", "type error 11001", "ready",
                "selected 0 1 ONE", "pulled cv"), AppHarness.prints());
    }
}
