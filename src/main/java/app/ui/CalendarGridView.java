/*
 * Builds a month grid inside the shared frame: a vertical layout holds the header row, the weekday
 * row and, once a calendar model is set, six rows of seven day cells. refresh reads the model's
 * shown month and year, retitles the header and walks 42 consecutive days from the Sunday on or
 * before the 1st, giving each cell its date and its today, valid and selected marks. showDate and
 * reset change only the remembered selection (selDay, selMonth, selYear) and then refresh, and a
 * tap on an enabled cell goes back through picked.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CalendarWidget;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The month grid of a calendar (viewType 2, and the dialog of the date field): a title with the
 * month and year between "<" and ">" (previous and next month), the weekday names and six weeks of
 * DayCells from Sunday. A tap on a valid day picks and confirms it; a fling moves the month.
 */
public class CalendarGridView extends CalendarViewBase {

    /**
     * Holds the header, the weekday row and, after makeCells, the six week rows, in that order.
     */
    private final LinearLayout content;
    private final TextView title;
    /**
     * Row-major 6 × 7 cells with index week * 7 + weekday counted from Sunday; all null until the
     * first refresh with a calendar set.
     */
    private final DayCell[] cells = new DayCell[42];
    /**
     * selMonth -1 stands for no selection: a real month is 0..11, so no cell can match it in
     * refresh.
     */
    private int selDay, selMonth = -1, selYear;

    public CalendarGridView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView previous = headerText("<");
        title = headerText("");
        TextView next = headerText(">");
        // The arrows change the model's shown month, which refresh reads to fill the cells.
        previous.setOnClickListener(v -> calendar.previousMonth());
        next.setOnClickListener(v -> calendar.nextMonth());
        // Weights 1:5:1 give the title five sevenths of the header width.
        header.addView(previous, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(header);
        LinearLayout weekdays = new LinearLayout(context);
        // getShortWeekdays is indexed by Calendar's day constants, 1 (SUNDAY) to 7 (SATURDAY), so
        // the loop reads names[1] to names[7] and skips index 0.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            TextView name = headerText(names[d]);
            weekdays.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(weekdays);
        frame.addView(content);
    }

    private TextView headerText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Makes the six weeks of day cells on first use (they need the calendar). */
    private void makeCells() {
        // 14 scaled pixels in device pixels, truncated; at a scaledDensity of 2.0 that is 28.
        int textSize = (int) (14 * context.getResources().getDisplayMetrics().scaledDensity);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                DayCell cell = new DayCell(calendar, context, calendar.getCellBorderWidth(), textSize);
                // Disabled cells, which refresh marks from isValidDate, ignore taps; an enabled
                // one is picked with done true, so the listener gets onDateSelected and then
                // onDateDone(true).
                cell.setDayClickListener(dayCell -> {
                    if (dayCell.isDayEnabled()) {
                        Calendar date = dayCell.toCalendar();
                        picked(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR), true);
                    }
                });
                cells[week * 7 + d] = cell;
                row.addView(cell.getContainerView());
            }
            content.addView(row);
        }
    }

    @Override
    protected void showDate(int day, int month, int year) {
        selDay = day;
        selMonth = month;
        selYear = year;
        refresh();
    }

    /** No date chosen. */
    @Override
    public void reset() {
        // Clearing selMonth alone is enough, since a cell is selected only when day, month and
        // year all match.
        selMonth = -1;
        refresh();
    }

    /** Fills the cells with the calendar's month on show. */
    @Override
    public void refresh() {
        if (calendar == null) {
            return;
        }
        // Cells are built lazily because each needs the calendar's cell border width.
        if (cells[0] == null) {
            makeCells();
        }
        int month = calendar.getShownMonth();
        int year = calendar.getShownYear();
        String name = (String) I18nResolver.getInstance(KonyMain.getAppContext())
                .resolve(new Object[]{CalendarWidget.MONTH_KEYS[month]});
        // A missing or empty localized month name falls back to MonthNames.
        title.setText((name == null || name.length() == 0 ? MonthNames.getMonthName(month) : name) + " " + year);
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        // clear drops the current time of day so the walk starts at midnight of the 1st.
        day.clear();
        day.set(year, month, 1);
        // Steps back to the Sunday that starts the first week: if the 1st is a Wednesday
        // (DAY_OF_WEEK 4), this adds 1 - 4 = -3 days; a 1st on a Sunday adds 0.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        // The 42 days cover the whole shown month plus days of the months before and after it.
        for (DayCell cell : cells) {
            int d = day.get(Calendar.DAY_OF_MONTH), m = day.get(Calendar.MONTH), y = day.get(Calendar.YEAR);
            boolean isToday = d == today.get(Calendar.DAY_OF_MONTH) && m == today.get(Calendar.MONTH)
                    && y == today.get(Calendar.YEAR);
            cell.setDate(y, m, d, isToday, day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY, month);
            cell.setDayEnabled(calendar.isValidDate(d, m, y));
            cell.setSelected(d == selDay && m == selMonth && y == selYear);
            cell.invalidate();
            // add rolls over month and year ends, e.g. 31 December becomes 1 January of the next
            // year.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The cell of a day of the month on show, or null. */
    public DayCell getCell(int day) {
        for (DayCell cell : cells) {
            // Only cells of the shown month count, since a day such as 30 can also appear among
            // the previous month's days in the first week; null cells before makeCells are
            // skipped.
            if (cell != null && cell.isInActiveMonth() && cell.toCalendar().get(Calendar.DAY_OF_MONTH) == day) {
                return cell;
            }
        }
        return null;
    }
}
