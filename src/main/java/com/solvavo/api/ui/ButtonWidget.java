package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import app.ui.SkinConverter;

/**
 * A button (kony.ui.Button) shown by a KonyButton: a label that sends its onClick callback when
 * tapped, with its normal, focus and pressed skins, an image and a badge.
 */
public class ButtonWidget extends LabelWidget {
    public static final String ATTR_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_PRESSED_SKIN = "pressedSkin";
    public static final String ATTR_IMAGE = "image";

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    protected View createView() {
        KonyButton view = new KonyButton(KonyMain.getActContext());
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUIEvent("Touch", "Button_onClick");
                FlexContainer.sendEvent(ButtonWidget.this, "onClick");
            }
        });
        view.applySkins();
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (!(widgetView instanceof KonyButton)) {
            return;
        }
        KonyButton button = (KonyButton) widgetView;
        if (key.equals(ATTR_WIDGET_TEXT)) {
            button.applyTextWithSkin(value == null || value == LuaNil.nil ? "" : value.toString(), getSkin());
        } else if (key.equals(ATTR_FOCUS_SKIN)) {
            button.setFocusSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            button.applySkins();
        } else if (key.equals(ATTR_PRESSED_SKIN)) {
            button.setPressSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            button.applySkins();
        } else if (key.equals(ATTR_IMAGE)) {
            button.setImageFile(value instanceof String ? (String) value : null);
            button.applySkins();
        } else if (key.equals(ATTR_CONTENT_ALIGNMENT)) {
            button.setTextGravity(toGravity(value));
        }
    }

    @Override
    protected void applySkin(Skin skin) {
        if (widgetView instanceof KonyButton) {
            KonyButton button = (KonyButton) widgetView;
            button.setOffFocusSkin(skin);
            button.applySkins();
        } else {
            super.applySkin(skin);
        }
    }

    /** The badge's text, drawn in the button's top right corner with the badge skin (or red). */
    @Override
    public void setBadge(final String text, final String skin) {
        super.setBadge(text, skin);
        if (widgetView instanceof KonyButton) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((KonyButton) widgetView).setBadge(text, skin == null ? null : SkinConverter.toSkin(skin));
                }
            });
        }
    }

    /** The blur property: an overlay over the button blurs it (value 1 to 100). */
    @Override
    public void applyBlurOnView(final Object value) {
        super.applyBlurOnView(value);
        if (!(widgetView instanceof KonyButton)) {
            return;
        }
        if (widgetView.getParent() == null) {
            // The overlay goes into the button's parent: a blur set before the form shows waits
            // until the button is attached.
            widgetView.post(new Runnable() {
                @Override
                public void run() {
                    applyBlurOnView(value);
                }
            });
            return;
        }
        if (mBlurEnabled && mBlurValue > 0) {
            ((KonyButton) widgetView).setBlur(Math.min(mBlurValue, 100), flexParams != null ? flexParams.groupIndex : -1);
        } else {
            ((KonyButton) widgetView).clearBlur();
        }
    }
}
