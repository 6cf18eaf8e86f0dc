/*
 * Simulates user input for automated UI tests: taps, typing, list and page scrolling, selections
 * in checkbox, radio, list, picker, tab and calendar widgets, slider and switch changes, map
 * gestures, menu and alert presses, and camera capture. The posted code can never notify before
 * its caller waits, because it cannot enter synchronized (lock) until lock.wait() has released the
 * monitor. After notify the UI side keeps the monitor until its block ends, so a LuaError thrown
 * right after notify is raised before the caller resumes. LuaError 208 marks a wrong widget type
 * or a missing pin or callout, 204 a missing segment row, and 200 wraps exceptions caught on the
 * calling thread.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertDialogHelper;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.FlexContainer;
import com.solvavo.api.ui.KonySwitch;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.GoogleMapWidget;
import com.solvavo.api.ui.InputFieldWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.MapCallbacks;
import com.solvavo.api.ui.PickerView;
import com.solvavo.api.ui.PinItem;
import com.solvavo.api.ui.RadioGroupWidget;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.api.ui.WheelView;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Static entry points that each perform one user action on a widget located by its widget path.
 * Each method looks the widget up with AutomationUtil.findWidget. It then hands the work to
 * KonyMain.postToUiThreadReportingErrors (or RunnableLatch.postUnder, which hands a LuaError of the Runnable to the caller) as a
 * Runnable while holding lock, and blocks in lock.wait() until that Runnable, or a callback it
 * registers, calls lock.notify(). Widget types are matched by interning getType() and comparing
 * with ==. This works because string literals are interned, so equal text always yields the same
 * instance.
 */
public class JasmineAutomation {
    /**
     * The one monitor behind every wait and notify in this class, also taken by MapCameraTask and
     * MapClickCallback. Because notify wakes a single waiting thread, the scheme expects one
     * automation call in flight at a time, issued from one automation thread.
     */
    static final Object lock = new Object();

    /**
     * Taps the widget's automation view at its own (0, 0) corner. It posts straight to KonyMain
     * instead of going through RunnableLatch, so no throwFailure step follows the wait.
     */
    public static void tapWidget(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);

        try {
            // The monitor is taken before posting and kept until lock.wait(), so the Runnable,
            // which needs the same monitor, cannot run its notify before this thread is waiting.
            synchronized (lock) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (widget != null) {
                                View rView = widget.getViewForAutomation();
                                TouchSimulator.performTap(rView, 0.0F, 0.0F);
                            }
                            // The caller is released whether or not a widget was found, so a path
                            // that resolves to nothing returns quietly instead of leaving the
                            // caller blocked.
                            lock.notify();
                        }
                    }
                });
                // wait() gives up the monitor while blocked; that release is what lets the posted
                // Runnable enter its own synchronized (lock) and reach notify.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            // An interrupt is only printed: the method then returns normally, even if the tap has
            // not run yet.
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // The caught exception is rewrapped as LuaError 200 with the original's toString() as
            // its message.
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Types text into a TextBox2 or TextArea2 on the UI thread and returns once the whole string
     * has been set.
     */
    public static void typeText(Object[] obj, final String text) {
        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget != null) {
                                String widgetType = luaWidget.getType().intern();
                                // Only these two types expose an EditText to type into; any other
                                // type raises LuaError 208, which reaches the caller.
                                if (widgetType == "TextArea2" || widgetType == "TextBox2") {
                                    // Both accepted types are cast to TextBoxWidget, so a
                                    // TextArea2 is expected to expose the same automation view
                                    // class and its EditText.
                                    TextBoxWidget tb = (TextBoxWidget) luaWidget.getViewForAutomation();
                                    EditText view = tb.getEditText();

                                    char[] c = text.toCharArray();
                                    String ptext = "";
                                    // An empty string still clears the field with setText(""), so
                                    // old text never survives a typeText call.
                                    if (c.length == 0) {
                                        view.setText("");
                                    } else {
                                        // Each step sets the whole prefix built so far, so
                                        // text-change listeners see every intermediate value: for
                                        // "abc" the EditText receives "a", then "ab", then "abc",
                                        // all within one UI-thread pass.
                                        for (int i = 0; i < c.length; i++) {
                                            ptext = ptext + (new StringBuilder(String.valueOf(""))).append(c[i]).toString();
                                            view.setText(ptext);
                                        }
                                    }
                                    lock.notify();
                                } else {
                                    // The notify comes before the throw, but the monitor is still
                                    // held, so the caller only wakes once the LuaError has left
                                    // this block.
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            }
                        }
                    }
                });
                // Released by one of the two notifies above, on success or on a rejected type.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // Consulted only after the wait has returned and the monitor is released, which is when a
        // LuaError raised inside the Runnable can be handed to the caller; it also runs after an
        // interrupt.
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Empties a TextBox2 or TextArea2 with a single setText call, so listeners see one change,
     * unlike the prefix-by-prefix walk in typeText.
     */
    public static void clearText(Object[] obj) {
        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget != null) {
                                String widgetType = luaWidget.getType().intern();
                                if (widgetType == "TextArea2" || widgetType == "TextBox2") {
                                    TextBoxWidget tb = null;
                                    tb = (TextBoxWidget) luaWidget.getViewForAutomation();
                                    EditText view = tb.getEditText();
                                    String ptext = "";
                                    // ptext is always empty here, so the field is set to ""
                                    // exactly once.
                                    view.setText(ptext);

                                    lock.notify();
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            }
                        }
                    }
                });
                // Ends on the success notify or the notify just before the LuaError 208.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }


    /**
     * Simulates finishing input: a TextBox2 has its editor-action listener called as if the
     * keyboard's action key was used, a TextArea2 has its focus-change listener told that focus
     * was lost.
     */
    public static void submitText(Object[] obj) {

        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            // One uptime timestamp is used for both the down time and the event
                            // time, the clock KeyEvent times are measured on.
                            long eventTime = SystemClock.uptimeMillis();
                            // The key event is built before the type check and is only passed on
                            // in the TextBox2 branch.
                            KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, 0, 66, 0, 0, -1, 0, 16);
                            if (luaWidget != null) {
                                String widgetType = luaWidget.getType().intern();
                                if (widgetType == "TextBox2") {
                                    EditText view = ((TextBoxWidget) luaWidget.getViewForAutomation()).getEditText();
                                    // The same widget object is viewed as InputFieldWidget to
                                    // reach its listener field, while the EditText handed to the
                                    // listener comes from the automation view.
                                    InputFieldWidget textBox = (InputFieldWidget) luaWidget;
                                    // Action id 6 is EditorInfo.IME_ACTION_DONE. The listener held
                                    // in editorActionListener is called directly with the synthetic key event, not
                                    // through the keyboard.
                                    textBox.editorActionListener.onEditorAction(view, 6, keyEvent);
                                } else if (widgetType == "TextArea2") {
                                    // Same EditText lookup as for TextBox2, but the widget is then
                                    // viewed as TextAreaWidget to reach its focus listener.
                                    EditText view = ((TextBoxWidget) luaWidget.getViewForAutomation()).getEditText();
                                    TextAreaWidget textArea = (TextAreaWidget) luaWidget;
                                    // Reports focus loss to the listener held in doneFocusListener without
                                    // actually moving focus.
                                    textArea.doneFocusListener.onFocusChange(view, false);
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                                // Reached by both accepted types; the rejection branch has already
                                // notified and thrown before getting here.
                                lock.notify();
                            }
                        }
                    }
                });
                // Ends on the shared success notify or the notify before LuaError 208.
                lock.wait();
            }

        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }


    /**
     * Returns the on-screen view of one SegmentUI2 row, wrapped in a one-element array, first
     * scrolling the list or switching the page to it when needed. In the paged form an unknown row
     * yields an array holding null.
     */
    public static Object[] getRowView(Object[] obj, final LuaTable rowValue) {

        // One-element holder so the anonymous Runnable and listeners, which can only capture final
        // locals, can hand the row view back; it stays null when no branch fills it.
        final Object[] view = new Object[1];
        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            // Defaults to 0 so a one-number address names a row of the first
                            // section.
                            int secId = 0;
                            int rowId;

                            Vector rowData = rowValue.list;

                            // A list of exactly one number is a row index; otherwise entries 0 and
                            // 1 are section and row, and later entries are ignored. Lua numbers
                            // arrive as Double and are truncated by the int cast: {1, 4} gives
                            // section 1, row 4, and {3} gives section 0, row 3.
                            if (1 != rowData.size()) {
                                double d1 = (Double) rowData.get(0);
                                double d2 = (Double) rowData.get(1);
                                secId = (int) d1;
                                rowId = (int) d2;
                            } else {
                                double d1 = (Double) rowData.get(0);
                                rowId = (int) d1;
                            }

                            if (luaWidget != null) {

                                String widgetType = luaWidget.getType().intern();
                                if (widgetType == "SegmentUI2") {

                                    if (luaWidget instanceof RecyclerSegUI) {
                                        final RecyclerView recyclerView = (RecyclerView) luaWidget.getViewForAutomation();
                                        // Visibility is judged from the layout manager's first and
                                        // last visible adapter positions; the cast assumes a
                                        // LinearLayoutManager.
                                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                        // getPosition flattens section and row into one adapter
                                        // position, with -1 meaning no such row.
                                        final int idxPosition = ((RecyclerSegUI) luaWidget).getRowAdapter().getPosition(secId, rowId);


                                        // LuaError 204 is raised for a row the adapter does not
                                        // hold, before any scrolling starts.
                                        if (idxPosition == -1) {
                                            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");

                                        }

                                        // A row inside the visible range already has a bound view
                                        // holder, so it can be read at once; a row outside has
                                        // none until the list brings it on screen.
                                        if (idxPosition >= firstVisibleItem && idxPosition <= lastVisibleItem) {

                                            SegmentAdapter.RowHolder holder = (SegmentAdapter.RowHolder) recyclerView.findViewHolderForAdapterPosition(idxPosition);
                                            view[0] = holder.itemView;
                                            lock.notify();
                                        } else {
                                            // The listener is added before the scroll starts so
                                            // its settle to SCROLL_STATE_IDLE is seen. Only the
                                            // idle state acts: it reads the holder, then the
                                            // listener removes itself so later scrolls of this
                                            // list do nothing.
                                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                    // Runs on the UI thread as the scroll state changes;
                                                    // the outer Runnable has already left its block
                                                    // without notifying, so the caller is still waiting
                                                    // for this notify.
                                                    synchronized (lock) {
                                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                            SegmentAdapter.RowHolder holder = (SegmentAdapter.RowHolder) recyclerView.findViewHolderForAdapterPosition(idxPosition);
                                                            view[0] = holder.itemView;
                                                            recyclerView.removeOnScrollListener(this);
                                                            lock.notify();
                                                        }
                                                    }
                                                }
                                            });
                                            // Starts the animated scroll; the Runnable then ends
                                            // without a notify and the caller keeps waiting for
                                            // the listener above.
                                            recyclerView.smoothScrollToPosition(idxPosition);
                                        }
                                    } else if (luaWidget instanceof PagerWidget) {

                                        final SegPageView pageView = (SegPageView) luaWidget.getViewForAutomation();
                                        final PagerWidget luaSegUIPageView = (PagerWidget) luaWidget;
                                        // computeRowOffset turns section and row into the page
                                        // index of the paged segment, or -1 when the row does not
                                        // exist.
                                        int idxPosition = AutomationUtil.computeRowOffset(luaSegUIPageView.getSegmentData(), secId, rowId);


                                        if (idxPosition != -1) {

                                            // The page is only switched when another page is
                                            // showing; either way the read is deferred to the
                                            // delayed Runnable, so the caller waits at least 500
                                            // ms.
                                            if (pageView.pager.getCurrentItem() != idxPosition) {
                                                pageView.setCurrentPage(idxPosition);
                                            }
                                            // Reads the row once the page switch has had time to complete.
                                            KonyMain.getMainHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (lock) {
                                                        // The row is read from the adapter's current
                                                        // container: its first child, then that child's
                                                        // first child, whose tag holds the RowHolder.
                                                        ViewGroup vwGrp = (ViewGroup) luaSegUIPageView.getRowAdapter().getCurrentContainer().getChildAt(0);
                                                        PagerWidget.RowPagerAdapter.RowHolder holder = (PagerWidget.RowPagerAdapter.RowHolder) vwGrp.getChildAt(0).getTag();
                                                        // The returned view is the widget of the holder's
                                                        // clone box, not the page container itself.
                                                        view[0] = holder.getCloneBox().getWidget();

                                                        lock.notify();
                                                    }

                                                }
                                            }, 500);
                                        } else {
                                            // With no such page the caller is released at once and
                                            // receives an array holding null.
                                            lock.notify();
                                        }
                                    } else {
                                        // A SegmentUI2 that is neither the list form nor the paged
                                        // form is rejected like a wrong type.
                                        lock.notify();
                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }

                            }
                        }
                    }
                });
                // Ends on one of these notifies: the visible row read, the scroll listener after
                // idle, the delayed pager read, the unknown page, or a rejection.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
        // A fresh array is returned holding whatever view[0] points to once the wait ends.
        return new Object[]{view[0]};
    }

    /**
     * Clicks one row of a SegmentUI2, scrolling it into view first when it is off screen. Rows are
     * addressed as in getRowView.
     */
    public static void clickRow(Object[] obj, final LuaTable rowValue) {


        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);

        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            int secId = 0;
                            int rowId = 0;

                            Vector rowData = rowValue.list;

                            if (1 != rowData.size()) {
                                double d1 = (Double) rowData.get(0);
                                double d2 = (Double) rowData.get(1);
                                secId = (int) d1;
                                rowId = (int) d2;
                            } else {
                                double d1 = (Double) rowData.get(0);
                                rowId = (int) d1;
                            }


                            if (luaWidget != null) {

                                String widgetType = luaWidget.getType().intern();
                                if (widgetType == "SegmentUI2") {

                                    if (luaWidget instanceof RecyclerSegUI) {
                                        final RecyclerView recyclerView = (RecyclerView) luaWidget.getViewForAutomation();
                                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                        int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                        // Same flattening as in getRowView; -1 again leads to
                                        // LuaError 204 before anything moves.
                                        final int idxPosition = ((RecyclerSegUI) luaWidget).getRowAdapter().getPosition(secId, rowId);


                                        if (idxPosition == -1) {
                                            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");

                                        }

                                        // A row in the visible range is clicked straight away
                                        // without scrolling.
                                        if (idxPosition >= firstVisibleItem && idxPosition <= lastVisibleItem) {

                                            // performClick fires the item view's click listener
                                            // directly, with no touch sequence, unlike the
                                            // TouchSimulator taps elsewhere in this class.
                                            recyclerView.findViewHolderForAdapterPosition(idxPosition).itemView.performClick();
                                            lock.notify();

                                        } else {
                                            // Same pattern as in getRowView: register
                                            // first, act once idle, then unregister so later
                                            // scrolls trigger nothing.
                                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                    synchronized (lock) {
                                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                            // Clicks from inside the scroll callback, once the
                                                            // list has settled and the holder for idxPosition is
                                                            // bound.
                                                            recyclerView.findViewHolderForAdapterPosition(idxPosition).itemView.performClick();
                                                            recyclerView.removeOnScrollListener(this);
                                                            lock.notify();
                                                        }
                                                    }
                                                }
                                            });
                                            // The Runnable ends here without notifying; the click
                                            // and the release both come from the listener.
                                            recyclerView.smoothScrollToPosition(idxPosition);
                                        }
                                    } else if (luaWidget instanceof PagerWidget) {
                                        final SegPageView pageView = (SegPageView) luaWidget.getViewForAutomation();

                                        final PagerWidget luaSegUIPageView = (PagerWidget) luaWidget;
                                        int idxPosition = AutomationUtil.computeRowOffset(((PagerWidget) luaWidget).getSegmentData(), secId, rowId);


                                        if (idxPosition != -1) {

                                            // Only a different page triggers a switch; the click
                                            // is deferred 500 ms in either case.
                                            if (pageView.pager.getCurrentItem() != idxPosition) {
                                                // Switches without animation (smoothScroll false),
                                                // unlike getRowView, which goes through
                                                // setCurrentPage.
                                                pageView.pager.setCurrentItem(idxPosition, false);
                                            }
                                            // Clicks the row once the page switch has had time to complete.
                                            KonyMain.getMainHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (lock) {
                                                        // Clicks the first child of the current container's
                                                        // first child, the same view whose tag getRowView
                                                        // reads as the RowHolder.
                                                        ViewGroup vwGrp = (ViewGroup) luaSegUIPageView.getRowAdapter().getCurrentContainer().getChildAt(0);
                                                        vwGrp.getChildAt(0).performClick();
                                                        lock.notify();
                                                    }

                                                }
                                            }, 500);
                                        } else {
                                            // An unknown page index releases the caller silently:
                                            // no click and no error.
                                            lock.notify();
                                        }
                                    } else {
                                        lock.notify();
                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }

                            }
                        }
                    }
                });
                // Ends on the immediate click, the idle listener, the delayed pager click, the
                // unknown page, or a rejection.
                lock.wait();

            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Brings a SegmentUI2 row into view without acting on it. A visible row returns at once, an
     * off-screen row returns after the smooth scroll settles, and the paged form only starts the
     * page switch.
     */
    public static void scrollToRow(Object[] obj, final LuaTable rowValue) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            int secId = 0;
                            int rowId = 0;

                            Vector rowData = rowValue.list;

                            if (1 != rowData.size()) {
                                double d1 = (Double) rowData.get(0);
                                double d2 = (Double) rowData.get(1);
                                secId = (int) d1;
                                rowId = (int) d2;
                            } else {
                                double d1 = (Double) rowData.get(0);
                                rowId = (int) d1;
                            }

                            if (widget != null) {
                                String wType = widget.getType().intern();
                                if (wType == "SegmentUI2") {

                                    if (widget instanceof RecyclerSegUI) {
                                        RecyclerView view = (RecyclerView) widget.getViewForAutomation();
                                        int firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                                        int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();

                                        // As in getRowView, -1 raises LuaError 204 for the list
                                        // form.
                                        final int idxPosition = ((RecyclerSegUI) widget).getRowAdapter().getPosition(secId, rowId);


                                        if (idxPosition == -1) {
                                            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");

                                        }

                                        // Already on screen, so nothing moves and the caller is
                                        // released immediately.
                                        if (idxPosition >= firstVisibleItem && idxPosition <= lastVisibleItem) {

                                            lock.notify();

                                        } else {
                                            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                    synchronized (lock) {
                                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                            // Only removal and notify: nothing is read here,
                                                            // since the caller only needs the scroll to have
                                                            // ended.
                                                            recyclerView.removeOnScrollListener(this);
                                                            lock.notify();
                                                        }
                                                    }
                                                }
                                            });
                                            // The caller stays blocked until the listener above
                                            // sees the list go idle.
                                            view.smoothScrollToPosition(idxPosition);
                                        }
                                    } else if (widget instanceof PagerWidget) {
                                        SegPageView pageView = (SegPageView) widget.getViewForAutomation();
                                        int idxPosition = AutomationUtil.computeRowOffset(((PagerWidget) widget).getSegmentData(), secId, rowId);


                                        // An unknown row (-1) skips the switch; the caller is
                                        // still released below with no error.
                                        if (idxPosition != -1) {
                                            if (pageView.pager.getCurrentItem() != idxPosition) {
                                                pageView.setCurrentPage(idxPosition);
                                            }
                                        }
                                        // Released at once; the page switch started by setCurrentPage is
                                        // not waited on.
                                        lock.notify();

                                    } else {
                                        lock.notify();
                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }

                            }
                        }
                    }
                });
                // Ends on the immediate notify, the idle listener, the paged-form notify, or a
                // rejection.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Scrolls a SegmentUI2 list to its first row and then reports onReachingBegining through the
     * segment's scrollListener. Only the RecyclerSegUI form is accepted.
     */
    public static void scrollToFirstRow(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);

        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null) {
                                String wType = widget.getType().intern();
                                if (wType == "SegmentUI2") {

                                    if (widget instanceof RecyclerSegUI) {
                                        RecyclerView view = (RecyclerView) widget.getViewForAutomation();
                                        final RecyclerSegUI recyclerSeg = (RecyclerSegUI) widget;
                                        int firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                                        int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();

                                        // Position of section 0, row 0; -1 here means the segment
                                        // has no such row, which raises LuaError 204 below.
                                        final int idxPosition = ((RecyclerSegUI) widget).getRowAdapter().getPosition(0, 0);

                                        if (idxPosition != -1) {
                                            if (idxPosition >= firstVisibleItem && idxPosition <= lastVisibleItem) {
                                                // When the first row is already visible,
                                                // scrollListener.start() is called right away with
                                                // no scroll at all.
                                                recyclerSeg.scrollListener.start();
                                                lock.notify();
                                            } else {

                                                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        synchronized (lock) {
                                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                                // Called only after the list is idle, so the
                                                                // begin-of-list report follows the finished
                                                                // movement.
                                                                recyclerSeg.scrollListener.start();
                                                                recyclerView.removeOnScrollListener(this);
                                                                lock.notify();
                                                            }
                                                        }
                                                    }
                                                });
                                                // The Runnable exits without notifying; release
                                                // comes from the idle listener.
                                                view.smoothScrollToPosition(idxPosition);
                                            }
                                        } else {
                                            throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");

                                        }
                                    } else {
                                        lock.notify();
                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }
                                } else {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                // A path that finds no widget gets the same LuaError 208 as a
                                // wrong type.
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                // Ends on the visible-row notify, the idle listener, or a rejection notify; the
                // 204 branch throws without a notify of its own.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Scrolls a SegmentUI2 list to its last row and then reports onReachingEnd through the
     * segment's scrollListener.
     */
    public static void scrollToLastRow(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null) {
                                String widgetType1 = widget.getType().intern();
                                if (widgetType1 == "SegmentUI2") {

                                    if (widget instanceof RecyclerSegUI) {
                                        final RecyclerView view = (RecyclerView) widget.getViewForAutomation();
                                        final RecyclerSegUI recyclerSeg = (RecyclerSegUI) widget;

                                        // getLastPosition is the adapter position of the final row
                                        // and is checked against the visible range like any other
                                        // row.
                                        int idxPosition = recyclerSeg.getRowAdapter().getLastPosition();
                                        int firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                                        int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();

                                        // There is no -1 check here, unlike the other row methods;
                                        // the position goes straight into the range test.
                                        if (idxPosition >= firstVisibleItem && idxPosition <= lastVisibleItem) {
                                            // Already visible: stop() is called without scrolling.
                                            recyclerSeg.scrollListener.stop();
                                            lock.notify();
                                        } else {

                                            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                @Override
                                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                    synchronized (lock) {
                                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                            recyclerSeg.scrollListener.stop();
                                                            recyclerView.removeOnScrollListener(this);
                                                            lock.notify();
                                                        }
                                                    }
                                                }
                                            });
                                            view.smoothScrollToPosition(idxPosition);
                                        }


                                    } else {
                                        lock.notify();

                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }

                                } else {
                                    lock.notify();

                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                lock.notify();

                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                // Ends on the visible-row notify, the idle listener, or one of the three rejection
                // notifies.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Scrolls a SegmentUI2 list to position 0 and pauses its scrollListener, or scrolls a
     * FlexContainer layout to its start. A segment whose scrollListener reports isEnabled() false
     * is left where it is and the caller is released at once.
     */
    public static void scrollToTop(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null) {
                                String widgetType1 = widget.getType().intern();
                                if (widgetType1 == "SegmentUI2") {

                                    if (widget instanceof RecyclerSegUI) {
                                        RecyclerView view = (RecyclerView) widget.getViewForAutomation();
                                        final RecyclerSegUI recyclerSeg = (RecyclerSegUI) widget;
                                        int firstVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();

                                        // Every segment action below is gated on isEnabled();
                                        // otherwise the else branch only notifies.
                                        if (recyclerSeg.scrollListener.isEnabled()) {
                                            // First visible 0 is bumped to 1 so both 0 and 1 take
                                            // the short path: the scroll to 0 is started, pause()
                                            // is called and the caller released without waiting
                                            // for the scroll to settle. With first visible 6, the
                                            // listener path instead waits for SCROLL_STATE_IDLE
                                            // before pausing.
                                            if (firstVisibleItem == 0) {
                                                firstVisibleItem++;
                                            }
                                            if (firstVisibleItem == 1) {
                                                view.smoothScrollToPosition(0);
                                                recyclerSeg.scrollListener.pause();
                                                lock.notify();

                                            } else {
                                                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        synchronized (lock) {
                                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                                recyclerSeg.scrollListener.pause();
                                                                recyclerView.removeOnScrollListener(this);
                                                                lock.notify();
                                                            }
                                                        }
                                                    }
                                                });
                                                view.smoothScrollToPosition(0);
                                            }
                                        } else {
                                            // A disabled scrollListener means no scroll at all;
                                            // the caller returns immediately.
                                            lock.notify();
                                        }
                                    } else {
                                        lock.notify();

                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }

                                } else if (widget instanceof FlexContainer && ((FlexContainer) widget).getLayout() != null) {
                                    // A form or scroll container goes to the start of its content.
                                    ((FlexContainer) widget).getLayout().scrollToStart();
                                    lock.notify();
                                } else {
                                    lock.notify();

                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                lock.notify();

                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                // Ends on the short-path notify, the idle listener, the disabled case, the
                // FlexContainer notify, or a rejection.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Scrolls a SegmentUI2 list to its last adapter position and resets its scrollListener, or
     * scrolls a FlexContainer layout to its end. A segment whose scrollListener is not busy is
     * left where it is and the caller is released at once.
     */
    public static void scrollToBottom(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null) {
                                String widgetType1 = widget.getType().intern();
                                if (widgetType1 == "SegmentUI2") {

                                    if (widget instanceof RecyclerSegUI) {
                                        RecyclerView view = (RecyclerView) widget.getViewForAutomation();
                                        final RecyclerSegUI recyclerSeg = (RecyclerSegUI) widget;
                                        int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                                        // The count comes from the layout manager, and finalIndex
                                        // is one less: with 12 items the target is position 11.
                                        int count = ((LinearLayoutManager) view.getLayoutManager()).getItemCount();


                                        int finalIndex = count - 1;
                                        // Everything below runs only while
                                        // scrollListener.isBusy(); otherwise the caller is
                                        // released without scrolling.
                                        if (recyclerSeg.scrollListener.isBusy()) {
                                            // A last visible position equal to finalIndex is
                                            // lowered by one, so with 12 items both 11 and 10 take
                                            // the short path: the scroll starts, reset() is called
                                            // and the caller is released before it settles. A last
                                            // visible of 5 waits in the listener for idle.
                                            if (lastVisibleItem == finalIndex) {
                                                lastVisibleItem--;
                                            }
                                            if (lastVisibleItem == finalIndex - 1) {
                                                view.smoothScrollToPosition(finalIndex);
                                                recyclerSeg.scrollListener.reset();
                                                lock.notify();

                                            } else {
                                                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                        synchronized (lock) {
                                                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                                recyclerSeg.scrollListener.reset();
                                                                recyclerView.removeOnScrollListener(this);
                                                                lock.notify();
                                                            }
                                                        }
                                                    }
                                                });
                                                view.smoothScrollToPosition(finalIndex);
                                            }
                                        } else {
                                            // A listener that is not busy means no scroll; the
                                            // caller returns immediately.
                                            lock.notify();
                                        }
                                    } else {
                                        lock.notify();

                                        throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                    }

                                } else if (widget instanceof FlexContainer && ((FlexContainer) widget).getLayout() != null) {
                                    // A form or scroll container goes to the end of its content.
                                    ((FlexContainer) widget).getLayout().scrollToEnd();
                                    lock.notify();
                                } else {
                                    lock.notify();

                                    throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                                }
                            } else {
                                lock.notify();

                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                // Ends on the short-path notify, the idle listener, the not-busy case, the
                // FlexContainer notify, or a rejection.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Opens the options menu of the current activity, which is cast to AppCompatActivity. No
     * widget path is involved and no RunnableLatch is used, so there is no throwFailure step.
     */
    public static void openMenu() {

        try {
            synchronized (lock) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    public void run() {
                        // The menu call is made while holding the monitor; the caller wakes only
                        // after this block ends.
                        synchronized (lock) {
                            ((AppCompatActivity) KonyMain.getActContext()).openOptionsMenu();
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            // After an interrupt this line is logged, then execution falls through to the normal
            // EXIT line, so an interrupted call writes two log lines.
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open Via interuptException");
            iE.printStackTrace();
        } catch (Exception e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open Via Exception");
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // Reached on a normal return and after an interrupt, but not on the LuaError 200 path.
        KonyApplication.getLogger().log(1, "AutomationThread", "EXIT menu.open");
    }

    /**
     * Opens the options menu and then, without waiting for it to appear, calls the app menu
     * listener directly for the matching item.
     */
    public static void selectMenuItem(final String menuString) {

        try {
            synchronized (lock) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            ((AppCompatActivity) KonyMain.getActContext()).openOptionsMenu();

                            // With no listener registered only the menu opens; no item is chosen
                            // and no error is raised.
                            MenuItemListener lis = KonyMain.getActContext().getAppMenuListener();
                            if (lis != null) {
                                Vector items = (Vector) KonyMain.getActContext().getAppMenuItems();


                                // There is no break, so every item whose id equals menuString is
                                // delivered to the listener in list order; no match means no call.
                                for (int i = 0; i < items.size(); i++) {
                                    MenuItemData item = (MenuItemData) items.elementAt(i);
                                    if ((item.getId()).equals(menuString)) {
                                        lis.onMenuItemSelected(item);
                                    }
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                // Released by the single notify at the end of the Runnable, whatever was found.
                lock.wait();
            }

        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Flips items of a CheckBoxGroup chosen by index (a Double) or by key (a String); any other
     * dataValue type changes nothing and still returns normally.
     */
    public static void selectCheckBox(Object[] obj, final Object dataValue) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            // The null test comes first, so getType() is never called on a missing
                            // widget.
                            if (widget == null || widget.getType().intern() != "CheckBoxGroup") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            // The group widget itself is cast here, while the item views come from
                            // getCheckBoxGroup().
                            com.solvavo.api.ui.CheckBoxGroupWidget cWdgt = (com.solvavo.api.ui.CheckBoxGroupWidget) widget;
                            com.solvavo.api.ui.CheckBoxGroupView checkGroup = cWdgt.getCheckBoxGroup();
                            ArrayList items = (ArrayList) checkGroup.getItems();
                            if (dataValue instanceof Double) {
                                double d = (Double) dataValue;
                                // The Double is truncated, so 1.7 selects item 1.
                                int pos = (int) d;
                                // An index at or past the end is ignored. toggle() inverts the
                                // current state, so choosing an already checked item unchecks it
                                // and two calls restore the original.
                                if (items.size() > pos) {
                                    ((CompoundButton) ((com.solvavo.api.ui.CheckBoxGroupView.Item) items.get(pos)).getView()).toggle();
                                }
                            } else if (dataValue instanceof String) {
                                String value = (String) dataValue;
                                // Every item with a matching key is toggled, so items sharing a
                                // key flip together.
                                for (int i = 0; i < items.size(); i++) {
                                    if (((com.solvavo.api.ui.CheckBoxGroupView.Item) items.get(i)).key.equals(value)) {
                                        ((CompoundButton) ((com.solvavo.api.ui.CheckBoxGroupView.Item) items.get(i)).getView()).toggle();
                                    }
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }


    /**
     * Checks items of a RadioButtonGroup chosen by index (a Double) or by key (a String); any
     * other dataValue type changes nothing.
     */
    public static void selectRadioButton(Object[] obj, final Object dataValue) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "RadioButtonGroup") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            // Here the automation view is the RadioGroupWidget that holds the
                            // items, whereas selectCheckBox casts the widget itself.
                            RadioGroupWidget cWdgt = (RadioGroupWidget) widget.getViewForAutomation();
                            ArrayList items = cWdgt.getItems();
                            if (dataValue instanceof Double) {
                                double d = (Double) dataValue;
                                int pos = (int) d;
                                // Truncation and the past-the-end rule match selectCheckBox, but
                                // setChecked(true) is not a toggle: repeating the call leaves the
                                // item checked.
                                if (items.size() > pos) {
                                    ((CompoundButton) (((RadioGroupWidget.RadioItem) items.get(pos))).getButton()).setChecked(true);
                                }
                            } else if (dataValue instanceof String) {
                                // Every item whose key equals the string is checked, in list
                                // order.
                                String value = (String) dataValue;
                                for (int i = 0; i < items.size(); i++) {
                                    if (((RadioGroupWidget.RadioItem) items.get(i)).key.equals(value)) {
                                        ((CompoundButton) (((RadioGroupWidget.RadioItem) items.get(i)).getButton())).setChecked(true);
                                    }
                                }
                            }

                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Selects ListBox entries through ListView.performItemClick, by index (a Double) or by key (a
     * String); other value types do nothing.
     */
    public static void selectListBoxItem(Object[] originalWidgetPath, final Object dataValue) {
        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "ListBox") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            // The automation view is both the ListBoxView and the ListView the
                            // clicks are performed on.
                            com.solvavo.api.ui.ListBoxView cWdgt = (com.solvavo.api.ui.ListBoxView) widget.getViewForAutomation();
                            ArrayAdapter adapter = (ArrayAdapter) cWdgt.getAdapter();
                            if (dataValue instanceof Double) {
                                double d = (Double) dataValue;
                                int pos = (int) d;
                                int index = pos;
                                // The index is bounds-checked against adapter.getCount().
                                // performItemClick receives a row view freshly built by
                                // adapter.getView(index, null, null), not the one on screen, and
                                // the index doubles as the item id: index 2 is clicked as position
                                // 2, id 2.
                                if (adapter.getCount() > index) {
                                    ((ListView) cWdgt).performItemClick(adapter.getView(index, null, null), index, index);
                                }
                            } else if (dataValue instanceof String) {
                                String value = (String) dataValue;
                                // Each item whose key matches is clicked, so several matches
                                // produce several clicks in adapter order.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (((com.solvavo.api.ui.ListBoxView.Item) adapter.getItem(i)).key.equals(value)) {
                                        ((ListView) cWdgt).performItemClick(adapter.getView(i, null, null), i, i);
                                    }
                                }
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Selects one entry per wheel of a PickerView. dataValue is read by wheel position: {"a", "b"}
     * looks for key "a" on wheel 0 and key "b" on wheel 1.
     */
    public static void selectItem(Object[] originalWidgetPath, final Vector dataValue) {
        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "PickerView") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            PickerView view = (PickerView) widget.getViewForAutomation();

                            // The wheels are the PickerView's children as a LinearLayout, visited
                            // in child order; a null child is skipped.
                            for (int count = 0; count < ((LinearLayout) view).getChildCount(); count++) {

                                WheelView wheelView = (WheelView) ((LinearLayout) view).getChildAt(count);
                                if (wheelView != null) {
                                    // Each wheel is searched through its own ItemAdapter,
                                    // comparing every item's key with dataValue.get(count).
                                    WheelView.ItemAdapter adapter = (WheelView.ItemAdapter) wheelView.getWheelAdapter();
                                    for (int j = 0; j < adapter.getCount(); j++) {
                                        PickerView.PickerItem pickerItem = (PickerView.PickerItem) ((WheelView.ItemAdapter) wheelView.getWheelAdapter()).getItem(j);
                                        // Entries are compared by equals on their key. With no match
                                        // the wheel is left unchanged. For each match both
                                        // setSelectedIndex(count, j) and notifyItemSelected(wheelView,
                                        // pickerItem) are called, in that order.
                                        if (pickerItem.key.equals(dataValue.get(count))) {
                                            view.setSelectedIndex(count, j);
                                            view.notifyItemSelected(wheelView, pickerItem);
                                        }
                                    }
                                }
                            }

                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }


    /**
     * Moves a Slider to the value seekPosition (on its step, as a selectedValue lands) and reports
     * the end of a drag.
     */
    public static void setSliderPosition(Object[] obj, final int seekPosition) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "Slider") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            com.solvavo.api.ui.SliderWidget cWdgt = (com.solvavo.api.ui.SliderWidget) widget;
                            // automationChange is set to true before the value is applied, so it
                            // already holds while setDefaultValue and applyDefaultValue run;
                            // nothing here sets it back.
                            cWdgt.automationChange = true;
                            ((KonySlider) cWdgt.getViewForAutomation()).setDefaultValue(seekPosition);
                            ((KonySlider) cWdgt.getViewForAutomation()).applyDefaultValue();

                            // Only the stop-tracking callback is fired for the new position.
                            if (cWdgt.getSeekBarListener() != null) {
                                cWdgt.getSeekBarListener().onStopTrackingTouch((KonySlider) cWdgt.getViewForAutomation());
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Flips a Switch widget's state with Switch.toggle(); as with selectCheckBox, repeating the
     * call undoes it.
     */
    public static void toggleSwitch(Object[] obj) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "Switch") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            // The automation view is cast first to KonySwitch and then to Switch
                            // for the toggle.
                            KonySwitch cWdgt = (KonySwitch) widget.getViewForAutomation();
                            ((Switch) cWdgt).toggle();
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }


    /**
     * Taps one DataGrid cell by simulating a touch on the grid at the cell's position. A row index
     * at or past the end taps nothing and still returns normally.
     */
    public static void tapGridCell(Object[] obj, final int rowNumber, final int colNumber) {

        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            // The tap target is widget.getWidget(), while rows and cells come from
                            // the automation view.
                            View view = widget.getWidget();
                            if (widget == null || widget.getType().intern() != "DataGrid") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            com.solvavo.api.ui.DataGridView dataGrid = (com.solvavo.api.ui.DataGridView) widget.getViewForAutomation();
                            ArrayList rows = (ArrayList) dataGrid.getRows();
                            int size = rows.size();
                            if (size > rowNumber) {
                                com.solvavo.api.ui.DataGridView.Row rInfo = (com.solvavo.api.ui.DataGridView.Row) rows.get(rowNumber);
                                com.solvavo.api.ui.DataGridView.Header header = rInfo.getHeader();
                                // colNumber indexes the row header's columns, and the column id is
                                // the key that finds the cell view in the row's cell map.
                                com.solvavo.api.ui.DataGridView.Column col = (com.solvavo.api.ui.DataGridView.Column) header.getColumns().get(colNumber);
                                String colName = col.getId();
                                View rView = (View) rInfo.getCells().get(colName);
                                int rVLocation[] = new int[2];
                                int dgLocation[] = new int[2];
                                rView.getLocationOnScreen(rVLocation);
                                view.getLocationOnScreen(dgLocation);
                                // Screen positions of cell and grid are subtracted to get the
                                // cell's offset inside the grid: a cell at (340, 900) in a grid at
                                // (40, 600) is tapped at (300, 300), the cell's top-left corner.
                                TouchSimulator.performTap(view, rVLocation[0] - dgLocation[0], rVLocation[1] - dgLocation[1]);
                            }
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Activates the tab, collapsible section or page whose id equals dataValue, handling three
     * layouts of the widget view. An id that matches nothing does nothing and raises no error.
     */
    public static void selectTab(Object[] originalWidgetPath, final String dataValue) {

        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            View view = widget.getWidget();
                            // The tabbed form is recognised by the view reporting KonyTabWidget
                            // through getWidgetType().
                            if (view instanceof CameraLifecycle && ((CameraLifecycle) view).getWidgetType().intern() == "KonyTabWidget") {
                                final com.solvavo.api.ui.SkinnedTabWidget tabWidget = (com.solvavo.api.ui.SkinnedTabWidget) view;
                                // Tab i of getTabs() is paired with child i of the TabHost's
                                // TabWidget, the indicator that is tapped at its (0, 0) corner;
                                // only the first matching tab is tapped.
                                for (int i = 0; i < tabWidget.getTabs().size(); i++) {
                                    if (((com.solvavo.api.ui.SkinnedTabWidget.TabItem) tabWidget.getTabs().get(i)).getTabId().equals(dataValue)) {
                                        View v1 = ((com.solvavo.api.ui.SkinnedTabWidget) widget.getWidget()).getTabHost().getTabWidget().getChildAt(i);
                                        TouchSimulator.performTap(v1, 0.0F, 0.0F);
                                        break;
                                    }
                                }
                            } else if (view instanceof CollapsibleScrollView && ((CollapsibleScrollView) view).getChildAt(0) instanceof ScrollContentBox) {
                                // The collapsible sits two levels inside its scroll view. For the
                                // first section whose tab id equals dataValue, the section's header
                                // view is tapped.
                                com.solvavo.api.ui.CollapsibleWidget collapsible = (com.solvavo.api.ui.CollapsibleWidget) ((ScrollContentBox) ((CollapsibleScrollView) view).getChildAt(0)).getChildAt(0);
                                for (int j = 0; j < collapsible.getTabs().size(); j++) {
                                    if (((com.solvavo.api.ui.CollapsibleWidget.Tab) collapsible.getTabs().get(j)).getTabId().equals(dataValue)) {
                                        View innView = ((com.solvavo.api.ui.CollapsibleWidget.Tab) collapsible.getTabs().get(j)).getContent().getHeaderView();
                                        TouchSimulator.performTap(innView, 0.0F, 0.0F);
                                        break;
                                    }
                                }
                            } else if (view instanceof LinearLayout) {
                                final ViewPager viewPager = (ViewPager) ((LinearLayout) view).getChildAt(0);
                                int currentViewPos = viewPager.getCurrentItem();
                                for (int i = 0; i < viewPager.getChildCount(); i++) {
                                    // Each pager child is cast to CollapsibleScrollView, and the
                                    // tag of its first child is compared with dataValue.
                                    FrameLayout frame = (CollapsibleScrollView) viewPager.getChildAt(i);
                                    View layout = frame.getChildAt(0);
                                    if (layout.getTag().equals(dataValue)) {
                                        // An animated switch starts only when the match is not
                                        // already current; the caller is released at the end
                                        // without waiting for the animation.
                                        if (currentViewPos != i) {
                                            viewPager.setCurrentItem(i, true);

                                        }
                                        break;

                                    }
                                }

                            } else {
                                lock.notify();

                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }


                            // Shared release for the three accepted forms; the rejection branch
                            // has already notified and thrown.
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Sets a Calendar widget's date and then reports the choice as done to its date listener.
     */
    public static void setCalendarDate(Object[] obj, final int day, final int month, final int year) {
        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || luaWidget.getType().intern() != "Calendar") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            com.solvavo.api.ui.CalendarWidget cal = (com.solvavo.api.ui.CalendarWidget) luaWidget;
                            // The calendar view is taken from the widget's getCalendarView(), not
                            // from getViewForAutomation().
                            WidgetView ikc = cal.getCalendarView();


                            // month is lowered by one before setDate: a caller's month 3 reaches
                            // setDate as 2, while day and year pass through unchanged.
                            ikc.setDate(day, month - 1, year);

                            // Both view forms call onDateDone(true) when they have a listener; any
                            // other WidgetView only gets the date.
                            if (ikc instanceof CalendarFieldView) {
                                CalendarDateListener lis = ((CalendarFieldView) ikc).getDateListener();
                                if (lis != null) {
                                    lis.onDateDone(true);
                                }
                            } else if (ikc instanceof CalendarGridView) {
                                CalendarDateListener lis = ((CalendarGridView) ikc).getDateListener();
                                if (lis != null) {
                                    lis.onDateDone(true);
                                }
                            }
                            lock.notify();

                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Sets the zoom level on a Map widget's GoogleMapWidget and returns once the call is made,
     * without waiting for any camera movement.
     */
    public static void setMapZoom(Object[] originalWidgetPath, final int zoomLevel) {

        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "Map") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            GoogleMapWidget mapView = (GoogleMapWidget) widget.getViewForAutomation();
                            mapView.setZoomLevel(zoomLevel);
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Finds a map pin by its coordinates, centres the camera on it, then taps the map at the
     * marker's screen position once the camera stops.
     */
    public static void tapMapPin(Object[] originalWidgetPath, final float latitude, final float longitude) {


        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);

        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null && widget.getType().intern() == "Map") {
                                final GoogleMapWidget mapView = (GoogleMapWidget) widget.getViewForAutomation();
                                // pinLocations is the widget's own list of PinItem records,
                                // scanned in order.
                                ArrayList pins = mapView.pinLocations;

                                int j = 0;
                                for (; j < pins.size(); j++) {
                                    PinItem p = (PinItem) pins.get(j);
                                    // Coordinates must equal the stored pin values exactly; no
                                    // tolerance is applied.
                                    if (p.lat == latitude && p.lon == longitude) {
                                        final Marker marker = (Marker) p.getMarker();
                                        // The camera moves first because the marker's screen
                                        // position is only read in onFinish, after the camera has
                                        // settled; the outer Runnable leaves its block without
                                        // notifying, so the caller waits for one of these
                                        // callbacks.
                                        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(p.lat, p.lon)), new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                synchronized (lock) {
                                                    // toScreenLocation maps the marker's position to
                                                    // pixel coordinates inside the map view, which
                                                    // become the tap point.
                                                    Projection projection = mapView.getMap().getProjection();
                                                    LatLng position = marker.getPosition();
                                                    Point screenPosition = projection.toScreenLocation(position);
                                                    TouchSimulator.performTap(mapView, screenPosition.x, screenPosition.y);
                                                    lock.notify();
                                                }

                                            }

                                            @Override
                                            public void onCancel() {
                                                synchronized (lock) {
                                                    // A cancelled animation releases the caller without
                                                    // tapping and without an error.
                                                    lock.notify();
                                                }

                                            }
                                        });
                                        // break leaves j below pins.size(), which is how the check
                                        // after the loop tells a found pin from none.
                                        break;
                                    }
                                }
                                // j equals pins.size() only when no pin matched, including when
                                // the list is empty.
                                if (j == pins.size()) {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
                                }

                            } else {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * After centring the camera on the pin at the given coordinates, passes the pin to the widget's callout click
     * callback (onSelection), provided some callout for it is showing.
     */
    public static void showMapCallout(Object[] obj, final float latitude, final float longitude) {
        final LuaWidget widget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null && widget.getType().intern() == "Map") {
                                final GoogleMapWidget mapView = (GoogleMapWidget) widget.getViewForAutomation();
                                // Same pin list and exact-coordinate match as tapMapPin; only the
                                // first matching pin is used.
                                ArrayList pins = mapView.pinLocations;

                                int j = 0;
                                for (; j < pins.size(); j++) {
                                    final PinItem pinLocationData = (PinItem) pins.get(j);

                                    if (pinLocationData.lat == latitude && pinLocationData.lon == longitude) {
                                        // As in tapMapPin, the caller is released only from
                                        // onFinish or onCancel, never by the outer Runnable on
                                        // success.
                                        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocationData.lat, pinLocationData.lon)), new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                synchronized (lock) {
                                                    // A callout counts as shown when the marker's info
                                                    // window is up, when the callout Dialog is showing,
                                                    // or when the pin's callout is shown. If none holds,
                                                    // LuaError 208 is raised.
                                                    if (!((Marker) pinLocationData.getMarker()).isInfoWindowShown() && (mapView.getCalloutDialog() == null || !((Dialog) mapView.getCalloutDialog()).isShowing()) && !pinLocationData.isCalloutShown()) {
                                                        lock.notify();
                                                        throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");

                                                    } else {
                                                        ((MapCallbacks.PinCalloutClickCallback) mapView.pinCalloutClickListener).onCalloutClick(pinLocationData);
                                                        lock.notify();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                synchronized (lock) {
                                                    // Cancel releases the caller with no callout click.
                                                    lock.notify();
                                                }

                                            }
                                        });
                                        break;
                                    }
                                }
                                // No matching pin, including an empty list, raises LuaError 208
                                // before any camera movement.
                                if (j == pins.size()) {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
                                }
                            } else {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Closes the callout of the pin at the given coordinates: either the marker's info window or
     * the callout Dialog.
     */
    public static void hideMapCallout(Object[] originalWidgetPath, final float latitude, final float longitude) {


        // Closes the callout of the first pin at the given coordinates, without moving the camera,
        // and returns once it is closed.
        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget != null && widget.getType().intern() == "Map") {
                                GoogleMapWidget mapView = (GoogleMapWidget) widget.getViewForAutomation();
                                ArrayList pins = mapView.pinLocations;

                                int j = 0;
                                for (; j < pins.size(); j++) {
                                    PinItem pinLocationData = (PinItem) pins.get(j);
                                    if (pinLocationData.lat == latitude && pinLocationData.lon == longitude) {
                                        Marker marker = (Marker) pinLocationData.getMarker();
                                        // The info window is checked first; the callout Dialog is
                                        // dismissed only when no info window is shown.
                                        if (marker.isInfoWindowShown()) {
                                            marker.hideInfoWindow();
                                        } else if (mapView.getCalloutDialog() != null && ((Dialog) mapView.getCalloutDialog()).isShowing()) {
                                            ((Dialog) mapView.getCalloutDialog()).dismiss();
                                        } else {
                                            lock.notify();
                                            throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
                                        }
                                        break;
                                    }
                                }
                                if (j == pins.size()) {
                                    lock.notify();
                                    throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
                                }
                                // Success path; each failure branch above has already notified
                                // before throwing.
                                lock.notify();
                            } else {
                                lock.notify();
                                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Taps the map at a coordinate by delegating to MapCameraTask, which animates the camera
     * there, and MapClickCallback, which sends the click and releases the caller. No RunnableLatch
     * is used, so no throwFailure follows the wait.
     */
    public static void tapMapLocation(Object[] originalWidgetPath, final float latitude, final float longitude) {
        final LuaWidget widget = AutomationUtil.findWidget(originalWidgetPath);


        try {
            synchronized (lock) {
                // The task is built on the calling thread but its run() takes lock, so it cannot
                // start its work until the wait below has released the monitor.
                MapCameraTask cameraTask = new MapCameraTask(widget, latitude, longitude);
                KonyMain.postToUiThreadReportingErrors(cameraTask);
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Presses a button on the first alert on screen (AlertWidget.openAlerts).
     */
    public static void pressAlertButton(final int val) {

        try {
            synchronized (lock) {
                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            // openAlerts is read on the UI thread while holding the monitor; only
                            // its first entry is acted on.
                            ArrayList<AlertDialogHelper> alertList = AlertWidget.openAlerts;
                            if (alertList.size() > 0) {
                                AlertDialogHelper ka = AlertWidget.openAlerts.get(0);
                                // val 0 presses the positive button when the type is 2 and the
                                // neutral button otherwise. val 1 presses the negative button. Any
                                // other value presses neutral. With no alert listed, nothing is
                                // pressed.
                                switch (val) {
                                    case 0:
                                        if (ka.getType() == 2) {
                                            ka.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                                        } else {
                                            ka.getDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                                        }
                                        break;
                                    case 1:
                                        ka.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                                        break;
                                    default:
                                        ka.getDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
                                }
                            }
                            // Released whether or not a button was pressed.
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }

    /**
     * Taps a Browser widget's web view at the point values[0], values[1] in that view's
     * coordinates; further entries are ignored.
     */
    public static void tapBrowserAt(Object[] obj, float[] values) {
        final LuaWidget widget = AutomationUtil.findWidget(obj);
        // A final alias of the same array so the anonymous Runnable can capture it.
        final float[] finalValues = values;
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (widget == null || widget.getType().intern() != "Browser") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            KonyWeb konyWeb = (KonyWeb) widget.getViewForAutomation();
                            TouchSimulator.performTap(konyWeb, finalValues[0], finalValues[1]);
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Starts the capture of a Camera widget (its recorder); other types raise LuaError 208.
     */
    public static void startCamera(Object[] obj) {

        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || luaWidget.getType().intern() != "Camera") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            com.solvavo.api.ui.CameraWidget camWdgt = (com.solvavo.api.ui.CameraWidget) luaWidget;
                            // The capture is started through the widget's recorder, and the caller
                            // is released as soon as that call returns.
                            camWdgt.getRecorder().startVideoCapture();
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Ends the capture of a Camera widget, which delivers it (onCapture); other types raise
     * LuaError 208.
     */
    public static void captureCamera(Object[] obj) {

        final LuaWidget luaWidget = AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {
                RunnableLatch.postUnder(lock, new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || luaWidget.getType().intern() != "Camera") {
                                lock.notify();
                                throw new LuaError(208, "jasmineException",
                                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
                            }
                            com.solvavo.api.ui.CameraWidget camWdgt = (com.solvavo.api.ui.CameraWidget) luaWidget;
                            // Stopping the recorder ends the capture started by startCamera.
                            camWdgt.getRecorder().stopVideoCapture();
                            lock.notify();
                            // Logged after notify but still inside the block, so the line is
                            // written before the caller resumes.
                            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture ");
                        }
                    }
                });
                lock.wait();
            }
        } catch (InterruptedException iE) {
            // An interrupt is logged and the method carries on to throwFailure below instead of
            // throwing.
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture via InterruptedException ");
            iE.printStackTrace();
        } catch (Exception e) {
            KonyApplication.getLogger().log(1, "AutomationThread", "EXIT camera.capture via Exception ");
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        RunnableLatch.throwFailure(lock);
    }

    /**
     * Looks up the widget, then hands KonyMain.postToUiThreadReportingErrors a Runnable that only notifies, so the call
     * returns once that Runnable has run.
     */
    public static void syncUi(Object[] obj) {

        // The lookup result is discarded; the call still runs before anything is posted.
        AutomationUtil.findWidget(obj);
        try {
            synchronized (lock) {

                KonyMain.postToUiThreadReportingErrors(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                // Returns only after the empty Runnable has run on the UI thread.
                lock.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
    }
}
