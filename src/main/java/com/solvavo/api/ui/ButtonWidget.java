/*
 * Shows the button widget through a button view and keeps that view in step with the widget's
 * properties. createView makes a centred view whose tap reports a UI event and then sends onClick.
 * applyProperty runs the base class first, then updates the view for text, skins, image,
 * alignment, ripple, context menu and padding. After each change to a skin, image or ripple it
 * calls applySkins to redraw. Badge changes reach the view on the main thread; blur waits until
 * the view has a parent.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.api.util.CommonUtil;

import java.util.Hashtable;
import java.util.Vector;

import app.ui.MenuItemData;
import app.ui.MenuItemListener;
import app.ui.RippleBuilder;

import app.ui.SkinConverter;

/**
 * A button (kony.ui.Button) shown by a KonyButton: a label that sends its onClick callback when
 * tapped, with its normal, focus and pressed skins, a ripple, an image, a badge and a context menu.
 */
public class ButtonWidget extends LabelWidget {
    public static final String ATTR_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_PRESSED_SKIN = "pressedSkin";
    public static final String ATTR_IMAGE = "image";
    public static final String ATTR_RIPPLE = "rippleBackground";
    public static final String ATTR_CONTEXT_MENU = "contextMenu";

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    protected View createView() {
        KonyButton view = new KonyButton(KonyMain.getActContext());
        view.setGravity(Gravity.CENTER);
        // Keeps the text in the case it was given.
        view.setAllCaps(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The touch is reported before the event is sent.
                reportUIEvent("Touch", "Button_onClick");
                FlexContainer.sendEvent(ButtonWidget.this, "onClick");
            }
        });
        // Applied at creation so the view starts with its skin set.
        view.applySkins();
        return view;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        // Before the view exists, only the base class handles the property.
        if (!(widgetView instanceof KonyButton)) {
            return;
        }
        KonyButton button = (KonyButton) widgetView;
        if (key.equals(ATTR_WIDGET_TEXT)) {
            // Nil text shows as empty, drawn with the current skin.
            button.applyTextWithSkin(value == null || value == LuaNil.nil ? "" : value.toString(), getSkin());
        } else if (key.equals(ATTR_FOCUS_SKIN)) {
            // Nil clears the focus skin; any other value is converted to a skin.
            button.setFocusSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            button.applySkins();
        } else if (key.equals(ATTR_PRESSED_SKIN)) {
            button.setPressSkin(value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            button.applySkins();
        } else if (key.equals(ATTR_IMAGE)) {
            // A value that is not a string, such as nil, clears the image.
            button.setImageFile(value instanceof String ? (String) value : null);
            button.applySkins();
        } else if (key.equals(ATTR_CONTENT_ALIGNMENT)) {
            button.setTextGravity(toGravity(value));
        } else if (key.equals(ATTR_RIPPLE)) {
            // Built from the table's map; any other value clears the ripple.
            button.setRippleBackground(value instanceof LuaTable ? RippleBuilder.create(((LuaTable) value).map, this) : null);
            button.applySkins();
        } else if (key.equals(ATTR_CONTEXT_MENU)) {
            setContextMenu(button, value);
        } else if (key.equals(ATTR_PADDING) || key.equals(ATTR_PADDING_IN_PIXEL)) {
            int[] padding = getPadding();
            if (padding != null) {
                // Passes true only when paddingInPixel is exactly true; the padding is applied
                // afterwards.
                button.setEnabled2(Boolean.TRUE.equals(super.getTable(ATTR_PADDING_IN_PIXEL)));
                button.setPaddings(padding);
                followParentWidth(button);
            }
        }
    }

    /**
     * The context menu (a long press): a list of items {id, text, isVisible}; the item picked is
     * sent to its own onClick callback (with the button and the item's id).
     */
    private void setContextMenu(KonyButton button, Object value) {
        final Vector<MenuItemData> items = new Vector<MenuItemData>();
        final Hashtable<String, Object> callbacks = new Hashtable<String, Object>();
        if (value instanceof LuaTable) {
            for (Object entry : ((LuaTable) value).list) {
                if (!(entry instanceof LuaTable)) {
                    continue;
                }
                LuaTable item = (LuaTable) entry;
                Object id = item.getTable("id");
                Object text = item.getTable("text");
                // Entries without an id are skipped; a missing text shows the id, and only
                // isVisible exactly false hides the item. For {id "share"} the item is "share",
                // visible.
                if (id == LuaNil.nil) {
                    continue;
                }
                items.add(new MenuItemData(id.toString(), text == LuaNil.nil ? id.toString() : text.toString(),
                        !Boolean.FALSE.equals(item.getTable("isVisible"))));
                if (item.getTable("onClick") instanceof Function) {
                    // Callbacks are keyed by the id's text; with a duplicate id both items are
                    // listed, and the later onClick replaces the earlier one.
                    callbacks.put(id.toString(), item.getTable("onClick"));
                }
            }
        }
        button.setMenuItems(items);
        button.setMenuListener(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(MenuItemData item) {
                CommonUtil.sendCallback(callbacks.get(item.getId()), ButtonWidget.this, item.getId());
            }
        });
        // A long press is enabled only when at least one item was added.
        button.setLongClickable(!items.isEmpty());
    }

    @Override
    protected void applySkin(Skin skin) {
        if (widgetView instanceof KonyButton) {
            KonyButton button = (KonyButton) widgetView;
            // On a button view the widget skin becomes the off-focus skin and is combined with the
            // focus and pressed skins; otherwise the label handles it.
            button.setOffFocusSkin(skin);
            button.applySkins();
        } else {
            super.applySkin(skin);
        }
    }

    /** The badge's text, drawn in the button's top right corner with the badge skin (or red). */
    @Override
    public void setBadge(final String text, final String skin) {
        // The base class stores the badge first; the view is updated on the main thread, with a
        // null skin passed as null.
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
        // Blur applies only when enabled and above zero; 150 is capped to 100, and without flex
        // parameters the group index is -1.
        if (mBlurEnabled && mBlurValue > 0) {
            ((KonyButton) widgetView).setBlur(Math.min(mBlurValue, 100), flexParams != null ? flexParams.groupIndex : -1);
        } else {
            ((KonyButton) widgetView).clearBlur();
        }
    }
}
