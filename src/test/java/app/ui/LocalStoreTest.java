/*
 * Checks the store app's prints for items and errors, then simulates a restart and reads the items
 * back through a new StoreLib.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/store")
public class LocalStoreTest {
    @Test
    public void itemsKeepTheirTypesAndLastAcrossRestart() {
        AppHarness.start();
        assertEquals(Arrays.asList("store 2 a b {\"n\":1,\"list\":[\"x\",true]} undefined", "setItem 100",
                "getItem 101", "ids seven"), AppHarness.prints());
        // Clearing the static storage makes the new StoreLib read the persisted items again.
        StoreLib.storage = null;
        StoreLib restarted = new StoreLib();
        assertEquals("text", restarted.execute("getItem", new Object[]{"a"})[0]);
        // Three items are kept, and the length comes back as a double.
        assertEquals(3.0, restarted.execute("length", new Object[0])[0]);
    }
}
