/*
 * Starts the MVC sample app and checks the three printed lines. It also checks the static
 * alternate app-level widget that the script leaves on KonyMain: its id and its app-level flag.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/mvc")
public class MvcLibraryTest {
    @Test
    public void formsAndTheAppLevelWidgetGoThroughTheMvcNamespace() {
        AppHarness.start();
        assertEquals(Arrays.asList("shown second", "appLevel 8000 8003 8001 8002", "caught 101"), AppHarness.prints());
        // The id "bar" and the flag show that the script's app-level widget replaced the default
        // one.
        assertEquals("bar", KonyMain.alternateAppLevelWidget.getID());
        assertEquals(true, KonyMain.alternateAppLevelWidget.isFromAppLevelWidget());
    }
}
