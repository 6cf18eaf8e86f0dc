package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/** kony.forcetouch: dynamic app shortcuts set, listed and removed; a shortcut without its mandatory properties gives 101. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/shortcuts")
public class QuickActionsTest {
    @Test
    public void shortcutsAreSetListedAndRemoved() {
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("set true", "ids new,search", "left search", "caught 101"), AppHarness.prints());
    }
}
