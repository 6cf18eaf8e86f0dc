package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicBoolean;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_sections")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentSectionsTest {
    /**
     * Sections show under their header template (in its skin), rows in their template's skin or their metainfo's;
     * rows are searched by text; taps select several rows.
     */
    @Test
    public void sectionsSearchAndMultipleSelection() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("sections 2 Vegetables"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("replaced 2 Apricot"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("found [[0,1],[1,1]]"));
        // a numeric search type on text that is no number falls back to contains
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("found6 [[0,1],[1,1]]"));
        RefreshHandler list = (RefreshHandler) main.getCurrentForm().getChildWidget("seg").getViewForAutomation();
        // two headers and four rows
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() == 6, 5000));
        assertEquals(0xff3366cc, rightEdgePixel(list.getChildAt(0)));
        assertEquals(0xffffcc80, rightEdgePixel(list.getChildAt(1)));
        assertEquals(0xff90caf9, rightEdgePixel(list.getChildAt(2)));
        list.getChildAt(2).performClick();
        // a tap queued before the VM has dropped the first one's repeats is dropped as a repeat
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("selected [[0,[1]]]"), 5000));
        AtomicBoolean purged = new AtomicBoolean();
        KonyMain.getVmHandlerHolder().post(() -> purged.set(true));
        assertTrue(AppHarness.waitFor(purged::get, 5000));
        list.getChildAt(4).performClick();
        assertTrue(AppHarness.prints().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("selected [[0,[1]],[1,[0]]]"), 5000));
    }

    private static int rightEdgePixel(View row) {
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        return bitmap.getPixel(row.getWidth() - 5, 2);
    }
}
