/*
 * Checks that the items of collection cv are placed by their layout data. After the script prints
 * ready, the first item sits 300 px from the top, 20 dp from the left and is 100 dp wide; the
 * second is 200 dp wide, 60 dp down and centred horizontally.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/collectionfree")
public class CollectionFreeFormTest {
    @Test
    public void itemsSitWhereTheirLayoutDataPutsThem() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready"), 5000));
        PullRefreshRecyclerView list = (PullRefreshRecyclerView) main.getCurrentForm().getChildWidget("cv").getWidget();
        // Polls for two children and the first item's top of 300, so the script's move has been
        // laid out before any reading.
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0).getTop() == 300, 5000));
        // Expected sizes are in dp; multiplying by the density and rounding gives pixels, for
        // example 20 dp at density 2 is 40 px.
        float dp = list.getResources().getDisplayMetrics().density;
        View a = list.getChildAt(0);
        View b = list.getChildAt(1);
        // appendLayoutDataAt moved the first item; the second is centred on the list at its own width
        assertEquals(Math.round(20 * dp), a.getLeft());
        assertEquals(Math.round(100 * dp), a.getWidth());
        assertEquals(Math.round(200 * dp), b.getWidth());
        // Centred means the item's midpoint equals half the list's width, both taken with integer
        // division.
        assertEquals(list.getWidth() / 2, b.getLeft() + b.getWidth() / 2);
        assertEquals(Math.round(60 * dp), b.getTop());
    }
}
