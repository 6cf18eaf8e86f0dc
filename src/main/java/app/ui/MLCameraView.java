/*
 * A SurfaceView that shows the back camera's preview through the legacy Camera API and, while
 * detection is on, passes each NV21 preview frame to an ImageClassifier. The surface callbacks
 * drive the lifecycle: surfaceCreated checks permission and opens the camera, surfaceChanged
 * records the size and starts the preview, and surfaceDestroyed releases the camera. startPreview
 * chooses the preview size, focus mode and rotation, and queues one reusable buffer that the frame
 * callback hands back after each frame. Failures reach the CameraFailureListener as code 3 for
 * camera errors and 50001 for a refused permission.
 */
package app.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.List;

 public class MLCameraView extends SurfaceView implements SurfaceHolder.Callback,CameraLifecycle{
	private static String LOG_TAG = "KonyMLCamera";
	public static int status;
	private Camera camera;
	/**
	 * Holds -1 until a back camera is found. getDisplayOrientation reads camera info for this id.
	 */
	private int cameraId = -1;
	private SurfaceHolder   surfaceHolder;
	private boolean surfaceAvailable = false;
	int surfaceWidth;
	int surfaceHeight;
	private boolean detecting = false;
	private Camera.Size previewSize;

	private ImageClassifier imageClassifier;
	private CameraFailureListener failureListener;
	
	/**
	 * Set only after startPreview succeeds. A later startPreview uses it to stop the running
	 * preview before changing parameters, and releaseCamera uses it to decide whether to stop the
	 * preview.
	 */
	private boolean previewing = false;

	/**
	 * Once true, surfaceChanged may reopen a camera that releaseCamera has nulled, for example
	 * after an orientation change.
	 */
	private boolean permissionGranted = false;

	/**
	 * Opens the back camera and binds it to this view's holder without starting the preview. It
	 * returns false when no back camera exists or Camera.open throws, and the open failure is
	 * reported as code 3.
	 */
	public boolean openCamera() {
		KonyApplication.getLogger().log(0, LOG_TAG,"openCameraAndSetPreviewDisplay called");
		cameraId = findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
		if(cameraId == -1){
			return false;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			KonyApplication.getLogger().log(0, LOG_TAG,"Exception:"+e.toString());
			if(failureListener != null){
				failureListener.onCameraFailure(3);
			}
			return false;
		}
		if(camera != null){
			try {
				camera.setPreviewDisplay(getHolder());
			}catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG,"Exception:"+e.toString());
				if(failureListener != null){
					failureListener.onCameraFailure(3);
					releaseCamera();
					return false;
				}
			}
		}
		return true;
	}
	
	 public MLCameraView(Context context) {
		super(context);
		initHolder();
	}

	 
	/**
	 * Returns the index of the first camera facing the given direction, or -1 if no camera does.
	 */
	private static int findCameraId(int cameraDirection) {
		int cameraId = -1;
		// Search for the camera facing the given direction
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraDirection) {
				return i;
			}
		}
		return cameraId;
	}
	
	/**
	 * First looks for sizes whose aspect ratio is within 0.1 of the view's and takes the one
	 * closest in height. If none qualifies, it takes the size that fits inside the view and is
	 * nearest by Euclidean distance. It returns null when nothing fits.
	 */
	private Camera.Size chooseOptimalPreviewSize(int w, int h) {
		List<Camera.Size> sizes;
		double targetRatio;
		Camera.Size optimalSize = null;
		final double ASPECT_TOLERANCE = 0.1;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;
		int targetWidth = w;

		sizes = camera.getParameters().getSupportedPreviewSizes();
		KonyApplication.getLogger().log(0, LOG_TAG, "Previewsize list");
		for (Camera.Size size : sizes) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+size.width + " x " + size.height);
		}

		// Try to find an size match app ratio and size
		Camera.Size sizeTemp = sizes.get(0);
		// The view dimensions are swapped to match the orientation of the first supported size.
		// For example, a 1080x1920 portrait view checked against a landscape first size becomes
		// 1920x1080, a ratio of about 1.78.
		if (sizeTemp.width > sizeTemp.height) {
			if (w < h) {//swap
				int t = h;
				h = w;
				w = t;
			}
		} else {
			if (w > h) {
				int t = h;
				h = w;
				w = t;
			}
		}
		targetRatio = (double) w / h;
		targetHeight = h;
		targetWidth = w;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// With a target height of 1080, 1280x720 (ratio 1.78, difference 360) is replaced by
			// 1920x1080 (difference 0).
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find size match app ratio and size.
		// Find the size closest to the view that fits within it.
		if (optimalSize == null) {
			KonyApplication.getLogger().log(0, LOG_TAG, "optimalSize = null");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if ((size.width <= w) && (size.height <= h)) {
					double distance = Math.hypot(size.height - targetHeight,
							size.width - targetWidth);
					if (distance < minDiff) {
						optimalSize = size;
						minDiff = distance;
					}
				}
			}
		}
		if (optimalSize != null) {
			KonyApplication.getLogger()
					.log(0, LOG_TAG,
							"selected PreviewSize = "	+ optimalSize.width + " x " + optimalSize.height);
		}
		return optimalSize;
	}

	/**
	 * NV21 has 12 bits per pixel, so a 640x480 frame needs 3,686,400 bits, which is 460,800 bytes,
	 * plus one extra byte.
	 */
	private byte[] createPreviewBuffer(Camera.Size previewSize) {
		int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
		long sizeInBits = (long) previewSize.height * previewSize.width * bitsPerPixel;
		int bufferSize = (int) Math.ceil(sizeInBits / 8.0) + 1;
		// Creating the buffer.
		byte[] preiewBuffer = new byte[bufferSize];
		return preiewBuffer;
	}

	public void initHolder() {
	    surfaceHolder = getHolder();
	    surfaceHolder.addCallback(this);
	    surfaceHolder.setSizeFromLayout();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, LOG_TAG, "surfaceCreated called");
		surfaceAvailable = true;
		// When the check returns 50002, the code treats permission as granted and opens the camera
		// immediately. The preview then waits for surfaceChanged.
		int permissionStatus = PermissionManager.checkPermission(4);
		if(permissionStatus == 50002){
			permissionGranted = true;
			openCamera();
		}
		else{
			PermissionManager.requestPermission(4, new PermissionManager.PermissionCallback() {
				@Override
				public void onResult(int permissionStatus) {
					AppLogger logger = KonyApplication.getLogger();
					int status = MLCameraView.status;
					logger.log(0, LOG_TAG, "onPermissionsResult called");
		        	if(permissionStatus == 50002){
		        		permissionGranted = true;
		        		logger.log(0, LOG_TAG, "isSurfaceViewAvailable = "+ surfaceAvailable);
			        	// surfaceChanged may already have run while no camera was open, so with
			        	// the surface still present the preview is started here. Otherwise the
			        	// callback is registered again so that a new surface reaches this view.
			        	if(surfaceAvailable){
			        		openCamera();
			        		startPreview();
			        	} else {
			        		surfaceHolder.addCallback(MLCameraView.this);	
			        	}
		        	} else {
		        		logger.log(0, LOG_TAG, "PERMISSION_DENIED Error");
		        		if(failureListener != null){
							failureListener.onCameraFailure(50001);
						}
		        	}
				}
			});
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		KonyApplication.getLogger().log(0, LOG_TAG, "surfaceChanged called : width = " + width + "height = "+ height);
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		// Reopens the camera after a release, but only once permission is granted. If the camera
		// is still null, startPreview logs and returns.
		if(camera == null && permissionGranted){
			openCamera();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, LOG_TAG, "surfaceDestroyed called ");
		surfaceAvailable = false;
		releaseCamera();
	}
	
	public void setImageClassifier(ImageClassifier konyImageClassifier) {
		KonyApplication.getLogger().log(0, LOG_TAG, "setKonyImageClassifier called");
		this.imageClassifier = konyImageClassifier;
	}
	
	public void setFailureListener(CameraFailureListener mlCameraFailureListener) {
		KonyApplication.getLogger().log(0, LOG_TAG, "setOnMLCameraFailureListener called");
		this.failureListener = mlCameraFailureListener;
	}
	
	public void startDetection() {
		KonyApplication.getLogger().log(0, LOG_TAG, "startDetection called");
		// This flag only gates the frame callback. The preview keeps running while detection is
		// off.
		detecting = true;
		
	}
	
	public void stopDetection() {
		KonyApplication.getLogger().log(0, LOG_TAG, "stopDetection called");
		detecting = false;
	}
	
	public void startPreview() {
		KonyApplication.getLogger().log(0, LOG_TAG, "setCameraParametersAndStartPreview called");
		if (camera == null) {
			KonyApplication.getLogger().log(0, LOG_TAG, "mCamera is null");
			return;
		}
		try {
			// now get the parameters
			Camera.Parameters parameters = camera.getParameters();
			// get all supported preview size and find the best.
			previewSize = chooseOptimalPreviewSize(surfaceWidth, surfaceHeight);
			// When no size was chosen, the camera's current preview size stays in effect and is
			// read back later to size the callback buffer.
			if (previewSize != null)
				parameters.setPreviewSize(previewSize.width,
						previewSize.height);

			// now set the focus mode
			List<String> focusmodeLst = parameters.getSupportedFocusModes();
			if (focusmodeLst != null) {
				if (focusmodeLst.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
			}
			int rotation = getDisplayOrientation();
			// A value of -1 means no activity was available, so the orientation is left unchanged.
			if (rotation != -1) {
				camera.setDisplayOrientation(rotation);
				parameters.setRotation(rotation);
			}

			parameters.setPreviewFormat(ImageFormat.NV21);
			// With a callback buffer, frames are delivered only while a buffer is queued. So one
			// buffer is added here, and the frame callback queues it again after each frame.
			camera.setPreviewCallbackWithBuffer(previewCallback);
			if (previewSize == null) {
				previewSize = camera.getParameters().getPreviewSize();
			}
			camera.addCallbackBuffer(createPreviewBuffer(previewSize));
			if (previewing) {
				camera.stopPreview();
			}
			camera.setParameters(parameters);
			camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, LOG_TAG, e.toString());
			if(failureListener != null){
				failureListener.onCameraFailure(3);
			}
			releaseCamera();
		}
	}
	
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (detecting && imageClassifier != null) {
				imageClassifier.recognizeFrame(data,
						ImageFormat.NV21, previewSize.width,
						previewSize.height);
			}
			// The same array is queued again only after recognizeFrame returns, so the classifier
			// must not keep a reference to it. Until it is queued again, further frames are not
			// delivered.
			MLCameraView.this.camera.addCallbackBuffer(data);
		}
	};
	
	void applyVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Combines the camera's mounting angle with the display rotation. For a back camera at 90 with
	 * the display at 270: (90-270+360)%360 = 180. For a front camera at 270 with the display at
	 * 90: (270+90)%360 = 0, then (360-0)%360 = 0.
	 */
	public int getDisplayOrientation() {
		AppCompatActivity context = KonyMain.getActContext();
		if (context == null) {
			return -1;
		}
		int degrees = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int rotation = context.getWindowManager().getDefaultDisplay()
				.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int result = (info.orientation + degrees) % 360;
			return (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			return (info.orientation - degrees + 360) % 360;
		}
	}

	/**
	 * Only releases the camera. A later surfaceChanged reopens it with the new dimensions.
	 */
	public void onOrientationChanged() {
		KonyApplication.getLogger().log(0, LOG_TAG, "handleOrientationChange is called");
        releaseCamera();
	}


	/**
	 * If the camera is already null, only the stored surface size is touched. The size is zeroed
	 * until the next surfaceChanged records it again.
	 */
	public void releaseCamera() {
		KonyApplication.getLogger().log(0, LOG_TAG, "releaseCameraResource() called ");
		// stop camera preview
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		surfaceWidth = 0;
		surfaceHeight = 0;
	}


	public void releaseResources() {
		releaseCamera();
	}


	/**
	 * Reports the log tag as the widget type.
	 */
	@Override
	public String getWidgetType() {
		return LOG_TAG;
	}

	
	public interface CameraFailureListener {
		void onCameraFailure(int code);
	}

}
