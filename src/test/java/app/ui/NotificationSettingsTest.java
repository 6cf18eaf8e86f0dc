/*
 * Starts an app whose script registers notification categories, actions and the badge setting. The
 * test then reads back what was stored through a new NotificationStore and the startup
 * preferences. It also checks the three printed lines, two of which are caught error codes.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvavo.android.KonyStartupInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/notificationsettings")
public class NotificationSettingsTest {
    @Test
    public void categoriesActionsAndBadgeFlagsAreStored() {
        AppHarness.start();
        assertEquals(Arrays.asList("accept invite", "caught 100", "caught 103"), AppHarness.prints());
        NotificationStore store = new NotificationStore();
        // The actions come back in the order the script gave them.
        assertArrayEquals(new String[]{"accept", "decline"}, store.getCategoryActions("invite"));
        // Each action is stored as a string triple: title, icon file and a third field, here "1".
        assertArrayEquals(new String[]{"Accept", "ok.png", "1"}, store.getAction("accept"));
        // The priority property comes back as the string "2.0", not as a number.
        assertEquals("2.0", store.getProperties("invite").get("priority"));
        // The default passed here is true, so reading false proves the script stored the flag as
        // off.
        assertFalse(KonyStartupInitializer.startupState.getBoolean("key_local_notification_show_badge", true));
    }
}
