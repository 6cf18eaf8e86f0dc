/*
 * Replays synthetic touch input on widgets for UI automation. performGesture finds the widget by
 * path and posts the whole gesture to the UI thread. It then blocks the calling thread until the
 * gesture has been dispatched and passes any runtime failure back to the caller as a LuaError.
 * performTap sends a down event and an up event directly on the calling thread.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class TouchSimulator {
    private static final Object lock = new Object();

    public static void performGesture(Object[] widgetPath, float[] startPoint, Vector intermediates, float[] endPoint) {
        LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
        try {
            // The caller holds lock while posting, and the task synchronizes on the same lock, so
            // the task can run only after lock.wait() releases it and its notify cannot be missed.
            synchronized (lock) {
                final RuntimeException[] failure = new RuntimeException[1];
                // Dispatched on the UI thread; the caller waits until the gesture has been sent
                Runnable gestureTask = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TouchSimulator.lock) {
                            try {
                            View widget = luaWidget.getWidget();
                            int intermediateCount = 1;
                            float startX = 0.0f;
                            float startY = 0.0f;
                            long downTime = SystemClock.uptimeMillis();
                            long eventTime = SystemClock.uptimeMillis();
                            if (startPoint != null) {
                                startX = startPoint[0];
                                startY = startPoint[1];
                            }
                            // Action 0 is ACTION_DOWN, placed at startPoint or at (0, 0) when none
                            // is given; all later events share this downTime.
                            MotionEvent event = MotionEvent.obtain(downTime, eventTime, 0, startX, startY, 0);
                            widget.dispatchTouchEvent(event);
                            if (intermediates != null) {
                                for (int i = 0; i < intermediates.size(); i++) {
                                    // Each intermediate is a table whose list holds x and y as
                                    // Doubles. For example, start (10, 10), intermediates [(20,
                                    // 20)] and end (30, 30) give a down at (10, 10), moves to (20,
                                    // 20) and then (30, 30), and an up at (30, 30).
                                    Vector point = ((LuaTable) intermediates.get(i)).list;
                                    float endX = ((Double) point.get(0)).floatValue();
                                    float endY = ((Double) point.get(1)).floatValue();
                                    AutomationGestures.dispatchMoveEvents(widget, startX, startY, endX, endY, intermediateCount, downTime);
                                    startX = endX;
                                    startY = endY;
                                }
                                // The move to endPoint happens only when intermediates were given.
                                if (endPoint != null) {
                                    float endX = endPoint[0];
                                    float endY = endPoint[1];
                                    AutomationGestures.dispatchMoveEvents(widget, startX, startY, endX, endY, intermediateCount, downTime);
                                }
                            }
                            // Action 1 is ACTION_UP; without an endPoint, no up event is sent.
                            if (endPoint != null) {
                                float endX = endPoint[0];
                                float endY = endPoint[1];
                                eventTime = SystemClock.uptimeMillis();
                                event = MotionEvent.obtain(downTime, eventTime, 1, endX, endY, 0);
                                widget.dispatchTouchEvent(event);
                            }
                            } catch (RuntimeException e) {
                                failure[0] = e;
                            } finally {
                                // Runs in finally so the waiting caller wakes even when the
                                // gesture throws.
                                TouchSimulator.lock.notify();
                            }
                        }
                    }
                };
                KonyMain.postToUiThreadReportingErrors(gestureTask);
                lock.wait();
                if (failure[0] != null) {
                    // Rethrown on the calling thread, then wrapped as LuaError 200 by the catch
                    // below.
                    throw failure[0];
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is only printed, and the method returns without an error.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e2.toString());
        }
    }

    public static void performTap(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        // Both events share downTime and the same coordinates, so together they form one tap at
        // (x, y).
        MotionEvent downEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 0, x, y, 0);
        view.dispatchTouchEvent(downEvent);
        MotionEvent upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), 1, x, y, 0);
        view.dispatchTouchEvent(upEvent);
    }
}
