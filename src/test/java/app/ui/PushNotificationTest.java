/*
 * Checks that push registration waits for the notification permission. Start must request
 * POST_NOTIFICATIONS. The test grants it by calling the activity's result callback directly and
 * waits for the registration lines. It then creates the FCM listener service and passes it a
 * message whose data has content "hello", which the script prints.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.RemoteMessage;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/push")
public class PushNotificationTest {
    @Test
    public void registersAfterTheNotificationPermissionAndHandsMessagesToTheScript() {
        KonyMain activity = AppHarness.start();
        // The request is read at once, without a wait, so start itself must already have asked for
        // the permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // Calls the activity's callback directly with the request's own code and permissions,
        // bypassing the harness's grant helper.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant must bring the prints to four: three caught codes and the registration line.
        assertTrue(AppHarness.prints().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        // setupService creates the service and runs its onCreate before the message is delivered.
        // The message's data map holds content = "hello".
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(
                new RemoteMessage("1234", Collections.singletonMap("content", "hello")));
        AppHarness.waitFor(() -> AppHarness.prints().size() == 5, 5000);
        assertEquals(Arrays.asList("caught 1400", "caught 1401", "caught 1401", "registered 32", "online hello"),
                AppHarness.prints());
    }
}
