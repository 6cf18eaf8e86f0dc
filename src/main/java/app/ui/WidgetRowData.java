/*
 * Holds the state of one row in a widget list, either a clone box object or an Android view,
 * together with the key of the row's data, and collects changed data for that row.
 */
package app.ui;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public class WidgetRowData{
    public Object rowCloneBox;
    public View rowView;
    public Object dataMapKey;
    public LuaTable changedDataTable;

    public WidgetRowData(Object aRowClonebox, Object aWidgetDataMapKey){
        rowCloneBox = aRowClonebox;
        dataMapKey = aWidgetDataMapKey;
    }

    public WidgetRowData(View aRowItemView, Object aWidgetDataMapKey){
        rowView = aRowItemView;
        dataMapKey = aWidgetDataMapKey;
    }

    /**
     * A LuaTable replaces the changed data outright; any other value is stored under the widget's
     * default property in a table created on first use, and the row is marked visible.
     */
    public void updateWidgetData(LuaWidget widget, Object changedData){
        if(changedData instanceof LuaTable)
            changedDataTable = (LuaTable)changedData;
        else{
            if(changedDataTable == null)
                changedDataTable = new LuaTable();
            changedDataTable.setTable(widget.getWidgetDefaultProperty(), changedData);
            changedDataTable.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
        }
    }

}
