/*
 * Installs fake Play services with location granted and starts the geofence app. It moves the fake
 * device into the fence and then out of it, collecting the broadcasts aimed at the geofence
 * receiver. Each collected broadcast is handed directly to the job service, and the test checks
 * the three resulting prints.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * Entering and leaving a geofence: Play services' broadcast to KonyGeofenceBroadcastReceiver goes
 * through the transitions job service to the script's geofence callback (ENTER, then EXIT).
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/geofence_transitions")
public class GeoTransitionsTest {
    @Test
    public void enterAndExit() {
        PlayServices.install();
        PlayServices.grantLocation();
        AppHarness.start();
        // The first print is the result of adding the geofence, and it must arrive before the
        // device moves.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000));
        // The two positions differ only in latitude: the first is expected to be inside the fence
        // and the second outside.
        PlayServices.moveTo(17.4005, 78.5);
        // The return value is ignored. If no broadcast arrives, the loop below handles fewer
        // intents and the final wait for three prints fails.
        AppHarness.waitFor(() -> transitions().size() == 1, 3000);
        PlayServices.moveTo(17.41, 78.5);
        AppHarness.waitFor(() -> transitions().size() == 2, 3000);
        // Each broadcast intent goes to a new job service instance in broadcast order, so ENTER is
        // handled before EXIT.
        for (Intent transition : transitions()) {
            new KonyGeoTransitionsJobIntentService().onHandleWork(transition);
        }
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals(Arrays.asList("SUCCESS undefined 0", "ENTER home 17.4005", "EXIT home 17.41"), AppHarness.prints());
    }

    // Filters every broadcast sent so far by its explicit component. Intents without a component
    // are skipped before getClassName is read.
    private static List<Intent> transitions() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null
                        && i.getComponent().getClassName().equals(KonyGeofenceBroadcastReceiver.class.getName()))
                .collect(Collectors.toList());
    }
}
