package app.ui;

/** The widget methods of the navigation widgets: each goes to the widget model's invokeApi. */
public class NavigationLibrary extends WidgetApiLibrary {
}
