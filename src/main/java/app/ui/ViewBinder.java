/*
 * Base for binding data into a RecyclerView row holder, which must be a RowHolder. Subclasses
 * implement bind, given a default pending-animation listener, and release; the item, header and
 * footer variants add only their constructors.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseCollectionItemAnimator.PendingAnimationListener;
import app.ui.SegmentRowAdapter.RowHolder;

abstract class ViewBinder  {
	RowHolder holder;
	Object data;

	public ViewBinder(RecyclerView.ViewHolder holder)
	{
		data=null;
		// Throws ClassCastException unless the holder is a RowHolder.
		this.holder=(RowHolder)holder;
	}
	
	abstract void bind(PendingAnimationListener defaultAnimation);
	
	abstract void release();
	
	public static abstract class ItemHolder extends ViewBinder
	{

		public ItemHolder(RecyclerView.ViewHolder holder) {
			super(holder);
		}
		
	}
	
	public static abstract class HeaderHolder extends ViewBinder
	{

		public HeaderHolder(RecyclerView.ViewHolder holder) {
			super(holder);
		}
			
	}
	
	
	public static abstract class FooterHolder  extends ViewBinder
	{

		public FooterHolder(RecyclerView.ViewHolder holder) {
			super(holder);
		}
		
	}
}
