package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import app.ui.CalendarFieldView;
import app.ui.CalendarGridView;
import app.ui.DayCell;
import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/calendar")
public class CalendarWidgetTest {
    @Test
    public void scriptShowsCalendarsAndTheUserPicksDays() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("ready 15.03.2026 undefined"), 5000));
        CalendarWidget grid = (CalendarWidget) main.getCurrentForm().getChildWidget("grid");
        CalendarGridView gridView = (CalendarGridView) grid.getCalendarView();
        // Day 3 lies before validStartDate: the tap picks nothing; day 20 is picked and confirmed.
        gridView.getCell(3).performDayClick();
        gridView.getCell(20).performDayClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("grid 20.03.2026 20/3/2026"), 5000));
        // A fling to the left shows the next month.
        grid.nextMonth();
        assertEquals(3, grid.getShownMonth());
        // The field opens the month grid in a dialog; a day picked there closes it.
        CalendarWidget field = (CalendarWidget) main.getCurrentForm().getChildWidget("field");
        CalendarFieldView fieldView = (CalendarFieldView) field.getCalendarView();
        fieldView.getContentView().performClick();
        assertTrue(fieldView.getDialog().isShowing());
        firstDay(fieldView.getDialog().getWindow().getDecorView()).performDayClick();
        assertTrue(!fieldView.getDialog().isShowing());
        java.util.Calendar today = java.util.Calendar.getInstance();
        String expected = String.format("field 01/%02d/%d", today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.YEAR));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains(expected), 5000));
        // The platform's date picker: a date before validStartDate is not chosen, a valid one is.
        DatePicker datePicker = datePicker(((CalendarWidget) main.getCurrentForm().getChildWidget("picker")).getWidget());
        datePicker.updateDate(2026, 2, 3);
        datePicker.updateDate(2026, 2, 20);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("picker 20/03/2026"), 5000));
        assertEquals(Arrays.asList("error 11001", "ready 15.03.2026 undefined", "grid 20.03.2026 20/3/2026", expected,
                "picker 20/03/2026"), AppHarness.prints());
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            DatePicker picker = datePicker(((ViewGroup) view).getChildAt(n));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    /** The cell of the 1st of the month on show under the view. */
    private static DayCell firstDay(View view) {
        if (view instanceof DayCell && ((DayCell) view).isInActiveMonth()
                && ((DayCell) view).toCalendar().get(java.util.Calendar.DAY_OF_MONTH) == 1) {
            return (DayCell) view;
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            DayCell cell = firstDay(((ViewGroup) view).getChildAt(n));
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }
}
