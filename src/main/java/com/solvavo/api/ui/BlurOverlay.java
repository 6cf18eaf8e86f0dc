/*
 * Lays a blurred, tinted copy of a view over that view. BlurView snapshots its source once into a
 * half-size bitmap, blurs it, scales it back up and paints a translucent tint on top. The blur is
 * asynchronous through VulkanImageFilter when the flag, API level and filter allow it, and
 * otherwise a synchronous RenderScript pass. The overlay goes either next to the target in the
 * target's parent (attachBlur/detachBlur) or inside a FlexLayout as its last child
 * (attachToFlexLayout/detachFromFlexLayout).
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import app.ui.FlexLayout;
import app.ui.VulkanImageFilter;

public class BlurOverlay {

    private View target = null;

    /**
     * Becomes the overlay's groupIndex. It stays Integer.MAX_VALUE until attachBlur sets it, and
     * attachToFlexLayout reuses whatever value it holds.
     */
    private int zIndex = Integer.MAX_VALUE;

    /**
     * With drawn cleared, the next onDraw takes a new snapshot of the source; needs an overlay to
     * exist.
     */
    void resetDrawState() {
        blurView.drawn = false;
    }

    void layoutOverlay(int left, int top, int right, int bottom) {
        blurView.layout(left, top, right, bottom);
    }

    /**
     * The overlay view; it paints nothing until a source view is set and measured at least
     * downscale pixels each way.
     */
    public class BlurView extends View implements VulkanImageFilter.BlurCallback {

        private View sourceView;
        private Canvas scaledCanvas;
        private Bitmap scaledBitmap;
        private int downscale;
        private int overlayColor;
        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation inputAllocation;
        private Allocation outputAllocation;
        public float radius;
        public boolean drawn;
        /**
         * Set once per snapshot so the Vulkan path starts only one async blur for it.
         */
        private boolean blurRequested;
        /**
         * Grey with alpha 0x22, about 13% opacity, painted over the blur.
         */
        final int tintColor=Color.parseColor("#227F7F7F");

        private void setDownscale(int factor) {
            this.downscale = factor;
        }

        public BlurView(Context context) {
            super(context);
            blurredBitmap = null;
            drawn = false;

            initRenderScript(context);
            // The snapshot and blur work at half resolution.
            setDownscale(2);
            setOverlayColor(tintColor);
        }

        private void initRenderScript(Context context) {
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }

        // Creates a downscaled bitmap and a canvas that draws the source view into it.
        protected boolean prepareScaledBitmap() {
            final int width = sourceView.getMeasuredWidth();
            final int height = sourceView.getMeasuredHeight();
            // Integer division drops odd pixels (1081 / 2 = 540). A source measured under
            // downscale pixels in either dimension is not captured, since Bitmap.createBitmap
            // throws for a zero width or height.
            final int scaledWidth = width / downscale;
            final int scaledHeight = height / downscale;
            if (scaledWidth == 0 || scaledHeight == 0) {
                return false;
            }

            scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            if (scaledBitmap == null) {
                return false;
            }

            scaledCanvas = new Canvas(scaledBitmap);
            // Drawing at half scale fits the full source into the smaller bitmap: a 1080x600 view
            // fills a 540x300 bitmap.
            scaledCanvas.scale(1 / (float) downscale, 1 / (float) downscale);

            return true;
        }

        private Bitmap blurredBitmap = null;

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only the first successful draw captures the source; later draws reuse the same
            // bitmap until resetDrawState.
            if (!drawn && sourceView != null && prepareScaledBitmap()) {
                drawn = true;
                sourceView.draw(scaledCanvas);
                blurRequested = true;
            }

            if (scaledBitmap != null) {
                // The Vulkan path needs both the global flag and API 28 or higher.
                if (KonyMain.vulkanBlurEnabled && Build.VERSION.SDK_INT >= 28) {
                    getContext();
                    drawBlurred(canvas);
                } else {
                    drawBlurFallback(canvas);
                }
                // The tint is painted even before any async blur result arrives, so the overlay
                // shows at least the tint.
                canvas.drawColor(overlayColor);
            }
        }

        /**
         * Starts an async blur for a fresh snapshot and paints the last result that
         * setBlurredBitmap delivered, if any; the result arrives later and triggers another draw.
         */
        void drawBlurred(Canvas canvas) {
            Context context = null;
            VulkanImageFilter vulkanImageProcessor = new VulkanImageFilter(getContext());
            if (VulkanImageFilter.isAvailable) {
                if (blurRequested) {
                    blurRequested = false;
                    vulkanImageProcessor.blurAsync(scaledBitmap,radius, this);
                }
            } else {
                drawBlurFallback(canvas);
            }
            // Scaling by downscale undoes the snapshot's shrink, so a 540x300 result covers
            // 1080x600.
            if (blurredBitmap != null) {
                canvas.save();
                canvas.scale(downscale, downscale);
                canvas.drawBitmap(blurredBitmap, 0, 0, null);
                canvas.restore();
            }
        }

        /**
         * Runs a full RenderScript blur on every call and paints the result at full size.
         */
        void drawBlurFallback(Canvas canvas){
            final Bitmap mBlurBitmap = blurBitmap(scaledBitmap);
            canvas.save();
            canvas.scale(downscale, downscale);
            canvas.drawBitmap(mBlurBitmap, 0, 0, null);
            canvas.restore();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        public void setSourceView(View blurredView) {
            this.sourceView = blurredView;

        }

        /**
         * Keeps the radius for the Vulkan path and passes it to the RenderScript intrinsic, which
         * accepts values from above 0 up to 25.
         */
        @Override
        public void setRadius(float radius) {
            this.radius=radius;
            blurScript.setRadius(radius);
        }

        public void setOverlayColor(int color) {
            overlayColor = color;
        }

        /**
         * Copies the bitmap into a script allocation, blurs into a second allocation of the same
         * type and copies that into a new bitmap of equal size.
         */
        public Bitmap blurBitmap(Bitmap bitmapToBlur) {

            Bitmap mBlurBitmap = Bitmap.createBitmap(bitmapToBlur.getWidth(), bitmapToBlur.getHeight(), Bitmap.Config.ARGB_8888);
            if (mBlurBitmap == null) {
                return null;
            }

            inputAllocation = Allocation.createFromBitmap(renderScript, bitmapToBlur,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            inputAllocation.copyFrom(bitmapToBlur);
            blurScript.setInput(inputAllocation);


            blurScript.forEach(outputAllocation);

            outputAllocation.copyTo(mBlurBitmap);
            // Both allocations are made and destroyed within each call.
            inputAllocation.destroy();
            outputAllocation.destroy();

            return mBlurBitmap;

        }

        /**
         * Called back by VulkanImageFilter; invalidate schedules the draw that paints the new
         * bitmap.
         */
        public void setBlurredBitmap(Bitmap outputImage) {
            invalidate();
            blurredBitmap = outputImage;
        }
    }

    private BlurView blurView = null;
    private ViewGroup parent = null;

    public BlurView getBlurView() {
        return blurView;
    }

    /**
     * A previous overlay is removed and its RenderScript context destroyed before a new one is
     * built for orgView.
     */
    void attachBlur(View orgView, float blurValue, int pzIndex) {
        this.zIndex = pzIndex;
        ViewGroup viewParent = (ViewGroup) orgView.getParent();
        if (blurView != null) {
            if (blurView.getParent() != null) ((ViewGroup) blurView.getParent()).removeView(blurView);
            blurView.renderScript.destroy();
        }
        blurView = new BlurView(KonyMain.getActContext());
        target = orgView;
        parent = viewParent;
        // A quarter of the blur value: 40 gives a radius of 10, and values above 100 exceed the
        // intrinsic's limit of 25.
        blurView.setRadius(blurValue / 4);
        blurView.setSourceView(target);

        FlexLayout.FlexLayoutParams fparams = new FlexLayout.FlexLayoutParams(0, 0);
        fparams.groupIndex = zIndex;
        blurView.setLayoutParams(fparams);
        // Same height as the target (a Material button's elevation), so the drawing order below
        // decides and the overlay draws over it.
        blurView.setZ(orgView.getZ());

        // Placing it right after the target in child order makes it draw after the target.
        parent.addView(blurView, viewParent.indexOfChild(orgView) + 1);


        // The child set just changed, so the layout's childIndexGroups are emptied.
        if (parent instanceof FlexLayout) ((FlexLayout) parent).childIndexGroups.clear();


        target.forceLayout();


    }

    /**
     * Uses the parent stored by attachBlur, so it assumes attachBlur ran first.
     */
    void detachBlur() {
        if (blurView != null) {
            parent.removeView(blurView);
            blurView.renderScript.destroy();
            blurView = null;
            if (parent instanceof FlexLayout) ((FlexLayout) parent).childIndexGroups.clear();
        }


    }

    /**
     * The overlay covers the layout's own children and is added as its last child.
     */
    public void attachToFlexLayout(FlexLayout konyFlexLayout, float blurValue) {
        if (blurView != null) {
            ((ViewGroup) konyFlexLayout).removeView(blurView);
            blurView.renderScript.destroy();
            // Replacing an overlay decrements the counter here and increments it below, leaving it
            // unchanged.
            FlexContainer.blurOverlayCount--;
        }
        blurView = new BlurView(KonyMain.getActContext());
        blurView.setRadius(blurValue / 4);
        blurView.setSourceView(konyFlexLayout);
        FlexLayout.FlexLayoutParams fparams = new FlexLayout.FlexLayoutParams(0, 0);
        fparams.groupIndex = zIndex;
        blurView.setLayoutParams(fparams);
        ((ViewGroup) konyFlexLayout).addView(blurView);
        konyFlexLayout.childIndexGroups.clear();

        FlexContainer.blurOverlayCount++;
    }

    /**
     * Each removal here matches an increment from attachToFlexLayout.
     */
    public void detachFromFlexLayout(FlexLayout konyFlexLayout) {
        if (blurView != null) {
            ((ViewGroup) konyFlexLayout).removeView(blurView);
            blurView.renderScript.destroy();
            blurView = null;
            konyFlexLayout.childIndexGroups.clear();
        
            FlexContainer.blurOverlayCount--;
        }
    }

}
