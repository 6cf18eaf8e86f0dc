/*
 * Turns GestureDetector callbacks into script callbacks. Each override picks a closure key and a
 * gestureType number. send then looks the closure up in closures, fills one LuaTable with the
 * touch point, finger count and any setup table from params, and passes it with the widget to
 * CommonUtil.sendCallback. Callers fill closures and params and call setWidget before touches
 * arrive; otherwise callbacks get a null widget. A fling counts as a swipe only when both its
 * distance and its velocity reach their thresholds.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;
import com.solvavo.api.util.CommonUtil;

import java.util.HashMap;

/**
 * A widget's tap, swipe, long press and pan gestures: each gesture that has a closure sends it to
 * the VM with the widget and a table of the gesture's data (gestureType, gestureX/Y, and the
 * swipe direction or the pan translation).
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /** Keys of the closures: a single tap is stored under the tap type minus one. */
    public static final Integer SINGLE_TAP = 0;
    public static final Integer MULTI_TAP = 1;
    public static final Integer SWIPE = 2;
    public static final Integer LONG_PRESS = 3;
    public static final Integer PAN = 4;

    /**
     * Keyed by the constants above. A key with no closure makes its callback return false and send
     * nothing.
     */
    public HashMap<Integer, Object> closures = new HashMap<Integer, Object>();
    public HashMap<Integer, Object> params = new HashMap<Integer, Object>();
    public VelocityTracker velocityTracker;
    private LuaWidget widget;
    private final int fingers;
    /**
     * Thresholds for a swipe: the distance is in the event's pixel coordinates, and the velocity
     * is compared with what the detector reports, in pixels per second.
     */
    private int swipeDistance = 50;
    private int swipeVelocity = 100;

    public GestureListener(int noOfFingers) {
        fingers = noOfFingers;
    }

    public void setWidget(LuaWidget widget) {
        this.widget = widget;
    }

    public void setSwipeDistance(int distance) {
        swipeDistance = distance;
    }

    public void setSwipeVelocity(int velocity) {
        swipeVelocity = velocity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reports the down event as handled only when at least one closure is registered, so a
        // widget with no gestures leaves the touch unhandled.
        return !closures.isEmpty();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return send(SINGLE_TAP, 1, e, null);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return send(MULTI_TAP, 1, e, null);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        send(LONG_PRESS, 3, e, null);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        LuaTable extra = new LuaTable();
        // Directions: 1 left, 2 right, 3 up, 4 down.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < swipeDistance || Math.abs(velocityX) < swipeVelocity) {
                return false;
            }
            extra.setTable("swipeDirection", (double) (dx < 0 ? 1 : 2));
        } else {
            if (Math.abs(dy) < swipeDistance || Math.abs(velocityY) < swipeVelocity) {
                return false;
            }
            extra.setTable("swipeDirection", (double) (dy < 0 ? 3 : 4));
        }
        return send(SWIPE, 2, e2, extra);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || !closures.containsKey(PAN)) {
            return false;
        }
        LuaTable extra = new LuaTable();
        // Translation is measured from the down event rather than from the last step, so it grows
        // over the whole pan; distanceX and distanceY are not used.
        extra.setTable("translationX", (double) (e2.getX() - e1.getX()));
        extra.setTable("translationY", (double) (e2.getY() - e1.getY()));
        extra.setTable("gestureState", 2.0);
        return send(PAN, 4, e2, extra);
    }

    private boolean send(Integer key, int type, MotionEvent e, LuaTable extra) {
        Object closure = closures.get(key);
        if (closure == null) {
            return false;
        }
        // The swipe or pan table is reused, so the common keys are added to the gesture data in a
        // single table.
        LuaTable info = extra != null ? extra : new LuaTable();
        info.setTable("gestureType", (double) type);
        info.setTable("gestureX", (double) e.getX());
        info.setTable("gestureY", (double) e.getY());
        info.setTable("fingers", (double) fingers);
        Object setup = params.get(key);
        if (setup != null) {
            info.setTable("gesturesetUpParams", setup);
        }
        CommonUtil.sendCallback(closure, widget, info);
        return true;
    }

    /** The container whose gesture this is (its row context goes with the gesture), or null. */
    public LuaWidget getContainer() {
        return widget instanceof AppLevelContainer ? widget : null;
    }
}
