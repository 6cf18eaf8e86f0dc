package com.solvavo.api.ui;

import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import app.ui.KonySlider;
import app.ui.SkinConverter;

/**
 * A slider (kony.ui.Slider): selectedValue runs from min to max (default 0..100) in steps of
 * step; leftSkin and rightSkin style the track on either side of the thumb, thumbImage and
 * focusThumbImage the thumb, minLabel and maxLabel the texts under its ends. Dragging the thumb
 * sends onSlide(slider, value) for each change and onSelection(slider, value) when it is let go.
 * Its view is KonySlider, placed in the layout through its container.
 */
public class SliderWidget extends LuaWidget {

    private transient KonySlider slider;

    @Override
    public String getType() {
        return "Slider";
    }

    private int intValue(String key, int fallback) {
        Object value = CommonUtil.convertType(map.get(key), 1);
        return value instanceof Double ? ((Double) value).intValue() : fallback;
    }

    @Override
    protected View createView() {
        slider = new KonySlider(KonyMain.getActContext());
        applyRange();
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser || automationChange) {
                    automationChange = false;
                    selected("onSlide");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                selected("onSelection");
            }
        };
        slider.setOnSeekBarChangeListener(seekBarListener);
        slider.setupContainer();
        return slider.getContainer();
    }

    private transient SeekBar.OnSeekBarChangeListener seekBarListener;

    /** Set by automation before it moves the thumb, so the move counts as the user's (onSlide). */
    public transient boolean automationChange;

    /** The listener that turns the thumb's moves into onSlide and onSelection. */
    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return seekBarListener;
    }

    /** The slider itself (not its container): automation moves its thumb. */
    @Override
    public View getViewForAutomation() {
        return slider;
    }

    /** Min, max, step and the selected value on the view. */
    private void applyRange() {
        int min = intValue("min", 0);
        slider.setMinValue(min);
        slider.setMaxValue(Math.max(0, intValue("max", 100) - min));
        slider.setStep(Math.max(1, intValue("step", 1)));
        if (map.get("selectedValue") != null && map.get("selectedValue") != LuaNil.nil) {
            slider.setDefaultValue(intValue("selectedValue", min));
        }
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (slider == null) {
            return;
        }
        if (key.equals("min") || key.equals("max") || key.equals("step") || key.equals("selectedValue")) {
            if (key.equals("selectedValue") && slider.getSelectedValue() == intValue("selectedValue", 0)) {
                return;
            }
            applyRange();
            slider.applyDefaultValue();
        } else if (key.equals("leftSkin")) {
            slider.setProgressSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            slider.refreshThumb();
        } else if (key.equals("rightSkin")) {
            slider.setBackgroundSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            slider.refreshThumb();
        } else if (key.equals("thumbImage")) {
            slider.setThumbImage(value);
            slider.refreshThumb();
        } else if (key.equals("focusThumbImage")) {
            slider.setFocusThumbImage(value);
            slider.refreshThumb();
        } else if (key.equals("minLabel") || key.equals("maxLabel")) {
            String text = value == null || value == LuaNil.nil ? "" : value.toString();
            if (key.equals("minLabel")) {
                slider.setMinLabel(text);
            } else {
                slider.setMaxLabel(text);
            }
            slider.updateLabels();
        } else if (key.equals(ATTR_WIDGET_ENABLE)) {
            slider.setSliderEnabled(!Boolean.FALSE.equals(value));
        }
    }

    /** The thumb moved: its value becomes selectedValue, and the callback under event is sent. */
    private void selected(String event) {
        double value = slider.getSelectedValue();
        map.put("selectedValue", value);
        FlexContainer.sendEvent(this, event, value);
    }
}
