package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_cover")
public class SegmentAlternateViewTest {
    /**
     * A segment of viewType 2 shows its rows (from sections) side by side in a cover flow; with
     * multiple selection a tap toggles the row, and a row index out of range gives 11001.
     */
    @Test
    public void sectionRowsShowInTheCoverFlowAndATapTogglesTheRow() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("sections 2 Banana Cashew"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("removeAt error 11001"));
        AlternateSegUI seg = (AlternateSegUI) main.getCurrentForm().getChildWidget("segCover");
        CoverFlowView view = (CoverFlowView) seg.getViewForAutomation();
        assertEquals(2, view.getAdapter().getCount());
        assertTrue(AppHarness.waitFor(() -> view.getChildCount() > 0, 5000));
        assertTrue(AppHarness.waitFor(() -> seg.getVisibleRowWidget(1, 0) != null, 5000));
        view.performItemClick(view.getChildAt(view.getChildCount() - 1), 1, 1);
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("picked 1 0 true 1"), 5000));
        assertEquals(1, view.getSelectedRow());
    }
}
