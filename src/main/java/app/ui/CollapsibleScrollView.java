/*
 * A FrameLayout that scrolls its first child by drag and fling, horizontally (direction 1),
 * vertically (2) or both (3). onInterceptTouchEvent takes over a gesture once the finger moves
 * past the touch slop along an enabled axis, or at once when a fling is still running.
 * onTouchEvent then scrolls by the finger's movement and, on release, starts a fling from the
 * tracked velocity. Flings and animateScrollTo drive the OverScroller, and the frame Runnable,
 * posted on each animation frame, calls computeScroll until the scroller finishes and clears
 * autoScrolling.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A view that scrolls its one child horizontally, vertically or both (scroll direction 1, 2, 3),
 * by drag and fling, within the child's bounds.
 */
public class CollapsibleScrollView extends FrameLayout {
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;
    /**
     * Starts vertical; any value other than 1, 2 or 3 enables neither axis, so every offset is
     * pinned at 0.
     */
    private int direction = 2;
    private boolean scrollEnabled = true;
    /**
     * Passed to the fling as its overscroll range, so a fling may run past the content's edge by
     * up to these many pixels.
     */
    private int overScrollX, overScrollY;
    /** Set while a fling or an animated scroll moves the view. */
    protected boolean autoScrolling;

    public CollapsibleScrollView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setScrollDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setBounces(boolean bounces) {
        setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setHorizontalBounces(boolean bounces) {
        // A tenth of the width at the time of the call, so this gives 0 if it is called before the
        // view has been laid out.
        overScrollX = bounces ? getWidth() / 10 : 0;
    }

    public void setVerticalBounces(boolean bounces) {
        overScrollY = bounces ? getHeight() / 10 : 0;
    }

    public void setOverScrollX(int distance) {
        overScrollX = distance;
    }

    public void setOverScrollY(int distance) {
        overScrollY = distance;
    }

    public void setOverScrollEffect(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    private boolean horizontal() {
        return direction == 1 || direction == 3;
    }

    private boolean vertical() {
        return direction == 2 || direction == 3;
    }

    private int maxX() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // For example, a child 1200 wide in a view 1000 wide with 20 padding on each side leaves
        // 960 visible, so the offset can reach 240; a narrower child gives 0.
        return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxY() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /** Scrolls to the offset at once, kept within the content. */
    public void setScrollOffset(int x, int y) {
        // Stops any fling first; otherwise its next frame would overwrite the offset set here.
        scroller.forceFinished(true);
        autoScrolling = false;
        scrollTo(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Drags, setScrollOffset and scrollByDelta all pass through here, so they stay within
        // 0..max on each enabled axis.
        super.scrollTo(clampX(x), clampY(y));
    }

    private int clampX(int x) {
        return horizontal() ? Math.max(0, Math.min(x, maxX())) : 0;
    }

    private int clampY(int y) {
        return vertical() ? Math.max(0, Math.min(y, maxY())) : 0;
    }

    /** Scrolls to the offset in an animation, kept within the content. */
    public void animateScrollTo(int x, int y) {
        scroller.forceFinished(true);
        // startScroll takes distances rather than a target, so the clamped target minus the
        // current offset is passed.
        scroller.startScroll(getScrollX(), getScrollY(), clampX(x) - getScrollX(), clampY(y) - getScrollY());
        autoScrolling = true;
        postOnAnimation(frame);
    }

    /** Starts a fling with the velocities (px/s). */
    public void onFling(int velocityX, int velocityY) {
        // The velocity of a disabled axis is zeroed so the fling moves only the enabled ones.
        scroller.fling(getScrollX(), getScrollY(), horizontal() ? velocityX : 0, vertical() ? velocityY : 0,
                0, maxX(), 0, maxY(), overScrollX, overScrollY);
        autoScrolling = true;
        postOnAnimation(frame);
    }

    /** Moves a fling or animated scroll on each frame, whether or not the view is drawn. */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Moving the scroll here means the animation advances even when nothing redraws the
            // view.
            computeScroll();
            if (autoScrolling) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Calls the superclass directly, skipping the clamp, so the fling's overscroll past
            // the edge can actually be shown.
            super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            autoScrolling = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch that lands on a running fling is intercepted at once, so the drag takes
                // over from the fling.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - lastX);
                float dy = Math.abs(ev.getY() - lastY);
                // The last position is reset once the slop is passed, so the drag starts from here
                // instead of jumping by the slop distance.
                if ((horizontal() && dx > touchSlop) || (vertical() && dy > touchSlop)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left (x decreasing) raises scrollX, so the content follows the
                // finger.
                scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at maxFling; the sign is flipped
                // because the offset moves against the finger.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vx = (int) -velocityTracker.getXVelocity();
                int vy = (int) -velocityTracker.getYVelocity();
                // A fling starts when either axis is faster than the minimum; the up event then
                // falls through to free the tracker.
                if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
                    onFling(vx, vy);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // The tracker is recycled after up or cancel, and the next touch obtains a fresh
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Set when automation scrolls the view (scrollByDelta). */
    public boolean automationScroll;

    /** Scrolls by dx, dy from the current offset, within the child's bounds. */
    public void scrollByDelta(int dx, int dy) {
        // Unlike setScrollOffset, this does not stop a running fling, whose next frame sets the
        // offset again.
        scrollTo(getScrollX() + dx, getScrollY() + dy);
    }
}
