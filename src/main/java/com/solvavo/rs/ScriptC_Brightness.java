package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The brightness kernel: adds fraction (on the 0..1 scale of a channel) to red, green and blue,
 * clamped; alpha is kept.
 */
public class ScriptC_Brightness extends Script {
    private float fraction;

    public ScriptC_Brightness(RenderScript rs) {
    }

    public void set_fraction(float v) {
        fraction = v;
    }

    public void forEach_root(Allocation in, Allocation out) {
        int[] pixels = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(pixels);
        int shift = Math.round(fraction * 255);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | clamp(((c >> 16) & 0xff) + shift) << 16
                    | clamp(((c >> 8) & 0xff) + shift) << 8 | clamp((c & 0xff) + shift);
        }
        out.copyFrom(pixels);
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
