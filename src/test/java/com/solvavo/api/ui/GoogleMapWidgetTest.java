package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * On a device with Play services the map widget's view is Google's: the pins are markers, navigateTo
 * moves the camera (getBounds), and a click on the map (as the automated map tap makes it) reaches
 * onClick.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class})
@AppRunner.App("src/test/apps/map_google")
public class GoogleMapWidgetTest {
    @Test
    public void googleMap() {
        PlayServices.install();
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000));
        GoogleMapWidget view = (GoogleMapWidget) ((MapWidget) main.getCurrentForm().getChildWidget("map")).getViewForAutomation();
        assertEquals(2, view.pinLocations.stream().filter(p -> p.getMarker() != null).count());
        view.onMapClick(new LatLng(17.45, 78.45));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("bounds 17.5,78.5 zoom 12", "click 17.45,78.45"), AppHarness.prints());
    }
}
