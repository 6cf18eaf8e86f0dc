/*
 * Starts the app, whose script creates geofences and prints three results, then reads
 * geoFenceRequestIds from KonyDataStore. It simulates a reboot through KonyBootCompletedReceiver
 * and checks that the fence is registered again. Finally it runs later/clear.js and checks that
 * the stored table is empty.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solvavo.android.KonyBootCompletedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Hashtable;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.ShadowLocationServices;
import testing.gms.ShadowPlayServicesAvailability;
import testing.gms.PlayServices;

/**
 * kony.location.createGeofences registers the valid fences and keeps them in the store (a
 * repeated id is error 100, a bad radius 101); after a reboot they are registered again;
 * clearAllGeofences empties the store.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowLocationServices.class})
@AppRunner.App("src/test/apps/geofences")
public class GeofencesTest {
    @Test
    public void createAndClear() {
        PlayServices.install();
        PlayServices.grantLocation();
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals(Arrays.asList("ERROR home 100", "ERROR work 101", "SUCCESS undefined 103"), AppHarness.prints());
        // A new KonyDataStore on the application context reads the table the app wrote.
        KonyDataStore store = new KonyDataStore(RuntimeEnvironment.getApplication());
        // Only home is kept; the fences that printed errors were not stored.
        assertEquals("[home]", ((Hashtable<?, ?>) store.get("geoFenceRequestIds")).keySet().toString());
        // Clearing the shadow's registered fences first means home can reappear only through the
        // boot receiver.
        PlayServices.geofences().clear();
        new KonyBootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AppHarness.waitFor(() -> PlayServices.geofences().contains("home"), 3000));
        AppHarness.require("later/clear.js");
        // The result is ignored; the assertion on the next line checks the same condition.
        AppHarness.waitFor(() -> ((Hashtable<?, ?>) store.get("geoFenceRequestIds")).isEmpty(), 3000);
        assertTrue(((Hashtable<?, ?>) store.get("geoFenceRequestIds")).isEmpty());
    }
}
