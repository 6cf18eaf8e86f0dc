/*
 * Builds a view outline provider from a table of settings, treating absent or LuaNil entries as
 * defaults, then picks the provider class by the shape type.
 */
package app.ui;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public class OutlineProviderFactory
{
	public static ViewOutlineProvider createOutlineProvider(Hashtable boundsInfo, LuaWidget parent)
	{
		int type = 0;
		Rect bounds = null;
		int radius = 0;
		Object shape = boundsInfo.get("shape");
		if(shape != null && shape != LuaNil.nil )
		{
			// The entry must be a Double; intValue truncates, so 1.9 selects type 1.
			type = ((Double)shape).intValue();
		}
		shape = boundsInfo.get("boundsInPixel");
		boolean isBoundsInPixel = false;
		if(shape!=null && shape != LuaNil.nil)
		{
			isBoundsInPixel = (Boolean)shape;
		}
		shape = boundsInfo.get("bounds");
		if(shape != null && shape != LuaNil.nil)
		{
			int[] screenBounds = null;
			screenBounds = parent.convertToScreenPixels(shape, parent.getParent(), isBoundsInPixel);
			// The converted array is read as left, top, right, bottom; without a bounds entry,
			// bounds stays null.
			bounds = new Rect(screenBounds[0], screenBounds[1], screenBounds[2], screenBounds[3]);
		}
		shape = boundsInfo.get("radius");
		if(shape!=null && shape != LuaNil.nil)
		{
			// The radius is given in dp and stored in pixels.
			radius = Skin.dpToPx(((Double)shape).intValue());
		}

		ViewOutlineProvider outlineProvider = null;

		// 0: rectangle, 1: rounded rectangle, 2: alternate rounded outline
		if( type == 0 )
		{
			// Type 0 passes a zero radius whatever radius was supplied.
			outlineProvider = new RoundRectOutlineProvider(bounds, 0);
		}
		else if( type == 1 )
		{
			outlineProvider = new RoundRectOutlineProvider(bounds, radius);
		}
		else if(type == 2)
		{
			outlineProvider = new RoundRectOutline(bounds, radius);
		}

		// Any type other than 0, 1 or 2 returns null.
		return outlineProvider;
	}
}
