/*
 * Exercises the AR widget of the ar_renderer app without a camera: the test feeds the session a
 * tracked augmented image named poster, advances one frame by hand and then taps the scene view.
 * It checks that the frame anchored an ArOverlayNode for the poster in the scene, that the tap
 * placed model m2, and that a later script removed m2 from both the scene and the controller's
 * model map. The prints also record an add call refused with error 100 and a hosting result of
 * ERROR_NOT_AUTHORIZED.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.Node;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/ar_renderer")
public class ArRendererTest {
    @Test
    public void placesOverlayAndReportsCloudAnchor() throws Exception {
        // The device's GL ES 3 (the host reports no GL version).
        ArWidget.glVersionSupported = true;
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000));
        // The form's child ar is an ArWidget whose view is an ArController; its placeholder text
        // is checked before any image has been fed in.
        ArController controller = (ArController) ((ArWidget) main.getCurrentForm().getChildWidget("ar")).getWidget();
        assertEquals("Point at the poster", controller.placeholder.getText().toString());
        KonyArFragment fragment = controller.getFragment();
        AppHarness.require("later/run.js");
        // The camera sees the poster: the next frame places its overlay and polls the hosting.
        AugmentedImage poster = new AugmentedImage("poster", 0.2f, 0.2f);
        poster.setTracking(TrackingState.TRACKING, AugmentedImage.TrackingMethod.FULL_TRACKING);
        fragment.getArSceneView().getSession().imageUpdated(poster);
        fragment.frame();
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        assertEquals(Arrays.asList("shown",
                "add error 100 Invalid number of arguments or invalid type of arguments to arRenderer.add method",
                "detection 0 1", "host m1 1 ERROR_NOT_AUTHORIZED"), AppHarness.prints());
        assertTrue(fragment.anchorNodes.get(poster) instanceof ArOverlayNode);
        assertTrue(fragment.getArSceneView().getScene().getChildren().contains(fragment.anchorNodes.get(poster)));
        // A tap places model m2; remove takes it off the scene.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point, both at time 0, form the tap; both go through
            // the scene view's touch dispatch.
            fragment.getArSceneView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, 60f, 0));
        }
        Node model = controller.modelObjects.get("m2").node;
        assertTrue(fragment.getArSceneView().getScene().getChildren().contains(model));
        AppHarness.require("later/remove.js");
        assertTrue(AppHarness.waitFor(() -> !fragment.getArSceneView().getScene().getChildren().contains(model), 5000));
        assertFalse(controller.modelObjects.containsKey("m2"));
    }
}
