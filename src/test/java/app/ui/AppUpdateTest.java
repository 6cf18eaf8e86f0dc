package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.stream.Collectors;

import testing.AppHarness;
import testing.AppRunner;
import testing.gms.PlayServices;
import testing.gms.ShadowAppUpdateManagerFactory;
import testing.gms.ShadowPlayServicesAvailability;

/**
 * An update offered by the store: the check reports it (5033), the immediate flow is accepted (5021); in the
 * flexible flow the listener gets the install states.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPlayServicesAvailability.class, ShadowAppUpdateManagerFactory.class})
@AppRunner.App("src/test/apps/appupdate")
public class AppUpdateTest {
    @Test
    public void anOfferedUpdateIsReportedAndItsFlowAccepted() {
        PlayServices.install();
        AppHarness.start();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> ShadowAppUpdateManagerFactory.store != null
                && ShadowAppUpdateManagerFactory.store.isImmediateFlowVisible(), 5000));
        ShadowAppUpdateManagerFactory.store.userAcceptsUpdate();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("check 5033 5027 42", "request 5021"), AppHarness.prints());
        // The user cancels it and takes the flexible flow: the listener gets its install states, which come
        // faster than the script runs the callbacks; each callback reads its own.
        ShadowAppUpdateManagerFactory.store.userCancelsDownload();
        AppHarness.require("more/flexible.js");
        assertTrue(AppHarness.waitFor(() -> ShadowAppUpdateManagerFactory.store.isConfirmationDialogVisible(), 5000));
        ShadowAppUpdateManagerFactory.store.userAcceptsUpdate();
        ShadowAppUpdateManagerFactory.store.downloadStarts();
        ShadowAppUpdateManagerFactory.store.downloadCompletes();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 6, 5000));
        assertEquals(Arrays.asList("state 5017", "state 5016 downloading", "state 5011"), AppHarness.prints().stream()
                .filter(p -> p.startsWith("state")).collect(Collectors.toList()));
    }
}
