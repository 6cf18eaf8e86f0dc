package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The image of a page or list row's selection indicator, shown from an image name (a drawable of
 * the app) or a drawable.
 */
public class TabIcon extends ImageView {
	public TabIcon(Context context) {
		super(context);
	}

	public void setImagePath(String imageName) {
		setImageDrawable(Skin.getDrawableByName(imageName));
	}

	/** The indicator: an image name or a drawable; anything else clears it. */
	public void setIndicator(Object indicator) {
		if (indicator instanceof Drawable) {
			setImageDrawable((Drawable) indicator);
		} else {
			setImagePath(indicator instanceof String ? (String) indicator : null);
		}
	}
}
