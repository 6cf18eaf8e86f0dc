package app.ui;

/** A list that hosts flex containers as its rows. */
public interface ScrollContentHost {
    int getFooterCount();

    int getOrientation();
}
