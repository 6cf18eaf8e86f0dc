package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * The preview surface of a camera widget: it opens the camera (the source's facing) when its
 * surface is there, lays the surface out in a container within a root layout beside the view's
 * controls, and keeps the settings (flash, zoom circle, focus, skins, orientation) that the
 * capture view applies. The capture view (photo or video) makes the controls and the preview.
 */
public abstract class CameraViewBase extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "KonyCameraView";
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 2;
    public static final int FLASH_ALWAYS = 3;
    public static final int FLASH_OFF = 4;

    protected Camera cameraDevice;
    protected Camera.Parameters camera;
    protected int cameraId;
    protected int viewWidth;
    protected int viewHeight;
    protected View captureButton;
    /** 1: the result goes to the media store, 2: a file Uri. */
    protected int outputType = 2;
    protected Object resultCallbacks;
    protected Object callbackHolder;
    protected Object zoomListener;
    protected Object callbackListener;
    protected int flashMode = FLASH_OFF;
    protected String savedFlashMode;
    protected boolean circleEnabled;
    protected boolean zoomEnabled;
    protected float circleRadius;
    protected int circleSize;
    protected int baseSize = 100;
    protected int initialZoom;
    protected int maxZoom;
    protected int focusMode = 1;
    protected int requestedOrientation = -1;
    protected int displayRotation = -1;
    protected boolean previewRunning;
    protected boolean controlBarHidden;
    protected boolean initialized;
    protected Skin primarySkin;
    protected Skin secondarySkin;
    protected View overlayView;
    protected Drawable defaultBackground = new PaintDrawable(Color.LTGRAY);
    protected final LinearLayout rootLayout;
    protected final FrameLayout container;
    protected final LinearLayout.LayoutParams previewParams;
    protected final LinearLayout.LayoutParams surfaceParams;
    protected final FrameLayout.LayoutParams surfaceLayoutParams;

    public CameraViewBase(Context context) {
        super(context);
        getHolder().addCallback(this);
        rootLayout = new LinearLayout(context);
        container = new FrameLayout(context);
        previewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        surfaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        surfaceLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** The widget's view: the root layout with the preview and the controls, laid out on first use. */
    public View getView() {
        layoutViews();
        return rootLayout;
    }

    public void setResultCallback(Callbacks.ResultCallback callback) {
        resultCallbacks = callback;
    }

    public void setErrorCallback(Callbacks.ErrorCallback callback) {
        callbackHolder = callback;
    }

    public void setFlashMode(int mode) {
        flashMode = mode;
    }

    public void setSkins(Skin primary, Skin secondary) {
        primarySkin = primary;
        secondarySkin = secondary;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (cameraDevice == null) {
            openCamera(holder);
        }
        updatePreview();
    }

    /** Opens the camera of cameraId and shows its preview on the surface; false when it can't be had. */
    protected boolean openCamera(SurfaceHolder holder) {
        if (cameraDevice != null) {
            return true;
        }
        try {
            cameraDevice = Camera.open(cameraId);
            cameraDevice.setPreviewDisplay(holder);
            return true;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "camera " + cameraId + " not opened: " + e);
            releaseCamera();
            return false;
        }
    }

    /** The first camera facing the source (0 back, 1 front); the camera is opened again on the next surface. */
    public void setCameraSource(int source) {
        int facing = source == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                if (i != cameraId) {
                    cameraId = i;
                    releaseCamera();
                }
                return;
            }
        }
    }

    public void stopPreview() {
        releasePreview();
    }

    protected void releasePreview() {
        if (cameraDevice != null && previewRunning) {
            cameraDevice.stopPreview();
        }
        previewRunning = false;
    }

    protected void releaseCamera() {
        releasePreview();
        if (cameraDevice != null) {
            cameraDevice.release();
            cameraDevice = null;
        }
        camera = null;
    }

    public void onDestroy() {
        releaseCamera();
        releaseViews();
    }

    /** Takes the surface and the overlay out of the container and the container and controls out of the root. */
    protected void resetLayout() {
        container.removeAllViews();
        rootLayout.removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** The preview's rotation for the display's rotation and the camera's mounting; -1 without an activity. */
    protected int getDisplayOrientation() {
        KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            return -1;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        displayRotation = rotation;
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Sets the flash mode the widget asked for, where the camera supports it. */
    protected void applyFlashMode() {
        if (camera == null) {
            return;
        }
        String mode = flashMode == FLASH_ON ? Camera.Parameters.FLASH_MODE_ON
                : flashMode == FLASH_AUTO ? Camera.Parameters.FLASH_MODE_AUTO
                : flashMode == FLASH_ALWAYS ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = camera.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            camera.setFlashMode(mode);
        }
    }

    /**
     * The size of sizes nearest the view's (w by h, either way round) whose width/height ratio
     * is ratio (to 0.01); else the nearest of any ratio; null for no sizes.
     */
    protected Camera.Size findBestPreviewSize(List<Camera.Size> sizes, float ratio, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        Camera.Size best = null;
        Camera.Size bestAny = null;
        double bestDiff = Double.MAX_VALUE;
        double bestAnyDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs(Math.max(size.width, size.height) - longSide)
                    + Math.abs(Math.min(size.width, size.height) - shortSide);
            if (size.height != 0 && Math.abs((float) size.width / size.height - ratio) < 0.01f && diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
            if (diff < bestAnyDiff) {
                bestAny = size;
                bestAnyDiff = diff;
            }
        }
        return best != null ? best : bestAny;
    }

    public abstract void updatePreview();

    public abstract void applyOptions(LuaTable options);

    public abstract void applyFocusMode();

    public abstract void layoutViews();

    public abstract void applyDisplayMode(int displayMode);

    public abstract void releaseViews();

    public abstract void setVideoStabilization(boolean stabilization);

    public abstract void setControlBarHidden(boolean hidden);

    public abstract void setAccessibilityHint(String hint);

    public abstract void setAccessibilityLabel(String label);

    public abstract void reset();

    public abstract String getCameraName();
}
