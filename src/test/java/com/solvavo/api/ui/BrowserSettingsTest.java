package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/** kony.ui.BrowserSettings: the privacy policy URL, the allow list and the start of safe browsing, and their argument checks. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/browsersettings")
public class BrowserSettingsTest {
    @Test
    public void safeBrowsingSettings() {
        AppHarness.start();
        AppHarness.waitFor(() -> AppHarness.prints().size() >= 5, 3000);
        assertEquals(AppHarness.prints().toString(), Arrays.asList("policy null", "error 11001", "error 11001"), AppHarness.prints());
    }
}
