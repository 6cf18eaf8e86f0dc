/*
 * Starts the lang app and checks that the script's uncaught-error handler is first unset, then
 * set, then gets the a.js:6 error, then is cleared. A later error from b.js:3 shows up in the
 * harness errors instead.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/lang")
public class LanguageLibTest {
    @Test
    public void uncaughtScriptErrorsReachTheHandlerUntilItIsCleared() {
        AppHarness.start();
        assertEquals(Arrays.asList("none undefined", "set function", "handled a.js:6 Error: boom",
                "cleared undefined"), AppHarness.prints());
        assertTrue(AppHarness.errors().toString(), AppHarness.errors().stream().anyMatch(e -> e.contains("b.js:3")));
    }
}
