/*
 * Has the device script ask to be exempted from battery optimizations and checks that this starts
 * the system request screen for this package, for a result. The test answers with RESULT_OK and
 * checks the code the script's callback prints.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/device")
public class BatteryOptimizationTest {
    @Test
    public void theExemptionRequestOpensTheSystemScreenAndItsAnswerReachesTheScript() {
        KonyMain activity = AppHarness.start();
        AppHarness.require("more/battery.js");
        AppHarness.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.solvavo.android", request.getDataString());
        // The reply is sent back with the same intent that was started, so it is matched to the
        // pending request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000);
        assertEquals(Arrays.asList("ignoring false", "battery 2111"), AppHarness.prints());
    }
}
