package app.ui;

/** Blocks touches to the widgets while set (e.g. while a blocking operation runs). */
public class InteractionGuard {
    private static volatile boolean touchDisabled = false;

    public static boolean isTouchDisabled() {
        return touchDisabled;
    }
}
