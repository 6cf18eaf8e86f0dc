package app.ui;

import android.view.View;

/** Accessibility focus across containers: whether a modal container holds it, and the last focused view. */
public class AccessibilityFocus {
    public static boolean modalActive = false;
    public static View lastFocusedView = null;
    /** False while the user moves the accessibility focus outside touch mode (with keys or a screen reader). */
    public static boolean isInTouchMode = true;
}
