package app.ui;

import android.view.View;

/** Accessibility focus across containers: whether a modal container holds it, and the last focused view. */
public class AccessibilityFocus {
    public static boolean modalActive = false;
    public static View lastFocusedView = null;
}
