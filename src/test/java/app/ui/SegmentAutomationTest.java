package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_automation")
public class SegmentAutomationTest {
    /**
     * A test script taps a second row of a single-selection list (the first row loses its selection), a button's
     * onClick sets selectedRowIndex (the rows are refreshed on the main thread), and drags up past the end of a
     * list with reordering on reach its onPush.
     */
    @Test
    public void tapsSelectionAndPushReachTheList() {
        AppHarness.start();
        assertTrue(AppHarness.prints() + " " + AppHarness.errors(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("done"), 30000));
        assertEquals(Arrays.asList("city 1 Lima", "city 3 Kyiv", "picked Pune"), AppHarness.prints().subList(0, 3));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("pushed todo"));
    }
}
