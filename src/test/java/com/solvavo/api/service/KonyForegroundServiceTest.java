/*
 * Grants notification and foreground location and starts the fgservice app. It runs more/start.js
 * on the VM thread and answers the resulting background-location request with a grant. It then
 * builds the started foreground service, checks its notification and presses the Stop action,
 * whose effect reaches the script.
 */
package com.solvavo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/fgservice")
public class KonyForegroundServiceTest {
    @Test
    public void startsTheServiceWithItsNotificationOnceBackgroundLocationIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Background location is not granted here, so the later request for it is the one the test
        // answers.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        KonyMain activity = AppHarness.start();
        // kony.application.startForegroundService waits on the VM thread for the permission answer.
        KonyMain.getVmHandlerHolder().post(() -> ((KonyJavaScriptVM) KonyMain.getScriptVM()).runScript("require", "more/start.js",
                (msg, code, ex) -> { }));
        // The return value is ignored; a null request would make the lines that follow fail.
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, request.requestedPermissions[0]);
        // Calling the activity's result method directly delivers the grant that the VM thread is
        // waiting for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The service is only recorded as started, so the test builds it itself from that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        // Runs create and then onStartCommand with flags 0 and start id 1, which makes the service
        // post its foreground notification.
        KonyForegroundService service = Robolectric.buildService(KonyForegroundService.class, start).create()
                .startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tracking", shadowOf(notification).getContentTitle().toString());
        assertEquals("Trip in progress", shadowOf(notification).getContentText().toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        // Sending the action's PendingIntent routes the press back to the script, which then
        // prints "stop pressed".
        notification.actions[0].actionIntent.send();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        // Expects three prints in order, with "caught 100" between the setup print and the stop
        // press.
        assertEquals(Arrays.asList("config ready", "caught 100", "stop pressed"), AppHarness.prints());
    }
}
