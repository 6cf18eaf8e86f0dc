/*
 * Runs with Robolectric's native graphics, so drawing the button into a bitmap gives real pixels.
 * The test checks the label's skin colour, centring and percent padding, and the button's pixel
 * padding and badge. It then checks that a click runs the handler, that the background is a
 * ripple, and that the context menu's one item reaches the script.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/labelbutton")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelButtonTest {
    @Test
    public void labelAndButtonViewsShowSkinTextBadgeAndClick() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("shown"), 5000));
        assertEquals(Arrays.asList("button error 11001", "shown"), AppHarness.prints());
        KonyLabel label = (KonyLabel) main.getCurrentForm().getChildWidget("lbl").widgetView;
        KonyButton button = (KonyButton) main.getCurrentForm().getChildWidget("btn").widgetView;
        // 0xffffff00 is opaque yellow in ARGB.
        assertEquals(0xffffff00, label.getCurrentTextColor());
        // The mask keeps only the centre bits, so the check needs both horizontal and vertical
        // centring and ignores other gravity flags.
        assertEquals(Gravity.CENTER, label.getGravity() & Gravity.CENTER);
        assertTrue(AppHarness.waitFor(() -> button.getWidth() > 0, 5000));
        // padding: 5% of the form's width (the label), 20 pixels (the button)
        assertEquals(main.getCurrentForm().widgetView.getWidth() * 5 / 100, label.getPaddingLeft());
        assertEquals(20, button.getPaddingLeft());
        // the badge: a red round rectangle in the button's top right corner
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        // The pixel 8 px in from the right and top edges is inside the badge.
        button.draw(new Canvas(bitmap));
        int badge = bitmap.getPixel(button.getWidth() - 8, 8);
        // The limits on red and green let anti-aliased reds pass; the failure message shows the
        // pixel in hex.
        assertTrue(Integer.toHexString(badge), Color.red(badge) > 200 && Color.green(badge) < 80);
        button.performClick();
        assertTrue(AppHarness.waitFor(() -> "clicked btn".equals(label.getText().toString()), 5000));
        assertTrue(button.getBackground() instanceof RippleDrawable);
        // RoboMenu records the items added. The proxy passes each ContextMenu call to the Menu
        // method of the same name and parameter types on it.
        RoboMenu menu = new RoboMenu();
        // the context menu the long press opens: its visible items
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) ->
                        Menu.class.getMethod(method.getName(), method.getParameterTypes()).invoke(menu, args));
        // Called as a long press would call it, with null menu info; the menu then holds one item.
        button.onCreateContextMenu(contextMenu, button, null);
        assertEquals(1, menu.size());
        // onMenuItemClick returns true for an item it handles, and the script prints the item's
        // action with the widget id.
        assertTrue(button.onMenuItemClick(menu.getItem(0)));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("menu copy on btn"), 5000));
    }
}
