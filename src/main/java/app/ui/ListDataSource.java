/*
 * Declares the operations a list-style data source offers: adding, inserting, replacing and
 * removing flat items by index; editing rows, cells, ranges and properties of LuaTable segments;
 * bulk reload and update from object arrays; and reads of items, data, header data and section
 * items. The interface holds no state, and each implementation decides what every call does.
 */
package app.ui;

import com.solvavo.vm.LuaTable;

public interface ListDataSource {
	public void appendItem(Object val);
	public void removeItemAt(int i);
	public void setItemAt(int index,int id, Object val);
	public void insertItem(int index,Object val);
	public void addItem(LuaTable segment,Object val);
	public void removeTableEntry(LuaTable segment,int row);
	public void setTableCell(LuaTable jsObject, int index, int id, Object value);
	public void setTableRowValue(LuaTable jsObject, int index, Object value);
	public void setTableRange(LuaTable jsObject, int index, int id, Object value);
	public void setTableProperty(LuaTable jsObject, Object value);
	public void insertTableRow(LuaTable jsObject, int index, Object value);
	public void removeTableRow(LuaTable jsObject, int index);
	public int countItems(Object[] val);
	public LuaTable getItems();
	public LuaTable getData();
	public void reloadItems(Object[] value);
	public void updateItems(Object[] value);
	public void applyPair(Object val,Object value);
	public LuaTable mergeTables(LuaTable value1,LuaTable value2);
	public void refresh();
	public LuaTable getHeaderData();
	public LuaTable getSectionItems(int secIndex, int itemIndex);
	public void setItemText(int secIndex, int itemIndex, String widgetName);
}
