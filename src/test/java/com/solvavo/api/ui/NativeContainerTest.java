/*
 * Starts the nativecontainer app and waits for a print beginning with "container". The prints must
 * then be exactly "created 0" followed by "container -16776961".
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/nativecontainer")
public class NativeContainerTest {
    @Test
    public void scriptFillsANativeContainer() {
        AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().stream().anyMatch(p -> p.startsWith("container")), 5000));
        assertEquals(Arrays.asList("created 0", "container -16776961"), AppHarness.prints());
    }
}
