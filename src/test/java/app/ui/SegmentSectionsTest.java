package app.ui;

import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_sections")
public class SegmentSectionsTest {
    /** Sections show under their header template; rows are searched by text; taps select several rows. */
    @Test
    public void sectionsSearchAndMultipleSelection() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("sections 2 Vegetables"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("found [[0,1],[1,1]]"));
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        // two headers and four rows
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 6, 5000));
        list.getChildAt(2).performClick();
        list.getChildAt(4).performClick();
        assertTrue(AppHarness.prints().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("selected [[0,[1]],[1,[0]]]"), 5000));
    }
}
