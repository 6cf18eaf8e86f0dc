// Stand-in for androidx.renderscript (see RenderScript.java): the cell kinds the filters use.
package androidx.renderscript;

public class Element {
    /** Four 8-bit channels (a pixel). */
    static final Element PIXEL = new Element();
    /** One unsigned 32-bit value. */
    static final Element UINT = new Element();

    public static Element U8_4(RenderScript rs) {
        return PIXEL;
    }

    public static Element U32(RenderScript rs) {
        return UINT;
    }
}
