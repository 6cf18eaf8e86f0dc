/*
 * Finds views by walking the decor view tree, clicks the second radio button, then taps the slider
 * at 70 percent of its track. The script's four prints must arrive in order.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.ui.KonySlider;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/** A script shows a radio button group and a slider; the user picks an item and drags the thumb. */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/radio_slider")
public class RadioSliderTest {
    @Test
    public void userSelectionsReachTheScript() {
        com.solvavo.android.KonyMain activity = AppHarness.start();
        // The slider comes from the script after start, so the view tree is polled until one
        // appears.
        assertTrue(AppHarness.waitFor(() -> find(activity.getWindow().getDecorView(), KonySlider.class) != null, 5000));
        RadioButton large = (RadioButton) ((ViewGroup) find(activity.getWindow().getDecorView(), RadioGroupWidget.class)).getChildAt(1);
        large.performClick();
        KonySlider slider = (KonySlider) find(activity.getWindow().getDecorView(), KonySlider.class);
        // x is measured inside the padding. With width 200 and padding 10 on each side, x = 10 +
        // 180 × 0.7 = 136. The expected "slider 70 70" rests on this 0.7 fraction.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.7f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("bad slider 11001", "start s 30", "radio l Large", "slider 70 70"), AppHarness.prints());
    }

    /**
     * Depth-first search that returns the first view in the tree, the root included, that is an
     * instance of type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
