package ny0k;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;

import app.ui.StateHandler;

public class PullPushRefreshView extends LinearLayout {

	private Context context;
	//Mode
	//0 - Neither flag set; both directions are checked
	//1 - Only pull to refresh
	//2 - Only push to refresh
	//3 - Both are enabled
	private int mode;
	private View contentView;

	//Text Strings
	private String pullText = "Pull to refresh";
	private String releasePullText = "Release to refresh";
	private String pushText = "Push to refresh";
	private String releasePushText = "Release to refresh";

	//onTouch System related
	private float startY;
	private float startX;
	private float lastY;
	private float touchSlop;

	//Enable checks
	private boolean pullEnabled;
	private boolean pushEnabled;

	//Pull header components
	private LinearLayout pullLayout;
	private TextView pullTextView;
	private int pullHeaderHeight;

	//Push footer components
	private LinearLayout pushLayout;
	private TextView pushTextView;
	private int pushHeaderHeight;

	//------------------------------------------------------------------------

	//Not used now
	private int refreshState = 0;

	//Refresh action raised on release: 0 - none, 1 - pull, 2 - push
	private int refreshAction;

	//Scroll listener. Invoked when the content reaches top or bottom and on refresh
	private StateHandler scrollListener;

	private float downX;
	private boolean dragging;
	private int dragDirection;

	//------------------------------------------------------------------------

	public PullPushRefreshView(Context context, boolean isPullable, boolean isPushable, ViewGroup.LayoutParams params) {
		super(context);
		this.context = context;

		//get the touch slop
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		pullEnabled = isPullable;
		pushEnabled = isPushable;

		//Set the mode
		if(pullEnabled && pushEnabled) {
			mode = 3;
		} else if(pullEnabled) {
			mode = 1;
		} else if(pushEnabled) {
			mode = 2;
		} else {
			mode = 0;
		}

		// A null params gives a view that fills its parent.
		if(params != null) {
			this.setLayoutParams(params);
		} else {
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	// Begin Header and Footer Init Initializers //

	//Build the LinearLayout which will hold the text view
	private void buildPullHeader() {
		pullLayout = new LinearLayout(context);
		pullLayout.setOrientation(LinearLayout.VERTICAL);
		pullLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout pulltoRefreshLayout = new LinearLayout(context);
		pulltoRefreshLayout.setBackgroundColor(Color.argb(0xff, 0xEA, 0xF3, 0xF8));
		pulltoRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//Build TextView layout
		pullTextView = new TextView(context);
		LinearLayout.LayoutParams iTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iTextViewParams.gravity = Gravity.CENTER_VERTICAL;

		pullTextView.setLayoutParams(iTextViewParams);
		pullTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		pullTextView.setTextColor(getResources().getColor(android.R.color.black));
		pullTextView.setText(pullText);

		pulltoRefreshLayout.addView(pullTextView);

		pullLayout.addView(pulltoRefreshLayout);
	}

	//Build the LinearLayout which will hold the text view
	private void buildPushFooter() {
		pushLayout = new LinearLayout(context);
		pushLayout.setOrientation(LinearLayout.VERTICAL);
		pushLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout pushtoRefreshLayout = new LinearLayout(context);
		pushtoRefreshLayout.setBackgroundColor(Color.argb(0xff, 0xEA, 0xF3, 0xF8));
		pushtoRefreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//Build TextView layout
		pushTextView = new TextView(context);
		LinearLayout.LayoutParams iTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iTextViewParams.gravity = Gravity.CENTER_VERTICAL;

		pushTextView.setLayoutParams(iTextViewParams);
		pushTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		pushTextView.setTextColor(getResources().getColor(android.R.color.black));
		pushTextView.setText(pushText);

		pushtoRefreshLayout.addView(pushTextView);

		pushLayout.addView(pushtoRefreshLayout);
	}

	/**
	 * Modes 0 and 3 behave the same here: a drag may start at either end. Any other mode value
	 * always returns false.
	 */
	private boolean canStartDrag() {
		boolean completeFlag = false;

		switch(mode) {
		case 0: {
			//For Pull to Refresh as well as Push to Refresh, consider both
			completeFlag = (isAtBottom() || isAtTop()) ? true : false;
			break;
		}
		case 1: {
			//Simple Pull to Refresh, check if you are at the top
			completeFlag = isAtTop();
			break;
		}
		case 2: {
			//Simple Push to Refresh, check if you are at the bottom
			completeFlag = isAtBottom();
			break;
		}
		case 3: {
			//For Pull to Refresh as well as Push to Refresh, consider both
			completeFlag = (isAtBottom() || isAtTop()) ? true : false;
			break;
		}
		}
		return completeFlag;
	}

	//Check if view is scrolled to top
	private boolean isAtTop() {
		if(contentView instanceof AdapterView) {
			if(((AdapterView) contentView).getFirstVisiblePosition() != 0) {
				return false;
			}
			// The first item must also be fully shown, not partly scrolled above the top edge.
			View firstChild = ((AdapterView) contentView).getChildAt(0);
			return (firstChild == null || firstChild.getTop() >= contentView.getPaddingTop()) ? true : false;
		} else {
			return (contentView.getScrollY() == 0) ? true : false;
		}
	}

	//Check if ViewGroup is scrolled down to bottom
	private boolean isAtBottom() {
		//For adapter views, check the last visible child against the view's bottom
		if(contentView instanceof AdapterView) {
			int count = ((AdapterView) contentView).getCount() - 1;
			int position = ((AdapterView) contentView).getLastVisiblePosition();
			// count holds the last index, so this accepts the last or second-to-last item being
			// visible. A missing child yields false.
			if(position >= count - 1) {
				final int childIndex = position - ((AdapterView) contentView).getFirstVisiblePosition();
				final View lastVisibleChild = ((ViewGroup) contentView).getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return (lastVisibleChild.getBottom() <= contentView.getBottom()) ? true : false;
				}
			}
		} else {
			// Any other view must be a ViewGroup whose first child holds the scrolled content.
			// Being at the bottom means scrollY has reached that child's height minus this view's
			// height.
			View view = ((ViewGroup)contentView).getChildAt(0);
			if(view != null) {
				return (contentView.getScrollY() >= view.getHeight() - this.getHeight()) ? true : false;
			}
		}
		return false;
	}

	//------------------------------------------------------------------------------------------------------------

	private void raiseScrollEvents() {

		//Raise OnScrolled to top event
		if(isAtTop()) {
			KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
			if(scrollListener.isActive()) {
				scrollListener.start();
			}
		}

		//Raise OnScrolled to bottom event
		if(isAtBottom()) {
			KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");
			if(scrollListener.isVisible()) {
				scrollListener.stop();
			}
		}

		//Raise the respective action based on the current refresh action
		if(refreshAction == 1) {
			KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
			if(scrollListener.isEnabled()) {
				scrollListener.pause();
			}
		} else if(refreshAction == 2) {
			KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
			if(scrollListener.isBusy()) {
				scrollListener.reset();
			}
		}
	}

	//Called during move. Move view when pulled
	private boolean moveContent() {
		float topOffset;
		// currentY stays 0 when the listener has no handler for the drag direction, so the scroll
		// snaps back and refreshAction is left unchanged.
		int previousY = (int)this.getScrollY();
		int currentY = 0;

		//Update the pull header or push footer depending on the drag direction
		switch(dragDirection) {
		case 2: {
			//Update push to refresh footer
			if(scrollListener.isBusy()) {
				// Example: startY 300, lastY 210 gives 90, and 90 / 1.5 = 60. The content scrolls
				// down 60 px, and a 40 px footer switches to the release text.
				topOffset = startY - lastY;
				//Push offset is never negative
				topOffset = Math.max(topOffset, 0);
				//Slowdown the dragging speed
				float slowdownFactor = 1.5f;
				topOffset = topOffset / slowdownFactor;

				currentY = Math.round(topOffset);
				if(pushHeaderHeight < Math.abs(currentY)) {
					//Show Release to Refresh Message
					pushTextView.setText(releasePushText);
					refreshAction = 2;
				} else {
					//Show Push to Refresh
					pushTextView.setText(pushText);
					refreshAction = 0;
				}
			}
			break;
		}
		default: {
			//Update pull to refresh header
			if(scrollListener.isEnabled()) {
				// Example: startY 100, lastY 190 gives -90, and -90 / 1.5 = -60. This scrolls 60
				// px of header into view, and a 40 px header shows the release text with
				// refreshAction 1.
				topOffset = startY - lastY;
				//Pull offset is never positive
				topOffset = Math.min(topOffset, 0);
				//Slowdown the dragging speed
				float slowdownFactor = 1.5f;
				topOffset = topOffset / slowdownFactor;

				currentY = Math.round(topOffset);
				// The offset must exceed the height, not just equal it, before a release triggers
				// a refresh.
				if(pullHeaderHeight < Math.abs(currentY)) {
					//Show Release to Refresh Message
					pullTextView.setText(releasePullText);
					refreshAction = 1;
				} else {
					//Show Pull to Refresh
					pullTextView.setText(pullText);
					refreshAction = 0;
				}
			}
			break;
		}
		}

		this.scrollTo(0, currentY);
		return previousY != currentY;
	}

	//Manually measure child
	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Only the height is used, as the negative padding, so the width is measured without a
		// parent size. A non-positive layout height is measured unconstrained so wrap content gets
		// its natural size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
		// A missing listener disables dragging, which keeps the listener calls in moveContent and
		// raiseScrollEvents from running without one.
		if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP || scrollListener == null) {
			dragging = false;
			return false;
		}

		int action = e.getAction();
		// Once dragging, every move is claimed so the rest of the gesture goes to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && dragging) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			//If it can be dragged
			if(canStartDrag()) {
				float y = e.getY();
				// lastY still equals the down position here, so diff is the total vertical travel
				// since the down event.
				float diff = y - lastY;
				final float absDiff = (float)Math.abs(diff);
				float x = e.getX();
				float dX = x - startX;
				final float dXAbs = (float)Math.abs(dX);
				//If Dragged yDiff is more than x diff and slop then it's vertical
				//Raise drag flag
				if ( absDiff > touchSlop   && absDiff > dXAbs ) {
					if(isPullEnabled() && diff >= 1f && isAtTop()) {
						lastY = y;
						dragging = true;

						dragDirection = 1;
					} else if(isPushEnabled() && diff <= -1f && isAtBottom()){
						lastY = y;
						dragging = true;

						dragDirection = 2;
					}
					break;
				}
				if (dXAbs > absDiff) {
					((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
				}
			} else {
				((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			if(canStartDrag()) {
				startY = e.getY();
				lastY = startY;

				float x = e.getX();
				downX = x;
				startX = downX;
				dragging = false;
			}
		}
		}

		return dragging;
	}

	//Whether the mode allows pulling
	boolean isPullEnabled() {
		return ((mode == 1) || (mode == 3) || (mode==0)) ? true : false;
	}

	//Whether the mode allows pushing
	boolean isPushEnabled() {
		return ((mode == 2) || (mode == 3) || (mode==0)) ? true : false;
	}

	//reset state variables
	public void resetState() {

		dragging = false;
		refreshAction = 0;

		pullHeaderHeight = (pullTextView != null) ? pullTextView.getMeasuredHeight() : 0;
		pushHeaderHeight = (pushTextView != null) ? pushTextView.getMeasuredHeight() : 0;

		// Negative padding keeps the header above and the footer below the visible area until
		// scrollTo reveals them. Heights are re-read from the text views, not the outer layouts.
		this.setPadding(0, -pullHeaderHeight, 0, -pushHeaderHeight);
		this.scrollTo(0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Returning true here keeps the following events of this gesture coming to this view.
			if ( canStartDrag()) {
				float y = event.getY();
				startY = y;
				lastY = y;
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if(dragging) {
				dragging = false;
				// Must run before resetState, which clears refreshAction.
				raiseScrollEvents();
				resetState();
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if(dragging) {
				lastY = event.getY();
				moveContent();
				return true;
			}
			break;
		}
		}
		return false;
	}

	/**
	 * setScrollEvents must be called before this method, or the listener is null.
	 */
	public void notifyReachedTop() {
		if(scrollListener.isActive()) {
			scrollListener.start();
		}
	}

	public void notifyReachedBottom() {
		if(scrollListener.isVisible()) {
			scrollListener.stop();
		}
	}

	public void setContentView(View desiredView) {
		// Must be set before any touch event, since isAtTop and isAtBottom read it without a null
		// check.
		contentView = desiredView;

		//Vertical layout: header, content, footer
		this.setOrientation(LinearLayout.VERTICAL);
		int hintHeaderPadding = 0;
		int footerPadding = 0;

		//Build the header
		buildPullHeader();
		//Build the footer
		buildPushFooter();

		//Manually measure the header and footer
		//And set minus top padding
		if(pullEnabled) {
			// The header goes first and the footer last (index -1 appends). The content, with
			// weight 1, fills the space between them.
			this.addView(pullLayout, 0);
			measureChild(pullLayout);
			hintHeaderPadding = pullHeaderHeight = pullLayout.getMeasuredHeight();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		this.addView(contentView, params);
		if(pushEnabled) {
			this.addView(pushLayout, -1);
			measureChild(pushLayout);
			footerPadding = pushHeaderHeight = pushLayout.getMeasuredHeight();
		}
		this.setPadding(0, -hintHeaderPadding, 0, -footerPadding);
	}

	public void setScrollEvents(StateHandler scrollListener) {
		this.scrollListener = scrollListener;
	}

	public View getContentView() {
		return this.contentView;
	}
}
