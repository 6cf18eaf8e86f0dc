package app.ui;

/** Told when the user picks an item of a widget's context menu. */
public interface MenuItemListener {
    void onMenuItemSelected(MenuItemData item);
}
