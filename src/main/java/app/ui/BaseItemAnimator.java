package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ui.SegmentAdapter.RowHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Add, remove and move animations are queued in pendingAnimations and started by
 * runPendingAnimations. Change animations are not run.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
	
	/**
	 * Copy-on-write lists allow entries to be removed while the lists are being iterated, both in
	 * endAnimation and from listener callbacks.
	 */
	private List<ViewRowHolder> pendingAnimations = new CopyOnWriteArrayList<>();
	private List<ViewRowHolder> runningAnimations = new CopyOnWriteArrayList<>();
	
	/**
	 * These counts set the start delays. Adds wait for the remove and move durations and moves
	 * wait for the remove duration. For example, with 120 ms removes and 250 ms moves queued, adds
	 * start after 370 ms.
	 */
	private int removeCount;
	private int moveCount;
	
	/**
	 * Call this method after updating pending animation lists
	 */
	private void dispatchIfIdle() {
		// Finished is dispatched only once the pending and running lists are empty, so callers must remove
		// entries first.
		if (isRunning() == false) {
			dispatchAnimationsFinished();
		}
	}
	
	public abstract ViewRowHolder.HeaderRowHolder createAddAnimation(RowHolder item);
	public abstract ViewRowHolder.FooterRowHolder createRemoveAnimation(RowHolder item);
	public abstract ViewRowHolder.ContentRowHolder createMoveAnimation(RowHolder item, int fromX, int fromY, int toX, int toY);
	
	public abstract void prepareAdd(RowHolder item);
	public abstract void prepareRemove(RowHolder item);
	public abstract void prepareMove(RowHolder item);
	
	public abstract void onAddFinished(RowHolder item);
	public abstract void onRemoveFinished(RowHolder item);
	public abstract void onMoveFinished(RowHolder item);
	
	public void runPendingAnimations() {

		if (pendingAnimations.isEmpty()) {
			return;
		}

        // Each animation enters the running list before it starts, so isRunning stays true during
        // the delay.
        for (final ViewRowHolder animation : pendingAnimations) {
            // add to running animations
            runningAnimations.add(animation);

            if (animation instanceof ViewRowHolder.FooterRowHolder) {
				// remove animation doesn't need to wait for anything
				ViewCompat.postOnAnimation(animation.holder.itemView, new Runnable() {
					@Override
					public void run() {
						animation.startAnimation(new RemoveListener(animation));
					}
				});
            } else if (animation instanceof ViewRowHolder.HeaderRowHolder) {
                // wait for pending removes and moves to finish
				ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
					@Override
					public void run() {
						if (runningAnimations.contains(animation)) {
							animation.startAnimation(new AddListener(animation));
						}
					}
				}, (removeCount > 0 ? getRemoveDuration() : 0) + (moveCount > 0 ? getMoveDuration() : 0));
            } else if (animation instanceof ViewRowHolder.ContentRowHolder) {
                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
					@Override
					public void run() {
						if (runningAnimations.contains(animation)) {
							animation.startAnimation(new MoveListener(animation));
						}
					}
				}, removeCount > 0 ? getRemoveDuration() : 0);
            }
        }

		removeCount = 0;
		moveCount = 0;

		// no pending animations are waiting.
		pendingAnimations.clear();
	}
	
	@Override
	public boolean animateAdd(final RecyclerView.ViewHolder viewHolder) {


		// An add is animated only for rowType 0 with a headerTable or rowType 2 with a
		// footerTable. Other adds finish immediately.
		if ((((RowHolder)viewHolder).rowType == 0 && ((RowHolder)viewHolder).headerTable != null) ||
				((RowHolder)viewHolder).rowType == 2 && ((RowHolder)viewHolder).footerTable != null) {

			prepareAdd((RowHolder)viewHolder);
			pendingAnimations.add(createAddAnimation((RowHolder)viewHolder));

			return true;
		}


		dispatchAddFinished(viewHolder);
		return false;
	}

	@Override
	public boolean animateRemove(final RecyclerView.ViewHolder viewHolder) {

		// Only rows with a rowTable get a remove animation.
		if (((RowHolder)viewHolder).rowTable != null) {

			prepareRemove((RowHolder)viewHolder);
			removeCount++;
            pendingAnimations.add(createRemoveAnimation((RowHolder)viewHolder));
			return true;
		}

		dispatchRemoveFinished(viewHolder);
		return false;
	}

	/**
	 * fromX, fromY, toX, and toY are the top-left coordinates of the before and after states of the
	 * view.
	 *
	 * @return true if a animation is set, false otherwise.
	 */
	@Override
	public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {

	    // A null from the subclass means the move is not animated.
	    ViewRowHolder animator = createMoveAnimation((RowHolder)viewHolder, fromX, fromY, toX, toY);

        if (animator != null) {
			prepareMove((RowHolder)viewHolder);
			moveCount++;
            pendingAnimations.add(animator);
            return true;
        }

		dispatchMoveFinished(viewHolder);
		return false;
    }

	/**
	 * Change animations are not supported.
	 */
	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
		return false;
	}

	/*
	       This method is called by the RecyclerView if the ItemAnimator wishes to terminate the
	       animation of a certain ViewHolder. It should do so by reversing the animation and
	       ending it right away. This method should also clear all animation metadata set on the
	       ViewHolder
	*/

	@Override
	public void endAnimation(final RecyclerView.ViewHolder viewHolder) {


	    // Each loop ends at the first match, so at most one pending and one running entry per
	    // holder are finished.
	    for (ViewRowHolder animation : pendingAnimations) {

			if (animation.holder == viewHolder) {
				dispatchFinished(animation);
				pendingAnimations.remove(animation);
				break;
			}
		}

		for (ViewRowHolder animation: runningAnimations) {

			if (animation.holder == viewHolder) {
				// reset to default states
				animation.cancelAnimation();

				dispatchFinished(animation);
				runningAnimations.remove(animation);
				break;
			}
		}

		// notify the listeners once nothing is running anymore
		dispatchIfIdle();
	
	}
	
	/*
		       Similar to {@link #endAnimation(RecyclerView.ViewHolder)} but this method is called when the
		       RecyclerView wants to terminate all animations.

		       @see #endAnimation(RecyclerView.ViewHolder)
	     */

	@Override
	public void endAnimations() {

	    // reset animation list
        for (ViewRowHolder animation : pendingAnimations) {

        	dispatchFinished(animation);
        }

		for (ViewRowHolder animation : runningAnimations) {

			dispatchFinished(animation);
		}

		removeCount = 0;
		moveCount = 0;

		pendingAnimations.clear();
        runningAnimations.clear();

		dispatchIfIdle();
	}

	/*
	      clear animation from running list, and fire finished event.
	 */
	protected void removeAndDispatch(ViewRowHolder animation) {

		runningAnimations.remove(animation);
		dispatchFinished(animation);
	}

	/**
	 * Pending remove and move finishes decrement the counters used for the delays in runPendingAnimations.
	 */
	protected void dispatchFinished(ViewRowHolder animation) {
        // reset the animation before dispatching its finished event
        animation.cancelAnimation();

		if (animation instanceof ViewRowHolder.HeaderRowHolder) {
			dispatchAddFinished(animation.holder);
		} else if (animation instanceof ViewRowHolder.FooterRowHolder) {
			if (pendingAnimations.contains(animation)) {
				removeCount--;
			}
			dispatchRemoveFinished(animation.holder);
		} else if (animation instanceof ViewRowHolder.ContentRowHolder) {
			if (pendingAnimations.contains(animation)) {
				moveCount--;
			}
			dispatchMoveFinished(animation.holder);
		}
	}

	@Override
	public boolean isRunning() {
		return (!pendingAnimations.isEmpty() || !runningAnimations.isEmpty()); //return true if pending or running list is not empty
	}
	
	public class BaseAnimationListener extends  AnimatorListenerAdapter {
		
		ViewRowHolder animation;
		
		BaseAnimationListener(ViewRowHolder animation) {
			this.animation = animation;
		}
		
		public void cleanup(){
			//now that animation is finished clean it up.
			runningAnimations.remove(animation);
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			cleanup();
		}
	}

	private class RemoveListener extends BaseAnimationListener {
		RemoveListener(ViewRowHolder animation) {
			super(animation);
		}

		@Override
		public void cleanup() {
			// The hook runs first. The entry then leaves the running list before the idle check,
			// so isRunning sees the removal.
			onRemoveFinished(super.animation.holder);
			super.cleanup();
			dispatchRemoveFinished(super.animation.holder);
			dispatchIfIdle();
		}
	}

	private class AddListener extends BaseAnimationListener {
		AddListener(ViewRowHolder animation) {
			super(animation);
		}

		@Override
		public void cleanup() {
			onAddFinished(super.animation.holder);
			super.cleanup();
			dispatchAddFinished(super.animation.holder);
			dispatchIfIdle();
		}
	}

	private class MoveListener extends BaseAnimationListener {
		MoveListener(ViewRowHolder animation) {
			super(animation);
		}

		@Override
		public void cleanup() {
			onMoveFinished(super.animation.holder);
			super.cleanup();
			dispatchMoveFinished(super.animation.holder);
			dispatchIfIdle();
		}
	}
}
