/*
 * Starts the hello example app and checks its first three prints: a greeting, the platform line
 * and a freshly generated id.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("examples/hello")
public class KonyMainStartTest {
    @Test
    public void startRunsTheAppScriptWhichReachesTheLibraries() {
        AppHarness.start();
        List<String> prints = AppHarness.prints();
        assertEquals("Hello from the example app", prints.get(0));
        assertTrue(prints.get(1), prints.get(1).startsWith("Running on android "));
        // The id must be 36 characters of lowercase hex digits and dashes, which is the length of
        // a UUID in text form.
        assertTrue(prints.get(2), prints.get(2).matches("A new id: [0-9a-f-]{36}"));
    }
}
