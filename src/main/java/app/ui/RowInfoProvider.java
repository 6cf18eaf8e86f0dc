package app.ui;

import android.view.View;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.vm.LuaTable;

/** Gives the row context (sectionIndex, rowIndex, widgetInfo) of a clicked row's clone box. */
public interface RowInfoProvider {
    LuaTable getRowContext(View clickedRow, LuaParentWidget cloneBox, boolean hasToUpdateSelectedIndex);
}
