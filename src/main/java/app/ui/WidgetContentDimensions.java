package app.ui;

/** Takes the size a view's content needs (measured without limits), in pixels. */
public interface WidgetContentDimensions {
    void setContentDimensions(int width, int height);
}
