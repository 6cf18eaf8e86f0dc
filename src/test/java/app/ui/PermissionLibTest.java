package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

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
        AppHarness.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000);
        assertEquals(Arrays.asList("check 50001", "caught 100", "camera 50002"), AppHarness.prints());
    }
}
