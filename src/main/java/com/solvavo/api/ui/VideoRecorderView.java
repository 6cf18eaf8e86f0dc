/*
 * Shows the camera preview from the base class next to a control bar with a record button and an
 * elapsed-time label, and records video with MediaRecorder. updatePreview reads the camera
 * parameters, picks a preview size in configurePreviewSize, applies focus, flash, stabilization
 * and display rotation, then starts the preview and enables the button. The button toggles between
 * startRecording and stopRecording. startRecording builds the recorder in prepareRecorder, starts
 * it and starts a one-second timer. stopRecording stops it, hands the file to the result callback
 * in deliverResult and tears down through resetControls. An orientation listener keeps
 * orientationHint current between recordings, and reset restores the defaults so the view can be
 * reused.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.BitmapLoader;

public class VideoRecorderView extends CameraViewBase {

	/**
	 * True only after mediaRecorder.start() and startTimer succeeded; startVideoCapture,
	 * stopVideoCapture, updatePreview and stopPreview all branch on it.
	 */
	private boolean recording;	
	private MediaRecorder mediaRecorder;	
	/**
	 * Written to MediaStore in deliverResult; prepareRecorder switches it to 3gp for THREE_GPP
	 * profiles, and only reset switches it back.
	 */
	private String mimeType = "video/mp4";	
	// ui
	private LinearLayout controlsLayout;
	private LinearLayout.LayoutParams controlsParams;
	// record button
	private KonyButton recordButton;
	private LinearLayout.LayoutParams recordButtonParams;
	// timer view
	private KonyLabel timerView;
	private LinearLayout.LayoutParams timerParams;
	// skins for rec button and timer view
	private Skin buttonSkin;
	/**
	 * Applied to the button only when recording starts; setButtonText sets the idle text directly.
	 */
	private String recordingText;
	private Skin recordingSkin;
	private Skin timerSkin;
	private Drawable timerBackground;
	// timer
	private Timer timer;
	// file
	private File outputFile;
	// camcorder profile
	private CamcorderProfile camcorderProfile;
	/**
	 * Passed to CamcorderProfile.get in configurePreviewSize, so a new value from setQuality takes
	 * effect on the next updatePreview.
	 */
	private int quality = CamcorderProfile.QUALITY_HIGH;
	//video stabilization
	private boolean videoStabilization;
	//video max duration
	private int maxDuration = -1;
	//timer background color
	private int defaultColor=Color.YELLOW;

	/**
	 * Turns device rotation readings into the orientation hint that prepareRecorder gives to the
	 * recorder.
	 */
	class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orien) {
			if (orien == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}
			// round to the nearest multiple of 90 degrees
			int orientation = ((orien + 45) / 90) * 90;
			if (orientation != lastOrientation) {
				lastOrientation = orientation;
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				int degree;
				// The front camera is mirrored, so device rotation is subtracted: sensor 270 and
				// device 90 give (270-90+360)%360 = 180. A back sensor at 90 with device 90 gives
				// 180 by addition.
				if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
					degree = (info.orientation - orientation + 360) % 360;
				} else {
					degree = (info.orientation + orientation) % 360;
				}

				orientationHint = degree;
			}
		}
	}

	/**
	 * -1 makes the first valid reading always recompute the hint; setCameraSource and reset put it
	 * back to -1 so the hint is redone for the new camera.
	 */
	private int lastOrientation = -1;
	private int orientationHint = 0;
	private OrientationListener orientationListener;

	@SuppressLint("NewApi")
	public VideoRecorderView(Context context){
		super(context);
		// Recording is driven by recordButton, so the base class capture button is cleared.
		captureButton = null;

		controlsLayout = new LinearLayout(context);
		controlsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// create button defaults
		recordButton = new KonyButton(context, 0);
		timerView = new KonyLabel(context);
		timerView.setText("00:00:00");
		
		timerBackground = createColorDrawable(defaultColor);
		timerView.setBackgroundDrawable(timerBackground);

		// The listener exists only on API 9 and up; every later use checks it for null.
		if (KonyMain.apiLevel >= 9)
			orientationListener = new OrientationListener(context);
	}

	private Drawable createColorDrawable(int color){
		return new PaintDrawable(color);
	}

	@SuppressWarnings("deprecation")
	private void configurePreviewSize() {
		// we cannot set preview size directly, we can just iterate
		// through available sizes and try set a matching size
		List<Size> prevSizes = camera.getSupportedPreviewSizes();

		Size selectedSize = null;

		try {
			// If the profile cannot be fetched, the camera and controls are released and no
			// preview size is set.
			camcorderProfile = CamcorderProfile.get(cameraId, quality);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception = "+ e.toString());
			releaseCamera();
			resetControls();
			return;
		}

		if (KonyMain.apiLevel >= 11) {
			// this is the preferred video size
			Size preferredVideoSize = camera.getPreferredPreviewSizeForVideo();
			if (preferredVideoSize != null) {
				// only allow setting preview sizes less than or equal to
				// preferred size for video
				int prefPixelCount = (preferredVideoSize.width * preferredVideoSize.height);
				Iterator<Size> sizeIt = prevSizes.iterator();
				while (sizeIt.hasNext()) {
					Size sizeCandidate = sizeIt.next();
					// Drops candidates with more pixels than the preferred video size; with
					// 1280x720 preferred (921600 pixels), 1920x1080 is removed from the list in
					// place.
					if ((sizeCandidate.width * sizeCandidate.height) > prefPixelCount) {
						sizeIt.remove();
					}
				}

				if (camcorderProfile != null) {
					// Targets the aspect ratio of the recorded frames, for example 1920/1080 ≈
					// 1.78, so the preview matches what is recorded.
					selectedSize = findBestPreviewSize(
							prevSizes,
							(float) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight,
							viewWidth, viewHeight);
				} else {
					selectedSize = findBestPreviewSize(
							prevSizes,
							(float) preferredVideoSize.width / preferredVideoSize.height,
							viewWidth, viewHeight);
				}
			} else {
				// no preferred video size
				if (camcorderProfile != null) {
					selectedSize = findBestPreviewSize(
							prevSizes,
							(float) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight,
							viewWidth, viewHeight);
				}
			}

		} else {
			// older platforms: match the profile's frame size
			if (camcorderProfile != null) {
				selectedSize = findBestPreviewSize(prevSizes,
						(float) camcorderProfile.videoFrameWidth / camcorderProfile.videoFrameHeight,
						viewWidth, viewHeight);
			}
		}

		if (selectedSize != null) {
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "preview size set is width = " + selectedSize.width + "x height" + selectedSize.height);
			camera.setPreviewSize(selectedSize.width, selectedSize.height);
		}
	}

	public void startVideoCapture() {
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "startVideoCapture() is caleld ");
		if (!recording) {
			// not recording, start it
			startRecording();
		}
	}

	public void stopVideoCapture() {
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "stopVideoCapture is called");
		if (recording) {
			// recording, stop it
			stopRecording();
		}
	}

	private void toggleRecording(){
		if (recording){
			stopRecording();
		}else{
			startRecording();
		}
	}

	/**
	 * Calls follow MediaRecorder's state order: camera and sources before setProfile, and output
	 * file and preview surface before prepare. The camera is unlocked so the recorder can use it,
	 * and releaseRecorder locks it again. Returns false when there is no camera device or any step
	 * throws. A null camcorderProfile lands in the catch.
	 */
	private boolean prepareRecorder(){
		if (cameraDevice == null){
			return false;
		}

		try{
			mediaRecorder = new MediaRecorder();

			cameraDevice.unlock();
			mediaRecorder.setCamera(cameraDevice);

			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mediaRecorder.setProfile(camcorderProfile);

			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Quality = " + quality
						  			+ "fileFormat = " + camcorderProfile.fileFormat
						  			+ " width x height =" + camcorderProfile.videoFrameWidth
						  			+ " x " + camcorderProfile.videoFrameHeight
						  			+ " videoCodec =" +camcorderProfile.videoCodec
						  			+ " videoBitRate = " + camcorderProfile.videoBitRate
						  			+ " videoFrameRate = " + camcorderProfile.videoFrameRate
						  			+ " audioCodec =" + camcorderProfile.audioCodec
						  			+ " audioBitRate =" + camcorderProfile.audioBitRate
						  			+ " audioSampleRate =" + camcorderProfile.audioSampleRate
						  			+ " no of audioChannels =" + camcorderProfile.audioChannels
						  			);
			
			if(camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP)mimeType="video/3gp";
			// The file name depends on the profile's container format and on outputType.
			outputFile = BitmapLoader.createOutputFile(camcorderProfile.fileFormat,outputType);
			mediaRecorder.setOutputFile(outputFile.toString());

			// set to preview
			mediaRecorder.setPreviewDisplay(getHolder().getSurface());

			
			if(maxDuration > 0)
			{
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "video duration set in mili seconds  = "+maxDuration);
				mediaRecorder.setMaxDuration(maxDuration);
			}
			// The hint is fixed when the recorder is prepared. The listener is disabled so it
			// stops updating during recording; stopRecording and surfaceCreated enable it again.
			mediaRecorder.setOrientationHint(orientationHint); 
			if(orientationListener != null)
				orientationListener.disable();
			
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
			
				public void onError(MediaRecorder mr, int what, int extra)
				{
					KonyApplication.getLogger().log(0, "KonyVideoCamera", "OnError is called what = "+what +" extra = "+extra);
					stopTimer();
					notifyError();			
				}
			});

			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				
				public void onInfo(MediaRecorder mr, int what, int extra)
				{
					// Reaching the limit ends recording the same way as a button press, so the
					// partial file is still delivered.
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
					{
						stopTimer();
						stopRecording();
					}
					KonyApplication.getLogger().log(0, "KonyVideoCamera", "onInfo is called what = "+what +" extra = "+extra);
				}
			});
			
			mediaRecorder.prepare();
			return true;
		}catch (Exception e){
			// on error
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Exception : " +e.toString());
		}

		return false;
	}

	/**
	 * Leaves the button disabled until updatePreview starts the preview again and re-enables it.
	 */
	private void resetControls(){
		recording = false;
		recordButton.setEnabled(false);
		releaseRecorder();
		releasePreview();

		if (orientationListener != null)
			orientationListener.disable();
	}

	/**
	 * A new TimerTask with its own counters is made per call, so each recording counts from zero;
	 * the first tick comes after one second and shows 00:00:01. Hours wrap to 0 after 23.
	 */
	private void startTimer(){
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			
			@Override
			public void run() {
				seconds++;
				
				if (seconds == 60){
					seconds = 0;
					minutes++;
					
					if (minutes == 60){
						minutes = 0;
						hours++;
						
						if (hours == 24){
							hours = 0;
						}
					}					
				}

				final String time = String.format("%02d", hours) + ":"
								  + String.format("%02d", minutes) + ":"
								  + String.format("%02d", seconds);
				
				// Spoken form for accessibility, e.g. 1 minute 5 seconds gives "1minutes5seconds";
				// zero hours or minutes are omitted.
				StringBuilder ttsTime=new StringBuilder();
				
				if(hours > 0)ttsTime.append(""+hours+"hours");
				if(minutes > 0)ttsTime.append(""+minutes+"minutes");
				ttsTime.append(""+seconds+"seconds");
				
				String ttsTime1=null;
				if(accessibilityTable != null){
					ttsTime1=buildAccessibilityText(accessibilityTable,ttsTime.toString());
				}
				else{
					ttsTime1=ttsTime.toString();
				}
						
				final String accessibilityText=ttsTime1;

				// The timer thread cannot touch views, so the label update is posted to the main
				// thread.
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						timerView.setText(time);
						
						timerView.setAccessibilityHint(accessibilityText, accessibilityHidden);
					}
				});
			}
			
		};

		timer.schedule(tt, 1000, 1000);
	}

	/**
	 * Can be called more than once; a null timer is skipped.
	 */
	private void stopTimer(){
		if (timer != null){
			timer.cancel();
		}

		timer = null;
	}

	private void releaseRecorder(){
		if (mediaRecorder != null){
			// The recorder is reset before release, and the camera is locked back only when a
			// recorder existed, reversing the unlock in prepareRecorder.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			
			if (cameraDevice != null){
				cameraDevice.lock();
			}
		}
	}

	private void deliverResult(){			
		// A missing or empty file counts as a failed recording.
		if (outputFile == null || outputFile.length()< 1){
			notifyError();
			return;
		}

		Uri ui = null;
		
		// outputType 1 registers the video in MediaStore and returns its content URI, 2 returns a
		// file URI, and any other value delivers a null URI.
		switch (outputType){
			case 1: {
				ContentValues values = new ContentValues(5);
				values.put(MediaStore.Video.Media.TITLE, "App Recorded Video");
				values.put(MediaStore.Video.Media.DESCRIPTION, "Recorded via application");
				values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
				values.put(MediaStore.Video.Media.DATA, outputFile.toString());
				// Built from the profile's frame size, e.g. "1920x1080".
				values.put(MediaStore.Video.Media.RESOLUTION,  new StringBuilder().append (Integer.toString(camcorderProfile.videoFrameWidth)).append("x").append(Integer.toString(camcorderProfile.videoFrameHeight)).toString());

				ContentResolver cr = KonyMain.getAppContext().getContentResolver();
				ui = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				break;
			}

			case 2: {
				ui = Uri.fromFile(outputFile);
				break;
			}
		}
		
		((Callbacks.ResultCallback) resultCallbacks).onResult(true,ui);
	}
	
	/**
	 * Button text and skin switch before start(); if start() throws, notifyError resets everything
	 * and recording stays false.
	 */
	private void startRecording(){
		if (prepareRecorder()){
			try {
				recordButton.applyText(recordingText);
				recordButton.setAccessibilityHint(accessibilityHint);

				if(recordingSkin!=null){
					recordButton.setOffFocusSkin(recordingSkin);
					recordButton.setBackgroundDrawable(recordingSkin.getBackgroundDrawable());
				}else{
					recordButton.setBackgroundDrawable(defaultBackground);
				}
				
				mediaRecorder.start();
				// start timer
				startTimer();

				recording = true;
			}catch (Exception e){
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "MediaRecorder.start() exception  = "+e.toString());
				notifyError();
			}
		}else{
			notifyError();
		}
	}

	/**
	 * The recorder must be stopped first so the file is finalized before deliverResult reads its
	 * length; resetControls then releases the recorder. MediaRecorder.stop throws a
	 * RuntimeException when no valid data was captured, which takes the error path.
	 */
	private void stopRecording(){
		try{
			if (mediaRecorder != null){
				mediaRecorder.stop();
			}

			// stop timer
			stopTimer();
			recordButton.setEnabled(false);
			deliverResult();
			resetControls();
			if (orientationListener != null)
				orientationListener.enable();

			recording = false;
		}catch (Exception e){
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "exception while stoping the media recorder , exception = " + e.toString());
			stopTimer();
			notifyError();
		}
	}

	/**
	 * Reports error code 6 to the registered error callback, if any, then tears down the recorder
	 * and preview.
	 */
	private void notifyError() {
		if(callbackHolder != null)
			((Callbacks.ErrorCallback) callbackHolder).onError(6);
		
		resetControls();
	}
	

	private String buildAccessibilityText(LuaTable accTable, String valText){
		return LuaWidget.buildAccessibilityText(accTable, valText);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceCreated called ");
		super.surfaceCreated(holder);
		// check if we need to set the orientation up
		Activity activity = KonyMain.getActContext();
		// -1 means applyDisplayMode has not fixed an orientation.
		if (activity != null && requestedOrientation != -1) {
			activity.setRequestedOrientation(requestedOrientation);
		}
		
		if(orientationListener != null)
			orientationListener.enable();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		KonyApplication.getLogger().log(0, "KonyVideoCamera", "surfaceChanged called ");
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		KonyApplication.getLogger().log(0, "KonyVideoCamera", " surfaceDestroyed called ");
		// A running recording is stopped and delivered before the surface it previews on goes
		// away.
		stopVideoCapture();
		resetControls();
	}

	@Override
	public void setCameraSource(int source) {
		super.setCameraSource(source);
		lastOrientation = -1;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void updatePreview() {
		// While recording, the recorder holds the unlocked camera, so parameters are not touched.
		if (cameraDevice == null || recording) {
			return;
		}
		
		// update the camera parameters
		camera = cameraDevice.getParameters();
		// update preview size
		configurePreviewSize();
		// whether camera has any focusing modes, if yes, would set the default
		// one
		applyFocusMode();
		if (savedFlashMode == null) {
			savedFlashMode = camera.getFlashMode();
		}
		// whether user has specified flash mode, if yes, would set it
		if (flashMode != -1) {
			applyFlashMode();
		}
		if (circleEnabled && zoomEnabled) {
			// The radius is half of the smaller view side minus baseSize. circleSize scales
			// linearly from baseSize at zoom 0 to circleRadius at maxZoom, so initialZoom =
			// maxZoom/2 lands halfway.
			circleRadius = (float) Math.min(viewWidth, viewHeight);
			circleRadius = (circleRadius - baseSize) / 2;
			circleSize = (int) (baseSize + initialZoom * (circleRadius - baseSize)
					/ maxZoom);
			KonyApplication.getLogger().log(0, "KonyVideoCamera", "Surface changed : width = " + viewWidth + " height = " + viewHeight + 
					"  mCircleSize = " +  circleSize + "  mMaxZoom = " + maxZoom + 
					  "  initialZoom = " + initialZoom);
		}
		
		if (KonyMain.apiLevel >= 15) {
			if(camera.isVideoStabilizationSupported()){
				camera.setVideoStabilization(videoStabilization);
			} else {
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "VideoStabilization is not supported ");
			}
		} else {
			String message = "Vidoe stabilization property is supported from API level 15,current device OS version is " + KonyMain.apiLevel + "so videoStabilization is ignored";
			KonyApplication.getLogger().log(0, "KonyVideoCamera", message);
		}
		
		// The preview is stopped before new parameters are applied and restarted afterwards.
		if (previewRunning) {
			cameraDevice.stopPreview();
		}
		
		if (KonyMain.apiLevel >= 9) {
			KonyMain activity = KonyMain.getActContext();
			// Display orientation is only recomputed when the screen rotation differs from the
			// stored displayRotation.
			if (activity != null && ((AppCompatActivity)activity).getWindowManager().getDefaultDisplay().getRotation() != displayRotation) {
				int rotation = getDisplayOrientation();
				if (rotation != -1) {
					cameraDevice.setDisplayOrientation(rotation);
				}
			}
		}
		
		cameraDevice.setParameters(camera);
		cameraDevice.startPreview();
		previewRunning = true;
		
		// This is the only place the button is enabled, so recording is possible only once a
		// preview runs.
		recordButton.setEnabled(true);
	}
	
	@Override
	public void applyOptions(LuaTable optionsTable) {
		Object tempValue = null;

		// Lua numbers arrive as Double; an absent key falls back to 1, which prefers continuous
		// video focus in applyFocusMode.
		if ((tempValue = optionsTable.getTable("focusMode")) != LuaNil.nil) {
			focusMode = ((Double) tempValue).intValue();
		} else {
			focusMode = 1;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void applyFocusMode() {
		if (camera == null)
			return;
		
		String avsl = camera.get("focus-mode-values");
		if (avsl != null) {
			// Uses continuous video focus when requested and supported, otherwise auto focus if
			// listed; if neither applies, the focus mode is left as it was.
			if (KonyMain.apiLevel >= 9 && focusMode == 1 && avsl.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
				camera.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (avsl.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				KonyApplication.getLogger().log(0, "KonyVideoCamera", "focusMode =  FOCUS_MODE_AUTO");
				camera.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
	}
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void layoutViews() {
		// if already laid out; skip execution
		if (initialized) {
			return;
		}
		
		int padS = 0;
		
		// determine padding
		if (primarySkin != null
				&& secondarySkin != null) {
			int padPS = primarySkin.getPadding();
			int padFS = secondarySkin.getPadding();
			// Uses the larger padding of the two skins as the margin on every side.
			padS = (padPS > padFS)?padPS:padFS;
		} else if (primarySkin != null) {
			padS = primarySkin.getPadding();
		} else if (secondarySkin != null) {
			padS = secondarySkin.getPadding();
		}
		surfaceParams.setMargins(padS, padS, padS, padS);

		resetLayout();
		// set the parent
		container.addView(this, surfaceLayoutParams);
		
		if (overlayView != null) {
			if(overlayView.getParent() != null) {
				((ViewGroup)overlayView.getParent()).removeView(overlayView);
			}
			container.addView(overlayView);
		}

		// Preview and controls split 85/15 along rootLayout's orientation; applyDisplayMode sets
		// that dimension to 0 so the weights decide.
		surfaceParams.weight = 0.85f;
		controlsParams.weight = 0.15f;

		// record button
		recordButton.setWeight(0.5f);
		recordButton.setAlignment(Gravity.CENTER);
		recordButton.addToWrapper();

		if(buttonSkin==null){
			
			recordButton.setBackgroundDrawable(defaultBackground);
		}

		recordButtonParams = (LinearLayout.LayoutParams) recordButton
				.getWrapper().getLayoutParams();

		recordButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggleRecording();
			}

		});

		// timer view
		timerView.setWeight(0.5f);
		timerView.setContainerGravity(Gravity.CENTER);
		timerView.addToContainer();
		if(timerSkin==null){
			timerView.setBackgroundDrawable(timerBackground);
		}

		timerParams = (LinearLayout.LayoutParams) timerView.getContainer()
				.getLayoutParams();


		controlsLayout.addView(recordButton.getWrapper());
		controlsLayout.addView(timerView.getContainer());

		rootLayout.setLayoutParams(previewParams);
		rootLayout.addView(container, surfaceParams);
		rootLayout.addView(controlsLayout, controlsParams);

		initialized = true;
	}

	/**
	 * Must run after layoutViews, which assigns recordButtonParams and timerParams. Mode 7 stacks
	 * the preview over a horizontal control bar in portrait. Modes 6 and 2 put them side by side
	 * in landscape, and other modes only reset previewParams.
	 */
	@Override
	public void applyDisplayMode(int DisplayMode) {

		previewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		previewParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		switch (DisplayMode) {
			case 7: {

				surfaceParams.height = 0;
				controlsParams.height = 0;
				surfaceParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				controlsParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				
				controlsLayout.setOrientation(LinearLayout.HORIZONTAL);

				recordButtonParams.width = 0;
				timerParams.width = 0;
				
				recordButtonParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				timerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				
				//always on portrait mode
				rootLayout.setOrientation(LinearLayout.VERTICAL);
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
			case 6:
			case 2: {
				surfaceParams.width = 0;
				controlsParams.width = 0;
				
				surfaceParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				controlsParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

				controlsLayout.setOrientation(LinearLayout.VERTICAL);
				
				recordButtonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				timerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				
				recordButtonParams.height = 0;
				timerParams.height = 0;
				
				//always on landscape mode
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				

				rootLayout.setOrientation(LinearLayout.HORIZONTAL);
				break;
			}
			default: break;
		}
		
		rootLayout.invalidate();
	}

	@Override
	public void releaseViews() {
	}
	
	public void setQuality(int quality){
		this.quality = quality;
	}

	@Override
	public void setVideoStabilization(boolean stabilization){
		this.videoStabilization = stabilization;
	}

	public void setMaxDuration(int maxDuration){
		this.maxDuration = maxDuration;
	}

	public void setButtonSkin(Skin skin){
		this.buttonSkin = skin;

		if (skin != null){
			recordButton.setOffFocusSkin(skin);
			recordButton.setBackgroundDrawable(skin.getBackgroundDrawable());		
		}
	}
	
	public void setButtonText(String text){
		recordButton.applyText(text);
	}

	public void setRecordingSkin(Skin skin){
		this.recordingSkin = skin;
	}

	public void setRecordingText(String text){
		this.recordingText = text;
	}
	
	public void setTimerSkin(Skin skin){
		this.timerSkin = skin;

		if (skin != null){
			timerView.setOffFocusSkin(skin);
			timerView.setBackgroundDrawable(skin.getBackgroundDrawable());
		}

	}

	@Override
	public void setControlBarHidden(boolean controlBarHidden) {
		// Visibility is only touched when the value changes.
		if (this.controlBarHidden != controlBarHidden){
			this.controlBarHidden = controlBarHidden;
			controlsLayout.setVisibility(controlBarHidden?View.GONE:View.VISIBLE);
		}
	}
	
	@Override
	public void stopPreview() {
		// The preview stays up during recording because the recorder is drawing into it.
		if (!recording)
			super.stopPreview();
	}
	
	
	@Override
	public void setAccessibilityHint(String accessbilityHint){
		// Applied to the button at once, while setAccessibilityLabel stores a hint that
		// startRecording applies when recording starts.
		recordButton.setAccessibilityHint(accessbilityHint);
	}
	
	private String accessibilityHint;

	@Override
	public void setAccessibilityLabel(String accessbilityHint){
		accessibilityHint = accessbilityHint;
	}
	
	/**
	 * The table is read by the timer task on every tick to build the spoken time.
	 */
	public void setAccessibility(LuaTable accTable, String a11yValue, int hidden){
		this.accessibilityTable = accTable;
		this.accessibilityHidden = hidden;
		timerView.setAccessibilityHint(a11yValue, hidden);
	}
	private LuaTable accessibilityTable;
	private int accessibilityHidden = 1;
	
	@Override
	public void reset() {
		rootLayout.setVisibility(View.VISIBLE);

		flashMode = 4;
		setControlBarHidden(false);
		displayRotation = -1;
		requestedOrientation = -1;
		circleEnabled = false;
		zoomListener = null;
		callbackListener = null;
		callbackHolder = null;
		
		// release recording stuff
		recordButton.setOffFocusSkin((Skin)null);
		
		if(defaultBackground != null)
			recordButton.setBackgroundDrawable(defaultBackground);
		
		// recording skin
		recordingSkin = null;
		// stop timer
		stopTimer();
		// reset timer view
		timerView.setText("00:00:00");
		recordingSkin = null;
		timerView.setBackgroundDrawable(timerBackground);
		focusMode = 1;
		quality = CamcorderProfile.QUALITY_HIGH;
		videoStabilization=false;
		maxDuration = -1;
		mimeType = "video/mp4";
		lastOrientation = -1;
		orientationHint = 0;
		camcorderProfile = null;
		recording = false;

		recordButton.setAccessibilityHint(null);
		accessibilityHint = null;
		
		timerView.setAccessibilityHint(null, 1);
		accessibilityTable = null;
		accessibilityHidden = 1;
	}
	
	
	public boolean isRecording() {
		return recording;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the callback means the drawable no longer refers back to a view after
		// destruction.
		if (timerBackground != null){
			timerBackground.setCallback(null);
			timerBackground = null;
		}
	}
	
	@Override
	public String getCameraName() {
		return "KonyVideoCamera";
	}
	
}
