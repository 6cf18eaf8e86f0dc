/*
 * Wraps a seek bar's layered progress drawable so each layer is drawn as a vertically centred band
 * of fixed thickness, optionally with custom progress and background drawables. The constructor
 * finds a LayerDrawable in the given source, edits it in place and keeps it as the delegate.
 * Drawing, level and bounds changes are all forwarded to that delegate.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

public class SeekBarTrackDrawable extends Drawable implements Runnable {

	/**
	 * Every constructor path assigns a LayerDrawable here, which the casts rely on.
	 */
	private Drawable layers;
	private int thickness;

	public SeekBarTrackDrawable(Drawable seekBarProgress, Drawable progress, Drawable Bkgrnd, int thickness) {
		this.thickness = thickness;
		LayerDrawable layerDrawable = null;
		if(seekBarProgress instanceof LayerDrawable) {
			layerDrawable = (LayerDrawable) seekBarProgress;
		} else if(seekBarProgress instanceof SeekBarTrackDrawable) {
			layerDrawable = (LayerDrawable) ((SeekBarTrackDrawable) seekBarProgress).layers;
		} else if(seekBarProgress instanceof StateListDrawable) {
			// For a state list, only the first child that is a LayerDrawable is used.
			DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) ((StateListDrawable)seekBarProgress).getConstantState();
			Drawable[] children = dcs.getChildren();
			if(children != null && children.length > 0) {
				for(int i = 0; i < children.length; i++) {
					if(children[i] instanceof LayerDrawable) {
						layerDrawable = (LayerDrawable) children[i];
						break;
					}
				}
			}
		}
		// An empty layer list keeps the delegate non-null, so drawing does nothing instead of
		// failing.
		if(layerDrawable == null || layerDrawable.getNumberOfLayers() == 0) {
			layers = new LayerDrawable(new Drawable[0]);
			return;
		}
		layers = layerDrawable;
		if(progress != null) {
			// Assumes the list has a progress layer; the clip reuses its current bounds.
			Rect bounds = layerDrawable.findDrawableByLayerId(android.R.id.progress).getBounds();
			// Clipping from the left makes the visible width follow the level, so level 5000 of
			// 10000 shows the left half.
			ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			clipDrawable.setBounds(bounds);
			layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
			// One clip serves both progress layers.
			layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, clipDrawable);
		}
		if(Bkgrnd != null) {
			Rect bounds = layerDrawable.findDrawableByLayerId(android.R.id.background).getBounds();
			Bkgrnd.setBounds(bounds);
			layerDrawable.setDrawableByLayerId(android.R.id.background, Bkgrnd);
		}
	}

	protected void onBoundsChange(Rect bounds) {
		LayerDrawable layerDrawable = (LayerDrawable) layers;
		int drCnt = layerDrawable.getNumberOfLayers();
		for (int i = 0; i < drCnt; i++) {
			int id = layerDrawable.getId(i);
			layerDrawable.findDrawableByLayerId(id);
			int height = Math.abs(bounds.height());
			// Center every layer vertically at the configured thickness
			int inset = (height - thickness) / 2;
			// Bounds 40 px tall with thickness 10 give an inset of 15 above and below, which
			// leaves a 10 px band.
			layerDrawable.setLayerInset(i, 0, inset, 0, inset);
		}
		layers.setBounds(bounds);
	}

	protected boolean onStateChange(int[] state) {
		invalidateSelf();
		return false;
	}

	public boolean isStateful() {
		return true;
	}

	public void setAlpha(int alpha) {
	}

	public void setColorFilter(ColorFilter cf) {
	}

	protected boolean onLevelChange(int level) {
		// The level is forwarded so the clipped progress layers resize.
		return layers.setLevel(level);
	}

	public void draw(Canvas canvas) {
		layers.draw(canvas);
	}

	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void run() {
		// Lets the drawable be posted as a task that triggers a redraw.
		invalidateSelf();
	}

}
