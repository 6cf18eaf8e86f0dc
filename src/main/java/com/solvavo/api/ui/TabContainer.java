/*
 * Keeps a tab pane's tabs in four parallel lists (widget, id, name, image), where entry n of each
 * list belongs to tab n, and shows them in a view built by createView. That view is either a
 * CollapsibleWidget or a SkinnedTabWidget, chosen by viewType. createView adds every listed tab
 * through showTab and then applies activeTabs through selectTabs. The view reports selection
 * changes back through updateState, and taps reach tabClicked, which sends onTabClick. invokeApi
 * changes the lists on the calling thread and posts the matching view work to the main thread,
 * using copies of the lists.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.ui.FlexLayout;
import app.ui.SkinConverter;
import app.ui.StateStore;

/**
 * A tab pane (kony.ui.TabPane): tabs of an id, a name, an image and a content widget (a flex
 * container). "viewType" "collapsibleView" shows them as an accordion (CollapsibleWidget), any
 * other value as tabs (SkinnedTabWidget). "activeTabs" holds the selected indices; the tab skins are
 * activeSkin, inactiveSkin and activeFocusSkin; a tap on a tab sends onTabClick(tabPane, index).
 */
public class TabContainer extends LuaWidget implements StateStore {

    /** Told of taps on the tab headers of the tab view. */
    public interface TabClickHandler extends BottomSheetView.SheetFlagC {
        /** A tap came while automation drives the app: it is not taken. */
        void onTouchBlocked();

        /**
         * index is the position of the tapped tab, which is passed on unchanged to tabClicked.
         */
        void onTabClick(int index);
    }

    /** Makes the content view of a tab when the tab view first shows it. */
    public interface ContentFactory extends BottomSheetView.SheetFlagA {
        View createContent();

        /** The content goes into a scroll view: it takes the height its children need. */
        void prepareForScrolling();
    }

    /** Told when a tab's content was made. */
    public interface InitHandler extends BottomSheetView.SheetFlagB {
        void onTabInit(int index);
    }

    /**
     * Also the widget's default property, as returned by getWidgetDefaultProperty.
     */
    public static final String ATTR_ACTIVE_TABS = "activeTabs";
    public static final String ATTR_VIEW_TYPE = "viewType";
    public static final String VIEW_COLLAPSIBLE = "collapsibleView";

    /**
     * These four lists stay the same length: invokeApi adds and removes at the same index in all
     * of them, and showTab(n) reads entry n of each.
     */
    private final ArrayList<LuaWidget> tabWidgets = new ArrayList<LuaWidget>();
    private final ArrayList<String> tabIds = new ArrayList<String>();
    private final ArrayList<String> tabNames = new ArrayList<String>();
    private final ArrayList<Object> tabImages = new ArrayList<Object>();
    /**
     * Null until createView runs; applyProperty and invokeApi then only update the map and lists
     * and skip view work.
     */
    private transient BottomSheetView tabView;

    @Override
    public String getType() {
        return "TabPane";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return ATTR_ACTIVE_TABS;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return tabWidgets;
    }

    public BottomSheetView getTabView() {
        return tabView;
    }

    @Override
    protected View createView() {
        // equals is called on the constant, so a missing viewType selects the tab view.
        if (VIEW_COLLAPSIBLE.equals(map.get(ATTR_VIEW_TYPE))) {
            tabView = new CollapsibleWidget(KonyMain.getActContext());
            // The accordion is shown in its scroll view (which its measuring expects).
            tabView.reset();
        } else {
            // The init handler only logs; the click handler forwards the tapped index to
            // tabClicked.
            SkinnedTabWidget tabs = new SkinnedTabWidget(KonyMain.getActContext(), new InitHandler() {
                @Override
                public void onTabInit(int index) {
                    KonyApplication.getLogger().log(0, "TabContainer", "tab " + index + " made");
                }
            }, new TabClickHandler() {
                @Override
                public void onTouchBlocked() {
                    KonyApplication.getLogger().log(0, "TabContainer", "tab tap not taken under automation");
                }

                @Override
                public void onTabClick(int index) {
                    tabClicked(index);
                }
            });
            tabs.setSkins(skin("activeSkin"), skin("inactiveSkin"), skin("activeFocusSkin"));
            tabView = tabs;
        }
        // The view reads state through getState and reports its selection through updateState.
        tabView.setStateListener(this);
        // Tabs are added before selectTabs, so the selected indices refer to tabs that already
        // exist.
        for (int n = 0; n < tabWidgets.size(); n++) {
            showTab(n);
        }
        selectTabs(map.get(ATTR_ACTIVE_TABS));
        return tabView.getContentView();
    }

    private Skin skin(String key) {
        Object value = map.get(key);
        return value == null ? null : SkinConverter.toSkin(value);
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        // Before the view exists, only super's handling happens; createView reads the values from
        // the map later.
        if (tabView == null) {
            return;
        }
        if (key.equals(ATTR_ACTIVE_TABS)) {
            selectTabs(value);
        } else if (key.equals("activeSkin") || key.equals("inactiveSkin") || key.equals("activeFocusSkin")) {
            // All three skins are read again from the map and passed together, not just the one
            // that changed.
            tabView.setCallbacks(skin("activeSkin"), skin("inactiveSkin"), skin("activeFocusSkin"));
        }
    }

    @Override
    protected void applySkin(Skin skin) {
        if (skin != null) {
            // A null skin leaves the view's look unchanged.
            skin.applyTo((View) tabView);
        }
    }

    private void selectTabs(Object value) {
        // A non-table or empty table leaves the current selection as it is.
        if (!(value instanceof LuaTable) || ((LuaTable) value).size() == 0) {
            return;
        }
        LuaTable list = (LuaTable) value;
        int[] indices = new int[list.size()];
        for (int n = 0; n < indices.length; n++) {
            // Reads keys 0 to size-1; any entry that is not a number becomes index 0, so {1, "x"}
            // gives [1, 0].
            Object v = list.getTable((double) n);
            indices[n] = v instanceof Number ? ((Number) v).intValue() : 0;
        }
        tabView.setBounds(indices);
    }

    /** The view's selection changed: "activeTabs" follows it. */
    @Override
    public void updateState(String key, Object value) {
        // Ignores other keys and other value types. The map entry is replaced directly, without
        // applyProperty, so selectTabs does not run again; for example, [0, 2] becomes a table of
        // 0.0 and 2.0.
        if (ATTR_ACTIVE_TABS.equals(key) && value instanceof int[]) {
            LuaTable list = new LuaTable();
            for (int index : (int[]) value) {
                list.add((double) index);
            }
            map.put(ATTR_ACTIVE_TABS, list);
        }
    }

    @Override
    public Object getState(String key) {
        return map.get(key);
    }

    private void tabClicked(int index) {
        // The index is sent as a double, the number type the map and Lua tables use here.
        FlexContainer.sendEvent(this, "onTabClick", (double) index);
    }

    /** The view of the tab's content widget, out of any parent it had. */
    private static View contentOf(LuaWidget widget) {
        View view = widget.getWidget();
        // An Android view can have only one parent, so it must be detached before a tab view adds
        // it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /** Adds the tab at index n of the lists to the view. */
    private void showTab(int n) {
        showTab(n, tabWidgets.get(n), tabIds.get(n), tabNames.get(n), tabImages.get(n));
    }

    /** Adds the given tab at index n to the view. */
    private void showTab(int n, final LuaWidget widget, String id, String name, Object image) {
        if (tabView instanceof SkinnedTabWidget) {
            SkinnedTabWidget tabs = (SkinnedTabWidget) tabView;
            // The content is not made here; the factory makes it when the tab is first shown.
            SkinnedTabWidget.TabItem item = tabs.new TabItem(id, name, image, n);
            item.setContentFactory(new ContentFactory() {
                @Override
                public View createContent() {
                    return contentOf(widget);
                }

                @Override
                public void prepareForScrolling() {
                    // Only FlexLayout content is switched to take its height from its children;
                    // other views are left as they are.
                    if (widget.getWidget() instanceof FlexLayout) {
                        ((FlexLayout) widget.getWidget()).setHeightFromContent(true);
                    }
                }
            });
            tabs.addTab(item);
        } else {
            // Unlike the tab view, the accordion takes its content at once, wrapped in a
            // LinearLayout.
            CollapsibleWidget accordion = (CollapsibleWidget) tabView;
            CollapsibleWidget.Tab tab = accordion.new Tab(id, name, image);
            CollapsibleWidget.TabContent content = accordion.new TabContent(tab);
            android.widget.LinearLayout box = new android.widget.LinearLayout(KonyMain.getActContext());
            box.addView(contentOf(widget));
            content.setBox(box);
            tab.setContent(content);
            tab.setListener(new CollapsibleTabListener());
            tab.setActiveSkin(skin("activeSkin"));
            tab.setInactiveSkin(skin("inactiveSkin"));
            tab.setFocusSkin(skin("activeFocusSkin"));
            // An index at or past the accordion's tab count appends; a smaller index inserts and
            // shifts the later tabs down.
            if (n >= accordion.getTabs().size()) {
                accordion.addTab(tab);
            } else {
                accordion.insertTab(tab, n);
            }
        }
    }

    /** Taps on the headers of the collapsible view. */
    private class CollapsibleTabListener implements BottomSheetView.SheetFlagC, app.ui.ClockSource.TabClickListener {
        @Override
        public void onTabClick(Object tab, boolean selected) {
            // The index is found from the tab object's position in the accordion, and is -1 if the
            // tab is not there.
            int index = ((CollapsibleWidget) tabView).getTabs().indexOf(tab);
            // The view updates activeTabs after telling of the tap: the callback goes after it.
            ((View) tabView).post(() -> tabClicked(index));
        }

        @Override
        public void onAutomationClick() {
            KonyApplication.getLogger().log(0, "TabContainer", "tab tap not taken under automation");
        }
    }

    /** Takes the views of the given tabs again (after a tab of the tab view was removed). */
    private void rebuildTabs(ArrayList<LuaWidget> widgets, ArrayList<String> ids, ArrayList<String> names,
            ArrayList<Object> images) {
        if (tabView instanceof SkinnedTabWidget) {
            SkinnedTabWidget tabs = (SkinnedTabWidget) tabView;
            // Both the TabHost's tabs and the widget's own list are cleared, then every tab is
            // re-added from the copies, so tab positions match the list indices. For an accordion,
            // nothing is done.
            tabs.getTabHost().setCurrentTab(0);
            tabs.getTabHost().clearAllTabs();
            tabs.getTabs().clear();
            for (int n = 0; n < widgets.size(); n++) {
                showTab(n, widgets.get(n), ids.get(n), names.get(n), images.get(n));
            }
        }
    }

    private int indexOf(String tabId) {
        return tabIds.indexOf(tabId);
    }

    /**
     * Throws LuaError 11001 when the argument is missing or is not a String.
     */
    private static String stringArg(Object[] args, int index, String api) {
        if (index >= args.length || !(args[index] instanceof String)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a string is expected");
        }
        return (String) args[index];
    }

    /**
     * addTab(tabId, tabName, image, tabWidget), addTabAt(tabId, tabName, image, tabWidget, index),
     * removeTabAt(index), removeTabById(tabId), setTabName(tabId, tabName).
     */
    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("addTab") || api.equals("addTabAt")) {
            final String id = stringArg(args, 0, api);
            // A missing or nil name or image is stored as null.
            Object name = args.length > 1 && args[1] != LuaNil.nil ? args[1] : null;
            Object image = args.length > 2 && args[2] != LuaNil.nil ? args[2] : null;
            if (args.length < 4 || !(args[3] instanceof LuaWidget)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a widget is expected");
            }
            // A duplicate id is rejected before any list changes.
            if (indexOf(id) >= 0) {
                throw new LuaError(11001, "Error", api + ": a tab with id " + id + " exists");
            }
            // addTab appends, while addTabAt clamps its index to 0..size; with 3 tabs, 7 becomes 3
            // and -2 becomes 0.
            final int at = api.equals("addTab") ? tabWidgets.size()
                    : Math.max(0, Math.min(intArg(args, 4, api), tabWidgets.size()));
            LuaWidget widget = (LuaWidget) args[3];
            tabWidgets.add(at, widget);
            tabIds.add(at, id);
            // Non-string names are stored as their text, so a number 2 becomes "2.0".
            tabNames.add(at, name == null ? null : String.valueOf(name));
            tabImages.add(at, image);
            widget.setParent(this);
            // The widget is also kept in the map under its ID, and removing the tab removes that
            // entry.
            if (widget.getID() != null) {
                map.put(widget.getID(), widget);
            }
            if (tabView != null) {
                // Computed from the list size after the add, and fixed before the post runs.
                final boolean last = at == tabWidgets.size() - 1;
                // The copies let the main-thread work see the lists as they were at this call,
                // even if later calls change them first.
                final ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>(tabWidgets);
                final ArrayList<String> ids = new ArrayList<String>(tabIds);
                final ArrayList<String> names = new ArrayList<String>(tabNames);
                final ArrayList<Object> images = new ArrayList<Object>(tabImages);
                KonyMain.runOnMainThread(() -> {
                    // An appended tab, or any tab of the accordion, is added alone. An insertion
                    // into the tab view rebuilds every tab, because each TabItem carries its
                    // index.
                    if (last || tabView instanceof CollapsibleWidget) {
                        showTab(at, widgets.get(at), ids.get(at), names.get(at), images.get(at));
                    } else {
                        rebuildTabs(widgets, ids, names, images);
                    }
                });
            }
            return null;
        }
        final int index;
        if (api.equals("removeTabAt")) {
            index = intArg(args, 0, api);
        } else if (api.equals("removeTabById")) {
            index = indexOf(stringArg(args, 0, api));
        } else if (api.equals("setTabName")) {
            // Both arguments are type-checked before an unknown id is reported.
            final int tab = indexOf(stringArg(args, 0, api));
            final String name = stringArg(args, 1, api);
            if (tab < 0) {
                throw new LuaError(11001, "Error", "setTabName: no tab with id " + args[0]);
            }
            tabNames.set(tab, name);
            if (tabView != null) {
                // The header text is changed on the main thread; the list has already been
                // updated.
                KonyMain.runOnMainThread(() -> tabView.setTextAndGravity(name, tab));
            }
            return null;
        } else {
            // Other API names are handled by LuaWidget.
            return super.invokeApi(api, args);
        }
        // An out-of-range index, or -1 from an unknown id, throws before any list is touched.
        if (index < 0 || index >= tabWidgets.size()) {
            throw new LuaError(11001, "Error", api + ": no tab at " + args[0]);
        }
        // Removed at the same index from all four lists, which keeps them parallel.
        LuaWidget widget = tabWidgets.remove(index);
        tabIds.remove(index);
        tabNames.remove(index);
        tabImages.remove(index);
        if (widget.getID() != null) {
            map.remove(widget.getID());
        }
        if (tabView != null) {
            final ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>(tabWidgets);
            final ArrayList<String> ids = new ArrayList<String>(tabIds);
            final ArrayList<String> names = new ArrayList<String>(tabNames);
            final ArrayList<Object> images = new ArrayList<Object>(tabImages);
            KonyMain.runOnMainThread(() -> {
                if (tabView instanceof CollapsibleWidget) {
                    // For the accordion, setPeekHeight is called with the removed index; the tab
                    // view is instead rebuilt from the copies.
                    tabView.setPeekHeight(index);
                } else {
                    rebuildTabs(widgets, ids, names, images);
                }
                // The removed widget's view is released on the main thread, only after the view
                // has let go of it.
                widget.releaseView();
            });
        }
        return null;
    }
}
