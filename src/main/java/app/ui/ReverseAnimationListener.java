/*
 * Plays the start-offset groups backwards, from the highest index down to zero, for the reverse
 * directions. playAnimationSet attaches a new listener to each set it starts. When a set ends, the
 * listener requests the previous index, and playAnimationSet does nothing once that index drops
 * below zero.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Is used to aid in reverse playing of animations
 */
class ReverseAnimationListener implements Animation.AnimationListener {
	
	final int currentAnimation;
	final SparseArray arrayAnimationSet;
	final View view;
	final boolean isReverse;
	final CssViewAnimator owner;
	
	ReverseAnimationListener(CssViewAnimator owner, int currentAnimation, SparseArray arrayAnimationSet , View view, boolean isReverse) {
		this.owner = owner;
		this.currentAnimation = currentAnimation;
		this.arrayAnimationSet = arrayAnimationSet;
		this.view = view;
		this.isReverse = isReverse;
	}
	
	/**
	 * The last index is the first group played in reverse, so only it posts ReverseStartRunnable
	 * and fires the start callback.
	 */
	public void onAnimationStart(Animation animation) {
		if(currentAnimation == arrayAnimationSet.size() - 1) {
			owner.widget.getWidget().post(new ReverseStartRunnable(this));
			owner.fireStartCallback();
		}
	}
	
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * Ending index 0 requests index -1, which starts nothing; ReverseEndRunnable still receives -1
	 * and the inverted direction flag.
	 */
	public void onAnimationEnd(Animation animation) {
		int tempCurrentAnimation = currentAnimation;
		tempCurrentAnimation = tempCurrentAnimation - 1;
		owner.playAnimationSet(view, arrayAnimationSet, tempCurrentAnimation, isReverse);			
		int postValueAnimation = tempCurrentAnimation;
		boolean toReverse = !isReverse;
		view.post(new ReverseEndRunnable(this, postValueAnimation, toReverse));			
	}
}
