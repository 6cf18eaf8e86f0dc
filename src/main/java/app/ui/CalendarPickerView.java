package app.ui;

import android.content.Context;
import android.widget.DatePicker;

/**
 * The calendar as the platform's date picker (viewType 3): a change of the date there to a valid
 * date (validStartDate..validEndDate) chooses and confirms it.
 */
public class CalendarPickerView extends CalendarViewBase {

    private final DatePicker picker;
    private boolean showing;

    public CalendarPickerView(Context context) {
        super(context);
        picker = new DatePicker(context);
        frame.addView(picker);
    }

    @Override
    protected void showDate(int day, int month, int year) {
        showing = true;
        picker.updateDate(year, month, day);
        showing = false;
    }

    @Override
    public void reset() {
        refresh();
    }

    /** Shows the calendar's month on show and listens for the user's changes. */
    @Override
    public void refresh() {
        if (calendar == null) {
            return;
        }
        int[] date = calendar.selectedDate();
        int day = date != null ? date[0] : 1;
        picker.init(calendar.getShownYear(), calendar.getShownMonth(), day, (view, year, month, dayOfMonth) -> {
            if (!showing && calendar.isValidDate(dayOfMonth, month, year)) {
                picked(dayOfMonth, month, year, true);
            }
        });
    }
}
