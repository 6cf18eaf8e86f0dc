package app.ui;

/** The methods of the segment widgets (kony.ui.SegmentedUI): each goes to the widget model's invokeApi. */
public class SegmentLibrary extends WidgetApiLibrary {
    public SegmentLibrary(String... methods) {
        super(methods);
    }
}
