package app.ui;

import com.solvavo.api.ui.TabContainer;

import java.util.Arrays;

/**
 * kony.ui.TabPane: new kony.ui.TabPane(basic, layout, platform) makes the tab pane (TabContainer);
 * addTab, addTabAt, removeTabAt, removeTabById and setTabName go to TabPaneLib with the widget
 * first.
 */
public class TabPaneClass extends WidgetClassLibrary.WidgetClass {
    static final String[] TAB_METHODS = {"addTab", "addTabAt", "removeTabAt", "removeTabById", "setTabName"};
    private final TabPaneLib lib = new TabPaneLib();

    public TabPaneClass() {
        super("kony.ui.TabPane", TabContainer.class, TAB_METHODS);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (Arrays.asList(TAB_METHODS).contains(api)) {
            return lib.execute(api, params);
        }
        return super.execute(api, params);
    }
}
