/*
 * Starts the raw-bytes sample app and compares its six printed lines. They cover text and Base64
 * round trips, char conversion, clone and clear, a file read, and two calls that fail with code
 * 101.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/rawbytes")
public class RawBytesTest {
    @Test
    public void rawBytesAndCoreConversionsFromScript() {
        AppHarness.start();
        // Each line holds several results from one script step. The last two lines are only the
        // error codes of bad Base64 and conversion input.
        assertEquals(Arrays.asList("text hello hello type 1005 base64 aGVsbG8=", "chars 1007 hello back 1005",
                "clone hello cleared 0 undefined", "file 1000 true ZmlsZSB0ZXh0 undefined", "base64 101",
                "convert 101"), AppHarness.prints());
    }
}
