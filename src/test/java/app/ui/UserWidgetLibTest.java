/*
 * Starts the user-widget app and waits until card1's view exists and is GONE. It then checks the
 * script's prints in order: a caught error 103, then the init, contract and card lines for card1.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.UserWidgetWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/userwidget")
public class UserWidgetLibTest {
    @Test
    public void aRegisteredMasterMakesUserWidgetsThatAFormShows() {
        KonyMain activity = AppHarness.start();
        UserWidgetWrapper card = (UserWidgetWrapper) activity.getCurrentForm().getChildWidget("card1");
        // The result of waitFor is not asserted; the visibility assertion at the end makes the
        // check.
        AppHarness.waitFor(() -> card.reference.widgetView != null
                && card.reference.widgetView.getVisibility() == View.GONE, 5000);
        assertEquals(Arrays.asList("caught 103", "init com.demo.Card card1", "contract card1",
                "card card1 false frm"), AppHarness.prints());
        // The wrapper's reference holds the widget whose view is checked.
        assertEquals(View.GONE, card.reference.widgetView.getVisibility());
    }
}
