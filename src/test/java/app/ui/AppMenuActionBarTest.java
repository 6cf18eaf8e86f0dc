package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * With the action bar, a form shows below the toolbar, whose options menu holds the current app
 * menu's items (made current in the script that creates it, before its creation has run) as
 * removeAppMenuItemAt and addAppMenuItemAt left them; a picked item runs its callback.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/appmenu_actionbar")
public class AppMenuActionBarTest {
    @Test
    public void formBelowTheToolbarWhoseMenuRunsTheAppMenu() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> main.getCurrentForm() != null
                && main.getCurrentForm().getFormView().getHeight() > 0, 5000));
        Toolbar bar = main.getToolbar();
        View form = main.getCurrentForm().getFormView();
        assertSame(main.getRootLayout(), bar.getParent());
        assertTrue(bar.getHeight() > 0 && form.getTop() >= bar.getBottom());
        AppHarness.require("later/menu.js");
        Menu menu = bar.getMenu();
        assertTrue(AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return menu.size() == 2 && "Extra".contentEquals(menu.getItem(1).getTitle());
        }, 5000));
        assertEquals("About", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("picked extra"), 5000));
        assertEquals(Arrays.asList("current main", "picked extra"), AppHarness.prints());
    }
}
