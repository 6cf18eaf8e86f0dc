/*
 * Contract through which scene-level events and per-node events are passed to a handler.
 */
package app.ui;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

public interface ArEventListener {
    void handleSceneEvent(LuaWidget arWidget, WidgetRowData nodeRowsMap, LuaTable eventData);
    void handleNodeEvent(LuaWidget.n node, String eventType);
}
