package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import testing.AppHarness;
import testing.AppRunner;

/** kony.worker.WorkerThread: a worker script answers messages on its own thread; its errors, a missing script and bad arguments. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/worker")
public class WorkerTest {
    @Test
    public void aWorkerAnswersMessagesAndReportsErrors() {
        AppHarness.start();
        List<String> expected = Arrays.asList("caught 100", "caught 101", "caught 101",
                "main got {\"square\":9}", "main got {\"square\":16}", "worker error true",
                "main got {\"done\":true,\"count\":2}",
                "missing: WorkerThread: InvalidParameter. WorkerThread script not found");
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() >= expected.size(), 10000));
        // the message queued after {stop} is dropped when the worker closes: no square of 5 comes
        assertFalse(AppHarness.waitFor(() -> AppHarness.prints().size() > expected.size(), 500));
        List<String> prints = AppHarness.prints();
        assertEquals(prints.toString(), expected.size(), prints.size());
        assertTrue(prints.toString(), prints.containsAll(expected));
        assertTrue(AppHarness.errors().toString(), AppHarness.errors().stream().noneMatch(e -> e.startsWith("KonyJSVM")));
        // the worker's messages arrive in the order it sent them
        assertTrue(prints.indexOf("main got {\"square\":9}") < prints.indexOf("main got {\"square\":16}")
                && prints.indexOf("main got {\"square\":16}") < prints.indexOf("main got {\"done\":true,\"count\":2}"));
    }
}
