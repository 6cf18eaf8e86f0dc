package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * Sizes the RecyclerView to its content when a dimension is not EXACTLY, and caches the result in
 * contentWidth and contentHeight. Setting contentHeight to 0 is what forces the next onMeasure to
 * walk the items again.
 */
public class ContentSizedLayoutManager extends LinearLayoutManager {

    private final RecyclerView recyclerView;

    // int array used for measurement (horizontal, vertical)
    private final int[] measuredChildSize = new int[2];
    /**
     * Placeholder size along the scroll axis. It is used until a child has been measured, or for
     * every item once setDefaultChildSize has been called.
     */
    private int defaultChildSize = 100;
    private boolean sizeOverridden;

    private final Rect decorInsets = new Rect();
    private int contentWidth;
    private int contentHeight;
    private static boolean reflectionAllowed = true;
    private int pullToRefreshState;

    /**
     * Static, so the field is looked up once per process. When reflection is disabled, it stays
     * off for every instance.
     */
    private static Field insetsDirtyField = null;

    public ContentSizedLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        recyclerView.getOverScrollMode();
    }

    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void recordDefaultSize(int width, int height, boolean isVertical) {
        // Only seeds the array while it is empty, before any child has been measured or after the
        // default size changes. After that, measuredChildSize
        // keeps the last measured child's size, and unmeasured items reuse that size.
        if (measuredChildSize[0] == 0 && measuredChildSize[1] == 0) {
            if (isVertical) {
                measuredChildSize[0] = width;
                measuredChildSize[1] = defaultChildSize;
            } else {
                measuredChildSize[0] = defaultChildSize;
                measuredChildSize[1] = height;
            }
        }
    }

    // Reuses an existing child view if available
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize,
      int heightSize, int[] measuredChildSize, int widthMode, int heightMode) {
        View childView;
        try {
            childView = recyclerView.getChildAt(position);
            // If the view at this index is bound to another position, the view for this position
            // is taken from the recycler instead.
            if(childView !=null && (recyclerView.getChildViewHolder(childView) != null &&
               recyclerView.getChildViewHolder(childView).getLayoutPosition() != position)) {
                // Position mismatch: measure the view bound to this position instead
                childView = null;
            }
            if(childView == null) {
                childView = recycler.getViewForPosition(position);
            }
        } catch(IndexOutOfBoundsException e) {
            return;
        }
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView.getLayoutParams();
        final int widthPadding = getPaddingLeft() + getPaddingRight();
        final int heightPadding = getPaddingTop() + getPaddingBottom();
        final int widthMargin = lp.leftMargin + lp.rightMargin;
        final int heightMargin = lp.topMargin + lp.bottomMargin;
        // The flag is marked dirty before calculating so the decorations are recomputed for this
        // measure. It is marked again after so the real layout pass does not reuse these insets.
        forceInsetsDirty(lp);
        calculateItemDecorationsForChild(childView, decorInsets);
        final int widthDecoration = getRightDecorationWidth(childView) + getLeftDecorationWidth(childView);
        final int heightDecoration = getTopDecorationHeight(childView) + getBottomDecorationHeight(childView);

        final int childWidthSpec = getChildMeasureSpec(widthSize, widthMode,
          widthPadding + widthMargin + widthDecoration, lp.width, canScrollHorizontally());
        final int childHeightSpec = getChildMeasureSpec(heightSize, heightMode,
          heightPadding + heightMargin + heightDecoration, lp.height, canScrollVertically());
        childView.measure(childWidthSpec, childHeightSpec);
        // Writes into the array passed in, which is the field. The values include decorations and
        // margins but not the parent's padding; padding is added once after the loop.
        measuredChildSize[0] = getDecoratedMeasuredWidth(childView) + lp.leftMargin + lp.rightMargin;
        measuredChildSize[1] = getDecoratedMeasuredHeight(childView) + lp.bottomMargin + lp.topMargin;
        forceInsetsDirty(lp);
    }

    // Reflection hack as a backdoor to set the mInsetsDirty flag in the LayoutParams instance.
    private static void forceInsetsDirty(final RecyclerView.LayoutParams lp) {
        if (!reflectionAllowed) {
            return;
        }
        try {
            if (insetsDirtyField == null) {
                insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(lp, true);
        } catch (NoSuchFieldException e) {
            // Once the field is missing or inaccessible, every later call returns early. Insets
            // may then be reused from the last calculation.
            disableReflection();
        } catch (IllegalAccessException e) {
            disableReflection();
        }
    }

    // Workaround to prevent multiple exceptions when mInsetsDirty flag is not available
    private static void disableReflection() {
        reflectionAllowed = false;
    }

    void requestRemeasure() {
        // Skipped while an item animator is set. In that case onMeasure relies on comparing item
        // and child counts instead.
        if(recyclerView.getItemAnimator() != null) {
            return;
        }
        contentHeight = 0;
        // Posted so requestLayout runs after the current adapter notification has returned, not
        // inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.requestLayout();
            }
        });

    }

    public void setPullToRefreshEnabled(boolean isPullToRefreshEnable) {
        pullToRefreshState = isPullToRefreshEnable ? 1 : 0;
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec, final int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean hasWidthSize = widthMode != View.MeasureSpec.UNSPECIFIED;
        final boolean hasHeightSize = heightMode != View.MeasureSpec.UNSPECIFIED;
        final boolean exactWidth = widthMode == View.MeasureSpec.EXACTLY;
        final boolean exactHeight = heightMode == View.MeasureSpec.EXACTLY;
        final int stateItemCount = state.getItemCount();
        final int itemCount = getItemCount();
        final int childCount = recyclerView.getChildCount();
        final int unspecified = unspecifiedSpec();

        // Keep default implementation if there are no dimensions to figure out.
        if (exactWidth && exactHeight) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // Keep previously measured dimensions where possible
        if (((recyclerView.getItemAnimator() == null) && (contentHeight != 0 && contentWidth != 0)) ||
                (recyclerView.getItemAnimator() != null && itemCount < recyclerView.getChildCount()) ) {
            // Restore existing pixel dimensions
            setMeasuredDimension(contentWidth, contentHeight);
            return;
        }
        final boolean vertical = getOrientation() == VERTICAL;
        // When the dimensions of a single child are unknown, use this instead as a starting point.
        recordDefaultSize(widthSize, heightSize, vertical);

        // Make sure the recycler is not using cached content.
        recycler.clear();

        contentWidth = 0;
        contentHeight = 0;

        // Expand as much as possible until maximum specified dimension or all items are consumed
        for (int i = 0; i < itemCount; i++) {
            if (vertical) {
                // Measure actual size of the item
                if (!sizeOverridden && i < stateItemCount) {
                    // Height is passed as UNSPECIFIED so the child reports its natural height.
                    measureChild(recycler, i, widthSize, unspecified, measuredChildSize,
                      widthMode, heightMode);
                }

                // Total height contains all child view heights consumed so far

                contentHeight += measuredChildSize[1];
                // Width comes from the first item only.
                if (i == 0) {
                    contentWidth = measuredChildSize[0];
                }
                if (hasHeightSize && (contentHeight >= heightSize)) {
                    break;
                }
            } else {
                if (!sizeOverridden && i < stateItemCount) {
                    measureChild(recycler, i, unspecified, heightSize, measuredChildSize,
                      widthMode, heightMode);
                }
                // Total width contains all child view widths consumed so far
                contentWidth += measuredChildSize[0];
                if (i == 0) {
                    contentHeight = measuredChildSize[1];
                }
                if (hasWidthSize && (contentWidth >= widthSize)) {
                    break;
                }
            }
        }

        // Override either width or height
        if (exactWidth) {
            contentWidth = widthSize;
        } else {
            contentWidth += getPaddingLeft() + getPaddingRight();
            if (hasWidthSize) {
                contentWidth = Math.min(contentWidth, widthSize);
            }
        }
        if (exactHeight) {
            contentHeight = heightSize;
        } else {
            contentHeight += getPaddingTop() + getPaddingBottom();
            if (hasHeightSize) {
                contentHeight = Math.min(contentHeight, heightSize);
            }
        }

        // Define pixel dimensions for the current view.
        setMeasuredDimension(contentWidth, contentHeight);
        // With stale children still attached, the height is not kept as a cache, so the next
        // measure recomputes it.
        if(childCount > itemCount) {
            contentHeight = 0;
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // A cached height from the other orientation would be wrong.
        contentHeight = 0;
    }

    /**
     * Resets the default child size to 100 pixels.
     */
    public void resetDefaultSize() {
        setDefaultChildSize(100);
        sizeOverridden = false;
        contentHeight = 0;
        requestLayout();
    }


    public void setDefaultChildSize(int pixels) {
        // Turns off per-child measuring in onMeasure. A layout is requested only when the value
        // actually changes.
        sizeOverridden = true;
        if (defaultChildSize != pixels) {
            defaultChildSize = pixels;
            measuredChildSize[0] = 0;
            measuredChildSize[1] = 0;
            contentHeight = 0;
            requestLayout();
        }
    }

    @Override
    public void onItemsAdded(@NonNull final RecyclerView recyclerView, final int positionStart,
      final int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Any adapter change invalidates the cached content size.
        requestRemeasure();
    }

    @Override
    public void onItemsUpdated(@NonNull final RecyclerView recyclerView, final int positionStart,
      final int itemCount) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount);
        requestRemeasure();
    }

    @Override
    public void onItemsMoved(@NonNull final RecyclerView recyclerView, final int from, final int to,
      final int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);
        requestRemeasure();
    }

    @Override
    public void onItemsUpdated(@NonNull final RecyclerView recyclerView, final int positionStart,
      final int itemCount, @Nullable final Object payload) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);
        requestRemeasure();
    }

    @Override
    public void onItemsRemoved(@NonNull final RecyclerView recyclerView, final int positionStart,
      final int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        requestRemeasure();
    }

    public void clearMeasuredHeight() {
        // Forces the next onMeasure to recompute, as long as no item animator is set.
        contentHeight = 0;
    }
}
