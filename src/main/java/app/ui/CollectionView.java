package app.ui;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;

/**
 * The collection widget (kony.ui.CollectionView): only the members that animations of its items
 * call are here; the widget itself is another area's.
 */
public abstract class CollectionView extends LuaParentWidget {

    /** The unit that its items' unsuffixed values take. */
    public long getDefaultUnit() {
        return getDefaultUnitSize();
    }

    /** Lays the item out again after an animation step changed it. */
    public void refreshChildWidget(LuaWidget child) {
        if (child.widgetView != null) {
            child.widgetView.requestLayout();
        }
    }

    /** Told on every frame of an item's animation. */
    public void updateChild(LuaWidget child) {
        refreshChildWidget(child);
    }
}
