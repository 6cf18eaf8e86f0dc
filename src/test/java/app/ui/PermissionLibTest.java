package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/device")
public class PermissionLibTest {
    @Test
    public void aDeniedCameraIsRequestedAndTheGrantReachesTheScript() {
        KonyMain activity = AppHarness.start();
        AtomicReference<Object> status = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        KonyMain.getVmHandlerHolder().post(() -> {
            status.set(((LuaTable) PermissionLib.checkPermission(new Object[]{1003.0})[0]).getTable("status"));
            try {
                PermissionLib.requestPermission(new Object[]{1003.0});
            } catch (LuaError e) {
                error.set(e.getErrorCode());
            }
            PermissionLib.requestPermission(new Object[]{1003.0, KonyJSVM.getGlobal("onPermission")});
        });
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000);
        assertEquals(50001.0, status.get());
        assertEquals(100, error.get());
        assertEquals(Arrays.asList("camera 50002"), AppHarness.prints());
    }
}
