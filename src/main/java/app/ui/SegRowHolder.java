package app.ui;

/** The tag of a row's view in a segment view: the row it shows. */
public class SegRowHolder {
    public int sectionIndex;
    public int rowIndex;
    /** The row's index among all rows (headers not counted). */
    public int absoluteIndex;
}
