package app.ui;

/** Size helpers of the layouts. */
public class LayoutUtils {
    /** The size with the vertical margins {left, top, right, bottom} added. */
    public static int applyMargins(int size, int[] margins) {
        if (margins == null || margins.length < 4) {
            return size;
        }
        return size + margins[1] + margins[3];
    }
}
