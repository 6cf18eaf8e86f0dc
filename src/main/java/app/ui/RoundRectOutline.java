/*
 * Supplies a view outline shaped as a centred circle or rounded square. The view's size is first
 * shrunk by bounds, used as per-side insets, and the shape is then fitted inside what remains.
 */
package app.ui;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundRectOutline extends ViewOutlineProvider {
	private Rect bounds;
	int radius;
	public RoundRectOutline(Rect bounds, int radius) {
		this.bounds = bounds;
		this.radius = radius;
    }
	@Override
	public void getOutline(View view, Outline outline) {
		int l = 0, t = 0, r = view.getWidth(), b = view.getHeight();
		if (bounds != null) {
			l += bounds.left; t += bounds.top; r -= bounds.right; b -= bounds.bottom;
		}
		int w = r - l, h = b - t;
		int x0 = l, y0 = t;
		int cx = w / 2;
		int cy = h / 2;
		int radius = 0;
		// For unequal sides the outline becomes a square of side 2·radius centred on the area. For
		// example, 100 by 200 with radius 0 gives radius 50 and a square from (0,50) to (100,150);
		// with radius 20 it gives (30,80) to (70,120).
		if (w < h) {
			if (this.radius != 0 && this.radius <= cx) {
				radius = this.radius;
				l = x0 + cx - radius;
				r = x0 + cx + radius;
			} else {
				radius = cx;
			}
			t = y0 + cy - radius;
			b = y0 + cy + radius;
		} else if (w > h) {
			if (this.radius != 0 && this.radius <= cy) {
				radius = this.radius;
				t = y0 + cy - radius;
				b = y0 + cy + radius;
			} else {
				radius = cy;
			}
			l = x0 + cx - radius;
			r = x0 + cx + radius;
		} else {
			// A square area keeps its full rectangle, using the given radius or half the side when
			// none is set.
			radius = (this.radius == 0) ? cx : this.radius;
		}
		outline.setRoundRect(l, t, r, b, radius);
		// Alpha 0 makes any shadow cast from this outline transparent.
		outline.setAlpha(0);
	}
}
