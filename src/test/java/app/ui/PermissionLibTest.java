/*
 * Checks the permission flow on a shadowed activity. A script asks for the camera, the test reads
 * the activity's last permission request and grants it through the harness, and the result reaches
 * the script. A contacts script then triggers a second request covering three permissions, which
 * the test grants too. Each wait is keyed on a new request object or on the print count.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/device")
public class PermissionLibTest {
    @Test
    public void aDeniedCameraIsRequestedAndTheGrantReachesTheScript() {
        KonyMain activity = AppHarness.start();
        AppHarness.require("more/permission.js");
        // Waits until the script's request has reached the activity, because the request is made
        // asynchronously.
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // Grants every permission in the last request, the camera here.
        AppHarness.answerPermissions(activity, true);
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        // The check line comes before the grant and the camera line after it, so their codes
        // differ.
        assertEquals(Arrays.asList("check 50001", "caught 100", "camera 50002"), AppHarness.prints());
        // contacts (with accounts) are in the manifest, so they are asked for too
        AppHarness.require("more/contacts.js");
        // Compared by identity with the camera request, so this waits for a new request object,
        // not just any request.
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != request, 5000);
        // The request lists three permissions in this order: read contacts, write contacts, then
        // accounts.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        AppHarness.answerPermissions(activity, true);
        AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000);
        // Index 3 is the fourth line, the one added by the contacts grant.
        assertEquals("contacts 50002", AppHarness.prints().get(3));
    }
}
