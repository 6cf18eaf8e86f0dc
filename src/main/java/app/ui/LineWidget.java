package app.ui;

/** The view of a line widget as its model drives it: colour, orientation, style and its default size. */
public interface LineWidget extends TypedWidget {
    void setColor(int color);

    /** 1 horizontal, 2 vertical. */
    void setOrientation(int orientation);

    /** 0 solid, 1 dotted. */
    void setStyle(int style);

    void setMatchParent(boolean matchParent);

    /** Puts the line into its own container (once). */
    void attach();

    long getDefaultWidth();

    long getDefaultHeight();
}
