/*
 * Runs the keychain app's script and checks its status codes for save, remove, invalid and
 * too-long input. It then stores a value directly and checks that the raw preference string does
 * not contain the plain text, while getSecureData still returns it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/keychain")
public class KeychainTest {
    @Test
    public void keepsDataEncryptedUnderTheKeystoreKey() {
        AppHarness.start();
        assertEquals(Arrays.asList("save 0 {\"identifier\":\"token\",\"securedata\":\"s3cret\"} remove 0 -25300 []",
                "invalid -50 -50 -50 long -25311"), AppHarness.prints());
        KeyChainManager.putSecureData("plain", "visible");
        String stored = KeyChainManager.getPreferences().getString("plain", "");
        // The stored form must not contain the plain value.
        assertFalse(stored.contains("visible"));
        assertEquals("visible", KeyChainManager.getSecureData("plain").getTable("securedata"));
    }
}
