package app.ui;

/**
 * Time source that exposes an elapsed count and a start time as longs.
 */
public interface ClockSource {
    public long getElapsedMillis();
    public long getStartTime();

    /** Told when a collapsible tab first opens or closes, to give its content. */
    public interface ContentListener {
        void onContentRequested(Object tab);
    }

    /** Told of taps on the headers of a collapsible tab pane. */
    public interface TabClickListener {
        void onTabClick(Object tab, boolean selected);

        /** A tap came while automation drives the app: it is not taken. */
        void onAutomationClick();
    }
}
