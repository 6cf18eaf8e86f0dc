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
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/fgservice")
public class KonyForegroundServiceTest {
    @Test
    public void startsTheServiceWithItsNotificationOnceBackgroundLocationIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        KonyMain activity = AppHarness.start();
        AtomicReference<Object> error = new AtomicReference<>();
        KonyMain.getVmHandlerHolder().post(() -> {
            try {
                KonyForegroundServiceConnectionManager.getInstance().startForegroundService(new Object[]{1002.0, "x"});
            } catch (LuaError e) {
                error.set(e.getErrorCode());
            }
            KonyForegroundServiceConnectionManager.getInstance().startForegroundService(
                    new Object[]{1001.0, KonyJSVM.getGlobal("serviceConfig")});
        });
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        KonyForegroundService service = Robolectric.buildService(KonyForegroundService.class, start).create()
                .startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(100, error.get());
        assertEquals("Tracking", shadowOf(notification).getContentTitle().toString());
        assertEquals("Trip in progress", shadowOf(notification).getContentText().toString());
        assertEquals("Stop", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000);
        assertEquals(Arrays.asList("config ready", "stop pressed"), AppHarness.prints());
    }
}
