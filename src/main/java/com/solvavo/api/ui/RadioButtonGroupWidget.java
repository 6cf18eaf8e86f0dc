package com.solvavo.api.ui;

import android.view.View;
import android.widget.RadioGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.ui.SkinConverter;

/**
 * A radio button group (kony.ui.RadioButtonGroup): masterData lists its items as [key, text]
 * pairs, selectedKey is the checked item's key (selectedKeyValue the pair), itemOrientation lays
 * the items out in a row (0) or a column (1); the user checking an item sends onSelection(group).
 * Its view is RadioGroupWidget, placed in the layout through its container.
 */
public class RadioButtonGroupWidget extends LuaWidget {

    private transient RadioGroupWidget group;

    @Override
    public String getType() {
        return "RadioButtonGroup";
    }

    @Override
    protected View createView() {
        group = new RadioGroupWidget(KonyMain.getActContext());
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                checked();
            }
        });
        group.attachToContainer();
        return group.getContainer();
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (group == null) {
            return;
        }
        if (key.equals("masterData")) {
            showItems();
        } else if (key.equals("selectedKey")) {
            String selected = value == null || value == LuaNil.nil ? null : value.toString();
            RadioGroupWidget.RadioItem current = group.getSelectedItem();
            if (selected == null ? current != null : current == null || !selected.equals(current.key)) {
                updating = true;
                group.setSelectedKey(selected);
                updating = false;
            }
        } else if (key.equals("itemOrientation")) {
            Object orientation = com.solvavo.api.util.CommonUtil.convertType(value, 1);
            group.setOrientation(orientation instanceof Double && ((Double) orientation).intValue() == 0
                    ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        } else if (key.equals(ATTR_WIDGET_SKIN)) {
            group.setUnselectedSkin(getSkin());
            group.reapplySkins();
        } else if (key.equals("focusSkin")) {
            group.setSelectedSkin(value == null || value == LuaNil.nil ? null : SkinConverter.toSkin(value));
            group.reapplySkins();
        }
    }

    @Override
    protected void applySkin(Skin skin) {
    }

    /** The radio group itself (not its container): automation checks its items. */
    @Override
    public View getViewForAutomation() {
        return group;
    }

    private transient boolean updating;

    /** Builds an item for each [key, text] pair of masterData, then checks selectedKey. */
    private void showItems() {
        updating = true;
        group.removeAllItems();
        Object data = map.get("masterData");
        if (data instanceof LuaTable) {
            for (Object entry : ((LuaTable) data).list) {
                if (entry instanceof LuaTable && ((LuaTable) entry).size() >= 2) {
                    LuaTable pair = (LuaTable) entry;
                    group.addItem(group.new RadioItem(String.valueOf(pair.getTable(0.0)),
                            String.valueOf(pair.getTable(1.0))));
                }
            }
        }
        Object selected = map.get("selectedKey");
        if (selected != null && selected != LuaNil.nil) {
            group.setSelectedKey(selected.toString());
        }
        updating = false;
    }

    /** An item was checked: its key becomes selectedKey, and onSelection is sent (not for the script's own changes). */
    private void checked() {
        RadioGroupWidget.RadioItem item = group.getSelectedItem();
        if (item == null) {
            return;
        }
        map.put("selectedKey", item.key);
        LuaTable pair = new LuaTable();
        pair.add(item.key);
        pair.add(item.display);
        map.put("selectedKeyValue", pair);
        if (!updating) {
            FlexContainer.sendEvent(this, "onSelection");
        }
    }
}
