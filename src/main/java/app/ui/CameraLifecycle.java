package app.ui;

/** A widget's view that names its kind. */
public interface CameraLifecycle {
    String getWidgetType();
}
