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
@AppRunner.App("src/test/apps/segment_list")
public class SegmentListTest {
    /** Rows from setData and the row template show in the list; a tap on a row reaches onRowClick. */
    @Test
    public void rowsFromDataShowAndATapSelectsTheRow() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("first 0 0"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("rows 4 Avocado"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("addAll error 11001"));
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 4, 5000));
        View second = list.getChildAt(1);
        second.performClick();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("clicked 0 1 Avocado"), 5000));
    }
}
