package app.ui;

import com.solvavo.vm.LuaTable;

/**
 * The search side of a list's data: row/widget pairs, merging search results, refreshing, the
 * header data and a section's items. The interface declares no range checks and no exceptions.
 */
public interface ListDataSource {
	public void applyPair(Object val,Object value);
	public LuaTable mergeTables(LuaTable value1,LuaTable value2);
	public void refresh();
	public LuaTable getHeaderData();
	public LuaTable getSectionItems(int secIndex, int itemIndex);
}
