/*
 * Clamps each packed ARGB pixel of the input, channel by channel, between two vectors and writes
 * the result to the output.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The colour clamp kernel: keeps each channel (red, green, blue, alpha as x, y, z, w on the 0..1
 * scale) between the min and max vectors.
 */
public class ScriptC_ColorClamp extends Script {
    /**
     * The defaults span the whole 0..1 range, so bounds left unset keep each channel unchanged.
     */
    private Float4 minVector = new Float4(0, 0, 0, 0);
    private Float4 maxVector = new Float4(1, 1, 1, 1);

    public ScriptC_ColorClamp(RenderScript rs) {
    }

    public void set_minVector(Float4 v) {
        minVector = v;
    }

    public void set_maxVector(Float4 v) {
        maxVector = v;
    }

    public void forEach_root(Allocation in, Allocation out) {
        int[] pixels = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
            pixels[i] = clamp(c >>> 24, minVector.w, maxVector.w) << 24
                    | clamp((c >> 16) & 0xff, minVector.x, maxVector.x) << 16
                    | clamp((c >> 8) & 0xff, minVector.y, maxVector.y) << 8
                    | clamp(c & 0xff, minVector.z, maxVector.z);
        }
        out.copyFrom(pixels);
    }

    private static int clamp(int channel, float min, float max) {
        // For example, red 200 with maxVector.x 0.5: 200/255 is about 0.78, clamped to 0.5, and
        // times 255 it rounds to 128. The final clamp keeps bounds set outside 0..1 within 0..255.
        float v = Math.max(min, Math.min(max, channel / 255f));
        return ScriptC_Brightness.clamp(Math.round(v * 255));
    }
}
