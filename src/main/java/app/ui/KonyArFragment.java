/*
 * Extends the Sceneform AR fragment to place image or video overlays on recognised augmented
 * images and to follow the hosting or resolving of cloud anchors held by an ArController. On each
 * frame, onUpdate first matches updated augmented images against the overlays map and adds,
 * pauses, resumes or removes anchor nodes. It then checks every model object whose status is 1 or
 * 2 and moves its anchor state on, reporting results through the controller. The overlays,
 * anchorNodes and controller modelObjects maps are read and changed while locked on themselves.
 * setController must run before the session is configured or frames arrive, since both dereference
 * the controller.
 */
package app.ui;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.google.ar.core.Anchor;
import com.google.ar.core.Anchor.CloudAnchorState;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.AugmentedImage.TrackingMethod;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene.OnPeekTouchListener;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import app.ui.ArController.AnchorState;
import app.ui.ArController.ArModelObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map.Entry;
import java.util.Set;

public class KonyArFragment extends ArFragment {

	/**
	 * Overlay nodes now in the scene, one per tracked augmented image. An entry is added when an
	 * image first gets full tracking and removed when its tracking stops.
	 */
	public LinkedHashMap<AugmentedImage, AnchorNode> anchorNodes = new LinkedHashMap<AugmentedImage, AnchorNode>();
	/**
	 * Overlays keyed by the augmented image name they belong to; while this is empty, augmented
	 * image processing is skipped on every frame.
	 */
	public LinkedHashMap<String, ArOverlay> overlays = new LinkedHashMap<String, ArOverlay>();
	private ArController arController = null;

	/**
	 * Works on a local copy of the anchor state and writes it back at the end. Cloud states that
	 * are neither an error nor SUCCESS leave the state unchanged, so the next frame checks again.
	 */
	private void updateCloudAnchor(ArModelObject modelObject) {
		AnchorState anchorState = modelObject.anchorState;
		Anchor anchor = modelObject.getAnchor();
		if (anchor == null || (anchorState != AnchorState.HOSTING && anchorState != AnchorState.RESOLVING)) {
			return;
		}

		CloudAnchorState cloudAnchorState = anchor.getCloudAnchorState();
		if ((anchorState == AnchorState.HOSTING)) {
			if (cloudAnchorState.isError()) {
				anchorState = AnchorState.NONE;
				arController.updateStatus(modelObject.hostKey, ArController.MSG_ERROR,
						"Error in hosting cloud anchor\n" + cloudAnchorState.name(), null, modelObject.info.id);
				synchronized (arController.modelObjects) {
					// On error, MSG_ERROR is reported with the cloud state name, and the model
					// object is dropped under the same lock that onUpdate uses to read the map.
					arController.removeEntry(modelObject.info.id);
				}
			} else if (cloudAnchorState == CloudAnchorState.SUCCESS) {
				anchorState = AnchorState.HOSTED;

				arController.updateStatus(modelObject.hostKey, ArController.MSG_SUCCESS, "Hosted successfully",
						anchor.getCloudAnchorId(), modelObject.info.id);
				// After hosting, the anchor is handed on only when the object still needs placing;
				// after resolving, it is always handed on.
				if (modelObject.needsPlacement) {
					arController.onCloudAnchorReady(modelObject, anchor);
				}
			}

		} else if (anchorState == AnchorState.RESOLVING) {
			if (cloudAnchorState.isError()) {
				anchorState = AnchorState.NONE;
				arController.updateStatus(modelObject.resolveKey, ArController.MSG_ERROR,
						"Error in resolving cloud anchor\n" + cloudAnchorState.name(), modelObject.info.id);
				synchronized (arController.modelObjects) {
					arController.removeEntry(modelObject.info.id);
				}
			} else if (cloudAnchorState == CloudAnchorState.SUCCESS) {
				anchorState = AnchorState.RESOLVED;
				arController.updateStatus(modelObject.resolveKey, ArController.MSG_SUCCESS, "Resolved successfully",
						modelObject.info.id);
				arController.onCloudAnchorReady(modelObject, anchor);
			}
		}
		modelObject.anchorState = anchorState;
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	private void processAugmentedImages() {
		synchronized (overlays) {
			// With no overlays nothing could be placed, so the frame is not queried.
			if (overlays.size() == 0)
				return;
		}
		Frame frame = getArSceneView().getArFrame();

		Collection<AugmentedImage> updatedAugmentedImages = frame.getUpdatedTrackables(AugmentedImage.class);
		for (AugmentedImage augmentedImage : updatedAugmentedImages) {
			switch (augmentedImage.getTrackingState()) {
			case PAUSED:
				break;

			// Once tracking has stopped, the node leaves both the map and the scene, and a video
			// node is also released.
			case STOPPED:
				AnchorNode stoppedNode = null;
				synchronized (anchorNodes) {
					stoppedNode = anchorNodes.remove(augmentedImage);
				}
				if (stoppedNode != null) {
					getArSceneView().getScene().removeChild(stoppedNode);
					if (stoppedNode instanceof AugmentedVideoOverlayNode) {
						((AugmentedVideoOverlayNode) stoppedNode).release();
					}
				}
				break;

			case TRACKING:
				AnchorNode node = null;
				synchronized (anchorNodes) {
					node = anchorNodes.get(augmentedImage);
				}
				// The pose is only estimated, so a video node is paused and no new node is added,
				// while any existing node stays in the map.
				if (augmentedImage.getTrackingMethod() == TrackingMethod.LAST_KNOWN_POSE) {
					if (node instanceof AugmentedVideoOverlayNode) {
						((AugmentedVideoOverlayNode) node).pause();
					}
					break;
				}

				if (augmentedImage.getTrackingMethod() == TrackingMethod.FULL_TRACKING) {
					if (node == null) { // Place a new renderable
						// The overlay type chooses the node: "image" makes an ArOverlayNode and
						// "video" an AugmentedVideoOverlayNode. Any other type, or an image name
						// with no overlay, places nothing; it is tried again on the image's next
						// update.
						ArOverlay overlay = null;
						synchronized (overlays) {
							overlay = overlays.get(augmentedImage.getName());
						}

						if (overlay != null) {
							if (overlay.getType().equals("image")) {
								AnchorNode overlayNode = new ArOverlayNode(getActivity(), augmentedImage, overlay);
								synchronized (anchorNodes) {
									anchorNodes.put(augmentedImage, overlayNode);
								}
								getArSceneView().getScene().addChild(overlayNode);
							} else if (overlay.getType().equals("video")) {
								AnchorNode overlayNode = new AugmentedVideoOverlayNode(getActivity(), augmentedImage,
										overlay);
								synchronized (anchorNodes) {
									anchorNodes.put(augmentedImage, overlayNode);
								}
								getArSceneView().getScene().addChild(overlayNode);
							}
						}
					} else {
						// When full tracking returns for an existing video node, playback paused
						// above resumes.
						if (node instanceof AugmentedVideoOverlayNode) {
							((AugmentedVideoOverlayNode) node).resume();
						}
					}
					break;

				}

			}
		}

	}

	public void setController(ArController controller) {
		arController = controller;
	}

	@Override
	protected Config getSessionConfiguration(Session session) {
		Config config = super.getSessionConfiguration(session);

		// Reads the controller, so setController must already have been called.
		if (arController.cloudAnchorsEnabled) {
			config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
		}
		return config;
	}

	protected void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (getActivity() != null) {
				// Keeps the screen on while the AR view has focus; onDestroy clears the flag.
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		try {
			// Every video node is released before the map is cleared. Any exception is logged at
			// level 0 and not rethrown.
			for (Entry<AugmentedImage, AnchorNode> entry : anchorNodes.entrySet()) {
				if (entry.getValue() instanceof AugmentedVideoOverlayNode) {
					((AugmentedVideoOverlayNode) entry.getValue()).release();
				}
			}
			anchorNodes.clear();
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "KonyArFragment", Log.getStackTraceString(e));
		}

	}

	OnPeekTouchListener peekTouchListener = new OnPeekTouchListener() {
		public void onPeekTouch(HitTestResult hitTestResult, MotionEvent pointerEvent) {
			// Only touches that hit no scene node are passed to the controller.
			if (hitTestResult.getNode() == null) {
				arController.handleTouch(pointerEvent);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	public void onUpdate(FrameTime frameTime) {
		super.onUpdate(frameTime);

		processAugmentedImages();
		Set<String> set = null;
		synchronized (arController.modelObjects) {
			// The loop iterates a snapshot of the keys, so the lock is not held while
			// updateCloudAnchor runs, and that call can remove entries from this map.
			set = new LinkedHashSet<String>(arController.modelObjects.keySet());
		}
		Iterator<String> itr = set.iterator();
		while (itr.hasNext()) {
			String k = itr.next();

			ArModelObject mo;
			synchronized (arController.modelObjects) {
				mo = arController.modelObjects.get(k);
			}
			// An entry removed after the snapshot was taken is skipped.
			if (mo == null)
				continue;
			int s = mo.status;
			// 1: waiting to be hosted, 2: waiting to be resolved
			if (s == 1 || s == 2)
				updateCloudAnchor(mo);
		}
	}
}
