// Stand-in for androidx.renderscript (see RenderScript.java): a 2D shape of cells.
package androidx.renderscript;

public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public static class Builder {
        private int x = 1;
        private int y = 1;

        public Builder(RenderScript rs, Element element) {
        }

        /**
         * No check here; the library's setX and setY reject values below 1.
         */
        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(x, y);
        }
    }
}
