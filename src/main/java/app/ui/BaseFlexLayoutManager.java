/*
 * Abstract RecyclerView layout manager that declares what a CollectionView needs from its flex
 * layouts: range updates, cache reset, content and edge offsets, scroll and display listeners,
 * direction and wrap flags, and readiness checks. Its only concrete behaviour is recording that a
 * layout pass has completed.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseFlexLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Set by onLayoutCompleted before the superclass call; this class never clears it.
     */
    boolean layoutCompleted = false;
    public boolean fillEnabled;
    abstract void onRangeChanged(int startIndex, int itemCount);
    abstract void onRangeRemoved(int startIndex, int itemCount);
    abstract void reset();
    abstract void clearCache();
    abstract void setItemDisplayListener(CollectionView.ItemDisplayListener listener);
    abstract void setContentOffset(long offsetX, long offsetY);
    abstract int getOffsetX();
    abstract int getOffsetY();
    abstract int orientation();

    abstract boolean allowsVerticalScroll();
    abstract boolean allowsHorizontalScroll();
    abstract void setBeginOffset(long xBeginOffset, long yBeginOffset);
    abstract void setEndOffset(long xEndOffset, long yEndOffset);
    abstract void setScrollEventListener(CollectionView.ScrollEventListener listener);

    abstract void attachChild(View child);

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

    abstract boolean isReversed();
    abstract boolean isFlexWrap();
    abstract boolean isItemVisible();
    abstract boolean isLayoutReady();
}
