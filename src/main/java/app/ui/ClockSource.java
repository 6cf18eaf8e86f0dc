package app.ui;

/**
 * Time source that exposes an elapsed count and a start time as longs.
 */
public interface ClockSource {
    public long getElapsedMillis();
    public long getStartTime();
}
