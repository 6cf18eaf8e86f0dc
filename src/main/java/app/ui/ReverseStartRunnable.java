package app.ui;

/**
 * Runs when the last set of a reverse play starts: set 0, which plays last, keeps its end values
 * on the view when the fill mode asks for the end state.
 */
class ReverseStartRunnable implements Runnable {

	private final ReverseAnimationListener listener;

	ReverseStartRunnable(ReverseAnimationListener listener) {
		this.listener = listener;
	}

	public void run() {
		ForwardStartRunnable.keepEndState(listener.owner, listener.arrayAnimationSet, 0);
	}
}
