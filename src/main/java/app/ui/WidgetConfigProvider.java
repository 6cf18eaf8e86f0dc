package app.ui;

import java.util.Hashtable;

/** The default properties a widget model starts with, before those of its constructor's table. */
public class WidgetConfigProvider {
    /** A switch is visible, enabled and off (selectedIndex 1) until its table says otherwise. */
    public static Hashtable getSwitchConfig() {
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("isVisible", Boolean.TRUE);
        config.put("enable", Boolean.TRUE);
        config.put("selectedIndex", 1.0);
        return config;
    }
}
