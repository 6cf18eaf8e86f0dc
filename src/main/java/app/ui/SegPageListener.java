package app.ui;

/** Told when the user swipes a segment page view to another page. */
public interface SegPageListener {
    void onPageSelected(int pageIndex);
}
