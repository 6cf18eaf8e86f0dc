/*
 * Starts the actionbar test app and checks that ActionBarHelper drives the activity's own support
 * action bar: the title, the visibility, the toolbar height and the app menu icon all come back as
 * set.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/actionbar")
public class ActionBarHelperTest {
    @Test
    public void enabledActionBarIsTheActivitysToolbar() {
        KonyMain main = AppHarness.start();
        assertTrue(ActionBarHelper.isEnabled());
        assertSame(main.getRootLayout(), main.getToolbar().getParent());
        // The second argument is passed as null; only the title string is checked afterwards.
        ActionBarHelper.setTitle2("Orders", null);
        assertEquals("Orders", main.getSupportActionBar().getTitle());
        ActionBarHelper.setVisible(false);
        assertFalse(main.getSupportActionBar().isShowing());
        assertTrue(ActionBarHelper.getToolbarHeight() > 0);
        assertEquals("menu.png", ActionBarHelper.getAppMenuIcon());
    }
}
