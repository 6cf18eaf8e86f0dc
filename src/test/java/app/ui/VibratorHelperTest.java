/*
 * Calls VibratorHelper.vibratePattern with a two-step table and true. Through Robolectric's
 * shadow, it checks that the system vibrator runs the flattened pattern, then that cancelVibration
 * stops it.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/device")
public class VibratorHelperTest {
    @Test
    public void aPatternVibratesWithItsDelaysAndDurationsUntilCancelled() {
        AppHarness.start();
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        LuaTable step = new LuaTable();
        step.setTable("delay", 100.0);
        // A negative duration; the expected pattern shows it as 0.
        step.setTable("duration", -5.0);
        LuaTable second = new LuaTable();
        second.setTable("delay", 50.0);
        second.setTable("duration", 300.0);
        LuaTable pattern = new LuaTable();
        pattern.add(step);
        pattern.add(second);
        // Arguments come as an array: the pattern table, then true.
        VibratorHelper.vibratePattern(new Object[]{pattern, true});
        assertTrue(shadowOf(vibrator).isVibrating());
        // Each step adds its delay then its duration: step 1 gives 100 and 0 (from -5), step 2
        // gives 50 and 300.
        assertArrayEquals(new long[]{100, 0, 50, 300}, shadowOf(vibrator).getPattern());
        VibratorHelper.cancelVibration();
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
