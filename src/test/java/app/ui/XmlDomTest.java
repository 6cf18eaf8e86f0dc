/*
 * Runs the xml script app and compares its four printed lines. They report the parse, walk and
 * query results, plus the error codes for bad input and for a doctype.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/xml")
public class XmlDomTest {
    @Test
    public void parsesWalksAndQueriesFromScript() {
        AppHarness.start();
        assertEquals(Arrays.asList("shop 7 2 milk milk shop 3 2", "bad 100", "doctype 100",
                "elements a b null"), AppHarness.prints());
    }
}
