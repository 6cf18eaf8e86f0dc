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

    /** Sets the margins {left, top, right, bottom} on the view's layout params. */
    public static void applyMargins(int[] margins, android.view.View view, android.view.ViewGroup.LayoutParams params) {
        if (margins == null || margins.length < 4 || !(params instanceof android.view.ViewGroup.MarginLayoutParams)) {
            return;
        }
        ((android.view.ViewGroup.MarginLayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
        view.setLayoutParams(params);
    }
}
