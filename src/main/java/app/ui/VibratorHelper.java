/*
 * Drives the device vibrator for script calls: a short fixed buzz, a custom pattern built from a
 * table of delay, duration and amplitude entries, cancellation and a capability check. Each method
 * fetches the vibrator service itself, so no state is shared. On API 26 and later VibrationEffect
 * objects are built, with amplitudes only where the hardware supports them.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class VibratorHelper {

	//Public methods
	public static void vibrate() {

		Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator && vibrator.hasVibrator()) {
			// A 100 ms pulse; the fallback waveform {0, 100} means no delay, then 100 ms on.
			if (Build.VERSION.SDK_INT >= 26) {
				VibrationEffect vibrationEffect;
				if (vibrator.hasAmplitudeControl()) {
					vibrationEffect = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
				} else {
					vibrationEffect = VibrationEffect.createWaveform(new long[] {0, 100}, VibrationEffect.DEFAULT_AMPLITUDE);
				}
				vibrator.vibrate(vibrationEffect);
			} else {
				vibrator.vibrate(100);
			}
		}
	}

	public static void vibratePattern(Object[] lmvargs) {
		// Default value
		int repeat = -1;
		if (((LuaTable)lmvargs[0]).list.size() == 0) {
			return;
		}
		if (lmvargs.length > 1) {
			// A truthy second argument sets repeat to 0, which loops the pattern from its first
			// timing until cancelled; -1 plays it once.
			if (lmvargs[1] != LuaNil.nil) {
				Object tempObj = CommonUtil.convertType(lmvargs[1], 0);
				if (null != tempObj && (boolean) tempObj) {
					repeat = 0;
				}
			}
		}
		LuaTable vibratePatternTable = (LuaTable)lmvargs[0];
		int vibratePatternTableLen = vibratePatternTable.list.size();

		// Vector objects to hold converted values
		Vector<Long> vibratePattern = new Vector<>();
		Vector<Integer> amplitudePattern = new Vector<>();

		for (int i = 0; i < vibratePatternTableLen; i++) {
			LuaTable individualPattern = (LuaTable)vibratePatternTable.list.get(i);

			// delay
			double temp = 0;
			// The casts show that mode 1 yields a Double; a null result keeps 0.
			Object delayObj = CommonUtil.convertType(individualPattern.getTable("delay"), 1);

			if (null != delayObj) {
				temp = (double) delayObj;
				//Check for negative values
				temp = temp < 0 ? 0 : temp;
			}
			// The long cast truncates fractions, so 150.7 ms becomes 150.
			vibratePattern.add((long) temp);

			// duration
			temp = 0;
			Object durationObj = CommonUtil.convertType(individualPattern.getTable("duration"), 1);
			if (null != durationObj) {
				temp = (double) durationObj;
				//Check for negative values
				temp = temp < 0 ? 0 : temp;
			}
			vibratePattern.add((long) temp);

			// amplitude
			int tempInt = -1;
			Object amplitudeObj = CommonUtil.convertType(individualPattern.getTable("amplitude"), 1);
			if (null != amplitudeObj) {
				tempInt = ((Double)amplitudeObj).intValue();
				//Check for out-of-range values
				tempInt = tempInt < 0 || tempInt > 255 ? -1 : tempInt;
			}
			// Each entry adds an off segment with amplitude 0 and an on segment with the given
			// amplitude, or -1, the default amplitude, when it is missing or outside 0 to 255. For
			// example, {delay=100, duration=200, amplitude=128} followed by {duration=50} gives
			// timings {100, 200, 0, 50} and amplitudes {0, 128, 0, -1}.
			amplitudePattern.add(0);
			amplitudePattern.add(tempInt);
		}

		// Processing to send values in desired format
		Long[] vibrateTimingsList = new Long[vibratePattern.size()];
		vibratePattern.toArray(vibrateTimingsList);
		long[] timings = new long[vibrateTimingsList.length];
		int i = 0;
		for(Long f : vibrateTimingsList) {
			timings[i++] = f != null ? f : 0;
		}

		Integer[] amplitudeList = new Integer[amplitudePattern.size()];
		amplitudePattern.toArray(amplitudeList);
		int[] amplitudes = new int[amplitudeList.length];
		i = 0;
		for(Integer f : amplitudeList) {
			amplitudes[i++] = f != null ? f : -1;
		}

		Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator && vibrator.hasVibrator()) {
			if (Build.VERSION.SDK_INT >= 26) {
				VibrationEffect vibrationEffect;
				if (vibrator.hasAmplitudeControl()) {
					vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
				} else {
					// The platform alternates off and on segments starting with off, which matches
					// the delay and duration order.
					vibrationEffect = VibrationEffect.createWaveform(timings, repeat);
				}
				vibrator.vibrate(vibrationEffect);
			} else {
				vibrator.vibrate(timings, repeat);
			}
		}
	}

	public static void cancelVibration() {

		Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator != null) {
			// Stops any vibration in progress, including a repeating pattern.
			vibrator.cancel();
		}
	}

	public static Boolean hasVibrator() {
		Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		return vibrator.hasVibrator();
	}
}
