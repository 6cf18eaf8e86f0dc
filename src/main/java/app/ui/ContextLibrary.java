package app.ui;

/** The widget methods of the context (menu) widgets: each goes to the widget model's invokeApi. */
public class ContextLibrary extends WidgetApiLibrary {
}
