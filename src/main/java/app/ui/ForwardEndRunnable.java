package app.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * Runs after a set of a forward play ends. When it was the last set, one iteration is over: the
 * next one plays (reversed when the direction alternates) with the iteration callback, or, after
 * the last iteration, the fill mode is applied and the end callback runs.
 */
class ForwardEndRunnable implements Runnable {

	private final ForwardAnimationListener listener;
	private final int nextAnimation;
	private final boolean toReverse;

	ForwardEndRunnable(ForwardAnimationListener listener, int nextAnimation, boolean toReverse) {
		this.listener = listener;
		this.nextAnimation = nextAnimation;
		this.toReverse = toReverse;
	}

	public void run() {
		if (nextAnimation < listener.arrayAnimationSet.size()) {
			return;
		}
		iterationEnded(listener.owner, listener.view, listener.arrayAnimationSet, listener.isReverse, toReverse);
	}

	/**
	 * One pass through the sets is over. Directions 2 and 3 alternate, so the next pass goes the
	 * other way; 0 and 1 repeat the same way. Fill modes 1 and 3 put the view back as it was at
	 * the start; 0 and 2 keep the end state.
	 */
	static void iterationEnded(CssViewAnimator owner, View view, SparseArray sets, boolean wasReverse, boolean toReverse) {
		owner.repeatCount--;
		if (owner.repeatCount > 0) {
			owner.fireIterationCallback();
			boolean reverse = (owner.direction == 2 || owner.direction == 3) ? toReverse : wasReverse;
			owner.playAnimationSet(view, sets, reverse ? sets.size() - 1 : 0, reverse);
		} else {
			if (owner.fillMode == 1 || owner.fillMode == 3) {
				view.clearAnimation();
				owner.restoreOriginalState();
			} else {
				owner.restoreIfChanged();
			}
			owner.fireEndCallback();
		}
	}
}
