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
import java.util.function.Predicate;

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
        // the cell of the 1st of the month on show
        ((DayCell) find(fieldView.getDialog().getWindow().getDecorView(), v -> v instanceof DayCell
                && ((DayCell) v).isInActiveMonth()
                && ((DayCell) v).toCalendar().get(java.util.Calendar.DAY_OF_MONTH) == 1)).performDayClick();
        assertTrue(!fieldView.getDialog().isShowing());
        java.util.Calendar today = java.util.Calendar.getInstance();
        String expected = String.format("field 01/%02d/%d", today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.YEAR));
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains(expected), 5000));
        // The platform's date picker: a date before validStartDate is not chosen, a valid one is.
        DatePicker datePicker = (DatePicker) find(((CalendarWidget) main.getCurrentForm().getChildWidget("picker")).getWidget(),
                v -> v instanceof DatePicker);
        datePicker.updateDate(2026, 2, 3);
        datePicker.updateDate(2026, 2, 20);
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().contains("picker 20/03/2026"), 5000));
        assertEquals(Arrays.asList("error 11001", "ready 15.03.2026 undefined", "grid 20.03.2026 20/3/2026", expected,
                "picker 20/03/2026"), AppHarness.prints());
    }

    /** The first view under the view, itself included, that matches. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            View found = find(((ViewGroup) view).getChildAt(n), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
