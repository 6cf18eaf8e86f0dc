// Stand-in for androidx.renderscript (see RenderScript.java): a 2D block of cells held as ints
// (pixels as ARGB colours, U32 cells as their value), filled from and copied to bitmaps.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;
    public static final int USAGE_SHARED = 128;

    public enum MipmapControl { MIPMAP_NONE, MIPMAP_FULL, MIPMAP_ON_SYNC_TO_TEXTURE }

    private final Type type;
    final int[] cells;

    private Allocation(Type type) {
        this.type = type;
        this.cells = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation a = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        a.copyFrom(bitmap);
        return a;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap bitmap) {
        bitmap.getPixels(cells, 0, type.x, 0, 0, type.x, type.y);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(cells, 0, type.x, 0, 0, type.x, type.y);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] data) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(data, row * w, cells, (yoff + row) * type.x + xoff, w);
        }
    }

    /** The cells, row by row. */
    public void copyTo(int[] data) {
        System.arraycopy(cells, 0, data, 0, cells.length);
    }

    public void copyFrom(int[] data) {
        System.arraycopy(data, 0, cells, 0, cells.length);
    }

    /** The cells are plain Java memory here: nothing native to free. */
    public void destroy() {
    }

    /** The pixel at (x, y), the coordinates clamped to the edges. */
    int at(int x, int y) {
        x = Math.max(0, Math.min(type.x - 1, x));
        y = Math.max(0, Math.min(type.y - 1, y));
        return cells[y * type.x + x];
    }
}
