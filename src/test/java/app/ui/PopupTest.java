/*
 * Starts a form whose script shows a popup. The test takes the popup from the current form's
 * popups list, waits for its layout, and checks its size, its separate window and the message
 * text. It then runs a dismiss script and checks that the popup is hidden and removed from the
 * list, along with the three printed lines.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/popup")
public class PopupTest {
    @Test
    public void scriptShowsAndDismissesAPopupOverTheForm() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown 1"), 5000));
        // The popup shown by the script is the first entry in the form's popups list.
        PopupController popup = (PopupController) main.getCurrentForm().popups.get(0);
        assertTrue(popup.isShowing());
        View content = popup.widgetView;
        // Width is 0 until the popup has been laid out, so the size checks wait for it.
        assertTrue(AppHarness.waitFor(() -> content.getWidth() > 0, 5000));
        // 80% of the screen's width, 150dp high, in a window of its own
        assertEquals(main.getScreenWidth() * 4 / 5, content.getWidth(), 1);
        // The height is 150 dp in pixels. At density 2.0 that is 300 px.
        assertEquals(150 * main.getResources().getDisplayMetrics().density, content.getHeight(), 1);
        // A different root view shows the popup is not attached to the activity's own decor view.
        assertTrue(content.getRootView() != main.getWindow().getDecorView());
        View message = popup.getChildWidget("msg").widgetView;
        assertEquals("Hello popup", ((TextView) message).getText().toString());
        AppHarness.require("more/dismiss.js");
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("hidden pop"), 5000));
        assertFalse(popup.isShowing());
        // Dismissing the popup also removes it from the form's list.
        assertTrue(main.getCurrentForm().popups.isEmpty());
        // The error 11001 line comes between showing and hiding.
        assertEquals(Arrays.asList("shown 1", "error 11001", "hidden pop"), AppHarness.prints());
    }
}
