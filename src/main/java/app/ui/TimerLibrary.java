package app.ui;

/** The widget methods of kony.ui.Calendar (CalendarLibrary): each goes to the widget model's invokeApi. */
public class TimerLibrary extends WidgetApiLibrary {
}
