package app.ui;

import com.solvavo.api.ui.LuaParentWidget;

/** Told when a row template's touch listeners are to be dropped. */
public interface RowAnimator {
    void unregisterTouchListener(LuaParentWidget template);
}
