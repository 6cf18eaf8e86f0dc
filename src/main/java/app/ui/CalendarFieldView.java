package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.solvavo.vm.LuaNil;

/**
 * The default calendar view: a field that shows the chosen date (formattedDate) or the hint; a
 * tap opens the month grid in a dialog, and picking a day there chooses it and closes the dialog.
 */
public class CalendarFieldView extends CalendarViewBase {

    private final TextView field;
    private Dialog dialog;

    public CalendarFieldView(Context context) {
        super(context);
        field = new TextView(context);
        field.setTextColor(Color.BLACK);
        field.setGravity(Gravity.CENTER_VERTICAL);
        field.setOnClickListener(v -> openDialog());
        frame.addView(field);
    }

    /** Opens the month grid of the calendar in a dialog. */
    public void openDialog() {
        if (calendar == null || !frame.isEnabled()) {
            return;
        }
        CalendarGridView grid = new CalendarGridView(context);
        grid.setData(calendar);
        int[] date = calendar.selectedDate();
        if (date != null) {
            grid.showDate(date[0], date[1] - 1, date[2]);
        }
        grid.setGestureListener(new CalendarDateListener() {
            @Override
            public void onDateSelected(int day, int month, int year) {
                picked(day, month, year, false);
            }

            @Override
            public void onDateDone(boolean confirmed) {
                dialog.dismiss();
                if (dateListener != null) {
                    dateListener.onDateDone(confirmed);
                }
            }
        });
        dialog = new Dialog(context);
        dialog.setContentView(grid.getView());
        dialog.setOnCancelListener(d -> {
            if (dateListener != null) {
                dateListener.onDateDone(false);
            }
        });
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected void showDate(int day, int month, int year) {
        refresh();
    }

    @Override
    public void reset() {
        refresh();
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        field.setGravity(gravity);
    }

    @Override
    public void setMaxLines(int numLines) {
        field.setMaxLines(numLines);
    }

    /** Shows the formatted date, or the hint where none is chosen. */
    @Override
    public void refresh() {
        Object text = calendar == null ? LuaNil.nil : calendar.getTable("formattedDate");
        field.setText(text == LuaNil.nil ? "" : (String) text);
        field.setHint(hint);
    }
}
