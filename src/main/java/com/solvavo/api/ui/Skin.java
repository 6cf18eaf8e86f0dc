package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/** A widget's skin: its font and colours, applied to the views that show the widget. */
public class Skin {
    /** Colours as ARGB; null where the skin leaves the view's own. */
    public Integer fontColor;
    public Integer backgroundColor;
    /** The font size in scaled pixels, or 0 to keep the view's own. */
    public float fontSize;
    public Typeface typeface;

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                KonyMain.getAppContext().getResources().getDisplayMetrics()));
    }

    /** A drawable of the app's resources by its file name ("icon.png" or "icon"), or null. */
    public static Drawable getDrawableByName(String name) {
        if (name == null) {
            return null;
        }
        Context context = KonyMain.getAppContext();
        int dot = name.lastIndexOf('.');
        String resource = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
        int id = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /** A drawable from a drawable, a resource id or a name. */
    public static Drawable getDrawable(Object source) {
        if (source instanceof Drawable) {
            return (Drawable) source;
        }
        if (source instanceof Number) {
            Context context = KonyMain.getAppContext();
            return context.getResources().getDrawable(((Number) source).intValue(), context.getTheme());
        }
        return source instanceof String ? getDrawableByName((String) source) : null;
    }

    /** Applies the skin's font and colours to a text view. */
    public void d(TextView view) {
        if (fontColor != null) {
            view.setTextColor(fontColor);
        }
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
