/*
 * Installs fake Play services with location granted and starts the background-location app. After
 * one move of the fake device, it checks that exactly one update broadcast is sent and that it is
 * tagged with the watch id. That broadcast is then fed to the job service, and the test checks the
 * script's two prints.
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
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * A watch with improveBGLocationUpdateFrequency gets its updates as a broadcast to
 * KonyLocationUpdatesBroadcastReceiver (the watch id as the category); the job service hands
 * them to the watch's script callback.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/location_background")
public class LocationUpdatesServiceTest {
    @Test
    public void updateThroughBroadcast() {
        PlayServices.install();
        PlayServices.grantLocation();
        AppHarness.start();
        PlayServices.moveTo(5, 6);
        // The return value is ignored; the size assertion below fails if no broadcast arrived.
        AppHarness.waitFor(() -> !updates().isEmpty(), 3000);
        List<Intent> updates = updates();
        assertEquals(1, updates.size());
        // The category set must contain only "1", which matches the "watch 1" print.
        assertEquals(Collections.singleton("1"), updates.get(0).getCategories());
        // The intent is handled directly by a new job service instance, and the test then waits
        // for the callback's print.
        new KonyLocationUpdatesJobIntentService().onHandleWork(updates.get(0));
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("watch 1", "update 5,6"), AppHarness.prints());
    }

    // Matches broadcasts by action rather than by component, across every broadcast sent so far.
    private static List<Intent> updates() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> KonyLocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES.equals(i.getAction()))
                .collect(Collectors.toList());
    }
}
