/*
 * Drives a map form from start to taps. Once the script has printed twice, the test reads the
 * HuaweiMap behind the widget and checks marker order by each marker's PinItem tag and the number
 * of shapes. It then taps on pin c and on a point beside it through the fragment's inner map view,
 * and matches the four prints in order.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * A map widget in a form: pins from locationData, addPin(s), removePin, a polyline, navigateTo and
 * getBounds once the map is loaded; a tap on a pin reaches onPinClick, a tap beside it onClick;
 * setCalloutVisibility with a wrong argument is error 11001.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/map_widget")
public class MapWidgetTest {
    @Test
    public void mapWidget() {
        KonyMain main = AppHarness.start();
        // The runtime's error list is the assertion message, so a script failure shows when the
        // two prints never arrive.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        HuaweiMapWidget view = (HuaweiMapWidget) ((MapWidget) main.getCurrentForm().getChildWidget("map")).getMapView();
        HuaweiMap map = view.huaweiMap;
        assertEquals(Arrays.asList("a", "b", "c"), map.getMarkers().stream()
                .map(m -> ((PinItem) m.getTag()).id).collect(java.util.stream.Collectors.toList()));
        assertEquals(1, map.getShapes().size());
        Marker c = map.getMarkers().get(2);
        Point p = map.getProjection().toScreenLocation(c.getPosition());
        // The map projection turns pin c's position into screen pixels, so the tap lands on the
        // marker itself.
        tap((KonyHuaweiMapView) ((app.ui.HuaweiMapFragment) view.mapFragment).mapView, p.x, p.y);
        Point beside = map.getProjection().toScreenLocation(new LatLng(17.45, 78.45));
        tap((KonyHuaweiMapView) ((app.ui.HuaweiMapFragment) view.mapFragment).mapView, beside.x, beside.y);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("error 11001", "bounds 17.5,78.5 zoom 12 inside true", "pin c on map",
                "click 17.45,78.45"), AppHarness.prints());
    }

    /**
     * A down and an up at one point, 50 ms apart, form a short tap rather than a drag.
     */
    private static void tap(android.view.View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
