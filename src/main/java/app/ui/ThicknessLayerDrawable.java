package app.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ThicknessLayerDrawable extends LayerDrawable
{
	
	private int thickness;
	/**
	 * Create a new layer drawable with the list of specified layers.
	 *
	 * @param layers a list of drawables to use as layers in this new drawable,
	 *               must be non-null
	 */
	public ThicknessLayerDrawable(Drawable[] layers, int thickness)
	{
		super(layers);
		this.thickness = thickness;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		// Insets every layer vertically so it is centered with the given thickness.
		if(this.thickness>=0)
		{
			int noOfLayers = this.getNumberOfLayers();
			for(int i=0;i<noOfLayers;i++)
			{
				int h = Math.abs(bounds.height());
				// E.g. height 101, thickness 20: y = 40, so each layer is 21 pixels tall, because
				// an odd remainder stays with the layer.
				int y = (h - this.thickness) / 2;
				this.setLayerInset(i, 0, y, 0, y);
			}
		}
		// Called after the insets are set, so the layers are laid out with them.
		super.onBoundsChange(bounds);
	}
}
