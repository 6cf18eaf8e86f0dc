package app.ui;

/**
 * The base of ViewStateCallback: a widget's view whose states the engine drives. It declares no
 * member of its own; the layout reads a view's kind through TypedWidget and its weight through
 * WeightedWidget.
 */
public interface BaseCallback {
}
