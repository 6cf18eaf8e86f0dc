package app.ui;

import android.util.SparseArray;
import android.view.animation.Animation;

/**
 * Runs when the first set of a forward play starts: the last set keeps its end values on the
 * view when the fill mode asks for the end state (0 forwards, 2 both).
 */
class ForwardStartRunnable implements Runnable {

	private final ForwardAnimationListener listener;

	ForwardStartRunnable(ForwardAnimationListener listener) {
		this.listener = listener;
	}

	public void run() {
		keepEndState(listener.owner, listener.arrayAnimationSet, listener.arrayAnimationSet.size() - 1);
	}

	/** Lets the set at index (the one that plays last) hold its end values per the fill mode. */
	static void keepEndState(CssViewAnimator owner, SparseArray sets, int index) {
		if (index < 0 || index >= sets.size()) {
			return;
		}
		Animation last = (Animation) sets.valueAt(index);
		last.setFillEnabled(true);
		last.setFillAfter(owner.fillMode == 0 || owner.fillMode == 2);
	}
}
