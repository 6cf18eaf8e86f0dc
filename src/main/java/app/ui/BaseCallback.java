package app.ui;

/**
 * A widget's view that the layout reads: it names its kind (FlexLayout sizes "KonyButton" and
 * "KonyLabel" children by their content) and takes a share of its parent's free space.
 */
public interface BaseCallback extends TypedWidget, WeightedWidget {
}
