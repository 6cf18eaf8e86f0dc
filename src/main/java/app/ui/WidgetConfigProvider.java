package app.ui;

import java.util.Hashtable;

/**
 * Default property tables handed to a widget's LuaWidget(LuaTable, Hashtable) constructor; their
 * entries are set before the script's own properties.
 */
public class WidgetConfigProvider {

    /** The defaults of a widget with no preset properties: an empty table, a fresh one per call. */
    public static Hashtable getDefault() {
        return new Hashtable();
    }

    /** A switch is visible, enabled and off (selectedIndex 1) until its table says otherwise. */
    public static Hashtable getSwitchConfig() {
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("isVisible", Boolean.TRUE);
        config.put("enable", Boolean.TRUE);
        config.put("selectedIndex", 1.0);
        return config;
    }

    /** A text area is visible and enabled, and takes any text (input mode "A"), until its table says otherwise. */
    public static Hashtable getTextAreaConfig() {
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("isVisible", Boolean.TRUE);
        config.put("enable", Boolean.TRUE);
        config.put("textInputMode", "A");
        return config;
    }
}
