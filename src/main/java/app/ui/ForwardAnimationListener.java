/*
 * Chains the groups of animations, keyed by start offset, so they play one after another in
 * ascending key order. playAnimationSet attaches a new listener to each set it starts. When a set
 * ends, the listener asks the owner to play the next index, and playAnimationSet stops once that
 * index reaches the array size.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Is used to aid in forward playing of animations
 */
class ForwardAnimationListener implements Animation.AnimationListener {
	
	final int currentAnimation;
	final View view;
	final SparseArray arrayAnimationSet;
	final boolean isReverse;
	final CssViewAnimator owner;
	
	ForwardAnimationListener(CssViewAnimator owner,int currentAnimation, View view, SparseArray arrayAnimationSet, boolean isReverse) {
		this.owner = owner;
		this.currentAnimation = currentAnimation;
		this.view = view;
		this.arrayAnimationSet = arrayAnimationSet;
		this.isReverse = isReverse;
	}
	
	/**
	 * Only the first group posts ForwardStartRunnable and fires the start callback, which clears
	 * itself after running, so Lua hears it once per startAnimation.
	 */
	public void onAnimationStart(Animation animation) {
		if (currentAnimation == 0) {
			owner.widget.getWidget().post(new ForwardStartRunnable(this));
			owner.fireStartCallback();
		}
	}
	
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * With three groups, the end of index 2 requests index 3, which playAnimationSet ignores;
	 * ForwardEndRunnable still receives 3 and the inverted direction flag.
	 */
	public void onAnimationEnd(Animation animation) {
		int tempCurrentAnimation = currentAnimation;
		tempCurrentAnimation = tempCurrentAnimation + 1;
		owner.playAnimationSet(view, arrayAnimationSet, tempCurrentAnimation, isReverse);			
		int postValueAnimation = tempCurrentAnimation;
		boolean toReverse = !isReverse;
		view.post(new ForwardEndRunnable(this, postValueAnimation, toReverse));		
	}
}
