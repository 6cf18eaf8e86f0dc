/*
 * Turns a ripple description table into a RippleDrawable. The private constructor reads the
 * colours, content layers, an optional mask layer and the padding mode into fields, and build
 * later turns them into drawables. Each BackgroundLayer keeps its source string, type and padding
 * rectangle until createDrawable makes a colour or skin drawable from it. Both create and build
 * return null below API 21, where RippleDrawable does not exist.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class RippleBuilder {

	private ArrayList<BackgroundLayer> layers = new ArrayList<BackgroundLayer>();
	private BackgroundLayer maskLayer;
	private int rippleColors[];
	private int paddingMode;

	class BackgroundLayer {
		private String background;
		int type;
		private Rect padding;

		public BackgroundLayer(String background, int type, boolean isMask, Rect padding) {
			this.background = background;
			this.type = type;
			this.padding = padding;
		}

		public Drawable createDrawable() {
			Drawable result = null;
			// Type 0 parses background as a colour and type 1 converts it to a skin; any other
			// type yields null.
			if (type == 0) {
				PaddedColorDrawable cd = new PaddedColorDrawable(ColorParser.parseColor(background));
				cd.setPadding3(padding);
				result = cd;
			} else if (type == 1) {
				com.solvavo.api.ui.Skin skin = SkinConverter.toSkin(background);
				if (skin != null) {
					result = skin.getBackgroundDrawable();
				}
				// Padding is applied only when the skin's background is a GradientShapeDrawable;
				// other skin drawables keep their own padding.
				if (result instanceof GradientShapeDrawable) {
					((GradientShapeDrawable)result).setPadding(padding);
				}
			}
			return result;
		}
	}

	class PaddedColorDrawable extends ColorDrawable {

		private Rect padding;

		public PaddedColorDrawable(int color) {
			super(color);
		}

		public void setPadding3(Rect padding) {
			this.padding = padding;
		}

		/**
		 * Reporting the stored rectangle lets the surrounding layer or ripple drawable read this
		 * layer's padding; without one, ColorDrawable's default answer is used.
		 */
		@Override
		public boolean getPadding(Rect padding) {
			if (this.padding != null) {
				padding.set(this.padding);
				return true;
			}
			return super.getPadding(padding);
		}
	}

	private RippleBuilder(Hashtable ripple, LuaWidget widget) {
		Object color = ripple.get("rippleColor");
		// A single colour string is used for both the pressed and the normal state; with no
		// colour, both are what ColorParser gives for a missing one, as in a table without them.
		if (!(color instanceof LuaTable)) {
			int ci = ColorParser.parseColor(color);
			rippleColors = new int[]{ci, ci};
		} else {
			// A colour table gives pressed first and normal second, matching the
			// pressed-then-enabled state order in build; for example, normal A and pressed B
			// become [B, A].
			Hashtable ct = ((LuaTable)color).map;
			int normalC = ColorParser.parseColor(ct.get("normal"));
			int pressedC = ColorParser.parseColor(ct.get("pressed"));
			rippleColors = new int[]{pressedC, normalC};
		}

		color = ripple.get("contentLayers");
		if (color != null && color != LuaNil.nil) {
			// Entries are read from the table's list part in order, and later non-mask entries
			// draw on top of earlier ones in build's LayerDrawable.
			Vector bkgnds = ((LuaTable)color).list;
			int bkgndCount = bkgnds.size();
			for (int i = 0; i < bkgndCount; ++i) {
				String background = null;
				int type = 0;
				boolean isMask = false;
				LuaTable padLT = null;
				boolean pixels = false;
				Hashtable bk = ((LuaTable)bkgnds.get(i)).map;
				Object val = bk.get("background");
				if (val != null) {
					background = (String) val;
				}
				val = bk.get("backgroundType");
				if (val != null) {
					// Numbers from scripts arrive as Double, so a backgroundType of 1.0 becomes
					// type 1.
					type = ((Double)val).intValue();
				}
				Boolean bval = (Boolean) bk.get("mask");
				if (bval != null) {
					isMask = bval.booleanValue();
				}
				val = bk.get("padding");
				if (val != null) {
					padLT = (LuaTable) val;
				}
				val = bk.get("paddingInPixel");
				if (val != null) {
					pixels = (Boolean) val;
				}
				int padding[] = null;
				Rect padRect = null;
				if (padLT != null) {
					// The padding table is converted against the widget's parent, in pixels when
					// paddingInPixel is true, and read as left, top, right, bottom.
					padding = widget.convertToScreenPixels(padLT, widget.getParent(), pixels);
					padRect = new Rect(padding[0],padding[1],padding[2],padding[3]);
				}
				// Only one mask is kept: a later mask entry overwrites the earlier one's
				// background, type and padding.
				if (isMask) {
					BackgroundLayer bl = null;
					if ((bl = maskLayer) != null) {
						bl.background = background;
						bl.type = type;
						bl.padding = padRect;
					} else {
						maskLayer = new BackgroundLayer(background, type, isMask, padRect);
					}
				} else {
					layers.add(new BackgroundLayer(background, type, isMask, padRect));
				}
			}
		}
		color = ripple.get("paddingMode");
		// A missing value or anything other than 2 gives stack mode; 2 gives nest mode.
		int pm = 1;
		if (color != null && color != LuaNil.nil) {
			pm = ((Double) color).intValue();
		}
		if (pm == 2) {
			paddingMode = RippleDrawable.PADDING_MODE_NEST;
		} else {
			paddingMode = RippleDrawable.PADDING_MODE_STACK;
		}
	}

	public static RippleBuilder create(Hashtable ripple, LuaWidget widget) {
		if (Build.VERSION.SDK_INT < 21) {
			return null;
		}
		return new RippleBuilder(ripple, widget);
	}

	public Drawable build() {
		Drawable result = null;
		if (Build.VERSION.SDK_INT < 21) {
			return null;
		}
		int bkgndCount = layers.size();
		// With no content layers the ripple has no content, one layer is used directly, and
		// several are stacked in a LayerDrawable.
		if (bkgndCount > 0) {
			if (bkgndCount == 1) {
				result = layers.get(0).createDrawable();
			} else {
				Drawable bkgnds[] = new Drawable[bkgndCount];
				for (int i = 0; i < bkgndCount; ++i) {
					Drawable bg = layers.get(i).createDrawable();
					bkgnds[i] = bg;
				}
				LayerDrawable ld = new LayerDrawable(bkgnds);
				result = ld;
			}
		}
		// ColorStateList takes the first matching state set, so a pressed view shows
		// rippleColors[0] and any other enabled view shows rippleColors[1].
		int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}};
		int[] colors = rippleColors;
		ColorStateList colorStateList = new ColorStateList(states, colors);
		Drawable maskDrawable = null;
		if (maskLayer != null) {
			maskDrawable = maskLayer.createDrawable();
		}
		RippleDrawable rd = new RippleDrawable(colorStateList, result, maskDrawable);
		rd.setPaddingMode(paddingMode);
		result = rd;
		return result;
	}
}
