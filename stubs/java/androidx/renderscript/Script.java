// Stand-in for androidx.renderscript (see RenderScript.java): the base of the scripts.
package androidx.renderscript;

public class Script {
    public void destroy() {
    }

    /** Weighs the neighbours of each pixel of in (a size x size kernel, row-major) into out. */
    static void convolve(Allocation in, Allocation out, float[] kernel, int size) {
        int half = size / 2;
        int w = in.getType().getX();
        int h = in.getType().getY();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int ky = 0; ky < size; ky++) {
                    for (int kx = 0; kx < size; kx++) {
                        float k = kernel[ky * size + kx];
                        int c = in.at(x + kx - half, y + ky - half);
                        a += k * (c >>> 24);
                        r += k * ((c >> 16) & 0xff);
                        g += k * ((c >> 8) & 0xff);
                        b += k * (c & 0xff);
                    }
                }
                out.cells[y * w + x] = pack(a, r, g, b);
            }
        }
    }

    static int pack(float a, float r, float g, float b) {
        return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
