package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/**
 * A library call, a class method and a constructor that throw a Java exception other than a
 * LuaError (one a library that does not link) give the script error 100; a LuaError thrown on the
 * main thread reaches the automation action's waiting caller, or, from a deferred widget call or an
 * animation frame, the uncaught exception handler; the scripts go on.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/library_errors")
public class LibraryErrorsTest {
    @Test
    public void javaExceptionsOfLibraryCallsReachTheScript() {
        AppHarness.start();
        assertNull(AppHarness.require("jobs/calls.js"));
        assertEquals(Arrays.asList("getFile 100", "parseFromString 100", "classifier 100", "after"),
                AppHarness.prints());
    }

    @Test
    public void errorsOnTheMainThreadReachTheCallerOrAreReported() {
        AppHarness.start();
        assertNull(AppHarness.require("jobs/deferred.js"));
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 10000));
        List<String> prints = AppHarness.prints();
        Collections.sort(prints);
        assertEquals(Arrays.asList("after", "enterText 208",
                "uncaught Animations must be either on background color or on gradient throughout",
                "uncaught Invalid type of arguments for widget setBadge() API"), prints);
    }
}
