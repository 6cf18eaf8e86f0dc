package com.solvavo.api.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.ui.CalendarDateListener;
import app.ui.SkinConverter;
import app.ui.ViewFactory;
import app.ui.WidgetView;

/**
 * A calendar (kony.ui.Calendar). The chosen day is "dateComponents" [day, month, year] (month
 * 1-based) and reads back formatted by "dateFormat" as "formattedDate". "viewType" picks the view
 * (ViewFactory): 2 a month grid on the form, 3 a date picker, any other a date field that opens
 * the month grid in a dialog. Days outside validStartDate..validEndDate can't be picked; choosing
 * a day sends onSelection(calendar). The skins of the day cells are activeDateSkin,
 * inactiveDateSkin, selectedDateSkin, todayDateSkin, holidayDateSkin, focusedDateSkin,
 * pressedDateSkin and highlightDateSkin (background and font colour; the font where a size is set).
 */
public class CalendarWidget extends LuaWidget implements CalendarDateListener {

    /** The i18n keys of the month names, January first. */
    public static final String[] MONTH_KEYS = {"platform.calendar.january", "platform.calendar.february",
            "platform.calendar.march", "platform.calendar.april", "platform.calendar.may", "platform.calendar.june",
            "platform.calendar.july", "platform.calendar.august", "platform.calendar.september",
            "platform.calendar.october", "platform.calendar.november", "platform.calendar.december"};

    public static final String ATTR_DATE_COMPONENTS = "dateComponents";
    public static final String ATTR_FORMATTED_DATE = "formattedDate";
    public static final String ATTR_DATE_FORMAT = "dateFormat";
    public static final String ATTR_VIEW_TYPE = "viewType";
    public static final String ATTR_VALID_START = "validStartDate";
    public static final String ATTR_VALID_END = "validEndDate";
    public static final String ATTR_PLACEHOLDER = "placeholder";
    public static final String ATTR_ON_SELECTION = "onSelection";

    /** The horizontal travel (px) of a fling that moves the month grid. */
    public int swipeThreshold = 100;
    public boolean customFontEnabled;

    public transient Skin activeSkin, inactiveSkin, selectedSkin, todaySkin, holidaySkin, focusedSkin, pressedSkin,
            highlightSkin;
    public int activeColor = Color.BLACK, inactiveColor = Color.GRAY, selectedColor = Color.WHITE,
            todayColor = Color.BLUE, holidayColor = Color.RED, focusedColor = Color.WHITE, pressedColor = -1,
            highlightColor = Color.BLACK;

    /** The month on show (0-based) and its year. */
    private int shownMonth;
    private int shownYear;

    private transient WidgetView calendarView;

    public CalendarWidget() {
        Calendar now = Calendar.getInstance();
        shownMonth = now.get(Calendar.MONTH);
        shownYear = now.get(Calendar.YEAR);
    }

    @Override
    public String getType() {
        return "Calendar";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return ATTR_DATE_COMPONENTS;
    }

    /** dateComponents must be a valid date (or nil, no date); the month shown follows it. */
    @Override
    public void setTable(Object key, Object value) {
        if (ATTR_DATE_COMPONENTS.equals(key) && value != null && value != LuaNil.nil) {
            int[] date = value instanceof LuaTable ? toDate((LuaTable) value) : null;
            if (date == null) {
                throw new LuaError(11001, "Error", "Invalid value of dateComponents: a date [day, month, year] is expected");
            }
            shownMonth = date[1] - 1;
            shownYear = date[2];
        }
        super.setTable(key, value);
    }

    @Override
    public Object getTable(Object key) {
        if (ATTR_FORMATTED_DATE.equals(key)) {
            int[] date = selectedDate();
            return date == null ? LuaNil.nil : format(date);
        }
        return super.getTable(key);
    }

    /**
     * The date of a table [day, month, year] (month 1-based), or null where it is not a date of the
     * calendar (also for a value that is no table).
     */
    public int[] toDate(Object value) {
        if (!(value instanceof LuaTable) || ((LuaTable) value).size() < 3) {
            return null;
        }
        LuaTable table = (LuaTable) value;
        int[] date = new int[3];
        for (int n = 0; n < 3; n++) {
            Object v = table.getTable((double) n);
            if (!(v instanceof Number)) {
                return null;
            }
            date[n] = ((Number) v).intValue();
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setLenient(false);
        c.set(date[2], date[1] - 1, date[0]);
        try {
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return date;
    }

    /** The chosen date [day, month, year], or null. */
    public int[] selectedDate() {
        Object value = map.get(ATTR_DATE_COMPONENTS);
        return value instanceof LuaTable ? toDate((LuaTable) value) : null;
    }

    private String format(int[] date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date[2], date[1] - 1, date[0]);
        return new SimpleDateFormat(getDateFormat().replace("mm", "MM")).format(c.getTime());
    }

    /** The calendar's view (made on first use of the widget's view). */
    public WidgetView getCalendarView() {
        return calendarView;
    }

    @Override
    protected View createView() {
        int[] date = selectedDate();
        if (date != null) {
            shownMonth = date[1] - 1;
            shownYear = date[2];
        }
        Object type = map.get(ATTR_VIEW_TYPE);
        calendarView = ViewFactory.createView(type instanceof Number ? ((Number) type).intValue() : 1);
        calendarView.setData(this);
        calendarView.setGestureListener(this);
        return calendarView.getView();
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (calendarView == null) {
            return;
        }
        if (key.equals(ATTR_DATE_COMPONENTS)) {
            int[] date = selectedDate();
            if (date != null) {
                calendarView.setDate(date[0], date[1] - 1, date[2]);
            } else {
                calendarView.reset();
            }
        } else if (key.endsWith("DateSkin")) {
            readSkins();
            calendarView.refresh();
        } else if (key.equals(ATTR_PLACEHOLDER)) {
            calendarView.setHint(value instanceof String ? (String) value : null);
        } else if (key.equals(ATTR_VALID_START) || key.equals(ATTR_VALID_END) || key.equals(ATTR_DATE_FORMAT)) {
            calendarView.refresh();
        } else if (key.equals(ATTR_WIDGET_ENABLE)) {
            calendarView.setEnabled(!Boolean.FALSE.equals(value));
        }
    }

    @Override
    protected void applySkin(Skin skin) {
        if (skin != null) {
            calendarView.addChild(skin);
        }
    }

    private void readSkins() {
        activeSkin = dateSkin("active");
        inactiveSkin = dateSkin("inactive");
        selectedSkin = dateSkin("selected");
        todaySkin = dateSkin("today");
        holidaySkin = dateSkin("holiday");
        focusedSkin = dateSkin("focused");
        pressedSkin = dateSkin("pressed");
        highlightSkin = dateSkin("highlight");
        activeColor = fontColor(activeSkin, Color.BLACK);
        inactiveColor = fontColor(inactiveSkin, Color.GRAY);
        selectedColor = fontColor(selectedSkin, Color.WHITE);
        todayColor = fontColor(todaySkin, Color.BLUE);
        holidayColor = fontColor(holidaySkin, Color.RED);
        focusedColor = fontColor(focusedSkin, Color.WHITE);
        pressedColor = fontColor(pressedSkin, -1);
        highlightColor = fontColor(highlightSkin, Color.BLACK);
        customFontEnabled = false;
        for (Skin s : new Skin[]{activeSkin, inactiveSkin, selectedSkin, todaySkin, holidaySkin, focusedSkin,
                pressedSkin, highlightSkin}) {
            customFontEnabled |= s != null && s.getFontSize() > 0;
        }
    }

    private Skin dateSkin(String state) {
        Object value = map.get(state + "DateSkin");
        return value == null ? null : SkinConverter.toSkin(value);
    }

    private static int fontColor(Skin skin, int fallback) {
        return skin != null && skin.fontColor != null ? skin.fontColor : fallback;
    }

    private static Drawable background(Skin skin, int fallback) {
        return skin != null ? skin.getBackgroundDrawable(true) : new ColorDrawable(fallback);
    }

    public Drawable getDefaultBackground() {
        return background(inactiveSkin, Color.TRANSPARENT);
    }

    public Drawable getActiveBackground() {
        return background(activeSkin, Color.TRANSPARENT);
    }

    public Drawable getSelectedDayBackground() {
        return background(selectedSkin, 0xFF1E88E5);
    }

    public Drawable getFocusedBackground() {
        return background(focusedSkin, 0xFF90CAF9);
    }

    public Drawable getPressedBackground() {
        return pressedSkin == null ? null : pressedSkin.getBackgroundDrawable(true);
    }

    public Drawable getTodayBackground() {
        return background(todaySkin, Color.TRANSPARENT);
    }

    public Drawable getHolidayBackground() {
        return background(holidaySkin, Color.TRANSPARENT);
    }

    /** The background of highlighted (date-skinned) days. */
    public Drawable getSelectedBackground() {
        return background(highlightSkin, 0xFFFFF59D);
    }

    /** The view type (1 the date field with its dialog, 2 the grid, 3 the picker). */
    public int getViewMode() {
        Object type = map.get(ATTR_VIEW_TYPE);
        return type instanceof Number ? ((Number) type).intValue() : 1;
    }

    /** The inset of the day cells, in px. */
    public int getCellBorderWidth() {
        return 1;
    }

    public String getDateFormat() {
        Object format = map.get(ATTR_DATE_FORMAT);
        return format instanceof String ? (String) format : "dd/MM/yyyy";
    }

    public int getShownMonth() {
        return shownMonth;
    }

    public int getShownYear() {
        return shownYear;
    }

    /** Whether the day (month 0-based) lies within validStartDate..validEndDate. */
    public boolean isValidDate(int day, int month, int year) {
        long key = year * 10000L + (month + 1) * 100L + day;
        Object start = map.get(ATTR_VALID_START);
        Object end = map.get(ATTR_VALID_END);
        int[] s = start instanceof LuaTable ? toDate((LuaTable) start) : null;
        int[] e = end instanceof LuaTable ? toDate((LuaTable) end) : null;
        return (s == null || key >= s[2] * 10000L + s[1] * 100L + s[0])
                && (e == null || key <= e[2] * 10000L + e[1] * 100L + e[0]);
    }

    /** Shows the next month (main thread). */
    public void nextMonth() {
        moveMonth(1);
    }

    /** Shows the previous month (main thread). */
    public void previousMonth() {
        moveMonth(-1);
    }

    private void moveMonth(int delta) {
        int m = shownYear * 12 + shownMonth + delta;
        shownYear = m / 12;
        shownMonth = m % 12;
        if (calendarView != null) {
            calendarView.refresh();
        }
    }

    /** The month templates cloned for the day cells: this calendar clones none. */
    public ArrayList<LuaWidget> getClonedTemplates() {
        return null;
    }

    /** A day was picked in the view: it becomes the date (month 0-based). */
    @Override
    public void onDateSelected(int day, int month, int year) {
        LuaTable date = new LuaTable();
        date.add((double) day);
        date.add((double) (month + 1));
        date.add((double) year);
        map.put(ATTR_DATE_COMPONENTS, date);
        shownMonth = month;
        shownYear = year;
    }

    /** The choice is confirmed: onSelection(calendar) is sent. */
    @Override
    public void onDateDone(boolean confirmed) {
        if (confirmed) {
            FlexContainer.sendEvent(this, ATTR_ON_SELECTION);
        }
    }

    /** clear() drops the date; navigateToNextMonth(), navigateToPreviousMonth() move the month shown. */
    @Override
    public Object[] invokeApi(String api, Object[] args) {
        final Runnable action;
        if (api.equals("clear")) {
            setTable(ATTR_DATE_COMPONENTS, LuaNil.nil);
            return null;
        } else if (api.equals("navigateToNextMonth")) {
            action = this::nextMonth;
        } else if (api.equals("navigateToPreviousMonth")) {
            action = this::previousMonth;
        } else {
            return super.invokeApi(api, args);
        }
        KonyMain.runOnMainThread(action);
        return null;
    }
}
