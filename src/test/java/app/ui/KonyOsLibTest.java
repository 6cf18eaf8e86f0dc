/*
 * Sends a sticky battery broadcast before start, so the script reads the level at launch. After
 * five prints it sends a second broadcast and checks that no line was added for it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/os")
public class KonyOsLibTest {
    /**
     * The scale is fixed at 200, so level 150 gives 75 percent and level 20 gives 10 percent.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void batteryServiceReportsChangesUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        // Sticky, so the broadcast is still there for the receiver registered at start; the script
        // prints "75 charging" from it.
        context.sendStickyBroadcast(battery(150, BatteryManager.BATTERY_STATUS_CHARGING));
        AppHarness.start();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 5000);
        context.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Runs the main looper so that any receiver still registered gets the second broadcast.
        ShadowLooper.idleMainLooper();
        // Waits up to 1 s for a sixth print; none is expected, because the expected list has only
        // five lines.
        AppHarness.waitFor(() -> AppHarness.prints().size() > 5, 1000);
        assertEquals(Arrays.asList("battery 75 charging", "support boolean,boolean,boolean,boolean,boolean",
                "device portrait false false", "caught 100", "service 75 charging"), AppHarness.prints());
    }
}
