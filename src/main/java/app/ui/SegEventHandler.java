package app.ui;

/** What a segment view hands row selections to; each view casts it to its own controller's handler. */
public interface SegEventHandler {
}
