package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/segment_page")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentPageViewTest {
    /**
     * A segment of viewType 1 shows its rows as pages of the row template (in its skin); selectedRowIndex turns
     * to the row's page, addAll on the shown view
     * gives its rows to the next read of data, and a tap on the page reaches onRowClick. Bad arguments give 11001.
     */
    @Test
    public void rowsShowAsPagesAndATapSelectsThePage() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("shown 4"), 5000));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("pages 3 Page two"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("setDataAt error 11001"));
        assertTrue(AppHarness.prints().toString(), AppHarness.prints().contains("setData error 11001"));
        PagerWidget seg = (PagerWidget) main.getCurrentForm().getChildWidget("segPages");
        SegPageView view = (SegPageView) seg.getViewForAutomation();
        assertEquals(4, view.pager.getAdapter().getCount());
        assertTrue(AppHarness.waitFor(() -> view.pager.getCurrentItem() == 2, 5000));
        LuaWidget box = (LuaWidget) seg.getVisibleRowWidget(0, 2);
        assertEquals("Page three", ((LuaWidget) box.getTable("lblTitle")).getTable("text"));
        View page = box.getWidget();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        assertEquals(0xffffaa00, bitmap.getPixel(page.getWidth() - 5, page.getHeight() - 5));
        box.getWidget().performClick();
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().contains("clicked 0 2 Page three"), 5000));
        // The last page is found among the few pages the pager keeps, whatever their order.
        view.pager.setCurrentItem(3, false);
        LuaWidget last = (LuaWidget) seg.getVisibleRowWidget(0, 3);
        assertEquals("Page four", ((LuaWidget) last.getTable("lblTitle")).getTable("text"));
    }
}
