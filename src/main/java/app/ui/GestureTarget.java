package app.ui;

/** A widget other than a container that takes gesture recognizers. */
public interface GestureTarget {
    /** Adds the gesture (type, its setup table, the closure); returns its id. */
    Object addGesture(int gestureType, Object params, Object closure);

    void removeGesture(Object gestureId);
}
