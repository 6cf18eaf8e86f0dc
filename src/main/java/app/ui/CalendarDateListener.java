package app.ui;

/**
 * Told by a calendar view (WidgetView) of the user's choice: a day picked, and the choice
 * confirmed (or dropped) where the view asks for a confirmation.
 */
public interface CalendarDateListener {
    /** A day was picked; month is 0-based. */
    void onDateSelected(int day, int month, int year);

    /** The picked day is confirmed (true) or the choice is dropped (false). */
    void onDateDone(boolean confirmed);
}
