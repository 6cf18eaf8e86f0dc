package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

/**
 * Colours and font families of skins. A colour is "#RRGGBB" / "#AARRGGBB" (Android's form), or hex
 * without '#': "RRGGBB", or "RRGGBBAA" with the opacity last (ff opaque, 00 clear).
 */
public class ColorParser {

    /** The colour as ARGB, or -1 when the text is no colour (opaque white is -1 too: toColor tells them apart). */
    public static int parseColor(String value) {
        Integer color = toColor(value);
        return color == null ? -1 : color;
    }

    /** The colour of a script value (a colour string), or -1. */
    public static int parseColor(Object value) {
        return value instanceof String ? parseColor((String) value) : -1;
    }

    /** The colour of a script value, or null when it is none. */
    public static Integer toColor(Object value) {
        if (!(value instanceof String) || value == LuaNil.nil) {
            return null;
        }
        String s = ((String) value).trim();
        try {
            if (s.startsWith("#")) {
                return Color.parseColor(s);
            }
            if (s.length() == 6) {
                return 0xff000000 | (int) Long.parseLong(s, 16);
            }
            if (s.length() == 8) {
                long rgba = Long.parseLong(s, 16);
                return (int) (((rgba & 0xff) << 24) | (rgba >>> 8));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** Sets the skin's font to the family ("sans-serif", "serif", "monospace" or a font's name). */
    public static void applyFontFamily(String family, Skin skin) {
        if (family != null && skin != null) {
            skin.setTypeface(Typeface.create(family, Typeface.NORMAL));
        }
    }
}
