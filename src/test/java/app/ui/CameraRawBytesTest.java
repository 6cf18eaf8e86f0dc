/*
 * Checks that the script function release, loaded from jobs/camera.js, deletes a captured photo
 * and its thumbnail from the cache directory when it is handed a RawBytes built from the photo's
 * file Uri. The call is posted to the VM handler thread. The test then polls the script's prints
 * for released before it checks the files and the RawBytes content type.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/imaging")
public class CameraRawBytesTest {
    @Test
    public void releasingACapturedPhotoDeletesItAndItsThumbnail() throws Exception {
        AppHarness.start();
        File photo = new File(KonyMain.getAppContext().getCacheDir(), "IMG_7.jpg");
        File thumb = new File(KonyMain.getAppContext().getCacheDir(), "IMG_7Thumb.jpg");
        // Both files must exist first; otherwise the later check that they are gone would pass
        // without release doing anything.
        assertTrue(photo.createNewFile() && thumb.createNewFile());
        assertNull(AppHarness.require("jobs/camera.js"));
        // A capture's result as the camera hands it to the script.
        RawBytes raw = new RawBytes(Uri.fromFile(photo));
        Function release = (Function) KonyJSVM.getGlobal("release");
        // The script function runs on the VM handler thread, not the test thread; a failure there
        // is rethrown unchecked because a Runnable cannot throw checked exceptions.
        KonyMain.getVmHandlerHolder().post(() -> {
            try {
                release.execute(new Object[]{raw});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits up to 5000 ms for the script to print released, so the file checks below see the
        // finished release.
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("released"), 5000));
        assertFalse(photo.exists() || thumb.exists());
        assertEquals(0, raw.getContentType());
    }
}
