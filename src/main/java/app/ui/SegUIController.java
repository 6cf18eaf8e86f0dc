package app.ui;

/** The segment model's side of its views. */
public interface SegUIController {

    /** Told when the user selects a row in a segment view. */
    interface RowSelectionHandler extends SegEventHandler {
        void onRowSelected(int sectionIndex, int rowIndex, boolean selected);
    }
}
