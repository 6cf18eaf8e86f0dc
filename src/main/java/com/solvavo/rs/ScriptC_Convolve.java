package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * The box convolution kernel: each output pixel is the mean of the source pixels (pixelAlloc)
 * within radius of it, the window cut at the image's edges. Its input cells name the output
 * pixel as (column << 16) | row.
 */
public class ScriptC_Convolve extends Script {
    private int width;
    private int height;
    private int radius;
    private Allocation pixelAlloc;

    public ScriptC_Convolve(RenderScript rs) {
    }

    public void set_width(int v) {
        width = v;
    }

    public void set_height(int v) {
        height = v;
    }

    public void set_radius(int v) {
        radius = v;
    }

    public void set_pixelAlloc(Allocation v) {
        pixelAlloc = v;
    }

    public void forEach_root(Allocation in, Allocation out) {
        int[] pixels = new int[width * height];
        pixelAlloc.copyTo(pixels);
        int[] cells = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(cells);
        int[] result = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            int x = cells[i] >>> 16;
            int y = cells[i] & 0xffff;
            long a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int yy = Math.max(0, y - radius); yy <= Math.min(height - 1, y + radius); yy++) {
                for (int xx = Math.max(0, x - radius); xx <= Math.min(width - 1, x + radius); xx++) {
                    int c = pixels[yy * width + xx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
            result[i] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        }
        out.copyFrom(result);
    }
}
