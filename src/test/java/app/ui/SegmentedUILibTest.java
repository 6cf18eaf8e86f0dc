package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment")
public class SegmentedUILibTest {
    /**
     * kony.ui.SegmentedUI2 is made from a table of properties (11001 otherwise); kony.ui.SegmentedUI's methods and
     * kony.ui.SegmentedUI2's static forms (the segment first) reach the widget model.
     */
    @Test
    public void segmentMethodsGoToTheWidget() {
        AppHarness.start();
        assertEquals(Arrays.asList("SegmentedUI2 11001", "SegmentedUI 100 Label has no method removeAll",
                "SegmentedUI2 static Volga,Rhine"),
                AppHarness.prints());
    }
}
