// Stand-in for androidx.renderscript (see RenderScript.java): a 3x3 convolution, edges clamped.
package androidx.renderscript;

public class ScriptIntrinsicConvolve3x3 extends Script {
    private float[] coefficients = new float[9];
    private Allocation input;

    /**
     * Ignores the element; the library rejects unsupported element types.
     */
    public static ScriptIntrinsicConvolve3x3 create(RenderScript rs, Element e) {
        return new ScriptIntrinsicConvolve3x3();
    }

    public void setCoefficients(float[] v) {
        coefficients = v.clone();
    }

    public void setInput(Allocation in) {
        input = in;
    }

    public void forEach(Allocation out) {
        convolve(input, out, coefficients, 3);
    }
}
