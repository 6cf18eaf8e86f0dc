package app.ui;

/**
 * An image view that shows only a part of itself; ImageTransitionAnimation wipes from one such
 * image to another by moving the clip.
 */
public interface ClippableImage {

    /** Shows only the part within left, top, right, bottom (pixels of the view). */
    void applyClip(int left, int top, int right, int bottom);
}
