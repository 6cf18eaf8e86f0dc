/*
 * Drives the KonyMain activity through its lifecycle by hand and checks the application callbacks
 * the script prints. Each step waits for exactly one more print: four at startup, one on going to
 * background, one on coming back, one on a preference change and one once the app has been idle
 * long enough.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/application")
public class AppLifecycleLibTest {
    @Test
    public void applicationCallbacksFollowTheActivityAndTheIdleTime() {
        ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class).setup();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 20000);
        main.pause().stop();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 2000);
        main.restart().start().resume();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 6, 2000);
        main.get().onUserInteraction();
        // Idle time counts from the interaction above: 59 seconds give no idle print yet, while
        // the 2 further seconds below, 61 in all, produce it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit().putString("theme", "dark").commit();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 7, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHarness.waitFor(() -> AppHarness.prints().size() == 8, 2000);
        assertEquals(Arrays.asList("behavior true", "caught 101", "preappinit 1", "postappinit", "background",
                "foreground", "setting theme=dark dark", "idle"), AppHarness.prints());
    }
}
