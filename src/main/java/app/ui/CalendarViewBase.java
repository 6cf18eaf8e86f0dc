/*
 * Wraps every calendar view in one FrameLayout whose first child is the subclass's content, and
 * maps the WidgetView calls onto that frame. setData stores the calendar model and calls the
 * subclass's refresh, as do setHint and onResume. picked is the path for a chosen day, showing it
 * through the subclass's showDate before telling dateListener. Touch events are handed to the
 * touch and section listeners on their way through the frame and then handled as usual, so neither
 * listener can consume them.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.api.ui.CalendarWidget;
import com.solvavo.api.ui.Skin;

/**
 * What the three calendar views (ViewFactory) share: a frame that holds the view's content, the
 * calendar model (setData) and the listener told of the picked day (setGestureListener).
 * Subclasses make the content and show the date.
 */
public abstract class CalendarViewBase implements WidgetView {

    protected final Context context;
    protected final FrameLayout frame;
    /**
     * Null until setData; while it is null the grid and picker refresh return early and the field
     * shows no date.
     */
    protected CalendarWidget calendar;
    /**
     * Told of days picked by the user or set through setDate; when null, picked only shows the
     * date.
     */
    protected CalendarDateListener dateListener;
    /**
     * Set by setHint and read by the subclass refresh, e.g. as the date field's hint.
     */
    protected String hint;
    protected int gravity;
    protected StateStore stateStore;
    private TouchListener touchListener;
    private SectionListener sectionListener;

    protected CalendarViewBase(Context context) {
        this.context = context;
        frame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (sectionListener != null) {
                    sectionListener.onTouchEvent(ev);
                }
                // Returning the default result leaves interception as FrameLayout decides.
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (touchListener != null) {
                    touchListener.onTouch(ev);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
    }

    /** The day picked (month 0-based) is shown and the listener told. */
    protected void picked(int day, int month, int year, boolean done) {
        // showDate comes first so the view already shows the day when the listener runs.
        showDate(day, month, year);
        if (dateListener != null) {
            dateListener.onDateSelected(day, month, year);
            // done is true only for user picks in the grid and picker views; setDate and the
            // field's dialog pass false.
            if (done) {
                dateListener.onDateDone(true);
            }
        }
    }

    /** Shows the date as the chosen one. */
    protected abstract void showDate(int day, int month, int year);

    @Override
    public void setDate(int day, int month, int year) {
        // A date set this way is shown and reported as selected but never confirmed.
        picked(day, month, year, false);
    }

    public CalendarDateListener getDateListener() {
        return dateListener;
    }

    @Override
    public void setLocation(int x, int y) {
        frame.setX(x);
        frame.setY(y);
    }

    @Override
    public void setPadding(int[] padding) {
        // Order is left, top, right, bottom; the array needs at least four entries.
        frame.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public void setMargins(int[] margins) {
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // Margins apply only when the frame's layout params are MarginLayoutParams; with none or
        // plain params the call does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
            // Setting the params again makes the new margins take effect in the next layout.
            frame.setLayoutParams(params);
        }
    }

    @Override
    public void show() {
        frame.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        return frame;
    }

    @Override
    public View getContentView() {
        // The subclass's content (text field, grid layout or date picker) is the frame's first
        // child; null before it is added.
        return frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
    }

    @Override
    public void setAlpha(float alpha) {
        frame.setAlpha(alpha);
    }

    @Override
    public void setVisible(boolean visibility) {
        frame.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean value) {
        frame.setEnabled(value);
        // Both are switched because CalendarFieldView checks frame.isEnabled before opening its
        // dialog, while the disabled text field itself stops firing its click listener.
        if (getContentView() != null) {
            getContentView().setEnabled(value);
        }
    }

    @Override
    public void setGravity(int gravity) {
        // Only stored here; CalendarFieldView applies gravity to its text itself.
        this.gravity = gravity;
    }

    @Override
    public void setBackgroundColor(int color) {
        frame.setBackgroundColor(color);
    }

    /** Applies the calendar's skin to the frame. */
    @Override
    public void addChild(Skin skin) {
        skin.applyTo(frame);
    }

    /** Drops the skin's background. */
    @Override
    public void removeChild(Skin skin) {
        // Clears the background whatever skin is passed.
        frame.setBackground(null);
    }

    @Override
    public void setFocusable(boolean focus) {
        frame.setFocusable(focus);
    }

    @Override
    public void setText(String label) {
        // setText and setTitle both write the content description, so the later call wins.
        frame.setContentDescription(label);
    }

    @Override
    public void setData(Object data) {
        // Anything other than a CalendarWidget or null throws ClassCastException here.
        calendar = (CalendarWidget) data;
        refresh();
    }

    @Override
    public void setMaxLines(int numLines) {
    }

    @Override
    public void setClickable(boolean checked) {
        frame.setClickable(checked);
    }

    @Override
    public int getWidth() {
        return frame.getWidth();
    }

    @Override
    public int getScrollPosition() {
        return frame.getScrollY();
    }

    @Override
    public int getDepth() {
        // Elevation is truncated, e.g. 4.5 gives 4.
        return (int) frame.getElevation();
    }

    @Override
    public String getTag() {
        return calendar == null ? null : calendar.getID();
    }

    @Override
    public boolean isFocused() {
        return frame.hasFocus();
    }

    @Override
    public void requestFocus() {
        frame.requestFocus();
    }

    @Override
    public void setShadow(int xOffset, int yOffset, int blurRadius) {
        // Only the blur radius becomes the frame's elevation; the x and y offsets have no effect.
        frame.setElevation(blurRadius);
    }

    @Override
    public void setGestureListener(CalendarDateListener gestureListener) {
        dateListener = gestureListener;
    }

    @Override
    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setHint(String hintText) {
        hint = hintText;
        // Refreshing shows the new hint at once in views that display one.
        refresh();
    }

    @Override
    public void setTextStyle(int offset, int length, int textStyle) {
    }

    @Override
    public void setPaddingAll(int pad, int scale, int padAllFour) {
        // e.g. pad 5 at scale 3 gives 15 on each side.
        int p = pad * scale;
        frame.setPadding(p, p, p, p);
    }

    @Override
    public void setTitle(String title) {
        frame.setContentDescription(title);
    }

    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // Without layout params the height is not applied.
        if (params != null) {
            params.height = height;
            frame.setLayoutParams(params);
        }
    }

    @Override
    public void setStateStore(StateStore stateStore) {
        this.stateStore = stateStore;
    }

    @Override
    public void setListener(SectionListener listener) {
        sectionListener = listener;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Each resume redraws from the calendar model, e.g. so the grid's today mark follows the
        // current date.
        refresh();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void setScale(float scale, float scale2) {
        frame.setScaleX(scale);
        frame.setScaleY(scale2);
    }

    @Override
    public void invalidate() {
        frame.invalidate();
    }

    @Override
    public void layout() {
        frame.requestLayout();
    }
}
