package app.ui;

/** The widget methods of kony.ui.WebWidget (WebWidgetLib): each goes to the widget model's invokeApi. */
public class FontLibrary extends WidgetApiLibrary {
}
