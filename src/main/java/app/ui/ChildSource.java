/*
 * Declares what layout code asks of a source of child views: indexed access and counts, header and
 * footer counts, identity, detaching, and per-child bounds.
 */
package app.ui;

import android.view.View;

import app.ui.FlexLayout.FlexLayoutParams;

public interface ChildSource {
	public abstract View getChildAt(int position);
	public abstract int getChildCount();
	public abstract long getItemId();
	public abstract int getPosition2();
	public abstract int getHeaderCount();
	public abstract int getFooterCount();
	public abstract void detachChild(View view);
	public abstract int getViewType();
	public abstract int[] getChildBounds(View child, FlexLayoutParams params);
}
