package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.SegmentRowAdapter.RowHolder;
import app.ui.ViewBinder.FooterHolder;
import app.ui.ViewBinder.HeaderHolder;
import app.ui.ViewBinder.ItemHolder;

/** Library extension to {@link SimpleItemAnimator}.
 * Provides:
 *  <li>Typesafe calls to pre- and clear- methods around every Add, Move or Remove animation
 *  <li>Queues up the animations and delays Adds and Moves so that earlier Removes (and Moves) can run first
 *  <li>Keeps track of animations running to know when they are all done
 */
public abstract class BaseCollectionItemAnimator extends SimpleItemAnimator {
	/**
	 * Adds, removes and moves queued since the last runPendingAnimations. Copy-on-write lists
	 * iterate over a snapshot, so endAnimation and the listeners can remove entries while another
	 * loop walks the list.
	 */
	private List<ViewBinder> pendingAnimations = new CopyOnWriteArrayList<>();
	private List<ViewBinder> runningAnimations = new CopyOnWriteArrayList<>();
	/**
	 * Number of queued removes and moves. runPendingAnimations uses them to delay adds and moves,
	 * and finishAnimation decrements them for queued ones.
	 */
	private int removeCount,moveCount;
	
	/** Prepares the holder before its add animation is queued.
	 * Called from {@link #animateAdd(ViewHolder)}
	 *
	 * @param vh the holder that is animated
	 */
	public abstract void preAdd(RowHolder vh);
	/** Prepares the holder before its remove animation is queued.
	 * Called from {@link #animateRemove(ViewHolder)}
	 *
	 * @param vh the holder that is animated
	 */
	public abstract void preRemove(RowHolder vh);
	/** Prepares the holder before its move animation is queued.
	 * Called from {@link #animateMove(ViewHolder, int, int, int, int)}
	 *
	 * @param vh the holder that is animated
	 */
	public abstract void preMove(RowHolder vh);
	
	/** An add Animation has ended, and the property values should now be set so no Animation changes them
	 * Called when the add animation's listener finishes.
	 *
	 * @param vh the holder that was animated
	 */
	public abstract void clearAdd(RowHolder vh);
	/** A remove Animation has ended, and the property values should now be set so no Animation changes them
	 * Called when the remove animation's listener finishes.
	 *
	 * @param vh the holder that was animated
	 */
	public abstract void clearRemove(RowHolder vh);
	/** A move Animation has ended, and the property values should now be set so no Animation changes them
	 * Called when the move animation's listener finishes.
	 *
	 * @param vh the holder that was animated
	 */
	public abstract void clearMove(RowHolder vh);
	/**
	 * The returned subtype picks the listener and the delay in runPendingAnimations. An add must
	 * be an ItemHolder, a remove a FooterHolder and a move a HeaderHolder. The add and remove
	 * results are queued without a null check.
	 */
	public abstract ViewBinder.ItemHolder createAddAnimation(RowHolder holder);
	public abstract ViewBinder.FooterHolder createRemoveAnimation(RowHolder holder);
	/** Creates the move animation for the holder.
	 * Called from {@link #animateMove(ViewHolder, int, int, int, int)}
	 *
	 * @return null if no Animation is required
	 */
	public abstract ViewBinder.HeaderHolder createMoveAnimation(RowHolder holder, int pendingTop, int pendingLeft, int currentTop, int currentLeft);
	
	@Override
	public void runPendingAnimations() {
		if (pendingAnimations.isEmpty())
			return;
		// Each pending animation goes to the running list before it is posted, so isRunning stays
		// true until its listener or an end call takes it out.
		for (final ViewBinder animation : pendingAnimations) {
			runningAnimations.add(animation);
			if (animation instanceof ViewBinder.FooterHolder) {
				ViewCompat.postOnAnimation(animation.holder.itemView, new Runnable() {
					public void run() {
						animation.bind(new RemoveAnimationListener(animation));
					}
				});
			} else if (animation instanceof ItemHolder) {
				// Adds wait for both earlier phases. With a move and a remove queued and durations
				// of 250 and 120 ms, the add starts after 370 ms.
				int delay = 0;
				if (moveCount>0)// wait for any Moves to run
				delay += getMoveDuration();
				if (removeCount>0)// wait for any Removes to run
				delay += getRemoveDuration();
				ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
					public void run() {
						if (runningAnimations.contains(animation))
						animation.bind(new AddAnimationListener(animation));
					}
				}, delay);
			} else if (animation instanceof HeaderHolder) {
				// Moves wait only for removes, so they run before the delayed adds.
				int delay = 0;
				if (removeCount>0)// wait for any Removes to run
				delay += getRemoveDuration();
				ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
					public void run() {
						if (runningAnimations.contains(animation))
						animation.bind(new MoveAnimationListener(animation));
					}
				}, delay);
			}
		}
	  // The counts describe only the batch just scheduled and start from zero for the next one.
	  removeCount = moveCount = 0;
		pendingAnimations.clear();
	}
	
	@Override
	public boolean animateAdd(ViewHolder holder) {
		// Every holder in this RecyclerView must be an RowHolder, or the cast throws
		// ClassCastException.
		RowHolder vh = (RowHolder) holder;
		// Animate only when the holder has a table to animate for its selection mode
		if (vh.selectionMode==0 && vh.sectionTable != null
		 || vh.selectionMode==2 && vh.footerTable != null) {
			preAdd((RowHolder) holder);
			pendingAnimations.add(createAddAnimation((RowHolder) holder));
			return true;
		}
		// With no animation, the finish is dispatched at once and false is returned so
		// RecyclerView does not wait for this holder.
		dispatchAddFinished(holder);
		return false;
	}

	@Override
	public boolean animateRemove(ViewHolder holder) {
		RowHolder vh = (RowHolder) holder;
		if (vh.rowTable != null) {
			preRemove((RowHolder) holder);
			removeCount++;
			pendingAnimations.add(createRemoveAnimation((RowHolder) holder));
			return true;
		}
		dispatchRemoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		// A null move animation means the holder needs no move, and it is finished at once.
		ViewBinder.HeaderHolder animation = createMoveAnimation((RowHolder) holder, fromX, fromY, toX, toY);
		if (animation !=null) {
			preMove((RowHolder) holder);
			moveCount++;
			pendingAnimations.add(animation);
			return true;
		}
		dispatchMoveFinished(holder);
		return false;
	}

	@Override	// Change animations are not run
	public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
		return false;
	}

	@Override
	public void endAnimation(ViewHolder item) {
		// if this item is pending and just about to run, remove it from pending list, and cancel any animation.
		for (ViewBinder animation : pendingAnimations)
			if (animation.holder == item) {
				// finishAnimation dispatches the finish and adjusts the counts. Only the first
				// match in each list is ended.
				finishAnimation(animation);
				pendingAnimations.remove(animation);
				break;
			}
		// search the active list
		for (ViewBinder animation : runningAnimations)
			if (animation.holder == item) {
				animation.release();
				finishAnimation(animation);
				runningAnimations.remove(animation);
				break;
			}
		// Both lists decide idleness. A pending animation left for another holder blocks the
		// report.
		dispatchFinishedIfIdle();
	}

	@Override
	public void endAnimations() {
		// Counts are reset after the loops because finishAnimation decrements them only for each
		// queued remove and move.
		for (ViewBinder animation : pendingAnimations)
			finishAnimation(animation);
		for (ViewBinder animation : runningAnimations)
			finishAnimation(animation);
	  moveCount = removeCount = 0;
		pendingAnimations.clear();
		runningAnimations.clear();
		dispatchFinishedIfIdle();
	}

	@Override
	public boolean isRunning() {
		// Animations still queued but not yet run are counted too.
		return !pendingAnimations.isEmpty() || !runningAnimations.isEmpty();
	}

//////////////////////////
//		Holder utilities	//
//////////////////////////
	/** Stops tracking the running animation and finishes it. */
	protected void cancelAnimation(final ViewBinder animation) {
		runningAnimations.remove(animation);
		finishAnimation(animation);
	}

	/** Animator is done, clean up Animator reference and dispatch that it is done. */
	protected void finishAnimation(final ViewBinder animation) {
		// The holder subtype chooses which dispatch runs and which count drops.
		animation.release();
		if (animation instanceof ItemHolder)                   dispatchAddFinished(animation.holder);
		else if (animation instanceof FooterHolder) { if (pendingAnimations.contains(animation)) removeCount--; dispatchRemoveFinished(animation.holder); }
		else if (animation instanceof HeaderHolder) { if (pendingAnimations.contains(animation)) moveCount--; dispatchMoveFinished(animation.holder);}  }

	/** If all Animations are done, dispatch that the animations are finished */
	private void dispatchFinishedIfIdle() {
		if (!isRunning())
			dispatchAnimationsFinished();
	}

//////////////////////////
//  Listener base  //
//////////////////////////
	/** Listener that stops tracking its animation once the animator ends. */
	public class PendingAnimationListener extends AnimatorListenerAdapter {
		ViewBinder animation;
		PendingAnimationListener(ViewBinder animation) { this.animation = animation; }
		/**
		 * Subclasses override removeRunning to clear the holder before untracking and to dispatch
		 * after it.
		 */
		public void onAnimationEnd(Animator animation) { removeRunning(); }
		/**The Animation is done, remove it from the running animations.
		 *  Called from {@link #onAnimationEnd(Animator)} */
		public void removeRunning() {
			runningAnimations.remove(animation); } }
/////////////////////////////
//  			AddListener impl  		//
/////////////////////////////
	private class AddAnimationListener extends PendingAnimationListener {
		AddAnimationListener(ViewBinder animation) { super(animation); }
		/**The Animation is done. Called from {@link PendingAnimationListener#onAnimationEnd(Animator)}
		 *  <li>Clear the add state of the holder and stop tracking the animation,
		 *  <li>Dispatch that the add is finished. */
		@Override
		public void removeRunning() {
			// Order matters. Untracking before dispatchFinishedIfIdle lets the last animation to
			// end see isRunning false and report that all are finished.
			clearAdd(animation.holder);
			super.removeRunning();
			dispatchAddFinished(animation.holder);
			dispatchFinishedIfIdle();
		}
	}

/////////////////////////////
//	  		RemoveListener impl  	//
/////////////////////////////
	/** Animation for a holder that should be removed has completed. Dispatch its end. */
	private class RemoveAnimationListener extends PendingAnimationListener {
		RemoveAnimationListener(ViewBinder animation) { super(animation); }
		@Override
		public void removeRunning() {
			// Same order as the add listener: clear, untrack, dispatch, then check idleness.
			clearRemove(animation.holder);
			super.removeRunning();
			dispatchRemoveFinished(animation.holder);
			dispatchFinishedIfIdle(); } }

/////////////////////////////
//  			MoveListener impl  		//
/////////////////////////////
	private class MoveAnimationListener extends PendingAnimationListener {
		MoveAnimationListener(ViewBinder animation) { super(animation); }
		/**The Animation is done. Called from {@link PendingAnimationListener#onAnimationEnd(Animator)}
		 *  <li>Clear the move state of the holder and stop tracking the animation,
		 *  <li>Dispatch that the move is finished. */
		@Override
		public void removeRunning() {
			// Same order as the add listener: clear, untrack, dispatch, then check idleness.
			clearMove(animation.holder);
			super.removeRunning();
			dispatchMoveFinished(animation.holder);
			dispatchFinishedIfIdle();
		}
	}
}
