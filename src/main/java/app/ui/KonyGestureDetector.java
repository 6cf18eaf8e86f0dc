/*
 * Detects taps, double taps, long presses, scrolls and flings made with a set number of fingers
 * (two by default). It acts on ACTION_POINTER_DOWN and ACTION_POINTER_UP, not on the first
 * finger's ACTION_DOWN and ACTION_UP. onTouchEvent runs a state machine over flags such as
 * isPendingTap, isDoubleTapping and isLongPress, keeps copies of the latest pointer-down and
 * pointer-up events, and posts delayed show-press, long-press and tap-confirmation messages to the
 * inner GestureHandler. handleMessage later reads the same flags and the stored down event, so
 * both sides share this state on the handler's thread. Slop and fling thresholds are read once in
 * initialize from the application context's ViewConfiguration.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class KonyGestureDetector extends GestureDetector {
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Squared distances are kept so that comparisons need no square roots; a slop of 8 px is
     * stored as 64.
     */
    private int doubleTapSlopSquared;
    private int doubleTapTouchSlopSquared;
    private int touchSlopSquared;
    private OnDoubleTapListener doubleTapListener;
    private int maximumFlingVelocity;
    private int minimumFlingVelocity;
    private final Handler handler;
    private final GestureListener listener;
    /**
     * Number of pointers a gesture must have before any listener is called; each dispatch compares
     * getPointerCount() against it. A value below 2 never matches a pointer down or up, because
     * those events always carry at least two pointers.
     */
    private int requiredFingerCount = 2;
    private boolean isLongpressEnabled;
    private boolean isLongPress;
    /**
     * True from a pointer down until the focus moves beyond the touch slop; while it is true, a
     * pointer up counts as a tap rather than the end of a scroll or a fling.
     */
    private boolean isPendingTap;
    /**
     * Stays true only while the gesture has not moved beyond the double-tap touch slop; the next
     * pointer down reads it before resetting it, to decide whether this gesture can be the first
     * half of a double tap.
     */
    private boolean isDoubleTapCandidate;
    /**
     * Cleared on pointer up; the delayed tap message fires onSingleTapConfirmed only when this is
     * false, so a finger still held at the timeout suppresses the confirmation.
     */
    private boolean isDown;
    private boolean isDoubleTapping;
    /**
     * The focus is the mean of the pointer positions. downFocus is fixed at the last pointer down
     * and is used to measure slop; lastFocus moves with each dispatched scroll and gives its
     * increments.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;
    /**
     * Private copies made with MotionEvent.obtain, recycled before they are replaced, because the
     * framework may reuse the events it passes in.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;
    private VelocityTracker velocityTracker;

    public KonyGestureDetector(GestureListener listener) {
        // Passes no context; initialize ignores the argument and uses the application context in
        // any case.
        this(null, listener, null);
    }

    public KonyGestureDetector(Context context, GestureListener listener, Handler handler) {
        super(context, listener, handler);
        // With a given handler, delayed gesture messages run on that handler's looper; otherwise
        // the GestureHandler binds to the calling thread's looper.
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }

        this.listener = listener;
        // A listener that also implements OnDoubleTapListener gets double-tap callbacks without a
        // separate setOnDoubleTapListener call.
        if (listener instanceof OnDoubleTapListener) {
            setOnDoubleTapListener((OnDoubleTapListener) listener);
        }

        initialize(context);
    }

    /**
     * Initializes a new {@code KonyGestureDetector}.
     *
     * @param context ignored; the application context is used instead.
     */
    private void initialize(Context context) {
        // A null listener throws here. doubleTapTouchSlop is set equal to the touch slop, so both
        // movement thresholds are the same.
        if (this.listener != null) {
            context = KonyMain.getAppContext();
            this.isLongpressEnabled = true;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            int scaledTouchSlop = configuration.getScaledTouchSlop();
            int doubleTapTouchSlop = scaledTouchSlop;
            int doubleTapSlop = configuration.getScaledDoubleTapSlop();
            this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            this.touchSlopSquared = scaledTouchSlop * scaledTouchSlop;
            this.doubleTapTouchSlopSquared = doubleTapTouchSlop * doubleTapTouchSlop;
            this.doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
        } else {
            throw new NullPointerException("OnGestureListener must not be null");
        }
    }

    /**
     * {@code Handler} that delivers the delayed show-press, long-press and single-tap-confirmed messages.
     */
    private class GestureHandler extends Handler {
        static final int GESTURE_SHOW_PRESS = 1;
        static final int GESTURE_LONG_PRESS = 2;
        static final int GESTURE_TAP = 3;

        /**
         * Create a new {@code GestureHandler}.
         */
        GestureHandler() {
            super();
        }

        /**
         * Create a new {@code GestureHandler} using the looper of the specified <i>handler</i>.
         *
         * @param handler the handler whose looper processes the messages.
         */
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Case numbers equal GESTURE_SHOW_PRESS, GESTURE_LONG_PRESS and GESTURE_TAP; any other
            // what value throws.
            switch (msg.what) {
                // onShowPress is reached through a cast, so a listener that is not a
                // SimpleOnGestureListener throws ClassCastException when this message fires.
                case 1:
                    ((SimpleOnGestureListener) listener).onShowPress(currentDownEvent);
                    return;
                case 2:
                    dispatchLongPress();
                    return;
                case 3:
                    // A second multi-finger down within the timeout removes this message first, so
                    // it never fires for a double tap.
                    if (doubleTapListener != null && !isDown) {
                        doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                    }
                    return;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Runs on ACTION_CANCEL. It drops every pending delayed message, so no show-press, long-press
     * or tap callback arrives after a cancel, then releases the velocity tracker and clears the
     * gesture flags.
     */
    private void resetState() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        velocityTracker.recycle();
        velocityTracker = null;
        isDoubleTapping = false;
        isDown = false;
        isPendingTap = false;
        isDoubleTapCandidate = false;

        if (isLongPress) {
            isLongPress = false;
        }
    }

    /**
     * Check if the supplied <i>down</i>, <i>up</i>, and <i>second down</i> states meet the criteria for a double-tap.
     *
     * @param firstDown   the first <i>down</i> event.
     * @param firstUp     the first <i>up</i> event.
     * @param secondDown  the second <i>down</i> event.
     * @return {@code true} if all the criteria are met; {@code false} otherwise.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!isDoubleTapCandidate) {
            return false;
        }

        // Fails when the gap between the previous pointer up and this pointer down exceeds the
        // system timeout, for example 320 ms against a timeout of 300 ms.
        if (secondDown.getEventTime() - firstUp.getEventTime() > doubleTapTimeout) {
            return false;
        }

        // getX() and getY() read pointer index 0, so only the first finger of each down is
        // compared, truncated to whole pixels. Example: (100,100) and (110,105) give 100 + 25 =
        // 125, which is a double tap when the squared slop exceeds 125.
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();

        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared);
    }

    private void dispatchLongPress() {
        // A long press cancels the pending tap confirmation. Setting isLongPress makes later moves
        // report nothing and the next pointer up skip tap and fling handling.
        handler.removeMessages(3);
        isLongPress = true;
        listener.onLongPress(currentDownEvent);
    }

    /**
     * No range check is made; the value applies from the next event on.
     */
    public void setRequiredFingerCount(int count) {
        this.requiredFingerCount = count;
    }

    /**
     * Sets the <i>double-tap listener</i> to be called for <i>double-tap</i> events made with the required number
     * of <i>fingers</i>.
     *
     * @param onDoubleTapListener the listener called for double-tap events.
     */
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    /**
     * Only controls whether later pointer downs schedule a long-press message; a message already
     * scheduled is left in place.
     */
    @Override
    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        this.isLongpressEnabled = isLongpressEnabled;
    }

    public boolean isLongpressEnabled() {
        return this.isLongpressEnabled;
    }
    /**
     * Processes touch events related to gestures and taps made with the required number of <i>fingers</i>.
     *
     * @param ev the event to process.
     * @return {@code true} if event processed; {@code false} otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // The tracker is created lazily and released after each pointer up or cancel, so
        // velocities cover only the current gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // During ACTION_POINTER_UP the lifting pointer is still in the event, so its index is left
        // out of the average and the divisor drops by one. Example: pointers at x 100 and 300 with
        // index 1 lifting give focusX 100 instead of 200.
        int actionIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0;
        float sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (actionIndex == i) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // hasMessages is read before the message is removed, so that the double-tap test
                // knows whether the previous gesture's tap timeout was still running.
                if (this.doubleTapListener != null) {
                    boolean hadTapMessage = handler.hasMessages(GestureHandler.GESTURE_TAP);

                    if (hadTapMessage) {
                        handler.removeMessages(GestureHandler.GESTURE_TAP);
                    }

                    // isConsideredDoubleTap runs before isDoubleTapCandidate is set true below, so
                    // it sees the flag left by the previous gesture; currentDownEvent still holds
                    // the previous down at this point.
                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage &&
                            isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev) && count == this.requiredFingerCount) {
                        isDoubleTapping = true;
                        handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    } else if(count == this.requiredFingerCount) {
                        // Otherwise starts the tap-confirmation timer; only a down that lands
                        // while this timer runs can become a double tap.
                        handler.sendEmptyMessageDelayed(GestureHandler.GESTURE_TAP, doubleTapTimeout);
                    }
                }

                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(ev);
                // A new multi-finger down restarts tap tracking even if earlier moves had cleared
                // it.
                isPendingTap = true;
                isDoubleTapCandidate = true;

                isDown = true;
                isLongPress = false;

                if (this.isLongpressEnabled && count == this.requiredFingerCount) {
                    handler.removeMessages(GestureHandler.GESTURE_LONG_PRESS);
                    // getDownTime is when the first finger touched, so the long press fires
                    // tapTimeout + longPressTimeout after that first contact, not after the added
                    // finger.
                    handler.sendEmptyMessageAtTime(GestureHandler.GESTURE_LONG_PRESS, currentDownEvent.getDownTime()
                            + tapTimeout + longPressTimeout);
                }
                // Show press is scheduled whatever the finger count and the long-press setting.
                handler.sendEmptyMessageAtTime(GestureHandler.GESTURE_SHOW_PRESS, currentDownEvent.getDownTime()
                        + tapTimeout);

                listener.onDown(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                isDown = false;
                // Copied before any listener runs, so the stored previous-up event keeps the
                // values seen here.
                MotionEvent currentUp = MotionEvent.obtain(ev);
                if (isDoubleTapping) {
                    // count still includes the lifting finger, so with 2 required the match
                    // happens when the first of two fingers lifts.
                    if (count == this.requiredFingerCount) {
                        handled |= doubleTapListener.onDoubleTapEvent(ev);
                    }
                } else if (isLongPress) {
                    handler.removeMessages(GestureHandler.GESTURE_TAP);
                    isLongPress = false;
                } else if (isPendingTap) {
                    if (count == this.requiredFingerCount) {
                        handled = ((SimpleOnGestureListener)listener).onSingleTapUp(ev);
                    }
                } else {
                    // Velocity is in pixels per second (units of 1000 ms), capped at the maximum
                    // fling velocity and read for pointer index 0. Either axis above the minimum
                    // is enough for a fling.
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    final int pointerId = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minimumFlingVelocity) ||
                            (Math.abs(velocityX) > minimumFlingVelocity)) {
                        if (count == this.requiredFingerCount) {
                            handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
                            KonyApplication.getLogger().log(0, "KonyGestureDetector", "The number of fingers are "+ev.getPointerCount());
                        }
                    }
                }
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                // Hold the event we obtained above - listeners may have changed the original.
                previousUpEvent = currentUp;
                // Released here, so the next event obtains a fresh tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                isDoubleTapping = false;
                // Tap confirmation is left running so that it can fire after the fingers lift.
                handler.removeMessages(GestureHandler.GESTURE_SHOW_PRESS);
                handler.removeMessages(GestureHandler.GESTURE_LONG_PRESS);
                break;

            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN only records the focal point; the gesture itself starts when a
                // further finger goes down.
                lastFocusX = focusX;
                downFocusX = focusX;
                lastFocusY = focusY;
                downFocusY = focusY;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves after a long press report nothing.
                if (isLongPress) {
                    break;
                }
                // Distances are the previous focus minus the current one, so a move right or down
                // gives negative values.
                final float scrollX = lastFocusX - focusX;
                final float scrollY = lastFocusY - focusY;
                if (isDoubleTapping) {                        // Give the move events of the double-tap
                    handled |= doubleTapListener.onDoubleTapEvent(ev);
                } else if (isPendingTap) {
                    // While a tap is pending, distance is measured from the down focus. With a
                    // touch slop of 8 (64 squared), a move of (6,6) gives 72 and starts a scroll.
                    final int deltaX = (int) (focusX - downFocusX);
                    final int deltaY = (int) (focusY - downFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > touchSlopSquared && count == this.requiredFingerCount) {
                        handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                        // Leaving tap mode cancels tap confirmation, show press and long press, so
                        // from here this gesture can only scroll or fling.
                        isPendingTap = false;
                        handler.removeMessages(GestureHandler.GESTURE_TAP);
                        handler.removeMessages(GestureHandler.GESTURE_SHOW_PRESS);
                        handler.removeMessages(GestureHandler.GESTURE_LONG_PRESS);
                    }
                    // Checked even when the finger count did not match, so moving too far still
                    // rules this gesture out as the first half of a double tap.
                    if (distance > doubleTapTouchSlopSquared) {
                        isDoubleTapCandidate = false;
                    }
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    // lastFocus advances only when a scroll is dispatched, so under a mismatched
                    // finger count the movement adds up into the next reported distance.
                    if (count == this.requiredFingerCount) {
                        handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                        lastFocusX = focusX;
                        lastFocusY = focusY;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }

        return handled;
    }


}
