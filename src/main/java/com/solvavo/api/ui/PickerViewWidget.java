package com.solvavo.api.ui;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * A picker (kony.ui.PickerView): wheels (components) of items, each item {key, value}; the
 * selected key of each wheel is in "selectedKeys".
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
    public void a(int component, LuaTable data) {
        LuaTable all = components();
        while (all.size() <= component) {
            all.add(new LuaTable());
        }
        all.list.set(component, data);
        setTable("masterData", all);
    }

    /** Selects the item with the key in the wheel at index. */
    public void a(String key, int component) {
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
}
