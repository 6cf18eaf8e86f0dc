package app.ui;

/**
 * Runs after a set of a reverse play ends; when it was set 0, one iteration is over (see
 * ForwardEndRunnable.iterationEnded).
 */
class ReverseEndRunnable implements Runnable {

	private final ReverseAnimationListener listener;
	private final int nextAnimation;
	private final boolean toReverse;

	ReverseEndRunnable(ReverseAnimationListener listener, int nextAnimation, boolean toReverse) {
		this.listener = listener;
		this.nextAnimation = nextAnimation;
		this.toReverse = toReverse;
	}

	public void run() {
		if (nextAnimation >= 0) {
			return;
		}
		ForwardEndRunnable.iterationEnded(listener.owner, listener.view, listener.arrayAnimationSet, listener.isReverse, toReverse);
	}
}
