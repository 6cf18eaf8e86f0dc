package app.ui;

/** The widget methods of kony.ui.DataGrid (DataGridLib): each goes to the widget model's invokeApi. */
public class AlertLibrary extends WidgetApiLibrary {
}
