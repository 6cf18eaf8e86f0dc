package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * A test script clicks a button by its widget path (its onClick runs), types into a TextBox2 and
 * taps the Google map (the camera moves there first, then onClick gets the point); a click
 * without a widget path is refused with 202; a menu click runs the app menu item's callback; the
 * switch is toggled, a radio button, slider value, picker item, segment row, calendar date and data
 * grid row are selected, text is typed into a text area, a tab, an accordion section (in its scroll
 * view) and a flex container are clicked (each widget's callback runs), and a script property and a
 * view property are read.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, testing.ShadowRealTabHost.class,
        testing.ShadowRealTabHost.ShadowRealTabSpec.class})
@AppRunner.App("src/test/apps/automation_actions")
public class AutomationActionsTest {
    @Test
    public void actionsReachTheWidgets() {
        PlayServices.install();
        AppHarness.start();
        assertTrue(AppHarness.prints() + " " + AppHarness.errors(),
                AppHarness.waitFor(() -> AppHarness.prints().contains("done"), 30000));
        assertEquals(Arrays.asList("clicked btnOk", "text hello", "no path 202", "map 17.45,78.45", "menu home",
                "switch 0", "radio l", "slider 70", "picked d3", "row 1 B", "prop hello", "view true",
                "date 20/3/2026", "grid 1", "area notes", "tab 1", "section 1", "flex flx", "done"),
                AppHarness.prints());
    }
}
