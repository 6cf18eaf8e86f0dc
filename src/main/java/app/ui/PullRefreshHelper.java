package app.ui;

import android.view.MotionEvent;

/**
 * The pull/push gesture of a segment list (RefreshHandler): a drag down while the list is at its
 * top pulls the header into view (states 0 none, 1 pulling, 2 release to refresh, 3 refreshing),
 * a drag up at its bottom pushes the footer into view (4 none, 5 pushing, 6 release, 7 loading).
 * Releasing past the header's (footer's) height reports the refresh to the list. A move toward the
 * top while the list is at its top reports reaching the beginning, one toward the bottom at its
 * bottom reaching the end (once each per gesture).
 */
public class PullRefreshHelper {
    private final RefreshHandler list;
    private int refreshMode = 1;
    private int pullHeight;
    private int pushHeight;
    private int pullState = 0;
    private int pushState = 4;
    private float downY;
    private boolean tracking;
    private float lastY;
    private boolean reachedStart;
    private boolean reachedEnd;

    public PullRefreshHelper(RefreshHandler list) {
        this.list = list;
    }

    /** 1: vertical list (the only mode the list sets). */
    public void setRefreshMode(int mode) {
        this.refreshMode = mode;
    }

    public void setPullHeight(int height) {
        this.pullHeight = height;
    }

    public void setPushHeight(int height) {
        this.pushHeight = height;
    }

    public void setPullState(int state) {
        this.pullState = state;
    }

    public void setPushState(int state) {
        this.pushState = state;
    }

    public int getPullState() {
        return pullState;
    }

    public void onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            lastY = downY;
            reachedStart = false;
            reachedEnd = false;
            tracking = true;
            pullState = 0;
            pushState = 4;
        }
    }

    public void onTouchEvent(MotionEvent ev) {
        if (refreshMode != 1) {
            return;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    downY = ev.getY();
                    lastY = downY;
                    tracking = true;
                }
                float step = ev.getY() - lastY;
                lastY = ev.getY();
                if (step > 0 && !reachedStart && list.isAtTop()) {
                    reachedStart = true;
                    list.onReachStart();
                } else if (step < 0 && !reachedEnd && list.isAtBottom(0)) {
                    reachedEnd = true;
                    list.onReachEnd();
                }
                int distance = (int) (ev.getY() - downY);
                if (distance > 0 && pushState == 4 && list.isAtTop()) {
                    list.adjustPullMargin(-distance);
                    int state = distance > pullHeight ? 2 : 1;
                    if (state != pullState) {
                        pullState = state;
                        list.setPullRefreshState(state);
                    }
                } else if (distance < 0 && pullState == 0 && list.isAtBottom(0)) {
                    list.adjustPushMargin(-distance - pushHeight);
                    int state = -distance > pushHeight ? 6 : 5;
                    if (state != pushState) {
                        pushState = state;
                        list.setPushRefreshState(state);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                boolean release = ev.getAction() == MotionEvent.ACTION_UP;
                if (pullState != 0) {
                    if (release && pullState == 2) {
                        list.setPullRefreshState(3);
                        list.notifyPullRelease();
                    }
                    pullState = 0;
                    list.slideHeaderUp();
                } else if (pushState != 4) {
                    if (release && pushState == 6) {
                        list.setPushRefreshState(7);
                        list.notifyPushRelease();
                    }
                    pushState = 4;
                    list.slideFooterDown();
                }
                break;
            default:
                break;
        }
    }
}
