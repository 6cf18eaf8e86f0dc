package app.ui;

/** Told when a container has laid out its children. */
public interface LayoutObserver {
    void onLayoutComplete();
}
