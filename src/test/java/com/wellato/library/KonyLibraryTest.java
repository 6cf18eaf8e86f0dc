/*
 * Drives the library entry points from a host activity. HostActivity's headless call must deliver
 * a greeting map with no failure, and a call under another library id must throw.
 * KonyLibrary.start must launch KonyMain with the arguments bundled under LIBRARY_ARGS_KEY.
 * KonyHeadlessLauncherActivity must pass its extras on to KonyMain and finish.
 */
package com.wellato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvavo.android.KonyHeadlessLauncherActivity;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Hashtable;

import host.HostActivity;
import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/library")
public class KonyLibraryTest {
    @Test
    public void hostAppCallsTheLibraryHeadlessAndGetsItsResult() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The result of waitFor is not asserted: on a timeout both fields stay null, and the
        // equality check below fails instead.
        AppHarness.waitFor(() -> host.result != null || host.failure != null, 20000);
        assertNull(host.failure);
        assertEquals(Collections.singletonMap("greeting", "Hello host"), host.result);
        assertEquals(Collections.singletonList("headless host"), AppHarness.prints());
        try {
            KonyLibrary.invokeInHeadlessMode("other", null, null);
            // Reached only when no exception is thrown. AssertionError is an Error, not an
            // Exception, so the catch below does not swallow it.
            throw new AssertionError("another library id was taken");
        } catch (Exception e) {
            // The expected message ends with a space and must match exactly.
            assertEquals("changing libraryId is not supported ", e.getMessage());
        }
        Hashtable<String, Object> args = new Hashtable<>(Collections.singletonMap("screen", "orders"));
        KonyLibrary.start(HostActivity.LIBRARY_ID, host, args, null, (id, values) -> { });
        Intent library = shadowOf(host).getNextStartedActivity();
        assertEquals(KonyMain.class.getName(), library.getComponent().getClassName());
        assertEquals(args, library.getBundleExtra(KonyLibrary.LIBRARY_ARGS_KEY).getSerializable(KonyLibrary.LIBRARY_ARGS_KEY));
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), KonyHeadlessLauncherActivity.class)
                .putExtra("from", "host");
        KonyHeadlessLauncherActivity trampoline = Robolectric.buildActivity(KonyHeadlessLauncherActivity.class,
                launch).setup().get();
        // The next started intent, taken from the application's shadow, must be KonyMain carrying
        // the trampoline's "from" extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KonyMain.class.getName(), started.getComponent().getClassName());
        assertEquals("host", started.getStringExtra("from"));
        assertTrue(trampoline.isFinishing());
    }
}
