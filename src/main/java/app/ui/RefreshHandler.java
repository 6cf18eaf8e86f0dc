/*
 * A vertical list view that adds three things on top of RecyclerView: a docked section header,
 * pull and push refresh rows, and scroll and touch reporting. The docked header is drawn over the
 * rows and follows the scroll. The refresh rows hide behind negative margins and show text that
 * changes with the refresh state. Touch handling decides whether a gesture belongs to this list or
 * to its parent. setCustomScrollListener must run first, because it builds the refresh views and
 * the PullRefreshHelper that the margin, header and bottom methods use. headCount turns an adapter
 * position into a data position for the header logic, and currentSection plus headerVisible carry
 * header state from one scroll or measure pass to the next.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class RefreshHandler extends RecyclerView implements SegmentLayoutHost, ClockSource, BooleanProbe, CameraLifecycle {

    public static final int ENABLED_STATE[] = { android.R.attr.state_enabled };
    public static final int PRESSED_STATE[] = { android.R.attr.state_pressed };

    public static final int SELECTED_STATE[] = { android.R.attr.state_selected };
    public static final int CHECKED_STATE[] = { android.R.attr.state_checked };
    /** Matches every state: the last entry of a row's state list. */
    public static final int DEFAULT_STATE[] = {};

    /**
     * Filled by setPaddings; it holds four entries, so a caller may pass at most four values.
     */
    private int[] paddings =  new int[4];
    /**
     * Guards restoreLayoutParams so only its first call applies layoutParams; no shown code resets
     * it.
     */
    private boolean layoutApplied = false;
    /**
     * One shared params object. setMargins, setAutogrow and setLayoutHeight change it, and it only
     * takes effect when restoreLayoutParams or setLayoutHeight passes it to setLayoutParams.
     */
    private LinearLayout.LayoutParams layoutParams;
    private boolean autogrow = false;


    /**
     * Section start position of the attached docked header; -1 means none, which forces
     * updateSectionHeader to attach a fresh header on its next call.
     */
    private int currentSection = -1;
    private View headerView;
    private boolean headerVisible;
    protected DragDropListener dragDropListener;
    private DockingListener dockingListener;
	
    RecyclerView.ItemDecoration itemDecoration = null;	

    /**
     * Count of leading adapter rows before the first data row; it is subtracted from the first
     * visible adapter position to get the data position that the header logic works with.
     */
    private int headCount = 0;
    /**
     * Keeps the docked header in step with scrolling. It is added only by registerScrollListener
     * and removed by clearHeader.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Converts the first visible adapter position into a data position; for example, with
            // one pull row counted in headCount, adapter position 4 becomes data position 3.
            updateSectionHeader(((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() - headCount);
        }
    };

    public RefreshHandler(Context context) {
        super(context);
        // The constructor turns off fading edges and the drawing-cache color so the docked header
        // drawn in dispatchDraw is not faded or tinted.
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setDrawingCacheBackgroundColor(0);
        setFocusableInTouchMode(false);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Start with a 2-pixel margin on every side; setMargins can replace these before
        // restoreLayoutParams applies them.
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin  = 2;
        layoutParams.topMargin    = 2;
        layoutParams.leftMargin   = 2;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The device's scaled touch slop is the distance threshold onInterceptTouchEvent uses to
        // tell a real drag from a tap.
        touchSlop = configuration.getScaledTouchSlop();
        // Only the blur listener is registered here; the docked-header scroll listener waits for
        // registerScrollListener.
        initScrollListener();
    }

    /**
     * Adopts a view as the docked header and gives it a manual measure and layout. It is not a
     * real child of the list, so RecyclerView will not lay it out. The header takes this list's
     * measured width exactly, with unlimited height, and sits at the top-left; if this list has
     * not been measured yet, the width comes out as 0.
     */
    private void attachHeader(View header) {
        if(header == null) {
            return;
        }
        headerView = header;
        // A FlexLayout header is marked as a template and given this list's measured height as its
        // height override before it is measured.
        if (header instanceof FlexLayout) {
        	((FlexLayout)headerView).setTemplate(true);
			((FlexLayout)headerView).setHeightOverride(getMeasuredHeight());
        }
	    measureChild(headerView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
	            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	    headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
	}

    /**
     * Replaces the measured size for any dimension whose spec is UNSPECIFIED with the first
     * child's measured size. For example, width EXACTLY 400 and height UNSPECIFIED with a first
     * child of 400x80 gives 400x80. With no children, such a dimension becomes 0. With no layout
     * manager, it returns early and leaves the measurement from super.onMeasure in place.
     */
    private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        final LayoutManager lm = getLayoutManager();
        if(lm == null) {
            return;
        }
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = 0;
        int childHeight = 0;

        final int count = getChildCount();
        if(count > 0 && (wMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.UNSPECIFIED)) {
            final View view0 = getChildAt(0);
            childWidth = view0.getMeasuredWidth();
            childHeight = view0.getMeasuredHeight();
        }
        if(wMode == MeasureSpec.UNSPECIFIED) {
            width = childWidth;
        }
        if(hMode == MeasureSpec.UNSPECIFIED) {
            height = childHeight;
         }
        setMeasuredDimension(width, height);
     }
	
    /**
     * The default look for a refresh label when no skin drawable applies: black 14sp normal text
     * on a fixed opaque tint. A null label, such as before the refresh views exist, is ignored.
     */
    private void styleLabel(TextView pullpushTextView) {
        if (pullpushTextView == null) {
            return;
        }
        pullpushTextView.setTextColor(getResources().getColor(android.R.color.black));
        pullpushTextView.setTextSize(14);
        pullpushTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        pullpushTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }
    
    /**
     * Applies the pull skin's drawable, font color and font to the pull label. Without a drawable,
     * the label falls back to the fixed tint; if the label does not exist yet, nothing happens.
     */
    private void applyPullBackground() {
        if (pullText == null || pullBackground == null) {
            if (pullText != null) {
                pullText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
            return;
        }
        // The font color and font are only applied when a drawable is also present, since both sit
        // behind the early return above.
        pullText.setBackgroundDrawable(pullBackground);
        if (pullSkin != null) {
            pullText.setTextColor(pullSkin.getFontColor());
            pullSkin.applyFont(pullText);
        }
    }
    
    /**
     * Mirror of applyPullBackground for the push label and push skin.
     */
    private void applyPushBackground() {
        if (pushText == null || pushBackground == null) {
            if (pushText != null) {
                pushText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
            return;
        }
        pushText.setBackgroundDrawable(pushBackground);
        if (pushSkin != null) {
            pushText.setTextColor(pushSkin.getFontColor());
            pushSkin.applyFont(pushText);
        }
    }
    
    /**
     * Creates the two refresh rows: a pull container wrapping a header layout with a label, and a
     * push container wrapping a layout with a label. Each row uses RecyclerView layout params,
     * match-parent width and wrap-content height. Each call builds new views and replaces the
     * fields, so any earlier rows are dropped.
     */
    private void buildRefreshViews() {
        final Context context = KonyMain.getAppContext();
        pullContainer = new LinearLayout(context);
        pullContainer.setId(549);
        pullContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        
        pullHeaderLayout = new LinearLayout(context);
        pullHeaderLayout.setId(550);
        pullHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        
        pullText = new TextView(context);
        pullText.setId(551);

        // One params object is shared by both labels: full size and vertically centered within the
        // row.
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpt.gravity = Gravity.CENTER_VERTICAL;
        pullText.setLayoutParams(lpt);
        pullText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pullText.setPadding(25, 3, 0, 3);
        // If a skin was set before the views existed, its drawable is applied now; otherwise the
        // default label style is used.
        if(pullBackground != null) {
            applyPullBackground();
        } else {
            styleLabel(pullText);
        }
        pullHeaderLayout.addView(pullText);
        pullContainer.addView(pullHeaderLayout);
        
        pushContainer = new LinearLayout(context);
        pushContainer.setId(552);
        pushContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        
        pushLayout = new LinearLayout(context);
        pushLayout.setId(553);
        // The push row's inner layout always gets the fixed tint, whatever the push skin is.
        pushLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
        pushLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        pushText = new TextView(context);
        pushText.setId(554);
        pushText.setLayoutParams(lpt);
        pushText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pushText.setPadding(25, 3, 0, 3);
        if(pushBackground != null) {
            applyPushBackground();
        } else {
            styleLabel(pushText);
        }
        pushLayout.addView(pushText);
        pushContainer.addView(pushLayout);
    }
	
    /**
     * Measures a refresh row at its natural size, independent of this list's size. The width spec
     * comes from getChildMeasureSpec with an unspecified parent spec. The height is exact only
     * when the params give a positive height, and unspecified otherwise. A view with no params is
     * treated as match-parent by wrap-content.
     */
    private void measureRow(View child) {
        android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidth = getChildMeasureSpec(0, 0, p.width);
        int childHeight = p.height > 0
                ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(childWidth, childHeight);
    }
	
    /**
     * Moves the pull header vertically through its top margin; a negative value such as
     * -pullHeight pushes it above its container so it is hidden.
     */
    private void setPullMargin(int aPullNewMargin) {
        LinearLayout.MarginLayoutParams lParams = (LinearLayout.MarginLayoutParams) pullHeaderLayout.getLayoutParams(); 
        lParams.setMargins(0, aPullNewMargin, 0, 0);
        pullHeaderLayout.setLayoutParams(lParams);
        // requestLayout on the list, not only on the row, so RecyclerView re-lays out the row
        // holding the container.
        requestLayout();
    }
    
    /**
     * Same idea for the push row, using the bottom margin.
     */
    private void setPushMargin(int aPushNewMargin) {
        LinearLayout.MarginLayoutParams lParams = (LinearLayout.MarginLayoutParams) pushLayout.getLayoutParams(); 
        lParams.setMargins(0, 0, 0, aPushNewMargin);
        pushLayout.setLayoutParams(lParams);
        requestLayout();
    }

    /**
     * With refresh enabled, it returns 0 when a second child exists and -1 otherwise, since the
     * first child is then taken to be the pull row. Without refresh, it returns the first child's
     * top minus the top padding: top 5 with padding 10 gives -5. It requires customScrollListener
     * to be set.
     */
    private int getHeaderOffset() {
        View view = null;
        if(customScrollListener.isEnabled()) {
            view = getChildAt(1);
            return (view != null)? 0:-1;
        } else {
            view = getChildAt(0) ;
            return (view != null)? view.getTop() - getPaddingTop() : 0;
        }
    }

    /**
     * True when the last laid-out child's bottom, plus the decoration offset, equals the layout
     * manager's height exactly. Without a ScrollOffsetHelper, the offset is -1; for example,
     * bottom 601 with height 600 gives a match.
     */
    private boolean checkBottomReached() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        View lastRowView = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        if(lastRowView == null) {
            return false;
        }
        int currHeightWithPadding = -1;
        if(itemDecoration != null){
            currHeightWithPadding = ((ScrollOffsetHelper)itemDecoration).getOffset();
        }
        int lastViewbottomPos = lastRowView.getBottom() + currHeightWithPadding;
        int segHeight = layoutManager.getHeight();
        if(lastViewbottomPos == segHeight) {
             // While a refresh is busy, reaching the bottom also reveals the push row.
             if(customScrollListener.isBusy()) {
                 pushContainer.setVisibility(View.VISIBLE);
             }
             return true;
        }
        return false;
    }

     public View asView() { return this; }

    @Override
    public void restoreLayoutParams() {
        // A second call is a no-op, so later margin changes made through setMargins are not
        // reapplied here.
        if(layoutApplied) {
            return;
        }
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    @Override
    public void resetState() {
        // Tears the list down for reuse: the header state is cleared and its scroll listener
        // removed, and the scroll-event listener is detached.
        headCount = 0;
        clearHeader();
        if(scrollStateListener != null) removeOnScrollListener(scrollStateListener);   
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        // Drops the drawables' callbacks so the skin drawables no longer refer back to this view.
        if(pullBackground != null) {
            pullBackground.setCallback(null);
        }
        if(pushBackground != null) {
            pushBackground.setCallback(null);
        }
        // After this, getPullContainer and getPushContainer return null until initRefreshViews
        // builds new rows; pullHelper and the label fields are kept.
        pullContainer = null;
        pushContainer = null;
        touchListener = null;
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setMargins(int[] margin) {
        // margin must have at least four entries, read in the order left, top, right, bottom.
        layoutParams.leftMargin = margin[0];
        layoutParams.topMargin = margin[1];
        layoutParams.rightMargin = margin[2];
        layoutParams.bottomMargin = margin[3];
    }

    @Override
    public void setPaddings(int[] pads) {
        final int len = pads.length;
        // Copies as many entries as pads holds; more than four would overrun paddings.
        for(int i = 0; i < len; i++) {
            paddings[i] = pads[i];
        }
    }

    /**
     * Sets the height on the shared params and applies them, then posts a second requestLayout to
     * the next frame so the list is laid out again after the new params are in place.
     */
    public void setLayoutHeight(int height) {
        LinearLayout.LayoutParams  lp = layoutParams;
        lp.height = height;
        setLayoutParams(lp);
        post(new Runnable() {
            @Override
            public void run() {
                RefreshHandler.this.requestLayout();
            }
        });
    }
    
    /**
     * Only a ScrollOffsetHelper is kept (checkBottomReached and getHeaderScrollOffset read its
     * offset); other decorations, such as the ItemTouchHelper of reordering, are not.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only the most recent ScrollOffsetHelper is remembered; every decoration, kept or not,
        // still goes to super.
        if(decor instanceof ScrollOffsetHelper) {
            itemDecoration = decor;
            ((ScrollOffsetHelper)itemDecoration).getOffset();
        }
        super.addItemDecoration(decor);
    }
    
    /**
     * Prepares the pull row: it measures the header's natural height, tells the helper, and hides
     * the header with a top margin equal to minus that height. headCount grows by one so data
     * positions skip the pull row; calling this twice counts two leading rows. It needs
     * initRefreshViews to have run.
     */
    public void onPullStart() {
        measureRow(pullHeaderLayout);
        pullHeight = pullHeaderLayout.getMeasuredHeight();
        if (pullHelper != null)
            pullHelper.setPullHeight(pullHeight);
        setPullMargin(-pullHeight);
        headCount++;
    }

    /**
     * Returns the pull container built by initRefreshViews, or null before that or after
     * resetState.
     */
    public View getPullContainer() {
        if (pullContainer != null) {
            return pullContainer;
        } else
            return null;
    }

    /**
     * Returns the push container built by initRefreshViews, or null before that or after
     * resetState.
     */
    public View getPushContainer() {
        if (pushContainer != null) {
            return pushContainer;
        } else
            return null;
    }

    @Override
    public void onPushStart() {
        measureRow(pushLayout);
        pushHeight = pushLayout.getMeasuredHeight();
        if (pullHelper != null)
            pullHelper.setPushHeight(pushHeight);
        setPushMargin(-pushHeight);
        pushContainer.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void setAutogrow(boolean isAutogrow) {
        autogrow = isAutogrow;
        if(autogrow) {
            layoutParams.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean isEnabled2(){
    	return autogrow;
    }

    @Override
    public long getElapsedMillis() {
        return ThemeConfig.getSpec("SegUIWidth");
    }

    @Override
    public long getStartTime() {
        return ThemeConfig.getSpec("SegUIHeight");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The docked header is drawn after the rows so it appears on top of them; it is not a
        // child, so it is drawn here by hand.
        super.dispatchDraw(canvas);
        final View child = headerView;
		if ( headerVisible && child != null) {
            drawChild(canvas, child, getDrawingTime());
        }
    }


    /**
     * Supplies docked headers. getSectionStartPosition returns -1 when a position has no section,
     * which getSectionType reports as type 0.
     */
    public static interface DockingListener {
        View getDockedHeaderView(int position);

        int getSectionStartPosition(int position);
    }

    public void setDockingListener(DockingListener dockingListener) {
        this.dockingListener = dockingListener;
    }

    /**
     * Replaces the count directly, overriding any increments made by onPullStart.
     */
    public void setHeadCount(int headCount) {
        this.headCount = headCount;
    }

    /**
     * Returns 0 for a negative position, an empty list or no section, 2 when the position is its
     * section's header position, and 1 otherwise. The adapter position is position + headCount,
     * and dockingListener must be set.
     */
    public int getSectionType(int position) {
        // The docking listener is asked about position + headCount, an adapter position, and the
        // answer is then compared with the data position passed in.
        if(position < 0) return 0;
        int childCnt = getChildCount();
        if(childCnt == 0) {
            return 0;
        }

        int sectionPos = dockingListener.getSectionStartPosition(position + headCount);
        if(sectionPos == -1) {
            return 0;
        } else if(sectionPos != -1 && position == sectionPos) {
            return 2;
        }
        return 1;
    }
    /**
     * Each call adds scrollListener again, so calling it twice without clearHeader between makes
     * every scroll update the header twice.
     */
    public void registerScrollListener() {
        addOnScrollListener(scrollListener);
    }


    /**
     * Detaches the docked header and stops scroll updates; resetting currentSection to -1 means
     * the next update attaches a header again.
     */
    public void clearHeader() {
        headerView = null;
        currentSection = -1;
        removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero spec is UNSPECIFIED with size 0. When autogrow is on and the width is given but
        // the height is open, the layout manager's remembered height is cleared so the list can
        // grow or shrink to fit its content. This requires the layout manager to be a
        // ContentSizedLayoutManager.
        if((autogrow) && (widthMeasureSpec != 0) && (heightMeasureSpec == 0)) {
            ContentSizedLayoutManager me = (ContentSizedLayoutManager) getLayoutManager();
            me.clearMeasuredHeight();
        }
        ViewParent parent = getParent();
        // Inside a FlexLayout parent, the measurement from super is kept; elsewhere, an
        // unspecified dimension falls back to the first child's size.
        if (!(parent instanceof FlexLayout)) {
            measureContent(widthMeasureSpec, heightMeasureSpec);
        }
        // Forcing currentSection to -1 makes updateSectionHeader attach, and so measure again, the
        // header at the new width after each measure pass.
        currentSection = -1;
        if(dockingListener != null) {
            int topDataPos = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() - headCount;
            updateSectionHeader(topDataPos);
        }
    }

    /**
     * Positions the docked header for the data position of the first visible row, based on what
     * the next position is. Type 0 hides the header. Type 1 means the next row is inside a
     * section, so the header is pinned at the top and re-attached only when the section start
     * changes. Type 2 means the next row starts a section, so the current header slides up as the
     * first row leaves the screen.
     */
    public void updateSectionHeader(int position) {
        if(position < 0 || dockingListener == null) {
            headerVisible = false;
            return;
        }
        // position + 1 is the row just below the top row, and it decides whether the current
        // header must give way.
        int postSectionType = getSectionType(position + 1);
        int sectionIndex = 0;
        switch(postSectionType) {
            case 0:
                //no header
                headerVisible = false;
                return;
            case 1:
                //draw normal header
                if(dockingListener == null) {
                    return; 
                }
                sectionIndex = dockingListener.getSectionStartPosition(position);
                if(currentSection != sectionIndex) {
                    //create header
                    View vw = dockingListener.getDockedHeaderView(position);
                    if (vw != null) {
                        attachHeader(vw);
                    }
                }
                else {
                    // Same section: the header goes back to top 0 if a type-2 pass earlier shifted
                    // it.
                    if (headerView != null && headerView.getTop() != 0) {
                        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
                    }
                }
                currentSection = sectionIndex;
                headerVisible = true;
                return;

            case 2:
                 //draw at offset
                if(dockingListener == null) {
                    return; 
                }
                // With no header yet, one is attached now so that its height can be read for the
                // offset below.
                if(headerView == null) {
                    View vw = dockingListener.getDockedHeaderView(position);
                    if (vw != null) {
                        attachHeader(vw);
                        headerVisible = true;
                    }
                }
                View underView = getChildAt(0);
                if(underView == null) {
                    return;
                }
                int offset = 0;
                int bottom = underView.getBottom();
                int headerHeight = headerView!=null ? headerView.getHeight()  : 0;
                // The header moves up by however far the first row's bottom sits above the
                // header's bottom. For example, a bottom of 30 with a header height of 50 gives an
                // offset of -20, so the header is laid out from -20 to 30. When the bottom is at
                // or below the header height, the offset stays 0.
                if (bottom < headerHeight) {
                    offset = (bottom - headerHeight);
                }

                sectionIndex = dockingListener.getSectionStartPosition(position);
                if(currentSection != sectionIndex) {
                    //create header
                    View vw = dockingListener.getDockedHeaderView(position);
                    if (vw != null) {
                        attachHeader(vw);
                    }
                }
                if(headerView != null && headerView.getTop() != offset) {
                    headerView.layout(0, offset, headerView.getMeasuredWidth(), headerView.getMeasuredHeight() + offset);
                }
                currentSection = sectionIndex;
                headerVisible = true;
                return;

            default:
        }
        return;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Uses the skin's background drawable, or removes the background when no skin is given.
     */
    public void setBackgroundSkin(com.solvavo.api.ui.Skin widgetSkin) {
		if(null != widgetSkin) {
			setBackgroundDrawable(widgetSkin.getBackgroundDrawable(true));
		}else {
			setBackgroundDrawable(null);
		}
    }

	private com.solvavo.api.ui.Skin pullSkin;
	int pullHeight = 0;
	private com.solvavo.api.ui.Skin pushSkin;
	int pushHeight = 0;
	private Drawable pullBackground;
	private Drawable pushBackground;
    /**
     * Takes the pull skin's background drawable and applies it, or falls back to the default label
     * style when the skin is null. If the refresh views already exist, the pull row is measured
     * again because the new font or background can change its height, and the helper gets the new
     * height. Before initRefreshViews, only the fields are stored, and buildRefreshViews applies
     * them later.
     */
    public void setPullSkin(com.solvavo.api.ui.Skin pulltorefresh_skin) {
    	pullSkin = pulltorefresh_skin;
        if (pullSkin != null) {
            pullBackground = pullSkin.getBackgroundDrawable();
            applyPullBackground();

        } else {
            pullBackground = null;
            styleLabel(pullText);

      }
        if(pullHeaderLayout == null) {
            return;
        }
        measureRow(pullHeaderLayout);
        pullHeight = pullHeaderLayout.getMeasuredHeight();
        if(pullHelper != null) {
            pullHelper.setPullHeight(pullHeight);
        }
    }
    
    /**
     * Mirror of setPullSkin for the push row, push label and pushHeight.
     */
    public void setPushSkin(com.solvavo.api.ui.Skin pushtorefresh_skin) {
    	pushSkin = pushtorefresh_skin;
        if (pushSkin != null) {
            pushBackground = pushSkin.getBackgroundDrawable();
            applyPushBackground();
        } else {
            pushBackground = null;
            styleLabel(pushText);
        }
        if(pushLayout == null) {
            return;
        }
        measureRow(pushLayout);
        pushHeight = pushLayout.getMeasuredHeight();
        if(pullHelper != null) {
            pullHelper.setPushHeight(pushHeight);
        }
    }

	private StateHandler customScrollListener;
	private PullRefreshHelper pullHelper;
    private LinearLayout pullContainer;
    private LinearLayout pullHeaderLayout;
    private TextView pullText;
    private LinearLayout pushContainer;
    private LinearLayout pushLayout;
    private TextView pushText;
	
    /**
     * Setting the state handler also builds the refresh views and a new helper, so it must come
     * before onPullStart, onPushStart and the margin, top and bottom methods, all of which read
     * these fields.
     */
    public void setCustomScrollListener(StateHandler aCustomScrollEventsListener) {
        customScrollListener = aCustomScrollEventsListener;
        initRefreshViews();
    }
    
    /**
     * Builds the refresh rows and creates a fresh PullRefreshHelper tied to this list. The helper
     * starts with refresh mode 1, a pull state of 0, a push state of View.INVISIBLE, and the
     * current heights, which are 0 until onPullStart, onPushStart or a skin setter measures the
     * rows.
     */
    public void initRefreshViews() {
        buildRefreshViews();
    	pullHelper = new PullRefreshHelper(this);
        pullHelper.setRefreshMode(1);
        pullHelper.setPullHeight(pullHeight);
        pullHelper.setPushHeight(pushHeight);
        pullHelper.setPullState(0);
        pullHelper.setPushState(View.INVISIBLE);
    }
	 
    /**
     * Tells whether the list can move in the direction of a finger delta. A negative yDelta means
     * an upward drag, which needs content below; a positive one needs content above. A zero delta
     * returns true if either direction has room. Both checks compare the visible rows against the
     * adapter count and the padded edges. An empty list, or one with no layout manager or adapter,
     * cannot scroll.
     */
    public boolean canScroll(int yDelta) {
        int childCount = getChildCount();
        if (childCount == 0 || getLayoutManager() == null
                || getAdapter() == null
                || getAdapter().getItemCount() == 0) {
            return false;
        }
    	int firstPos = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
        int listBottom = getChildAt(childCount - 1).getBottom();
        // The index just past the last visible row. For example, with 10 items, first visible 6
        // and 4 children, it is 10, so the last row is on screen and only its bottom overhang
        // counts.
        int lastAdapterItem = firstPos + childCount;
        int listTop = getChildAt(0).getTop();
        if (yDelta < 0) {
            boolean canScroll = false;
            if (lastAdapterItem >= getAdapter().getItemCount()) {
                // At the last row, scrolling is still possible only while that row extends past
                // the bottom padding edge, for example a bottom of 820 against a height of 800
                // with padding 0.
                if (listBottom > getHeight() - getPaddingBottom()) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            } else {
                canScroll = true;
            }
            return canScroll;
        } else if (yDelta > 0) {
            boolean canScroll = false;
            // At the first row, scrolling up is possible only while that row's top is above the
            // top padding edge.
            if (firstPos <= 0) {
                if (listTop < getPaddingTop()) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            } else {
                canScroll = true;
            }
            return canScroll;
        }
        boolean canScroll = false;
        if (lastAdapterItem >= getAdapter().getItemCount()) {
            if (listBottom > getHeight() - getPaddingBottom()) {
                canScroll = true;
            } else {
                canScroll = false;
            }
        } else {
            canScroll = true;
        }
        if (!canScroll) {
            if (firstPos <= 0) {
                if (listTop < getPaddingTop()) {
                    canScroll = true;
                } else {
                    canScroll = false;
                }
            } else {
                canScroll = true;
            }
        }
        return canScroll;
    }
	 
    /**
     * Sees every intercepted event before anything else; resetState clears it.
     */
    TouchListener touchListener;
    /**
     * The last touch coordinates, updated on every move and used to compute the per-event delta.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Where the gesture began; the total distance from here is compared against touchSlop.
     */
    private float downX;
    private float downY;
    /**
     * Set through setDynImageLoaded; relayoutIfDynImage does nothing until this is true.
     */
    boolean dynImageLoaded = false;
    private int touchSlop;

    @Override
    public void setDynImageLoaded(boolean dynImageLoaded) {
        this.dynImageLoaded = dynImageLoaded;
    }

    /**
     * Once dynamic images are marked loaded, a relayout is posted to the next frame so rows can
     * pick up the new image sizes.
     */
    public void relayoutIfDynImage() {
    	if(!dynImageLoaded) {
    		return;
    	}
    	post(new Runnable() {
    		@Override
    		public void run() {
    			requestLayout();
    		}
    	});
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch listener and the pull helper see every event before any interception decision,
        // including the ones this method claims.
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        final float y = ev.getY();
        final float x = ev.getX();
        if (pullHelper != null) {
            pullHelper.onInterceptTouchEvent(ev);
        }
        // A new touch releases the refresh state handler before anything else happens.
        if (customScrollListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            customScrollListener.release();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                downY = y;
                lastTouchX = x;
                downX = x;
                ((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // distance from the down position
                int touchSlopH = (int) Math.abs(y - downY);
                int touchSlopW = (int) Math.abs(x - downX);
                // The direction comes from the signed delta since the last move event, computed
                // before lastTouchY is overwritten below.
                boolean bCanSegmentScroll = canScroll((int) (y - lastTouchY));
                // distance since the last move event
                int yDelta = (int) Math.abs(y - lastTouchY);
                int xDelta = (int) Math.abs(x - lastTouchX);
                lastTouchY = y;
                lastTouchX = x;
                // A gesture that is mostly horizontal and longer than the slop goes back to the
                // parent. For example, with a slop of 16, a down at (100,100) and a move to
                // (130,105) give a width of 30 and a height of 5, so the parent may intercept and
                // the list declines.
                if (touchSlopW > touchSlopH && xDelta > yDelta && touchSlopW > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // A vertical drag past the slop is claimed only when the list can actually scroll
                // that way; otherwise, RecyclerView's own decision applies.
                if (touchSlopH > touchSlop && bCanSegmentScroll) {
                    return true;
                }
                break;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        return result;
    }

	
    public static interface ScrollEventListener {
    }

    /**
     * The target for scroll events. The callbacks cast it to RecyclerSegUI, so it must be one.
     */
    private ScrollEventListener scrollEventListener;
    private RecyclerView.OnScrollListener scrollStateListener;
    /**
     * True between the first nonzero scroll and the next idle state; it gates onScrollEnd.
     */
    private boolean scrolling;
    /**
     * Set on each down; cleared when onScrollStart fires, so the start event is reported at most
     * once per touch.
     */
    private boolean touchStarted = false;

    /**
     * Installs a scroll listener that turns RecyclerView callbacks into named events.
     * onScrollStart fires on the first nonzero vertical scroll after a touch down. onScrolling
     * fires on every nonzero vertical scroll. onScrollEnd fires when the list goes idle after
     * scrolling. Each call creates and adds a new listener, and the field keeps only the newest
     * one for resetState to remove.
     */
    public void setScrollEventListener(ScrollEventListener listener) {
        this.scrollEventListener = listener;
        scrollStateListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(scrollEventListener == null) {
                    return;
                }
                switch (newState) {
                    case SCROLL_STATE_IDLE:
                        if(scrolling) {
                            scrolling = false;
                            ((RecyclerSegUI)scrollEventListener).fireEvent("onScrollEnd");
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy != 0 && touchStarted == true && scrolling == false) {
                    touchStarted = false;
                    ((RecyclerSegUI)scrollEventListener).fireEvent("onScrollStart");
                }
                if(dy != 0) {
                    scrolling = true;
                    ((RecyclerSegUI)scrollEventListener).fireEvent("onScrolling");
                }
            }
        };
        addOnScrollListener(scrollStateListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches that land on the visible docked header go to the header first. The header is not
        // a child, so RecyclerView would otherwise deliver them to the row underneath.
        if(headerView != null && headerVisible) {
            int touchX = (int)ev.getX() + getScrollX();
            int touchY = (int)ev.getY() + getScrollY();
            Rect hitRect = new Rect();
            headerView.getHitRect(hitRect);
            if (hitRect.contains(touchX, touchY)) {
                float offsetX = getScrollX() - headerView.getLeft();
                float offsetY = getScrollY() - headerView.getTop();
                // The event is moved into the header's own coordinates for the header's dispatch,
                // then moved back so the rest of this method sees the original location.
                ev.offsetLocation(offsetX, offsetY);
                boolean iReturn = headerView.dispatchTouchEvent(ev);
                ev.offsetLocation(-offsetX, -offsetY);
                if(iReturn) {
                    if(ev.getAction() == MotionEvent.ACTION_UP) {
                        // On a consumed up event, the list is redrawn so the header's new state
                        // shows, since the header is only drawn through dispatchDraw.
                        invalidate();
                    }
                    return iReturn;
                }
            }
        }
        boolean iReturn = super.dispatchTouchEvent(ev);
        if(scrollEventListener == null) {
            return iReturn;
        }
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStarted = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onScrollTouchReleased fires only when touchStarted was cleared, which happens
                // when onScrollStart fired during this touch; a tap without scrolling reports
                // nothing.
                if(scrollEventListener != null && touchStarted == false) {
                    ((RecyclerSegUI)scrollEventListener).fireEvent("onScrollTouchReleased");
                }
                break;
        }

        return iReturn;
    }

    public void setDragDropListener(DragDropListener konyDragDropListener) {
        this.dragDropListener = konyDragDropListener;
    }
	
    /**
     * Returns the height a row view would take at this list's current measured width with
     * unlimited height, or 0 for a null view.
     */
    public int measureRowHeight(View rowView) {
        if(rowView == null) {
            return 0;
        }
        measureChild(rowView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return rowView.getMeasuredHeight();
    } 
    
    /**
     * On drag start, when the E3 setting is positive, this walks up the ancestors to the first
     * FlexLayout that has a blur view, stopping at a FormView or at a non-View parent. Once found, that
     * blur view is marked and invalidated on every scroll.
     */
    @Override
    public void initScrollListener() {
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            com.solvavo.api.ui.BlurOverlay.BlurView blurView = null;
            View parentView;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (blurView != null) {
                    // A found blur view is marked not drawn and invalidated on every scroll so it
                    // redraws with the moved content behind it.
                    blurView.drawn = false;
                    blurView.invalidate();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (com.solvavo.api.ui.FlexContainer.blurOverlayCount > 0) {
                            // find the nearest enclosing layout that carries a blur view
                            parentView = (View) recyclerView.getParent();
                            while (parentView != null) {
                                if (parentView instanceof FlexLayout && ((FlexLayout)parentView).blurView != null) {
                                    blurView = ((FlexLayout)parentView).blurView.getBlurView();
                                    break;
                                }
                                // The walk stops at a FormView or when the next parent is not a
                                // View, so it never leaves the enclosing form.
                                if (parentView.getParent() instanceof View && !(parentView instanceof com.solvavo.api.ui.FormView)) {
                                    parentView = (View) parentView.getParent();
                                } else break;
                            }
                        }

                        break;
                }
            }
        });
    }

    @Override
    public String getWidgetName() {
        // Both getWidgetName and getWidgetType return this fixed name.
        return "KonyRecyclerView";
    }

    public String getWidgetType() { return getWidgetName(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While automation is active, every touch is consumed and nothing scrolls.
        if(AutomationUtil.isAutomationActive()){
            return true;
        }
        if(customScrollListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            customScrollListener.release();
        }
        // An up event ends an active drag (state 1) by reporting state 2 with positions of -1.
        // This requires the drag listener to be a RecyclerSegUI.DragDropHandler.
        if(dragDropListener != null && ((RecyclerSegUI.DragDropHandler) dragDropListener).getDragState() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
            ((RecyclerSegUI.DragDropHandler) dragDropListener).onDragStateChanged(2, -1, -1);
        }
        // With a pull helper, the helper sees the event and the normal scrolling below still runs.
        // The canScroll gate only applies when there is no helper.
        if (pullHelper != null) {
            pullHelper.onTouchEvent(event);
        } else {
            if ((getAdapter() == null || getChildCount() <= 0)) {
                return super.onTouchEvent(event);
            }
            int yDelta = 0;
            if (dragDropListener != null && (((RecyclerSegUI.DragDropHandler) dragDropListener).getDragState() == 0
                    || ((RecyclerSegUI.DragDropHandler) dragDropListener).getDragState() == 1)) {
                // let super() handle touch events when drag & drop is enabled
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                yDelta = (int) (event.getY() - lastTouchY);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // If the list cannot move in the drag direction, the parent may take the gesture
                // and this event is not consumed.
                if (!canScroll(yDelta)) {
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Called when the list reaches its start; it starts the refresh state handler and logs the
     * event.
     */
    public void onReachStart() {
        if(customScrollListener != null) {
            customScrollListener.start();
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching Begining callback");
    }
    
    /**
     * Called when the list reaches its end; it stops the refresh state handler and logs the event.
     */
    public void onReachEnd() {
        if(customScrollListener != null) {
            customScrollListener.stop();
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching End callback");
    }

    /**
     * After a pull is released, the refresh state handler is paused.
     */
    public void notifyPullRelease() {
        if(customScrollListener != null) {
            customScrollListener.pause();
        }
    }

    /**
     * After a push is released, the refresh state handler is reset.
     */
    public void notifyPushRelease() {
        if(customScrollListener != null) {
            customScrollListener.reset();
        }
    }
	
    /**
     * These label defaults are shown by the refresh-state setters until a label-key setter
     * replaces them.
     */
    private String pullLabel = "Pull to refresh";
    private String releaseLabel = "Release to refresh";
    private String pushLabel = "Push to refresh";
    private String pushReleaseLabel = "Release to refresh";
	
    /**
     * Sets the pull label for state 1 or 2 from the current labels. State 3 shows a fixed
     * refreshing text, logs the event, and sets the helper's pull state back to 0. Any other value
     * clears the label. States 1 to 3 and the label need initRefreshViews to have run.
     */
    public void setPullRefreshState(int aRefreshState) {
        String text = "";
        switch (aRefreshState) {
        case 1:
            text = pullLabel;
            break;
        case 2:
            text = releaseLabel;
            break;
        case 3:
            text = "Refresh .. ";
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Pull to Refresh callback");
            pullHelper.setPullState(0);
            break;
        default:
            break;
        }
        pullText.setText(text);
    }
    
    /**
     * Push counterpart of setPullRefreshState, using states 5 to 7; state 7 sets the helper's push
     * state back to View.INVISIBLE.
     */
    public void setPushRefreshState(int aRefreshState) {
        String text = "";
        switch (aRefreshState) {
        case 5:
            text = pushLabel;
            break;
        case 6:
            text = pushReleaseLabel;
            break;
        case 7:
            text = "Refresh .. ";
            KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Push to Refresh callback");
            pullHelper.setPushState(View.INVISIBLE);
            break;
        default:
            break;
        }
        pushText.setText(text);
    }
    
    @Override
    public void adjustPullMargin(int aPullNewPadding) {
        // It has no effect when refresh is disabled or the change is 0; it requires
        // customScrollListener to be set.
        if(!customScrollListener.isEnabled() || aPullNewPadding == 0) {
            return;
        }
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- diff value --- "+aPullNewPadding);
        // The new top margin is minus the change, then minus the row height: a change of 30 with
        // pullHeight 60 gives -90.
        int newMargin = -aPullNewPadding;
        newMargin -= pullHeight;
        KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- new margin value --- "+newMargin);
        setPullMargin(newMargin);
    }
    
    @Override
    public void adjustPushMargin(int aPushNewPadding) {
        // The bottom margin is only changed while a refresh is busy, and the value is used as
        // given, without negation.
        if(!customScrollListener.isBusy())
            return;
        setPushMargin(aPushNewPadding);
    }
    
    /**
     * Returns getHeaderOffset when the first visible row is 0. When it is 1, it also returns
     * getHeaderOffset if the decoration offset is 0 and the second child sits flush with the top
     * padding. Otherwise, at position 1, it slides the pull header out of view and returns 1. Any
     * other position returns -1.
     */
    public int getHeaderScrollOffset() {
        int iFirstIndex = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
        View view = null;

        if(iFirstIndex == 0) {
            return getHeaderOffset();
        } else if(iFirstIndex == 1) {

            int currHeightWithPadding = -1;
            if(itemDecoration != null){
                currHeightWithPadding = ((ScrollOffsetHelper)itemDecoration).getOffset();
            }
            view = getChildAt(1);
            // Without a ScrollOffsetHelper the offset is -1, so at position 1 this test fails and
            // the header is slid up.
            if((currHeightWithPadding == 0) && (view != null) && (view.getTop() - getPaddingTop() == 0)) {
                    return getHeaderOffset();
            }
            slideHeaderUp();
            return 1;

        }
        return -1;
    }
    
    public boolean isAtTop() {
        View view = null;
        
        // With refresh enabled, the list is at the top if row 0, the pull row, is fully visible,
        // or if the first data row, child 1, sits flush with the top padding.
        if(customScrollListener.isEnabled()) {
            int offset = ((LinearLayoutManager)getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if(offset == 0) {               
                return true;
            }
            view = getChildAt(1);
        } else {
            view = getChildAt(0);
        }
        return ((view != null) &&  (view.getTop() - getPaddingTop() == 0));
    }
    
    public boolean isAtBottom(int footerPadding) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager)getLayoutManager());
        int visibleChildCnt = layoutManager.getChildCount();
        // The index just past the last visible row: for example, 20 items with first visible 15
        // and 5 children gives 20, which equals the count. The footerPadding argument is not used.
        int lastVisibleRow = layoutManager.findFirstVisibleItemPosition()+visibleChildCnt;
        int rowsCount = layoutManager.getItemCount();
        if(lastVisibleRow == rowsCount) {
            //Bottom reached check
            if(customScrollListener.isBusy()) {
                pushContainer.setVisibility(View.VISIBLE);
                return true;
            } else {
                return checkBottomReached();
            }
        }
        // While busy, being one row short of the count still goes on to the exact pixel check in
        // checkBottomReached.
        if(customScrollListener.isBusy() && (lastVisibleRow == (rowsCount - 1))) {
            return checkBottomReached();
        }
        return false;
    }
    
    /**
     * Returns the height of the first laid-out child, which may be the pull row, or -1 when there
     * are none.
     */
    public int getHeaderHeight() {
        View view = getChildAt(0);
        int iHeight = (view != null)?view.getHeight(): -1;
        return iHeight;
    }
    
    public void slideHeaderUp() {
        // The header is hidden by its current height plus the measured pullHeight: a height of 60
        // plus 60 gives a top margin of -120.
        int heightPadding = pullHeaderLayout.getHeight();
        heightPadding +=  pullHeight;
        setPullMargin(-heightPadding);
        // If refresh is enabled, the first child is taller than the pull row, and row 0 is still
        // the first visible row, the list scrolls back to row 0 so it settles after the header is
        // hidden.
        if(customScrollListener.isEnabled() && getHeaderHeight() > pullHeight) {
            if(((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition() != 0) {
                return;
            }
            ((LinearLayoutManager)getLayoutManager()).scrollToPosition(0);
        }
    }   
    
    /**
     * Hides the push row by its current height plus pushHeight and makes its container invisible
     * again.
     */
    public void slideFooterDown() {
        int heightPadding = pushLayout.getHeight();
        heightPadding += pushHeight;
        setPushMargin(-heightPadding);
        pushContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPullLabelKey(String pullToRefreshI18NKey) {
        if(pullToRefreshI18NKey != null) {
            // The key is resolved through I18nResolver. Any non-null result becomes the label,
            // even an empty string; a null key or a null result restores the default.
            Object resolve = I18nResolver.forContext(KonyMain.getAppContext()).resolve(new Object[]{pullToRefreshI18NKey});
            if(resolve != null) {
                String text = (String) resolve;
                if(text != null && text.length() >= 0) {
                    pullLabel = text;
                } else{
                    pullLabel = "Pull to refresh";
                }
            }else{
                pullLabel = "Pull to refresh";              	
            }
        }else{
                pullLabel = "Pull to refresh";
        }
    }
    @Override
    public void setPushLabelKey(String pushToRefreshI18NKey) {
        if(pushToRefreshI18NKey != null) {
            // Same resolution for the push label. The result is cast to String, so a resolver that
            // returns another type would fail here.
            Object resolve = I18nResolver.forContext(KonyMain.getAppContext()).resolve(new Object[]{pushToRefreshI18NKey});
            if(resolve != null) {
                String text = (String) resolve;
                if(text != null && text.length() >= 0) {
                    pushLabel = text;
                } else{
                    pushLabel = "Push to refresh";
                }
            }else{
                pushLabel = "Push to refresh";
            }
        }else{
                pushLabel = "Push to refresh";
        }
    }

    @Override
    public void setReleaseLabelKey(String releaseToRefreshI18NKey) {
        if(releaseToRefreshI18NKey != null) {
            // Same resolution for the release text shown in pull state 2.
            Object resolve = I18nResolver.forContext(KonyMain.getAppContext()).resolve(new Object[]{releaseToRefreshI18NKey});
            if(resolve != null) {
                String text = (String) resolve;
                if(text != null && text.length() >= 0) {
                    releaseLabel = text;
                } else{
                    releaseLabel = "Release to refresh";
                }
            } else {
                releaseLabel = "Release to refresh";                	
            }
        } else{
                releaseLabel = "Release to refresh";
        }
    }

    /**
     * Same resolution for the release text shown in push state 6, which is kept separate from the
     * pull release text.
     */
    public void setPushReleaseLabelKey(String releaseToRefreshI18NKey) {
        if(releaseToRefreshI18NKey != null) {
            Object resolve = I18nResolver.forContext(KonyMain.getAppContext()).resolve(new Object[]{releaseToRefreshI18NKey});
            if(resolve != null) {
                String text = (String) resolve;
                if(text != null && text.length() >= 0) {
                    pushReleaseLabel = text;
                } else{
                    pushReleaseLabel = "Release to refresh";
                }
            } else{
                pushReleaseLabel = "Release to refresh";
            }
        }else{
                pushReleaseLabel = "Release to refresh";                	
        }
    }
    
    @Override
    public void setTouchListener(TouchListener eventlistener) {
        // The listener gets every event that reaches onInterceptTouchEvent, ahead of the pull
        // helper.
        touchListener = eventlistener;
    }

}
