package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import app.ui.SkinConverter;

/**
 * A picker (kony.ui.PickerView): wheels (components) of items, each item {key, value}; the
 * selected key of each wheel is in "selectedKeys". masterData lists the components, each a list
 * of [key, value] items that may end with the wheel's width in percent. Picking an item sends
 * onSelection(picker, component, key).
 */
public class PickerViewWidget extends LuaWidget {

    @Override
    public String getType() {
        return "PickerView";
    }

    private LuaTable components() {
        Object data = map.get("masterData");
        if (!(data instanceof LuaTable)) {
            data = new LuaTable();
            map.put("masterData", data);
        }
        return (LuaTable) data;
    }

    /** Sets the items of the wheel at index (0-based). */
    public void setComponentData(int component, LuaTable data) {
        LuaTable all = components();
        while (all.size() <= component) {
            all.add(new LuaTable());
        }
        all.list.set(component, data);
        setTable("masterData", all);
    }

    /** Selects the item with the key in the wheel at index. */
    public void setSelectedKey(String key, int component) {
        if (component < 0 || component >= components().size()) {
            throw new LuaError(11001, "Error", "Invalid component index " + component);
        }
        Object selected = map.get("selectedKeys");
        LuaTable keys = selected instanceof LuaTable ? (LuaTable) selected : new LuaTable();
        while (keys.size() <= component) {
            keys.add(null);
        }
        keys.list.set(component, key);
        setTable("selectedKeys", keys);
    }

    transient PickerView picker;

    @Override
    protected View createView() {
        picker = new PickerView(KonyMain.getActContext());
        picker.setFillWidth(true);
        picker.attachContainer();
        return picker.getContainer();
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (picker == null) {
            return;
        }
        if (key.equals("masterData")) {
            showComponents();
            applyProperty("selectedKeys", map.get("selectedKeys"));
        } else if (key.equals("selectedKeys") && value instanceof LuaTable) {
            LuaTable keys = (LuaTable) value;
            LuaTable all = components();
            for (int c = 0; c < keys.size() && c < all.size() && c < picker.getChildCount(); c++) {
                int row = rowOf(all.getTable((double) c), keys.getTable((double) c));
                if (row >= 0) {
                    picker.setSelectedIndex(c, row);
                }
            }
        } else if (key.equals(ATTR_WIDGET_SKIN)) {
            picker.setOffFocusSkin(getSkin());
            picker.applyStyles();
        } else if (key.equals("focusSkin")) {
            picker.setOnFocusSkin(value == null || value == com.solvavo.vm.LuaNil.nil ? null : SkinConverter.toSkin(value));
            picker.applyStyles();
        }
    }

    @Override
    protected void applySkin(Skin skin) {
    }

    /** Builds a wheel for each component of masterData. */
    private void showComponents() {
        LuaTable all = components();
        for (int c = 0; c < all.size(); c++) {
            Object component = all.getTable((double) c);
            List<PickerView.PickerItem> items = new ArrayList<PickerView.PickerItem>();
            int width = 0;
            if (component instanceof LuaTable) {
                for (Object entry : ((LuaTable) component).list) {
                    if (entry instanceof LuaTable && ((LuaTable) entry).size() >= 2) {
                        LuaTable pair = (LuaTable) entry;
                        items.add(new PickerView.PickerItem(String.valueOf(pair.getTable(0.0)),
                                String.valueOf(pair.getTable(1.0)), width, null));
                    } else if (entry instanceof Double) {
                        width = ((Double) entry).intValue();
                    }
                }
            }
            picker.addComponent(c, items, width);
        }
        picker.setComponentCount(all.size());
        picker.applyStyles();
        picker.setSelectionListener(new PickerView.SelectionListener() {
            @Override
            public void onItemSelected(int component, PickerView.PickerItem item) {
                selected(component, item.key);
            }
        });
    }

    /** The row of the key in a component, or -1. */
    private static int rowOf(Object component, Object key) {
        if (!(component instanceof LuaTable)) {
            return -1;
        }
        int row = 0;
        for (Object entry : ((LuaTable) component).list) {
            if (entry instanceof LuaTable) {
                if (String.valueOf(((LuaTable) entry).getTable(0.0)).equals(String.valueOf(key))) {
                    return row;
                }
                row++;
            }
        }
        return -1;
    }

    /** The user picked the key in a component: it becomes the selected key, and onSelection is sent. */
    private void selected(int component, String key) {
        Object current = map.get("selectedKeys");
        LuaTable keys = current instanceof LuaTable ? (LuaTable) current : new LuaTable();
        while (keys.size() <= component) {
            keys.add(null);
        }
        keys.list.set(component, key);
        map.put("selectedKeys", keys);
        FlexContainer.sendEvent(this, "onSelection", (double) component, key);
    }

    /** The picker itself (its wheels are its children), which the automation's selectItem drives. */
    @Override
    public View getViewForAutomation() {
        return picker;
    }
}
