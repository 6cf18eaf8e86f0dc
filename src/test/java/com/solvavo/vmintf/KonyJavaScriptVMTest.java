/*
 * Starts the core app and checks its prints in exact order, including error 100 caught from
 * kony.os.toNumber with too few arguments. A toCurrency type error must reach the error list with
 * its position a.js:9.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/core")
public class KonyJavaScriptVMTest {
    @Test
    public void valuesCrossAndLibraryErrorsReachTheScript() {
        AppHarness.start();
        assertEquals(Arrays.asList("types string,number,boolean,object,object,function,null",
                "caught 100 Insufficient number of arguments passed to kony.os.toNumber",
                "number 12.5", "b.js ran"), AppHarness.prints());
        assertTrue(AppHarness.errors().toString(), AppHarness.errors().stream().anyMatch(e ->
                e.contains("a.js:9") && e.contains("Invalid type of argument passed to kony.os.toCurrency")));
    }
}
