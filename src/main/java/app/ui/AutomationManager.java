package app.ui;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The test automation session: its mode, and the user actions recorded while it records.
 */
public class AutomationManager {
    public enum AutomationMode {
        NONE, RECORD, FETCH_WIDGET_PATH, BLOCK_DURING_FETCHWIDGETPATH
    }

    private static AutomationMode mode = AutomationMode.NONE;
    private final List<HashMap<String, Object>> recorded = new ArrayList<HashMap<String, Object>>();

    public static AutomationMode getMode() {
        return mode;
    }

    public static void setMode(AutomationMode newMode) {
        mode = newMode;
    }

    /** Records a user action on the widget, with the widget's info and the gesture's id. */
    public void a(HashMap<String, Object> action, LuaWidget widget, Object widgetInfo, String id) {
        HashMap<String, Object> entry = new HashMap<String, Object>(action);
        entry.put("widget", widget == null ? null : widget.getID());
        entry.put("widgetInfo", widgetInfo);
        entry.put("id", id);
        recorded.add(entry);
    }

    public List<HashMap<String, Object>> getRecordedActions() {
        return recorded;
    }
}
