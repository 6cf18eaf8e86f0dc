package app.ui;

import android.view.MotionEvent;

/**
 * 
 * This class contains all business logic related touch of PullRefresh and PushLoad view component
 *
 */
public class PullPushTouchHandler {
   
	//Stores event handler
	private RefreshableScrollView handler;
	
    //Stores initial height and width of pull view
	public int pullViewHeight = 0;
	public int pullViewWidth = 0;
	
	//Stores initial height and width of push view
	public int pushViewHeight = 0;
	public int pushViewWidth = 0;

	//Flag to mentain current pull state: 0 none, 1 reset, 2 release to refresh, 3 refreshing
	private int pullState = 0;
	
	//Flag to mentain current push state: 4 none, 5 reset, 6 release to load, 7 loading
	private int pushState = 4;

	//Flag to mentain last action
	private int lastAction = 4;
	
	//2 is vertical, 1 is horizontal
	private int orientation;
	
	private Boolean pullActive = false;
	private Boolean pushActive = false;
	
	private float touchX;
	private float touchY;
	
	private float lastX = 0;
	private float lastY = 0;
	
	//Stores move distance
	private int deltaX;
	private int deltaY;
	
	/**
	 * Every handler call casts to PullRefreshRecyclerView, so the handler passed here must be one.
	 */
	public PullPushTouchHandler(RefreshableScrollView aPullPushEventHandler, int aOrientation){
		this.handler = aPullPushEventHandler;
		this.orientation = aOrientation;
	}
	
	/**
	 * Deltas are whole pixels since the previous event, truncated toward zero. For example, lastY
	 * 100.0 and touchY 112.7 give deltaY 12. lastX and lastY must be seeded by onActionDown, or
	 * the first move is measured from 0.
	 */
	private void onTouchMove(MotionEvent event) {
		this.touchX = event.getX();
		this.touchY = event.getY();
		
		if(touchX > lastX)
			deltaX = (int) (touchX-lastX);
		else
			deltaX  = -(int)(lastX-touchX);

		if(touchY > lastY)
			deltaY = (int) (touchY-lastY);
		else
			deltaY = -(int)(lastY-touchY);
		
		lastX = touchX;
		lastY = touchY;
		
		// Pull takes priority, and push is tried only when the pull end is not reachable. A side
		// that is left gets its state cleared directly, without calling its reset.
		if(this.orientation == 2){
			if(((PullRefreshRecyclerView)handler).isScrollableEnd()){
				updateVerticalPull();
			}else{
				pullState = 0;
				pullActive = false;
				if(((PullRefreshRecyclerView)handler).isScrollableTrailing()){
					updateVerticalPush();
				}else{
					pushState = 4;
					pushActive = false;
				}
			}
		}else if(this.orientation == 1){
			if(((PullRefreshRecyclerView)handler).isScrollableStart()){
				updateHorizontalPull();
			}else{
				pullState = 0;
				pullActive = false;
				if(((PullRefreshRecyclerView)handler).isScrollableLeading()){
					updateHorizontalPush();
				}else{
					pushState = 4;
					pushActive = false;
				}
			}
		}	
	}
	
	/*
	 * Pull down the top pull view on the recylcer view 
	 */
	private void updateVerticalPull(){
		//shift the contents vertically down using pull offset
		((PullRefreshRecyclerView)this.handler).onTopPull(deltaY);
		// The offset is read after the delta is applied, so the threshold checks see this move.
		// The state moves to 2 only when the offset is strictly above pullViewHeight and back only
		// when strictly below it. With the default height of 0, any positive offset arms release.
		int pullOffset  = ((PullRefreshRecyclerView)this.handler).getTopPullOffset();
		
		//Update pull state	
		if(pullState == 0 && deltaY > 0){
			//First downward move on the top pull view changes the pull state to reset and marks the pull as active
			setPullState(1);
			pullActive = true;
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(1);
		}else if(pullState == 1 && pullOffset > pullViewHeight ){
			//If current pull state is reset and offset exceeds a top pull view height
			//we will notify event to update content(s) of pull view, for instance "Release to Refresh"
			setPullState(2);	
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(2);
		}else if(pullState == 2 && pullOffset < pullViewHeight){
			//If current pull state is release to refresh and offset is reduced below a pull view height
			//we will notify event to update content(s) of pull view, for instance "Pull to Refresh"
			setPullState(1);
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(1);
		}
	}
	
	/*
	 * Push up bottom push view on the recylcer view 
	 */
	private void updateVerticalPush(){
		//shift the contents vertically up using push offset
		((PullRefreshRecyclerView)this.handler).pushBottom(-deltaY);
		
		// Unlike pull, push enters state 5 on any move, even one with zero or downward delta.
		int pushOffset  = ((PullRefreshRecyclerView)this.handler).getBottomPullOffset();
		
		//Update push state	
		if(pushState == 4 ){
			//First move on the bottom push view changes the push state to reset and marks the push as active
			setPushState(5);
			pushActive = true;
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(5);
		}else if(pushState == 5 && pushOffset > pushViewHeight ){
			//If current push state is reset and offset exceeds a bottom push view height
			//we will notify event to update content(s) of push view, for instance "Release to Load"
			setPushState(6);	
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(6);
		}else if(pushState == 6 && pushOffset < pushViewHeight){
			//If current push state is release to load and offset is reduced below a push view height
			//we will notify event to update content(s) of push view
			setPushState(5);
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(5);
		}
	}
	
	private void updateHorizontalPush(){
		//shift the contents from right to left using push offset
		((PullRefreshRecyclerView)this.handler).pushRight(-deltaX);
		
		// Horizontal push reports through setBottomRefreshState, using the same states as vertical
		// push.
		int pushOffset  = ((PullRefreshRecyclerView)this.handler).getRightPullOffset();
		
		//Update push state	
		if(pushState == 4){
			//First move on the right push view changes the push state to reset and marks the push as active
			pushActive = true;
			setPushState(5);
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(5);
		}else if(pushState == 5 && pushOffset > pushViewWidth ){
			//If current push state is reset and offset exceeds a push view width
			//we will notify event to update content(s) of push view, for instance "Release to Load"
			setPushState(6);	
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(6);
		}else if(pushState == 6 && pushOffset < pushViewWidth){
			//If current push state is release to load and offset is reduced below a push view width
			//we will notify event to update content(s) of push view
			setPushState(5);
			((PullRefreshRecyclerView)this.handler).setBottomRefreshState(5);
		}
	}

	/*
	 * Release touch event on recycler view
	 */
	private void onTouchRelease(){
	    // Pull is checked first, so push is handled on release only when pullState is 0 or 3.
	    // Release from state 2 or 6 moves to the busy state and notifies exactly once.
	    if(pullState == 2){	
	    	//After release touch if pull state is release to refresh then we will enable reset on the top 
	    	//pull view using pull view animation 
	    	setPullState(3);
	    	((PullRefreshRecyclerView)this.handler).setTopRefreshState(3);
	    	//We must trigger notification to update widget otherwise released wdiget will be displayed with 
	    	//"Release To Refresh" content
	    	((PullRefreshRecyclerView)this.handler).notifyTopRefresh();	
	    	((PullRefreshRecyclerView)this.handler).resetTopRefresh();
	    }else if(pullState == 1){	
	    	//When pull state is reset we do not pull up pull view, it will be moved with recyclerview
	        ((PullRefreshRecyclerView)this.handler).resetTopRefresh();
	    }else if(pushState == 6){	
	    	//After release touch if push state is release to load then we will enable reset on the bottom 
	    	//push view using push view animation 
	    	setPushState(7);
	    	((PullRefreshRecyclerView)this.handler).setBottomRefreshState(7);
	    	//We must trigger notification to update widget otherwise released wdiget will be displayed with 
	    	//"Release To Load" content
	    	((PullRefreshRecyclerView)this.handler).notifyBottomRefresh();	
	    	((PullRefreshRecyclerView)this.handler).resetBottomRefresh();
	    }else if(pushState == 5){	
	    	//When push state is reset we do not push up push view, it will be moved with recyclerview
	        ((PullRefreshRecyclerView)this.handler).resetBottomRefresh();
	    }else{
	    	// The state is set directly rather than through setPullState, because the reset is
	    	// called explicitly just below.
	    	if(pullState != 0){
		    	pullState = 0;
		        ((PullRefreshRecyclerView)this.handler).resetTopRefresh();
	    	}
	    	if(pushState != 4){
	    		pushState = 4;
		        ((PullRefreshRecyclerView)this.handler).resetBottomRefresh();
	    	}
	    	
	    }
	}
	
	/*
	 * Set pull view height on pull widget
	 */
	public void setPullViewHeight(int aPullViewHeight){
		this.pullViewHeight = aPullViewHeight;
	}

	/*
	 * Set push view height on push widget
	 */
	public void setPushViewHeight(int aPushViewHeight){
		this.pushViewHeight = aPushViewHeight;
	}
	
	/*
	 * Set pull view width on pull widget
	 */
	public void setPullViewWidth(int aPullViewWidth){
		this.pullViewWidth = aPullViewWidth;
	}

	/*
	 * Set push view width on push widget
	 */
	public void setPushViewWidth(int aPushViewWidth){
		this.pushViewWidth = aPushViewWidth;
	}
	
	/*
	 * Sets and update state of pull
	 */
	public void setPullState(int aPullState){
		// Only 0 here, and 4 in setPushState, also trigger the reset on the view. Other values are
		// only stored.
		this.pullState = aPullState;
		if (this.pullState == 0)
		{
	        ((PullRefreshRecyclerView)this.handler).resetTopRefresh();
		}	
	}
	
	/*
	 * Get current pull state
	 */
	public int getPullState(){
		return this.pullState;
	}
	
	/*
	 * Sets and update state of push
	 */
	public void setPushState(int aPushState){
		this.pushState = aPushState;
		if (this.pushState == 4){
	        ((PullRefreshRecyclerView)this.handler).resetBottomRefresh();
		}	
	}
	


	/*
	 * Update pull state as well as rest pull view on touch event
	 */
	public void onActionDown(MotionEvent event) {
		// Only ACTION_DOWN resets state. It seeds lastX and lastY so the first move is measured
		// from the touch-down point.
		lastAction = event.getAction();
		if (lastAction == MotionEvent.ACTION_DOWN ){
			lastY = event.getY();
			lastX = event.getX();
			
			pullState = 0;
			pushState = 4;
			((PullRefreshRecyclerView)this.handler).resetTopRefresh();
			((PullRefreshRecyclerView)this.handler).resetBottomRefresh();
		}
	}

	/*
	 * Handle touch event to render pull view as per user action. 
	 */
	public void onTouchEvent(MotionEvent event) {
		// getAction includes pointer index bits, so only exact ACTION_MOVE and ACTION_UP values
		// match. Everything else, including ACTION_CANCEL, leaves states and active flags
		// unchanged.
		int action = event.getAction();
		lastAction = action;

		switch (action){
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchRelease();
				pullActive = false;
				pushActive = false;
				// The last position is zeroed after release, so the next gesture depends on
				// onActionDown to seed it.
				lastY = 0;
				lastX = 0;
				break;
			default:
				break;
		}	
			
	}
	
	public void updateHorizontalPull() {
		//shift the contents from left to right using pull offset
		((PullRefreshRecyclerView)this.handler).pullLeft(deltaX);
		int pullOffset  = ((PullRefreshRecyclerView)this.handler).getLeftPullOffset();
		
		//Update pull state	
		if(pullState == 0 && deltaX > 0){
			pullActive = true;
			//First move on the left pull view changes the pull state to reset and marks the pull as active
			setPullState(1);
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(1);
		}else if(pullState == 1 && pullOffset > pullViewWidth ){
			//If current pull state is reset and offset exceeds a pull view width
			//we will notify event to update content(s) of pull view, for instance "Release to Refresh"
			setPullState(2);	
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(2);
		}else if(pullState == 2 && pullOffset < pullViewWidth){
			//If current pull state is release to refresh and offset is reduced below a pull view width
			//we will notify event to update content(s) of pull view, for instance "Pull to Refresh"
			setPullState(1);
			((PullRefreshRecyclerView)this.handler).setTopRefreshState(1);
		}
	
	}
	
	/**
	 * True from the first move that starts a pull or push until ACTION_UP.
	 */
	public boolean isActive(){
		return (pushActive||pullActive);
	}
	

}
