package app.ui;

import com.solvavo.api.ui.MapWidget;

import java.util.Arrays;

/**
 * kony.ui.Map: new kony.ui.Map(basic, layout, platform) makes the map widget; its own methods
 * (addPin, navigateTo, getBounds ...) go to kony.ui.Map's library (MapWidgetLib) with the widget first.
 */
public class MapWidgetClass extends WidgetClassLibrary.WidgetClass {
    static final String[] MAP_METHODS = {"navigateTo", "navigateToLocation", "addPolyline", "removePolyline",
            "dismissCallout", "getBounds", "clear", "addPolygon", "removePolygon", "addCircle", "removeCircle",
            "addPin", "addPins", "removePin", "removePins", "updatePin", "updatePins", "setCalloutVisibility",
            "loadRawResourceStyle", "setBounds", "fitToBounds"};
    private final MapWidgetLib mapLib = new MapWidgetLib();

    public MapWidgetClass() {
        super("kony.ui.Map", MapWidget.class, MAP_METHODS);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (Arrays.asList(MAP_METHODS).contains(api)) {
            return mapLib.execute(api, params);
        }
        return super.execute(api, params);
    }
}
