/*
 * Reads the script's global upload as an UploadObject and calls its registered listeners directly
 * from the test. The first three prints come from the script's thread hops at start; the progress
 * and load listeners then add theirs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/events")
public class EventListenerLibTest {
    @Test
    public void uploadListenersAndThreadHopsReachTheScript() throws Exception {
        AppHarness.start();
        // The result is ignored; the final list comparison catches a missing print.
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        UploadObject upload = (UploadObject) ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal("upload");
        // An event with no registered listener gives null rather than an empty list.
        assertNull(upload.getListeners("nosuchevent"));
        assertEquals(1, upload.getListeners("load").size());
        for (Function listener : upload.getListeners("progress")) {
            // Progress listeners receive the value as a Double.
            listener.execute(new Object[]{50.0});
        }
        upload.getListeners("load").get(0).execute(new Object[0]);
        assertEquals(Arrays.asList("worker y", "queued", "main x1", "progress 50", "load"), AppHarness.prints());
    }
}
