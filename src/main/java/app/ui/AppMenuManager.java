/*
 * Keeps the script's app menus in one process-wide instance, where each menu id maps to a new list
 * of the item tables taken from the script's menu table. One id is current: getVisibleItems,
 * updateFocus, addItem and removeItem act on that menu, while addItemAt and removeItemAt name the
 * menu they change. Hidden item ids sit in a single set shared by every menu, and the skins and
 * focus index are shared as well. Every public instance method locks the instance, so calls from
 * different threads run one at a time.
 */
package app.ui;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app menus (kony.application.createAppMenu ...): menus by id, each a list of items (tables
 * whose first value is the item's id), the current menu, its skins, focus index and hidden items.
 */
public class AppMenuManager {
    private static AppMenuManager instance;
    private static final String DEFAULT_MENU = "";

    private final Map<String, List<LuaTable>> menus = new HashMap<String, List<LuaTable>>();
    private final Map<String, LuaTable> menuParams = new HashMap<String, LuaTable>();
    private final Set<String> hidden = new HashSet<String>();
    private String currentId;
    private Skin skin;
    private Skin focusSkin;
    private int focusIndex = -1;

    /**
     * Created on the first call; the class lock makes two threads calling at once get the same
     * instance.
     */
    public static synchronized AppMenuManager getInstance() {
        if (instance == null) {
            instance = new AppMenuManager();
        }
        return instance;
    }

    /**
     * Keeps only the LuaTable values of the list part, in order, so a menu of {tableA, "x",
     * tableB} becomes [tableA, tableB].
     */
    private static List<LuaTable> items(LuaTable menu) {
        List<LuaTable> list = new ArrayList<LuaTable>();
        for (Object item : menu.list) {
            if (item instanceof LuaTable) {
                list.add((LuaTable) item);
            }
        }
        return list;
    }

    /**
     * Reads key 0.0 as text; an item with no value there gives null, which never matches a hidden
     * id because hideItems stores only strings.
     */
    private static String idOf(LuaTable item) {
        Object id = item.getTable(0.0);
        return id == null ? null : id.toString();
    }

    /** Sets the items of the default menu and makes it current. */
    public synchronized void setMenu(LuaTable menu) {
        menus.put(DEFAULT_MENU, items(menu));
        currentId = DEFAULT_MENU;
    }

    /**
     * Replaces any menu under the same id but doesn't make it current; a null skin leaves the
     * shared skin as it was.
     */
    public synchronized void createMenu(String id, LuaTable menu, Skin normal, Skin focus, LuaTable params) {
        menus.put(id, items(menu));
        menuParams.put(id, params);
        if (normal != null) {
            skin = normal;
        }
        if (focus != null) {
            focusSkin = focus;
        }
    }

    /** The id holds at once: the menu may still be queued for creation on the main thread. */
    public synchronized void setCurrentMenu(String id) {
        currentId = id;
    }

    public synchronized String getCurrentMenuId() {
        return currentId;
    }

    /** The current menu's visible items. */
    public synchronized List<LuaTable> getVisibleItems() {
        List<LuaTable> visible = new ArrayList<LuaTable>();
        // No current id, or a current id whose menu hasn't been created yet, gives an empty list.
        List<LuaTable> items = currentId == null ? null : menus.get(currentId);
        if (items != null) {
            for (LuaTable item : items) {
                if (!hidden.contains(idOf(item))) {
                    visible.add(item);
                }
            }
        }
        return visible;
    }

    public synchronized void setSkin(Skin normal) {
        skin = normal;
    }

    public synchronized void setFocusSkin(Skin focus) {
        focusSkin = focus;
    }

    public synchronized Skin getSkin() {
        return skin;
    }

    public synchronized Skin getFocusSkin() {
        return focusSkin;
    }

    public synchronized void setFocusIndex(int index) {
        focusIndex = index;
    }

    /** Puts the focus back within the current menu's visible items. */
    public synchronized void updateFocus() {
        // Example: focus 4 with 3 visible items becomes 2; with none visible it becomes -1, the
        // starting value.
        int count = getVisibleItems().size();
        if (focusIndex >= count) {
            focusIndex = count - 1;
        }
    }

    /**
     * Ids are stored as text and hide matching items in every menu, including menus created later.
     */
    public synchronized void hideItems(LuaTable ids) {
        for (Object id : ids.list) {
            hidden.add(String.valueOf(id));
        }
    }

    public synchronized void showItems(LuaTable ids) {
        for (Object id : ids.list) {
            hidden.remove(String.valueOf(id));
        }
    }

    /** Adds an item (params[1]) to the current menu at params[0] (1-based) or at the end. */
    public synchronized void addItem(Object[] params) {
        // The item is always the last param; without a current menu or a table item nothing
        // changes.
        if (!menus.containsKey(currentId) || !(params[params.length - 1] instanceof LuaTable)) {
            return;
        }
        List<LuaTable> items = menus.get(currentId);
        Object at = params.length > 1 ? com.solvavo.api.util.CommonUtil.convertType(params[0], 1) : null;
        // Example: position 2.0 gives index 1, so the item goes second; 0 or less is clamped to
        // first and anything past the end to last, and no usable position appends.
        int index = at instanceof Double ? ((Double) at).intValue() - 1 : items.size();
        items.add(Math.max(0, Math.min(index, items.size())), (LuaTable) params[params.length - 1]);
    }

    public synchronized void removeItem(String id) {
        List<LuaTable> items = currentId == null ? null : menus.get(currentId);
        if (items != null) {
            // Only the first item with that id is removed.
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(idOf(items.get(i)))) {
                    items.remove(i);
                    return;
                }
            }
        }
    }

    public synchronized void addItemAt(String menuId, int index, LuaTable item) {
        List<LuaTable> items = menus.get(menuId);
        if (items != null && item != null) {
            // This index is 0-based, unlike addItem, and is clamped to the list's bounds; an
            // unknown menu or a null item is ignored.
            items.add(Math.max(0, Math.min(index, items.size())), item);
        }
    }

    public synchronized void removeItemAt(String menuId, int index) {
        List<LuaTable> items = menus.get(menuId);
        // An unknown menu or an index outside the list is ignored.
        if (items != null && index >= 0 && index < items.size()) {
            items.remove(index);
        }
    }
}
