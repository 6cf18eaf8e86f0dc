package app.ui;

import android.graphics.Color;

/**
 * Colours as the scripts write them: "RRGGBBTT", where TT is the transparency in percent written
 * in hex (00 opaque, 64 = 100 fully transparent), or "RRGGBB" (opaque).
 */
public class ColorParser {
    public static int parseColor(String value) {
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("Unknown color " + value);
        }
        int rgb = (int) Long.parseLong(hex.substring(0, 6), 16);
        int transparency = hex.length() == 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 0;
        if (transparency > 100) {
            throw new IllegalArgumentException("Unknown color " + value);
        }
        int alpha = Math.round(255 * (100 - transparency) / 100f);
        return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }
}
