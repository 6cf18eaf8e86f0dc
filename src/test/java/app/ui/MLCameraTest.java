package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

/**
 * An ML camera widget in a form (Robolectric's camera stands for the device's): a wrong
 * classifier is error 101; once its surface is there the back camera previews and frames come
 * back to the camera while detecting (no classifier can be made here: TensorFlow Lite's native
 * library does not load); a camera without preview sizes gives onFailure code 3.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/ml_camera")
public class MLCameraTest {
    @Test
    public void mlCamera() throws Exception {
        AppCalls.backCamera(android.Manifest.permission.CAMERA);
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        MLCameraView view = (MLCameraView) main.getCurrentForm().getChildWidget("cam").widgetView;
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 640, 480);
        java.lang.reflect.Field field = MLCameraView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        byte[] frame = shadow.getAddedCallbackBuffers().get(0);
        shadow.invokePreviewCallback(frame);
        assertEquals(2, shadow.getAddedCallbackBuffers().size());
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        camera.setParameters(parameters);
        view.startPreview();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 3, 5000));
        assertEquals(Arrays.asList("error 101", "detecting", "failure cam 3"), AppHarness.prints());
    }
}
