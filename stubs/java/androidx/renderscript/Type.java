// Stand-in for androidx.renderscript (see RenderScript.java): a 2D shape of cells.
package androidx.renderscript;

public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Element getElement() {
        return element;
    }

    public static class Builder {
        private final Element element;
        private int x = 1;
        private int y = 1;

        public Builder(RenderScript rs, Element element) {
            this.element = element;
        }

        public Builder setX(int value) {
            x = value;
            return this;
        }

        public Builder setY(int value) {
            y = value;
            return this;
        }

        public Type create() {
            return new Type(element, x, y);
        }
    }
}
