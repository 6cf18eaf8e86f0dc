// Stand-in for androidx.renderscript (see RenderScript.java): a Gaussian blur, edges clamped,
// sigma 0.4 * radius + 0.6 as the intrinsic's.
package androidx.renderscript;

public class ScriptIntrinsicBlur extends Script {
    private float radius = 5;
    private Allocation input;

    /**
     * The element is ignored here, while the library's create rejects elements other than U8_4 or
     * U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // This throws IllegalArgumentException, while the library throws
        // RSIllegalArgumentException.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation in) {
        input = in;
    }

    public void forEach(Allocation out) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int w = input.getType().getX();
        int h = input.getType().getY();
        Allocation rows = Allocation.createTyped(null, input.getType());
        pass(input, rows, weights, w, h, 1, 0);
        pass(rows, out, weights, w, h, 0, 1);
    }

    private static void pass(Allocation in, Allocation out, float[] weights, int w, int h, int dx, int dy) {
        int r = weights.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    int c = in.at(x + i * dx, y + i * dy);
                    float k = weights[i + r];
                    a += k * (c >>> 24);
                    red += k * ((c >> 16) & 0xff);
                    g += k * ((c >> 8) & 0xff);
                    b += k * (c & 0xff);
                }
                out.cells[y * w + x] = pack(a, red, g, b);
            }
        }
    }
}
