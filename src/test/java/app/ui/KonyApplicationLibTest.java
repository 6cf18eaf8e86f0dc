/*
 * Starts the appmenu app, runs more/menu.js and waits until the app menu shows one item. It then
 * checks the prints, that the first item's key 0 is "home", and that an application-details
 * settings screen was started for the app's package.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.solvavo.android.KonyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/appmenu")
public class KonyApplicationLibTest {
    @Test
    public void formsMenuModeAndSettingsGoThroughKonyApplication() {
        AppHarness.start();
        AppHarness.require("more/menu.js");
        // Waits up to 5000 ms for the menu to show its single visible item.
        AppHarness.waitFor(() -> AppMenuManager.getInstance().getVisibleItems().size() == 1, 5000);
        assertEquals(Arrays.asList("forms second first", "mode 2", "caught 11001", "window false", "launch 102",
                "label string", "set 50000", "menu main"), AppHarness.prints());
        assertEquals("home", AppMenuManager.getInstance().getVisibleItems().get(0).getTable(0.0));
        Intent settings = shadowOf((Application) KonyApplication.getAppContext()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.solvavo.android", settings.getDataString());
    }
}
