/*
 * A LinearLayout that wraps one scrolling content view between an optional pull header above it
 * (or left of it) and an optional push header below it (or right of it), both hidden behind
 * negative padding. While the content sits at an edge, onInterceptTouchEvent claims a drag along
 * the chosen axis and onTouchEvent then scrolls this layout through moveContent, which reveals the
 * header and marks a release state once the damped drag passes the header's measured size. On
 * lift, fireRefreshEvents calls the StateHandler and resetPosition snaps back.
 * setScrollOrientation must come before setContentView, which builds the headers that every later
 * setter uses, and no drag starts until setScrollListener has supplied a handler.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.Skin;

/**
 * Child order after setContentView is pull header at index 0, then the content, then the push
 * header last, so scrolling this layout negative reveals the pull side and positive reveals the
 * push side.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * These three values serve both as refreshState, the release state reached by the current
     * drag, and as activeRefreshType, the header being dragged.
     */
    private static final int REFRESH_STATE_NONE = 0;
    private static final int REFRESH_STATE_PULL = 1;
    private static final int REFRESH_STATE_PUSH = 2;

    private String pullIconName;
    private String pushIconName;
    private TextView pullTextView;
    private TextView pushTextView;
    private RotateAnimation rotateAnimation;
    private LinearLayout pushLayout;
    private boolean pullEnabled;
    private boolean pushEnabled;
    private Drawable pushBackground;
    private Drawable pullBackground;
    private ImageView pushIcon;
    private ImageView pullIcon;
    private Skin pushSkin;
    private Skin pullSkin;
    /**
     * Set by moveContent when the drag crosses a threshold, read by fireRefreshEvents on release,
     * and cleared by resetPosition.
     */
    private int refreshState;
    private Context context;
    private LinearLayout pullLayout;
    /**
     * Equals the pull header's measured height, so the damped drag has to reveal the whole header
     * before release is armed.
     */
    private int pullThreshold;
    private int pullLayoutHeight;
    private StateHandler scrollListener;
    private int pushThreshold;
    private int pushLayoutHeight;
    private View scrollTarget;
    private boolean isDragging;
    /**
     * Anchor of the gesture, captured on ACTION_DOWN; moveContent measures offset from here, not
     * from lastY, so the slop distance covered before the drag was claimed is included.
     */
    private float downY;
    private float lastY;
    private float downX;
    private float lastX;
    private float touchSlop;
    private String pullText = "Pull to refresh";
    private String releasePullText = "Release to refresh";
    private String pushText = "Push to refresh";
    private String releasePushText = "Release to refresh";
    /**
     * Chosen when a drag is claimed; its initial 0 falls through the default labels into the pull
     * branches.
     */
    private int activeRefreshType;
    /**
     * 1 means the header shows its text label, 2 means it shows only its icon; setPullIcon and the
     * text setters switch between them in vertical mode.
     */
    private int pullTextState = 1;
    private int pushTextState = 1;
    /**
     * 1 is pull only, 2 push only, 3 both and 0 neither flag; canTriggerRefresh, isPullMode and
     * isPushMode treat 0 the same as 3.
     */
    private int mode;
    private int pullLayoutWidth = 0;
    private int pushLayoutWidth = 0;
    private int pullThresholdWidth;
    private int pushThresholdWidth;
    /**
     * 0 is vertical and 1 horizontal; it is read when setContentView builds the headers, so it
     * must be set first.
     */
    private int orientation = 0;
    private boolean animateIcons = false;
    /**
     * Side length in pixels of both header icons, 40dp computed from screen density.
     */
    private int iconSize;

    /**
     * Derives the touch slop and the mode from the two flags; a null layoutParams falls back to
     * MATCH_PARENT in both directions (-1, -1). No header views exist until setContentView.
     */
    public PullToRefreshView(Context context, boolean pullEnabled, boolean pushEnabled, ViewGroup.LayoutParams layoutParams) {

        super(context);
        this.context = context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.pullEnabled = pullEnabled;
        this.pushEnabled = pushEnabled;

        if (pullEnabled && pushEnabled) {
            this.mode = 3;
        } else if (pullEnabled) {
            this.mode = 1;
        } else if (pushEnabled) {
            this.mode = 2;
        } else {
            this.mode = 0;
        }

        if (layoutParams != null) {
            this.setLayoutParams(layoutParams);
        } else {
            setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
        }

        // Must run here because both header builders size their ImageViews from iconSize.
        this.computeIconSize();

    }

    /**
     * In vertical mode builds a column holding a tinted text row and a 40dp icon that starts
     * hidden, i.e. text mode; in horizontal mode builds a row holding only an icon, so
     * pullTextView is never created and stays null there.
     */
    private void buildPullHeader() {
        if (orientation == 0) {

            pullLayout = new LinearLayout(context);
            pullLayout.setOrientation(1);
            pullLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            LinearLayout pulltoRefreshLayout = new LinearLayout(context);
            pulltoRefreshLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
            pulltoRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            pullTextView = new TextView(context);
            LinearLayout.LayoutParams iTextViewParams = new LinearLayout.LayoutParams(-1, -2);
            // 16 is Gravity.CENTER_VERTICAL for the view inside its parent, and setGravity(1)
            // centres the text horizontally.
            iTextViewParams.gravity = 16;
            pullTextView.setLayoutParams(iTextViewParams);
            pullTextView.setGravity(1);

            pullTextView.setTextColor(getResources().getColor(android.R.color.black));
            pullTextView.setText(pullText);

            pulltoRefreshLayout.addView(pullTextView);
            pullLayout.addView(pulltoRefreshLayout);

            pullIcon = new ImageView(context);
            Drawable pullDrawable = Skin.loadDrawable("ic_flexscroll_pull.png");

            pullIcon.setImageDrawable(pullDrawable);
            LinearLayout.LayoutParams iImageViewParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iImageViewParams.gravity = 1;
            pullIcon.setLayoutParams(iImageViewParams);

            pullLayout.addView(pullIcon);
            // The icon starts GONE so the label is shown, which matches pullTextState 1 set next.
            pullIcon.setVisibility(View.GONE);
            pullTextState = 1;
        } else if (orientation == 1) {

            pullLayout = new LinearLayout(context);
            pullLayout.setOrientation(0);
            pullLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));

            pullIcon = new ImageView(context);
            Drawable pullDrawable = Skin.loadDrawable("ic_cal_next.png");
            pullIcon.setImageDrawable(pullDrawable);
            LinearLayout.LayoutParams iImageViewParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iImageViewParams.gravity = 16;
            pullIcon.setLayoutParams(iImageViewParams);

            pullLayout.addView(pullIcon);
        }

    }

    /**
     * Mirrors buildPullHeader for the trailing header: vertical gives a text row plus a hidden
     * icon, horizontal gives an icon only with pushTextView left null.
     */
    private void buildPushHeader() {
        if (orientation == 0) {
            pushLayout = new LinearLayout(context);
            pushLayout.setOrientation(1);
            pushLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            LinearLayout pushtoRefreshLayout = new LinearLayout(context);
            pushtoRefreshLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
            pushtoRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            pushTextView = new TextView(context);
            LinearLayout.LayoutParams iTextViewParams = new LinearLayout.LayoutParams(-1, -2);
            iTextViewParams.gravity = 16;
            pushTextView.setLayoutParams(iTextViewParams);
            pushTextView.setGravity(1);

            pushTextView.setTextColor(getResources().getColor(android.R.color.black));
            pushTextView.setText(pushText);

            pushtoRefreshLayout.addView(pushTextView);
            pushLayout.addView(pushtoRefreshLayout);

            pushIcon = new ImageView(context);
            Drawable pushDrawable = Skin.loadDrawable("ic_flexscroll_push.png");

            pushIcon.setImageDrawable(pushDrawable);
            LinearLayout.LayoutParams iImageViewParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iImageViewParams.gravity = 1;
            pushIcon.setLayoutParams(iImageViewParams);

            pushLayout.addView(pushIcon);
            // Hidden icon plus pushTextState 1 puts the header in text mode until setPushIcon
            // changes it.
            pushIcon.setVisibility(View.GONE);
            pushTextState = 1;
        } else if (orientation == 1) {
            pushLayout = new LinearLayout(context);
            pushLayout.setOrientation(0);
            pushLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));

            pushIcon = new ImageView(context);
            Drawable pushDrawable = Skin.loadDrawable("ic_cal_prev.png");
            pushIcon.setImageDrawable(pushDrawable);
            LinearLayout.LayoutParams iImageViewParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iImageViewParams.gravity = 16;
            pushIcon.setLayoutParams(iImageViewParams);

            pushLayout.addView(pushIcon);
        }
    }

    /**
     * Only the edges relevant to the mode count; modes 0 and 3 accept either edge, so a short list
     * resting at both qualifies at once.
     */
    private boolean canTriggerRefresh() {
        boolean canTriggerRefresh = false;

        switch (this.mode) {
            case 0:
            case 3:
                canTriggerRefresh = isAtBottom() || isAtTop();
                break;
            case 1:
                canTriggerRefresh = isAtTop();
                break;
            case 2:
                canTriggerRefresh = isAtBottom();
        }

        return canTriggerRefresh;
    }

    /**
     * Any AdapterView counts as at the start when scrolling horizontally; vertically it does as
     * soon as item 0 is fully shown, not partly scrolled above the top edge.
     */
    private boolean isAtTop() {
        // Non-AdapterView content is judged by its own scroll offset, which assumes it scrolls
        // itself like a ScrollView.
        if (scrollTarget instanceof AdapterView) {
            if (orientation == 0) {
                int firstVisiblePosition = ((AdapterView) scrollTarget).getFirstVisiblePosition();
                View firstChild = ((AdapterView) scrollTarget).getChildAt(0);
                return firstVisiblePosition == 0 && (firstChild == null || firstChild.getTop() >= scrollTarget.getPaddingTop());
            } else if (orientation == 1) {
                return true;
            }
        } else if (orientation == 0) {
            return this.scrollTarget.getScrollY() == 0;
        } else if (orientation == 1) {
            return this.scrollTarget.getScrollX() == 0;
        }

        return false;
    }

    /**
     * Decides whether the content has reached its end along the current axis; any horizontal
     * AdapterView always counts as at the end.
     */
    private boolean isAtBottom() {
        if (scrollTarget instanceof AdapterView) {
            if (orientation == 0) {
                // count holds the last index. With 10 items count is 9, so the test passes once
                // index 8 or 9 is the last visible item, and then that child's bottom must be no
                // lower than the target's getBottom().
                int count = ((AdapterView) scrollTarget).getCount() - 1;
                int position = ((AdapterView) scrollTarget).getLastVisiblePosition();
                if (position >= count - 1) {
                    int childIndex = position - ((AdapterView) scrollTarget).getFirstVisiblePosition();
                    View lastVisibleChild = ((ViewGroup) scrollTarget).getChildAt(childIndex);
                    if (lastVisibleChild != null) {
                        return lastVisibleChild.getBottom() <= scrollTarget.getBottom();
                    }
                }
            } else if (orientation == 1) {
                return true;
            }
        } else {
            // Non-AdapterView content is cast to ViewGroup and judged by its first child, as with
            // a ScrollView; a target that is not a ViewGroup throws here.
            View scrollViewChild = ((ViewGroup) scrollTarget).getChildAt(0);
            if (scrollViewChild != null) {

                if (orientation == 0) {
                    // Example: a 2000px child inside an 800px-high layout counts as at the bottom
                    // once scrollY reaches 1200.
                    return this.scrollTarget.getScrollY() >= scrollViewChild.getHeight() - this.getHeight();
                } else if (orientation == 1) {
                    return this.scrollTarget.getScrollX() >= scrollViewChild.getWidth() - this.getWidth();
                }

            }
        }
        return false;
    }

    /**
     * Runs on release of a claimed drag, before resetPosition clears refreshState. The edge tests
     * and the state test are independent, so one release can call up to three handler methods, for
     * example both edge callbacks when the content rests at both ends.
     */
    private void fireRefreshEvents() {
        if (this.isAtTop()) {

            KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");

            // Each handler call is guarded by its own matching query method on the handler.
            if (this.scrollListener.isActive()) {
                this.scrollListener.start();
            }
        }

        if (this.isAtBottom()) {

            KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");

            if (this.scrollListener.isVisible()) {
                this.scrollListener.stop();
            }
        }

        // refreshState is only PULL or PUSH here if the last move crossed the threshold; a drag
        // released short of it stays NONE and fires no state callback.
        if (this.refreshState == REFRESH_STATE_PULL) {

            KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");

            if (this.scrollListener.isEnabled()) {
                this.scrollListener.pause();
            }
        } else if (this.refreshState == REFRESH_STATE_PUSH) {

            KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");

            if (this.scrollListener.isBusy()) {
                this.scrollListener.reset();
            }
        }
    }

    /**
     * Turns the finger travel since ACTION_DOWN into a scroll of this layout, damped by dividing
     * by 1.5 and clamped to one sign per header. Example: downY 100, lastY 250 gives min(-150, 0)
     * / 1.5 = -100, so scrollTo(0, -100) shows 100px of the pull header; with an 80px threshold
     * the release state is armed. Returns true when the scroll offset changed.
     */
    private boolean moveContent() {
        int newHeight = 0;
        int oldHeight = 0;
        float visibility = 0f;

        if (orientation == 0) {

            oldHeight = ((LinearLayout) this).getScrollY();

            switch (this.activeRefreshType) {
                case REFRESH_STATE_PULL:
                default:
                    // If the handler does not report enabled, newHeight stays 0 and the scrollTo
                    // below snaps the content back.
                    if (this.scrollListener.isEnabled()) {
                        newHeight = Math.round(Math.min(this.downY - this.lastY, 0.0F) / 1.5F);

                        if (this.pullThreshold < Math.abs(newHeight)) {
                            // In text mode the label is reset on every move; in icon mode the icon
                            // is animated only when the state flips, so a rotation is not
                            // restarted on each move event.
                            if (this.pullTextState == 1) {
                                this.refreshState = REFRESH_STATE_PULL;
                                this.pullTextView.setText(this.releasePullText);
                            } else if (this.refreshState != REFRESH_STATE_PULL) {
                                this.refreshState = REFRESH_STATE_PULL;
                                this.animateIcon();
                            }
                        } else if (this.pullTextState == 1) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.pullTextView.setText(this.pullText);
                        } else if (this.refreshState != REFRESH_STATE_NONE) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.animateIcon();
                        }
                    }
                    break;
                case REFRESH_STATE_PUSH:
                    // Push offsets are clamped to non-negative, so pushing up from downY 300 to
                    // lastY 150 gives 150 / 1.5 = 100 and scrolls the push header 100px into view.
                    if (this.scrollListener.isBusy()) {
                        newHeight = Math.round(Math.max(this.downY - this.lastY, 0.0F) / 1.5F);

                        if (this.pushThreshold < Math.abs(newHeight)) {
                            if (this.pushTextState == 1) {
                                this.refreshState = REFRESH_STATE_PUSH;
                                this.pushTextView.setText(this.releasePushText);
                            } else if (this.refreshState != REFRESH_STATE_PUSH) {
                                this.refreshState = REFRESH_STATE_PUSH;
                                this.animateIcon();
                            }
                        } else if (this.pushTextState == 1) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.pushTextView.setText(this.pushText);
                        } else if (this.refreshState != REFRESH_STATE_NONE) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.animateIcon();
                        }
                    }
            }
            ((LinearLayout) this).scrollTo(0, newHeight);
        } else {

            // Horizontal drags use the X anchors and arm on the header's measured width instead of
            // its height.
            oldHeight = ((LinearLayout) this).getScrollX();

            switch (this.activeRefreshType) {
                case REFRESH_STATE_PULL:
                default:
                    if (this.scrollListener.isEnabled()) {
                        newHeight = Math.round(Math.min(this.downX - this.lastX, 0.0F) / 1.5F);
                        visibility = (float) Math.abs(newHeight) / this.pullThresholdWidth;
                        // For pull, reaching exactly the width arms the release; the push branch
                        // below needs to exceed it.
                        if (this.pullThresholdWidth <= Math.abs(newHeight)) {
                            if (this.refreshState != REFRESH_STATE_PULL) {
                                this.refreshState = REFRESH_STATE_PULL;
                                this.animateIcon();
                            }
                        } else if (this.refreshState != REFRESH_STATE_NONE) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.animateIcon();
                        }

                    }
                    break;
                case REFRESH_STATE_PUSH:
                    if (this.scrollListener.isBusy()) {
                        newHeight = Math.round(Math.max(this.downX - this.lastX, 0.0F) / 1.5F);
                        visibility = (float) Math.abs(newHeight) / this.pushThresholdWidth;
                        if (this.pushThresholdWidth < Math.abs(newHeight)) {
                            if (this.refreshState != REFRESH_STATE_PUSH) {
                                this.refreshState = REFRESH_STATE_PUSH;
                                this.animateIcon();
                            }
                        } else if (this.refreshState != REFRESH_STATE_NONE) {
                            this.refreshState = REFRESH_STATE_NONE;
                            this.animateIcon();
                        }
                    }
            }
            ((LinearLayout) this).scrollTo(newHeight, 0);
        }
        return oldHeight != newHeight;
    }

    /**
     * Measures a header before it has been laid out, so its size is known at setup time. Width is
     * measured against an unspecified parent; a positive fixed height is measured EXACTLY
     * (1073741824), and otherwise height is UNSPECIFIED so the header reports its natural height.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(-1, -2);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;

        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 1073741824);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Stops the rotation on whichever header is active, pull by default, leaving the icon in its
     * unrotated pose.
     */
    private void clearIconAnimation() {
        switch (this.activeRefreshType) {
            case REFRESH_STATE_PULL:
            default:
                this.pullIcon.clearAnimation();
                break;
            case REFRESH_STATE_PUSH:
                this.pushIcon.clearAnimation();
        }
    }

    /**
     * Re-measures the enabled headers after their text, icon or skin changes, since the thresholds
     * and hiding padding must follow the new size.
     */
    private void updatePadding() {
        if (this.pullEnabled) {
            this.measureChild(this.pullLayout);
            pullLayoutHeight = this.pullLayout.getMeasuredHeight();
            this.pullThreshold = this.pullLayoutHeight;
            this.pullLayoutWidth = this.pullLayout.getMeasuredWidth();
            this.pullThresholdWidth = this.pullLayoutWidth;
        }

        if (this.pushEnabled) {
            this.measureChild(this.pushLayout);
            pushLayoutHeight = this.pushLayout.getMeasuredHeight();
            this.pushThreshold = this.pushLayoutHeight;
            this.pushLayoutWidth = this.pushLayout.getMeasuredWidth();
            this.pushThresholdWidth = this.pushLayoutWidth;
        }

        // Negative padding keeps the pull and push headers hidden until dragged into view.
        if (orientation == 1) {
            ((LinearLayout) this).setPadding(-this.pullLayoutWidth, 0, -this.pushLayoutWidth, 0);
        } else {
            ((LinearLayout) this).setPadding(0, -this.pullLayoutHeight, 0, -this.pushLayoutHeight);
        }
    }


    /**
     * Fallback look used when a skin is cleared; a null view, such as a horizontal header with no
     * text, is ignored.
     */
    private void styleTextView(TextView pullpushView) {
        if (pullpushView == null) {
            return;
        }

        pullpushView.setTextColor(getResources().getColor(android.R.color.black));
        pullpushView.setTextSize(14);
        pullpushView.setTypeface(Typeface.DEFAULT, 0);
        pullpushView.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }

    /**
     * The skin's font colour and applyTo are used only when the skin supplied a background
     * drawable; with no background the label just gets the default tint.
     */
    private void applyPullSkin() {
        if (this.pullTextView != null) {
            if (this.pullBackground != null) {
                this.pullTextView.setBackgroundDrawable(this.pullBackground);
                if (this.pullSkin != null) {
                    this.pullTextView.setTextColor(this.pullSkin.getFontColor());
                    this.pullSkin.applyTo(this.pullTextView);
                }
            } else {
                this.pullTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * Same rules as applyPullSkin, applied to the push label.
     */
    private void applyPushSkin() {
        if (this.pushTextView != null) {
            if (this.pushBackground != null) {
                this.pushTextView.setBackgroundDrawable(this.pushBackground);
                if (this.pushSkin != null) {
                    this.pushTextView.setTextColor(this.pushSkin.getFontColor());
                    this.pushSkin.applyTo(this.pushTextView);
                }
            } else {
                this.pushTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * First asks the parent not to intercept so this view keeps receiving moves, then hands
     * control back when the move is cross-axis or the content is not at an edge. Action codes are
     * 0 DOWN, 1 UP, 2 MOVE and 3 CANCEL.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ((ViewGroup) ((LinearLayout) this).getParent()).requestDisallowInterceptTouchEvent(true);

        // UP, CANCEL or a missing handler end any drag and never intercept, so no drag can begin
        // without a handler.
        if (event.getAction() != 3 && event.getAction() != 1 && this.scrollListener != null) {
            switch (event.getAction()) {
                case 0:
                    // Anchors are recorded only when the content starts at a usable edge;
                    // otherwise the previous values stay.
                    if (this.canTriggerRefresh()) {
                        this.downY = event.getY();
                        this.lastY = this.downY;
                        this.downX = event.getX();
                        this.lastX = this.downX;
                        this.isDragging = false;
                    }
                    break;
                case 1:
                case 3:
                default:
                    break;
                case 2:
                    // Once claimed, every later move is taken so the child stops scrolling.
                    if (this.isDragging) {
                        return true;
                    }

                    if (this.canTriggerRefresh()) {
                        float y = event.getY();
                        float dy = y - this.lastY;
                        float yDiff = Math.abs(dy);
                        float x = event.getX();
                        float dx = x - this.lastX;
                        float xDiff = Math.abs(dx);

                        // Example with slop 8: a move of dy 12 and dx 3 is past the slop and
                        // mostly vertical, and positive dy (finger moving down) at the top claims
                        // a pull.
                        if (this.orientation == 0 && yDiff > this.touchSlop && yDiff > xDiff) {
                            if (this.isPullMode() && dy >= 1.0F && this.isAtTop()) {
                                // lastY moves to the claim point while downY stays put, so the
                                // first moveContent offset already includes the slop distance.
                                this.lastY = y;
                                this.isDragging = true;
                                this.activeRefreshType = REFRESH_STATE_PULL;
                            } else if (this.isPushMode() && dy <= -1.0F && this.isAtBottom()) {
                                this.lastY = y;
                                this.isDragging = true;
                                this.activeRefreshType = REFRESH_STATE_PUSH;
                            }
                        } else if (this.orientation == 1 && xDiff > this.touchSlop && xDiff > yDiff) {
                            if (this.isPullMode() && dx >= 1.0F && this.isAtTop()) {
                                this.lastX = x;
                                this.isDragging = true;
                                this.activeRefreshType = REFRESH_STATE_PULL;
                            } else if (this.isPushMode() && dx <= -1.0F && this.isAtBottom()) {
                                this.lastX = x;
                                this.isDragging = true;
                                this.activeRefreshType = REFRESH_STATE_PUSH;
                            }
                        } else if ((this.orientation == 1 && yDiff > xDiff) || (this.orientation == 0 && xDiff > yDiff)) {
                            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        ((ViewGroup) ((LinearLayout) this).getParent()).requestDisallowInterceptTouchEvent(false);
                    }
            }

            // Returning true diverts the rest of the gesture to onTouchEvent.
            return this.isDragging;
        } else {
            this.isDragging = false;
            return false;
        }
    }

    /**
     * Modes 1 and 3 allow pulling, and mode 0 does as well.
     */
    boolean isPullMode() {
        return this.mode == 1 || this.mode == 3 || this.mode == 0;
    }

    /**
     * Modes 2 and 3 allow pushing, and mode 0 does as well.
     */
    boolean isPushMode() {
        return this.mode == 2 || this.mode == 3 || this.mode == 0;
    }

    /**
     * Clears the drag and release state and scrolls back to 0. In vertical text mode it re-derives
     * the thresholds from the label heights and re-hides the headers with that padding; in icon
     * mode or horizontal mode it only clears the icon rotation.
     */
    public void resetPosition() {
        this.isDragging = false;
        this.refreshState = REFRESH_STATE_NONE;
        if (this.orientation == 1) {
            this.clearIconAnimation();
        } else if (this.pullTextState == 1 && this.pushTextState == 1) {
            // A header with no text view yields 0, which leaves that side unhidden by padding.
            this.pullThreshold = this.pullTextView != null ? this.pullTextView.getMeasuredHeight() : 0;
            this.pushThreshold = this.pushTextView != null ? this.pushTextView.getMeasuredHeight() : 0;
            ((LinearLayout) this).setPadding(0, -this.pullThreshold, 0, -this.pushThreshold);
        } else if (this.pullTextState == 1) {
            this.pullThreshold = this.pullTextView != null ? this.pullTextView.getMeasuredHeight() : 0;
            ((LinearLayout) this).setPadding(0, -this.pullThreshold, 0, -this.pushThreshold);
        } else if (this.pushTextState == 1) {
            this.pushThreshold = this.pushTextView != null ? this.pushTextView.getMeasuredHeight() : 0;
            ((LinearLayout) this).setPadding(0, -this.pullThreshold, 0, -this.pushThreshold);
        } else {
            this.clearIconAnimation();
        }

        ((LinearLayout) this).scrollTo(0, 0);
    }

    /**
     * Handles events that reach this view directly or after interception. DOWN is consumed only at
     * a usable edge so the later moves arrive here, and MOVE and UP act only while a drag is
     * claimed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                if (this.canTriggerRefresh()) {
                    if (this.orientation == 0) {
                        this.downY = event.getY();
                        this.lastY = this.downY;
                    } else if (orientation == 1) {
                        this.downX = event.getX();
                        this.lastX = this.downX;
                    }

                    return true;
                }
                break;
            case 1:
            case 3:
                // Events must fire before resetPosition, because fireRefreshEvents reads
                // refreshState and resetPosition clears it.
                if (this.isDragging) {
                    this.isDragging = false;
                    this.fireRefreshEvents();
                    this.resetPosition();
                    return true;
                }
                break;
            case 2:
                if (this.isDragging) {
                    if (this.orientation == 0) {
                        this.lastY = event.getY();
                    } else if (this.orientation == 1) {
                        this.lastX = event.getX();
                    }
                    // The return value of moveContent is not needed here; the move is consumed
                    // either way.
                    this.moveContent();
                    return true;
                }
        }

        return false;
    }

    /**
     * Builds both headers, inserts the enabled ones around the content, measures them and hides
     * them with negative padding. Both headers are built even when disabled, so the icon setters
     * can use their views, but only enabled headers are added and measured.
     */
    public void setContentView(View desiredView) {
        this.scrollTarget = desiredView;
        if (orientation == 1) {
            ((LinearLayout) this).setOrientation(0);
        } else {
            ((LinearLayout) this).setOrientation(1);
        }

        this.buildPullHeader();
        this.buildPushHeader();

        if (this.pullEnabled) {
            ((LinearLayout) this).addView(this.pullLayout, 0);
            this.measureChild(this.pullLayout);
            this.pullLayoutHeight = this.pullLayout.getMeasuredHeight();
            this.pullThreshold = this.pullLayoutHeight;
            this.pullLayoutWidth = this.pullLayout.getMeasuredWidth();
            this.pullThresholdWidth = this.pullLayoutWidth;
        }

        // Weight 1 lets the content take all space the headers do not use along the main axis.
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
        ((LinearLayout) this).addView(this.scrollTarget, refreshParams);
        if (this.pushEnabled) {
            ((LinearLayout) this).addView(this.pushLayout, -1);
            this.measureChild(this.pushLayout);
            this.pushLayoutHeight = this.pushLayout.getMeasuredHeight();
            this.pushThreshold = this.pushLayoutHeight;
            this.pushLayoutWidth = this.pushLayout.getMeasuredWidth();
            this.pushThresholdWidth = this.pushLayoutWidth;
        }

        // Example: a 60px pull header gives top padding -60, which places it just above the
        // visible area, and scrolling to -60 brings it fully into view.
        if (orientation == 1) {
            ((LinearLayout) this).setPadding(-this.pullLayoutWidth, 0, -this.pushLayoutWidth, 0);
        } else {
            ((LinearLayout) this).setPadding(0, -this.pullLayoutHeight, 0, -this.pushLayoutHeight);
        }

    }

    /**
     * Must be called before setContentView; a later change switches the gesture axis but not the
     * headers already built.
     */
    public void setScrollOrientation(int orientation) {
        this.orientation = orientation;

    }

    /**
     * Runs only when animateIcons is true. Arming rotates the active icon from 0 to -180 degrees
     * about its centre (relative type 1 at 0.5, 0.5) over 250ms, disarming rotates it back, and
     * fillAfter holds the final angle between moves.
     */
    public void animateIcon() {
        if (this.animateIcons) {
            switch (this.activeRefreshType) {
                case REFRESH_STATE_PULL:
                default:
                    if (this.refreshState == REFRESH_STATE_PULL) {
                        this.rotateAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
                        this.rotateAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
                    } else if (this.refreshState == REFRESH_STATE_NONE) {
                        this.rotateAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
                    }

                    // If refreshState matches neither case, the animation object from the previous
                    // call is reused.
                    this.rotateAnimation.setInterpolator(new LinearInterpolator());
                    this.rotateAnimation.setDuration(250L);
                    this.rotateAnimation.setFillAfter(true);
                    this.pullIcon.startAnimation(this.rotateAnimation);
                    break;
                case REFRESH_STATE_PUSH:
                    if (this.refreshState == REFRESH_STATE_PUSH) {
                        this.rotateAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
                    } else if (this.refreshState == REFRESH_STATE_NONE) {
                        this.rotateAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
                    }

                    this.rotateAnimation.setInterpolator(new LinearInterpolator());
                    this.rotateAnimation.setDuration(250L);
                    this.rotateAnimation.setFillAfter(true);
                    this.pushIcon.startAnimation(this.rotateAnimation);
            }
        }
    }

    /**
     * Required before any drag: interception bails out while this is null, and moveContent and
     * fireRefreshEvents call it without a check.
     */
    public void setScrollListener(StateHandler scrollListener) {
        this.scrollListener = scrollListener;

    }

    /**
     * Null restores the default label. An icon-mode header returns to text mode, and the header is
     * re-measured. The visible TextView text changes on the next drag that stays below the
     * threshold, where moveContent sets it.
     */
    public void setPullText(String pullToRefreshText) {
        if (pullToRefreshText != null) {
            this.pullText = pullToRefreshText;
        } else {
            this.pullText = "Pull to refresh";
        }

        // State 2 is only set by setPullIcon in vertical mode, where both views exist, so these
        // calls need setContentView to have run.
        if (this.pullTextState == 2) {
            this.pullIcon.setVisibility(View.GONE);
            this.pullTextView.setVisibility(View.VISIBLE);
            this.pullTextState = 1;
        }

        this.updatePadding();
    }

    /**
     * Null restores the default release label, which is shown once a drag crosses the threshold;
     * like setPullText it forces text mode and re-measures.
     */
    public void setReleasePullText(String releaseToPullRefreshText) {
        if (releaseToPullRefreshText != null) {
            this.releasePullText = releaseToPullRefreshText;
        } else {
            this.releasePullText = "Release to refresh";
        }

        if (this.pullTextState == 2) {
            this.pullIcon.setVisibility(View.GONE);
            this.pullTextView.setVisibility(View.VISIBLE);
            this.pullTextState = 1;
        }

        this.updatePadding();
    }

    /**
     * Push counterpart of setPullText: null restores the default, icon mode returns to text mode,
     * and the header is re-measured.
     */
    public void setPushText(String pushToRefreshText) {
        if (pushToRefreshText != null) {
            this.pushText = pushToRefreshText;
        } else {
            this.pushText = "Push to refresh";
        }

        if (this.pushTextState == 2) {
            this.pushIcon.setVisibility(View.GONE);
            this.pushTextView.setVisibility(View.VISIBLE);
            this.pushTextState = 1;
        }

        this.updatePadding();
    }

    /**
     * Push counterpart of setReleasePullText, with the same text-mode switch and re-measure.
     */
    public void setReleasePushText(String releaseToPushRefreshText) {
        if (releaseToPushRefreshText != null) {
            this.releasePushText = releaseToPushRefreshText;
        } else {
            this.releasePushText = "Release to refresh";
        }

        if (this.pushTextState == 2) {
            this.pushIcon.setVisibility(View.GONE);
            this.pushTextView.setVisibility(View.VISIBLE);
            this.pushTextState = 1;
        }

        this.updatePadding();
    }

    /**
     * A non-null skin stores its background and applies it; null clears the background and
     * restores the default label style. The header is then re-measured because the font may change
     * its height.
     */
    public void setPullSkin(Skin pulltorefreshSkin) {
        this.pullSkin = pulltorefreshSkin;
        if (pulltorefreshSkin != null) {
            this.pullBackground = pulltorefreshSkin.getBackgroundDrawable();
            this.applyPullSkin();
        } else {
            this.pullBackground = null;
            this.styleTextView(this.pullTextView);
        }

        this.updatePadding();
    }

    /**
     * Push counterpart of setPullSkin.
     */
    public void setPushSkin(Skin pushtorefreshSKin) {
        this.pushSkin = pushtorefreshSKin;
        if (pushtorefreshSKin != null) {
            this.pushBackground = pushtorefreshSKin.getBackgroundDrawable();
            this.applyPushSkin();
        } else {
            this.pushBackground = null;
            this.styleTextView(this.pushTextView);
        }

        this.updatePadding();
    }

    /**
     * A non-null name in vertical mode switches the header to icon-only; in horizontal mode it
     * just replaces the icon. Null restores the orientation's default icon and, vertically, text
     * mode. The drawable is then reloaded and the header re-measured and re-hidden whether or not
     * pull is enabled, so setContentView must come first.
     */
    public void setPullIcon(String pullEventIcon) {
        if (pullEventIcon != null) {
            this.pullIconName = pullEventIcon;
            if (this.orientation == 0) {
                this.pullIcon.setVisibility(View.VISIBLE);
                this.pullTextView.setVisibility(View.GONE);
                this.pullTextState = 2;
            }
        } else {
            this.pullIconName = "ic_cal_next.png";
            if (this.orientation == 0) {
                this.pullIconName = "ic_flexscroll_pull.png";
                this.pullIcon.setVisibility(View.GONE);
                this.pullTextView.setVisibility(View.VISIBLE);
                this.pullTextState = 1;
            }
        }

        Drawable pullDrawable = Skin.loadDrawable(this.pullIconName);
        this.pullIcon.setImageDrawable(pullDrawable);
        this.measureChild(this.pullLayout);
        this.pullLayoutHeight = this.pullLayout.getMeasuredHeight();
        this.pullThreshold = this.pullLayoutHeight;
        this.pullLayoutWidth = this.pullLayout.getMeasuredWidth();
        this.pullThresholdWidth = this.pullLayoutWidth;

        if (this.orientation == 1) {
            ((LinearLayout) this).setPadding(-this.pullLayoutWidth, 0, -this.pushLayoutWidth, 0);
        } else {
            ((LinearLayout) this).setPadding(0, -this.pullLayoutHeight, 0, -this.pushLayoutHeight);
        }
    }

    /**
     * Push counterpart of setPullIcon, with the same orientation rules and the same need for
     * setContentView to have run.
     */
    public void setPushIcon(String pushEventIcon) {
        if (pushEventIcon != null) {
            this.pushIconName = pushEventIcon;
            if (this.orientation == 0) {
                this.pushIcon.setVisibility(View.VISIBLE);
                this.pushTextView.setVisibility(View.GONE);
                this.pushTextState = 2;
            }
        } else {
            this.pushIconName = "ic_cal_prev.png";
            if (this.orientation == 0) {
                this.pushIconName = "ic_flexscroll_push.png";
                this.pushIcon.setVisibility(View.GONE);
                this.pushTextView.setVisibility(View.VISIBLE);
                this.pushTextState = 1;
            }
        }

        Drawable pushDrawable = Skin.loadDrawable(this.pushIconName);
        this.pushIcon.setImageDrawable(pushDrawable);
        this.measureChild(this.pushLayout);
        this.pushLayoutHeight = this.pushLayout.getMeasuredHeight();
        this.pushThreshold = this.pushLayoutHeight;
        this.pushLayoutWidth = this.pushLayout.getMeasuredWidth();
        this.pushThresholdWidth = this.pushLayoutWidth;
        if (this.orientation == 1) {
            ((LinearLayout) this).setPadding(-this.pullLayoutWidth, 0, -this.pushLayoutWidth, 0);
        } else {
            ((LinearLayout) this).setPadding(0, -this.pullLayoutHeight, 0, -this.pushLayoutHeight);
        }
    }

    /**
     * Only affects icon-mode headers; text-mode headers swap labels instead.
     */
    public void setAnimateIcons(boolean isAnimateIcons) {
        this.animateIcons = isAnimateIcons;

    }

    /**
     * Converts 40dp to pixels, rounded to nearest: density 1.5 gives 60.5, truncated to 60, and
     * density 2.625 gives 105.5, truncated to 105.
     */
    public void computeIconSize() {
        float dp = this.getContext().getResources().getDisplayMetrics().density;
        this.iconSize = (int) (dp * 40.0F + 0.5F);
    }
}
