/*
 * Starts the i18n app and waits for eight lines: current locale, setting and unknown locales,
 * supported locales, bundles, the device locale, an argument error and an asynchronous locale
 * change.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/i18n")
public class LocaleLibraryTest {
    @Test
    public void bundlesLoadedAtFirstLaunchGiveTheCurrentLocalesStrings() {
        AppHarness.start();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 8, 5000);
        assertEquals(Arrays.asList("current en_US Hello", "set 0 Bonjour undefined", "unknown -1 fr_FR",
                "supported en_US,fr_FR", "bundles Salut true", "deleted false device en", "caught 101",
                "async fr_FR>en_US Hello"), AppHarness.prints());
    }
}
