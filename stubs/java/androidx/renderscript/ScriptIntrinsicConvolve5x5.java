// Stand-in for androidx.renderscript (see RenderScript.java): a 5x5 convolution, edges clamped.
package androidx.renderscript;

public class ScriptIntrinsicConvolve5x5 extends Script {
    private float[] coefficients = new float[25];
    private Allocation input;

    /**
     * Ignores the element; the library rejects unsupported element types.
     */
    public static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
        return new ScriptIntrinsicConvolve5x5();
    }

    public void setCoefficients(float[] v) {
        coefficients = v.clone();
    }

    public void setInput(Allocation in) {
        input = in;
    }

    public void forEach(Allocation out) {
        convolve(input, out, coefficients, 5);
    }
}
