/*
 * Lays out a RecyclerView's adapter items in wrapping rows. Items go side by side across the
 * non-scrolling axis until the next one no longer fits, and then a new row starts further along
 * the scrolling axis. onLayoutChildren picks an anchor and calls fill, which calls fillLayoutChunk
 * again and again. fillLayoutChunk measures one view and hands it to layoutItemForward or
 * layoutItemBackward, and layoutRow then places each finished row and caches its geometry in
 * LayoutState.itemResults. Scrolling goes through scrollByDelta, which uses updateLayoutState to
 * resume from the first or last child with those cached results, fills new rows, recycles views
 * and shifts the children. setContentOffset, scrollToPosition and the range callbacks set pending
 * flags that the next fill honours by walking forward and dropping whole pages until the scroll
 * offset or target position is reached.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

/**
 * Most methods assume a layout pass has already run. lastRecycler and lastState are set only by
 * onLayoutChildren, and lookups in layoutState.itemResults expect an entry for every attached
 * child.
 */
public class CollectionGridLayoutManager extends BaseFlexLayoutManager {
    boolean pendingUpdate = false;
    private boolean updating = false;
    /**
     * Shared cursor and geometry cache for every fill. ensureLayoutState creates it lazily and it
     * is reused across passes, so its itemResults outlive single passes until reset or a range
     * callback clears them.
     */
    public LayoutState layoutState;
    /**
     * Answers scrolling-axis and cross-axis questions (start, end, span, padding) for the fixed
     * orientation. ensureLayoutState creates it lazily.
     */
    private GridOrientationHelper orientationHelper;
    /**
     * Reused anchor for onLayoutChildren; it is reset before each pass and again in
     * onLayoutCompleted.
     */
    final AnchorInfo anchorInfo = new AnchorInfo();
    private SpacingItemDecoration itemDecoration;
    /**
     * The value 2 makes canScrollVertically return true and 1 makes canScrollHorizontally return
     * true. The constructor maps the caller's 1 to 2 and any other value to 1.
     */
    private int orientation;
    /**
     * Host view. It is read for its measured size when offsets are resolved, and for its pull
     * helper and pull offsets.
     */
    private PullRefreshRecyclerView recyclerView;
    /**
     * Set by layoutRow when a forward row is placed. fill uses it to check pending offset or
     * position targets once per finished row, and fillLayoutChunk uses it to stop after that row
     * while such a target is pending.
     */
    boolean rowLaidOut = false;
    /**
     * While true, fill keeps laying out past the viewport until the content reaches the current
     * scroll offset, then shifts the children back by that offset.
     */
    boolean offsetRestorePending = false;
    /**
     * While true, fill keeps laying out until targetPosition has been placed, then derives the
     * scroll offset from that item's cached rectangle.
     */
    boolean scrollToPositionPending = false;
    int targetPosition = -1;
    /**
     * Set by reset so that the next onRangeChanged or onRangeRemoved call returns without
     * scheduling an offset restore.
     */
    boolean ignoreNextChange = false;
    /**
     * Records that assignFromView took its coordinate from a pull offset, so that one more anchor
     * after the pull ends still uses it before the flag clears.
     */
    private boolean pullOffsetApplied;
    /**
     * -1 means none; any other value makes updateAnchorFromPendingData anchor the next layout at
     * that adapter position.
     */
    int pendingScrollPosition = -1;
    /**
     * Set when setContentOffset is called before a layout has completed; onLayoutChildren then
     * resolves offsetX and offsetY into scrollX and scrollY.
     */
    boolean pendingOffsetResolve = false;
    /**
     * Kept from the latest onLayoutChildren so that scrolling, scrollToPosition and layoutRow can
     * fill or count items outside a layout pass.
     */
    RecyclerView.Recycler lastRecycler;
    RecyclerView.State lastState;
    /**
     * Scroll distance in pixels from the content start on each axis. Scroll methods add the
     * distance actually moved, while fill may assign it directly when it restores an offset or
     * scrolls to a position.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Raw offsets given to setContentOffset. They are turned into pixels with
     * FlexLayout.SizeSpec.resolveSize against the host's measured width or height.
     */
    public long offsetX;
    public long offsetY;
    /**
     * Passed to the scroll listener: 1 for vertical scrolls and 0 for horizontal ones.
     */
    int scrollDirection = 1;
    /**
     * Reported by allowsHorizontalScroll and allowsVerticalScroll. scrollByDelta clears the flag
     * for the scrolling axis when a scroll consumes nothing and sets it again when a scroll
     * consumes space.
     */
    boolean horizontalScrollAvailable = true;
    boolean verticalScrollAvailable = true;
    /**
     * Scroll offsets at the previous listener check. They let the scroll methods detect crossing a
     * begin or end threshold rather than merely being past it.
     */
    int lastScrollX = 0;
    int lastScrollY = 0;
    /**
     * Pixel thresholds resolved in each onLayoutChildren. endX and endY stay -1 when no end offset
     * was set, which switches end detection to the last-item check in the scroll methods.
     */
    int beginX = 0;
    int beginY = 0;
    int endX = -1;
    int endY = -1;
    /**
     * Raw values from setBeginOffset and setEndOffset; an end offset of -1 means unset.
     */
    long xBeginOffset = 0L;
    long yBeginOffset = 0L;
    long xEndOffset = -1L;
    long yEndOffset = -1L;
    private CollectionView.ScrollEventListener scrollEventListener;
    private CollectionView.ItemDisplayListener itemDisplayListener;

    /**
     * The decoration and the host are only stored here; the orientation helper is built later by
     * ensureLayoutState.
     */
    public CollectionGridLayoutManager(int aOrientation, SpacingItemDecoration aItemDecoration, PullRefreshRecyclerView recyclerView) {
        if (aOrientation == 1) {
            this.orientation = 2;
        } else {
            this.orientation = 1;
        }
        this.itemDecoration = aItemDecoration;
        this.recyclerView = recyclerView;
    }

    /**
     * Start point of the next layout: an adapter position plus the scrolling-axis coordinate where
     * its row begins, or ends when layoutFromEnd is set.
     */
    class AnchorInfo {
        int position;
        int coordinate;
        boolean layoutFromEnd;

        AnchorInfo() {
        }

        /**
         * Position -1 and Integer.MIN_VALUE mark the anchor as unset until
         * updateAnchorInfoForLayout assigns it.
         */
        void reset() {
            this.position = -1;
            this.coordinate = Integer.MIN_VALUE;
            this.layoutFromEnd = false;
        }

        /**
         * Used for a fresh layout with no children and no pending position; the anchor sits on the
         * padded edge of the scrolling axis.
         */
        void assignCoordinateFromPadding() {
            this.coordinate = this.layoutFromEnd ? CollectionGridLayoutManager.this.orientationHelper.getEndAfterPadding() : CollectionGridLayoutManager.this.orientationHelper.getStartAfterPadding();
        }

        @Override
        public String toString() {
            return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + '}';
        }

        /**
         * Takes the coordinate from the row edge rather than the child edge. The child is centered
         * in its row by spaceOffset, so subtracting it from the decorated start (or adding it to
         * the end) gives the row boundary. For example, a 60-pixel item in an 80-pixel row has
         * spaceOffset 10, so a child starting at 110 anchors its row at 100. The child must have a
         * cached result in itemResults.
         */
        public void assignFromView(View child) {
            int position = CollectionGridLayoutManager.this.getPosition(child);
            this.position = position;
            int spaceOffset = CollectionGridLayoutManager.this.layoutState.itemResults.get(position).spaceOffset;
            if (this.layoutFromEnd) {
                int end = CollectionGridLayoutManager.this.orientationHelper.getDecoratedEnd(child) + spaceOffset;
                CollectionGridLayoutManager.this.orientationHelper.getTotalSpaceChange();
                this.coordinate = end + 0;
            } else {
                this.coordinate = CollectionGridLayoutManager.this.orientationHelper.getDecoratedStart(child) - spaceOffset;
            }
            // While a pull gesture is in progress the anchor follows the pull offset
            PullPushTouchHandler pullPushTouchHandler = CollectionGridLayoutManager.this.recyclerView.pullHelper;
            if (pullPushTouchHandler != null) {
                if (pullPushTouchHandler.getPullState() != 0) {
                    this.coordinate = CollectionGridLayoutManager.this.orientation == 2 ? CollectionGridLayoutManager.this.recyclerView.topPullOffset : CollectionGridLayoutManager.this.recyclerView.leftPullOffset;
                    CollectionGridLayoutManager.this.pullOffsetApplied = true;
                } else if (CollectionGridLayoutManager.this.pullOffsetApplied) {
                    this.coordinate = CollectionGridLayoutManager.this.orientation == 2 ? CollectionGridLayoutManager.this.recyclerView.topPullOffset : CollectionGridLayoutManager.this.recyclerView.leftPullOffset;
                    CollectionGridLayoutManager.this.pullOffsetApplied = false;
                }
            }
        }
    }

    /**
     * Cursor of an ongoing fill. On the scrolling axis, offset is the row start when filling
     * forward and the row end when filling backward, available is the space still to fill, and
     * rowSize is the row's largest measured size. On the cross axis, spanPosition is the placement
     * cursor, remainingSpan the room left in the row, and rowSpanEnd the far edge of a row being
     * rebuilt backward.
     */
    static class LayoutState {
        /**
         * Items of the row under construction, keyed by adapter position; layoutRow empties it
         * after placing them.
         */
        protected SparseArray<ItemResult> rowItems = new SparseArray<>();
        /**
         * Geometry of items laid out forward, keyed by adapter position. Backward fills,
         * recycling, anchoring and the edge queries read spaceOffset, boundary and consumedSpace
         * from it.
         */
        protected SparseArray<ItemResult> itemResults = new SparseArray<>();
        int offset;
        int spanPosition;
        int remainingSpan;
        int available;
        int currentPosition;
        int itemDirection;
        int rowSpanEnd = 0;
        int rowSize = 0;
        int layoutDirection;
        /**
         * Space that can be scrolled without adding views. Integer.MIN_VALUE marks a non-scroll
         * fill, for which fill skips recycling.
         */
        int scrollingOffset;

        boolean hasMoreItems(RecyclerView.State state) {
            return this.currentPosition >= 0 && this.currentPosition < state.getItemCount();
        }

        /**
         * currentPosition moves by itemDirection as soon as the view is fetched, so a caller that
         * decides not to add the view must step it back.
         */
        View getNextView(RecyclerView.Recycler recycler) {
            View viewForPosition = recycler.getViewForPosition(this.currentPosition);
            this.currentPosition += this.itemDirection;
            return viewForPosition;
        }
    }

    /**
     * Per-item geometry. measuredSize is the decorated size along the scrolling axis and
     * marginedSize the size across it. left, top, right and bottom form the placed rectangle.
     * spanOffset is the cross-axis shift from spreading spare span, and spaceOffset is the
     * scrolling-axis shift that centers the item in its row. boundary is the cross-axis cursor at
     * the row's end, and consumedSpace is the row's size.
     */
    protected static class ItemResult {
        public int measuredSize;
        public int marginedSize;
        public int left;
        public int right;
        public int top;
        public int bottom;
        public int spanOffset;
        public int spaceOffset;
        public int boundary;
        public int consumedSpace;

        protected ItemResult() {
        }
    }

    /**
     * Anchors on the first child that overlaps the padded viewport, or the last one when
     * layoutFromEnd is set, with the fallbacks of findReferenceChildInRange. Returns false when
     * there are no children or no usable child.
     */
    private boolean updateAnchorFromChildren(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return false;
        }
        View referenceChild = anchorInfo.layoutFromEnd ? findReferenceChildClosestToEnd(recycler, state) : findReferenceChildClosestToStart(recycler, state);
        if (referenceChild == null) {
            return false;
        }
        anchorInfo.assignFromView(referenceChild);
        // Outside pre-layout with predictive animations, a reference child lying wholly outside
        // the viewport has its coordinate snapped to the padded edge on the anchor's side.
        if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
            boolean notVisible = this.orientationHelper.getDecoratedStart(referenceChild) >= this.orientationHelper.getEndAfterPadding() || this.orientationHelper.getDecoratedEnd(referenceChild) < this.orientationHelper.getStartAfterPadding();
            if (notVisible) {
                anchorInfo.coordinate = anchorInfo.layoutFromEnd ? this.orientationHelper.getEndAfterPadding() : this.orientationHelper.getStartAfterPadding();
            }
        }
        return true;
    }

    /**
     * Chooses the anchor in priority order: a pending scroll position, then an attached child,
     * then item 0 at the start padding.
     */
    private void updateAnchorInfoForLayout(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {
        if (updateAnchorFromPendingData(state, anchorInfo)) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");
            return;
        }
        if (updateAnchorFromChildren(recycler, state, anchorInfo)) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
            return;
        }
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
        anchorInfo.assignCoordinateFromPadding();
        anchorInfo.position = 0;
    }

    /**
     * Applies only outside pre-layout. A position inside the adapter range anchors at the start
     * padding with a forward fill; an out-of-range value is cleared, so it is not tried again.
     */
    private boolean updateAnchorFromPendingData(RecyclerView.State state, AnchorInfo anchorInfo) {
        if (state.isPreLayout() || this.pendingScrollPosition == -1) {
            return false;
        }
        if (this.pendingScrollPosition >= 0 && this.pendingScrollPosition < state.getItemCount()) {
            anchorInfo.position = this.pendingScrollPosition;
            anchorInfo.layoutFromEnd = false;
            anchorInfo.coordinate = this.orientationHelper.getStartAfterPadding();
            return true;
        }
        this.pendingScrollPosition = -1;
        KonyApplication.getLogger().log(2, "KonyGridLayoutManager", "ignoring invalid scroll position " + this.pendingScrollPosition);
        return false;
    }

    private View findReferenceChildClosestToEnd(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findLastReferenceChild(recycler, state);
    }

    private View findReferenceChildClosestToStart(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findFirstReferenceChild(recycler, state);
    }

    /**
     * Searches children from index 0 upward; the end index passed on is exclusive.
     */
    private View findFirstReferenceChild(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findReferenceChildInRange(0, getChildCount(), state.getItemCount());
    }

    /**
     * Searches from the last child down to index 0.
     */
    private View findLastReferenceChild(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return findReferenceChildInRange(getChildCount() - 1, -1, state.getItemCount());
    }

    /**
     * Places one view that has already been added, in the forward direction. A non-negative
     * remainingSpan means fillLayoutChunk found room in the current row; a negative one means the
     * item overflowed and opens a new row. With a 300-pixel span and 100-pixel items,
     * remainingSpan goes 200, 100, 0, and at 0 the row is closed.
     */
    private void layoutItemForward(RecyclerView.State state, LayoutState layoutState, ItemResult itemResult, View view) {
        if (layoutState.remainingSpan >= 0) {
            int measuredSize = itemResult.measuredSize;
            // The row's size along the scrolling axis is its largest item, so layoutRow can center
            // the smaller ones.
            if (measuredSize > layoutState.rowSize) {
                layoutState.rowSize = measuredSize;
            }
            if (this.orientation == 2) {
                itemResult.left = layoutState.spanPosition;
                itemResult.right = itemResult.left + itemResult.marginedSize;
                itemResult.top = layoutState.offset;
                itemResult.bottom = layoutState.offset + measuredSize;
            } else {
                itemResult.top = layoutState.spanPosition;
                itemResult.bottom = itemResult.top + itemResult.marginedSize;
                itemResult.left = layoutState.offset;
                itemResult.right = layoutState.offset + measuredSize;
            }
            layoutState.spanPosition += itemResult.marginedSize;
            layoutState.rowItems.put(getPosition(view), itemResult);
            // A row is closed when it is exactly full or when no adapter items remain, so a
            // partial final row is still placed. Closing advances offset by the row size and
            // charges that size to available.
            if (layoutState.remainingSpan == 0 || !layoutState.hasMoreItems(state)) {
                layoutRow(1);
                layoutState.remainingSpan = this.orientationHelper.getTotalSpaceOther();
                layoutState.available -= layoutState.rowSize;
                layoutState.offset += layoutState.rowSize;
                layoutState.spanPosition = this.orientationHelper.getStartPaddingOther();
                layoutState.rowSize = 0;
            }
        } else {
            // The item starts a new row
            layoutState.remainingSpan = this.orientationHelper.getTotalSpaceOther() - itemResult.marginedSize;
            // An item wider than the whole span is clamped to the full span with no room left, so
            // the row closes right after it.
            if (layoutState.remainingSpan < 0) {
                layoutState.remainingSpan = 0;
                itemResult.marginedSize = this.orientationHelper.getTotalSpaceOther();
            }
            // fillLayoutChunk has already placed the previous row but left rowSize unchanged, so
            // adding it here moves offset past that row.
            layoutState.offset += layoutState.rowSize;
            layoutState.rowSize = itemResult.measuredSize;
            layoutState.rowItems.put(getPosition(view), itemResult);
            if (this.orientation == 2) {
                itemResult.left = this.orientationHelper.getStartPaddingOther();
                itemResult.right = itemResult.left + itemResult.marginedSize;
                itemResult.top = layoutState.offset;
                itemResult.bottom = itemResult.top + itemResult.measuredSize;
            } else {
                itemResult.top = this.orientationHelper.getStartPaddingOther();
                itemResult.bottom = itemResult.top + itemResult.marginedSize;
                itemResult.left = layoutState.offset;
                itemResult.right = itemResult.left + itemResult.measuredSize;
            }
            // spanPosition now points just past this item, ready for the next item in the row.
            layoutState.spanPosition = this.orientationHelper.getStartPaddingOther() + itemResult.marginedSize;
            if (!layoutState.hasMoreItems(state) || layoutState.remainingSpan == 0) {
                layoutRow(1);
                layoutState.available -= layoutState.rowSize;
                layoutState.remainingSpan = this.orientationHelper.getTotalSpaceOther();
                layoutState.offset += layoutState.rowSize;
                layoutState.spanPosition = this.orientationHelper.getStartPaddingOther();
                layoutState.rowSize = 0;
            }
        }
    }

    // Distributes the spare span across the items of the current row, centers them in the row and lays them out
    private void layoutRow(int direction) {
        if (direction == 1) {
            // Spare span is measured from the cursor left after the row's last item.
            int excessSpan = this.orientationHelper.getTotalSpaceOther() - this.layoutState.spanPosition;
            this.rowLaidOut = true;
            int count = this.layoutState.rowItems.size() - 1;
            int spanOffset = 0;
            // Spare span is spread only when the last attached child is not the final adapter
            // item, so the data's final row stays packed at the start. A single item is centered.
            // With several items, the first stays put and item i moves by i times the spare span
            // divided by the number of gaps; with no padding, two 120-pixel items in a 300-pixel
            // span leave 60, so the second shifts by 60 and ends at 300.
            int lastAddedPosition = getPosition(getChildAt(getChildCount() - 1));
            if (lastAddedPosition != this.lastState.getItemCount() - 1) {
                if (count == 0) {
                    ItemResult itemResult = this.layoutState.rowItems.valueAt(0);
                    spanOffset = (this.orientationHelper.getTotalSpaceOther() - itemResult.marginedSize) / 2;
                } else if (count > 0 && excessSpan > 0) {
                    spanOffset = excessSpan / count;
                }
            }
            int size = this.layoutState.rowItems.size();
            for (int i = 0; i < size; i++) {
                int position = this.layoutState.rowItems.keyAt(i);
                View child = findViewByPosition(position);
                ItemResult itemResult = this.layoutState.rowItems.get(position);
                int rowSize = this.layoutState.rowSize;
                // consumedSpace and boundary let a later backward fill rebuild this row: the row's
                // size and the cross-axis cursor after its last item.
                itemResult.consumedSpace = rowSize;
                itemResult.boundary = this.layoutState.spanPosition;
                // Centers the item in the row along the scrolling axis, discarding any odd pixel;
                // a 60-pixel item in an 80-pixel row moves by 10.
                int spaceOffset = (rowSize - itemResult.measuredSize) / 2;
                itemResult.spaceOffset = spaceOffset;
                if (size == 1) {
                    itemResult.spanOffset = spanOffset * 1;
                } else {
                    itemResult.spanOffset = i * spanOffset;
                }
                if (this.orientation == 1) {
                    itemResult.left += spaceOffset;
                    itemResult.right += spaceOffset;
                    itemResult.top += itemResult.spanOffset;
                    itemResult.bottom += itemResult.spanOffset;
                } else {
                    itemResult.left += itemResult.spanOffset;
                    itemResult.right += itemResult.spanOffset;
                    itemResult.top += spaceOffset;
                    itemResult.bottom += spaceOffset;
                }
                // Children are positioned only here, once the whole row is known, and the result
                // is cached by position for scrolling and anchoring.
                layoutDecorated(child, itemResult.left, itemResult.top, itemResult.right, itemResult.bottom);
                notifyItemDisplayed(position, child);
                this.layoutState.itemResults.put(position, itemResult);
            }
        } else {
            // Backward rows use rowSpanEnd, rebuilt from the cached boundary, as the used span.
            // The result objects are the cached ones, so their coordinates change in place and
            // nothing is stored again.
            int excessSpan = this.orientationHelper.getTotalSpaceOther() - this.layoutState.rowSpanEnd;
            int count = this.layoutState.rowItems.size() - 1;
            int spanOffset = 0;
            // This branch has no last-item check, so every rebuilt row is centered or spread.
            if (count == 0) {
                ItemResult itemResult = this.layoutState.rowItems.valueAt(0);
                spanOffset = (this.orientationHelper.getTotalSpaceOther() - itemResult.marginedSize) / 2;
            } else if (count > 0 && excessSpan > 0) {
                spanOffset = excessSpan / count;
            }
            int size = this.layoutState.rowItems.size();
            for (int i = 0; i < size; i++) {
                int position = this.layoutState.rowItems.keyAt(i);
                View child = findViewByPosition(position);
                ItemResult itemResult = this.layoutState.rowItems.get(position);
                int spaceOffset = (this.layoutState.rowSize - itemResult.measuredSize) / 2;
                itemResult.spaceOffset = spaceOffset;
                if (size == 1) {
                    itemResult.spanOffset = spanOffset * 1;
                } else {
                    itemResult.spanOffset = i * spanOffset;
                }
                if (this.orientation == 1) {
                    itemResult.left += spaceOffset;
                    itemResult.right += spaceOffset;
                    itemResult.top += itemResult.spanOffset;
                    itemResult.bottom += itemResult.spanOffset;
                } else {
                    itemResult.left += itemResult.spanOffset;
                    itemResult.right += itemResult.spanOffset;
                    itemResult.top += spaceOffset;
                    itemResult.bottom += spaceOffset;
                }
                layoutDecorated(child, itemResult.left, itemResult.top, itemResult.right, itemResult.bottom);
                notifyItemDisplayed(position, child);
            }
        }
        // Emptying rowItems lets the next item start a fresh row.
        this.layoutState.rowItems.clear();
    }

    /**
     * Removes the children between two indices, excluding endIndex, in either direction. Removal
     * runs from the higher index down so the indices still to be removed stay valid: (0, 3)
     * removes 2, 1, 0 and (5, 2) removes 5, 4, 3.
     */
    private void recycleChildren(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return;
        }
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Recycling " + Math.abs(startIndex - endIndex) + " items");
        if (endIndex > startIndex) {
            for (int i = endIndex - 1; i >= startIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = startIndex; i > endIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    /**
     * Removes leading children whose row end lies at or before dt. It finds the first child whose
     * decorated end plus spaceOffset exceeds dt and recycles every child before it; if none
     * exceeds dt, nothing is recycled. With dt 30 and child ends 20 and 40, only the first child
     * goes.
     */
    private void recycleViewsFromStart(RecyclerView.Recycler recycler, int dt) {
        if (dt < 0) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
            return;
        }
        int limit = dt;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int spaceOffset = this.layoutState.itemResults.get(position).spaceOffset;
            int boundary = this.orientationHelper.getDecoratedEnd(child) + spaceOffset;
            if (boundary > limit) {
                recycleChildren(recycler, 0, i);
                return;
            }
        }
    }

    /**
     * Mirror of recycleViewsFromStart. The limit is the total space minus dt, and the children
     * after the last one whose row start (decorated start minus spaceOffset) is still before the
     * limit are recycled.
     */
    private void recycleViewsFromEnd(RecyclerView.Recycler recycler, int dt) {
        int childCount = getChildCount();
        if (dt < 0) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
            return;
        }
        int limit = this.orientationHelper.getTotalSpace() - dt;
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int spaceOffset = this.layoutState.itemResults.get(position).spaceOffset;
            if (this.orientationHelper.getDecoratedStart(child) - spaceOffset < limit) {
                recycleChildren(recycler, childCount - 1, i);
                return;
            }
        }
    }

    /**
     * Recycles on the side the content moves away from: a backward fill trims the end and a
     * forward fill trims the start.
     */
    private void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        if (layoutState.layoutDirection == -1) {
            recycleViewsFromEnd(recycler, layoutState.scrollingOffset);
        } else {
            recycleViewsFromStart(recycler, layoutState.scrollingOffset);
        }
    }

    private void updateLayoutStateToFillEnd(AnchorInfo anchorInfo) {
        updateLayoutStateToFillEnd(anchorInfo.position, anchorInfo.coordinate);
    }

    /**
     * Prepares a forward fill from a known position and coordinate, with available set to the
     * space up to the padded end. Integer.MIN_VALUE in scrollingOffset tells fill that nothing is
     * to be recycled.
     */
    private void updateLayoutStateToFillEnd(int itemPosition, int offset) {
        this.layoutState.available = this.orientationHelper.getEndAfterPadding() - offset;
        this.layoutState.itemDirection = 1;
        this.layoutState.currentPosition = itemPosition;
        this.layoutState.layoutDirection = 1;
        this.layoutState.offset = offset;
        this.layoutState.scrollingOffset = Integer.MIN_VALUE;
    }

    /**
     * Places one view while filling toward the start, moving the cross-axis cursor from the row's
     * far edge back toward its beginning. Items are placed rowSize before offset on the scrolling
     * axis.
     */
    private void layoutItemBackward(LayoutState layoutState, ItemResult itemResult, View view) {
        if (layoutState.remainingSpan >= 0) {
            if (this.orientation == 2) {
                int spanPosition = layoutState.spanPosition;
                itemResult.right = spanPosition;
                itemResult.left = spanPosition - itemResult.marginedSize;
                layoutState.spanPosition = spanPosition - itemResult.marginedSize;
                itemResult.top = layoutState.offset - layoutState.rowSize;
                itemResult.bottom = itemResult.top + itemResult.measuredSize;
            } else {
                int spanPosition = layoutState.spanPosition;
                itemResult.bottom = spanPosition;
                itemResult.top = spanPosition - itemResult.marginedSize;
                layoutState.spanPosition = spanPosition - itemResult.marginedSize;
                itemResult.left = layoutState.offset - layoutState.rowSize;
                itemResult.right = itemResult.left + itemResult.measuredSize;
            }
            layoutState.rowItems.put(getPosition(view), itemResult);
            // remainingSpan counts down from rowSpanEnd. Reaching exactly 0 means the items
            // account for the row's whole span, so the row is laid out, charged to available, and
            // offset moves back by its size.
            if (layoutState.remainingSpan == 0) {
                layoutRow(-1);
                layoutState.available -= layoutState.rowSize;
                layoutState.offset -= layoutState.rowSize;
                layoutState.rowSize = 0;
                layoutState.rowSpanEnd = 0;
            }
        } else {
            // fillLayoutChunk has just laid out the previous row because this item did not fit.
            // This item opens a new row whose span is rebuilt from its cached boundary.
            int rowSize = layoutState.rowSize;
            int offset = layoutState.offset - rowSize;
            layoutState.offset = offset;
            int boundary = itemResult.boundary;
            // The chained assignment seeds rowSpanEnd, remainingSpan and spanPosition with the
            // boundary before this item's size is taken off.
            layoutState.rowSpanEnd = layoutState.remainingSpan = layoutState.spanPosition = boundary;
            layoutState.remainingSpan = boundary - itemResult.marginedSize;
            if (this.orientation == 2) {
                itemResult.right = boundary;
                itemResult.left = boundary - itemResult.marginedSize;
                layoutState.spanPosition = boundary - itemResult.marginedSize;
                itemResult.top = offset - rowSize;
                itemResult.bottom = itemResult.top + itemResult.measuredSize;
            } else {
                itemResult.bottom = boundary;
                itemResult.top = boundary - itemResult.marginedSize;
                layoutState.spanPosition = boundary - itemResult.marginedSize;
                itemResult.left = offset - rowSize;
                itemResult.right = itemResult.left + itemResult.measuredSize;
            }
            layoutState.rowItems.put(getPosition(view), itemResult);
        }
    }

    /**
     * Prepares a scroll fill that resumes from the last child (forward) or the first child
     * (backward). fastScrollSpace is how far that row's edge already extends past the padded
     * viewport edge. For example, scrolling forward by 50 with the last row ending at 520 and the
     * padded end at 500 gives 20, so available becomes 30 when existing space may be used.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace, boolean canUseExistingSpace) {
        this.layoutState.layoutDirection = layoutDirection;
        int fastScrollSpace;
        if (layoutDirection == 1) {
            View child = getLastChild();
            int position = getPosition(child);
            this.layoutState.itemDirection = 1;
            int spaceOffset = this.layoutState.itemResults.get(position).spaceOffset;
            fastScrollSpace = this.orientationHelper.getDecoratedEnd(child) + spaceOffset - this.orientationHelper.getEndAfterPadding();
            this.layoutState.remainingSpan = this.orientationHelper.getTotalSpaceOther();
            this.layoutState.spanPosition = this.orientationHelper.getStartPaddingOther();
            this.layoutState.offset = this.orientationHelper.getDecoratedEnd(child) + spaceOffset;
            this.layoutState.currentPosition = position + this.layoutState.itemDirection;
            this.layoutState.rowSize = 0;
            this.layoutState.rowSpanEnd = 0;
        } else {
            View child = getFirstChild();
            int position = getPosition(child);
            this.layoutState.itemDirection = -1;
            this.layoutState.currentPosition = position - 1;
            int spaceOffset = this.layoutState.itemResults.get(position).spaceOffset;
            fastScrollSpace = -this.orientationHelper.getDecoratedStart(child) + spaceOffset + this.orientationHelper.getStartAfterPadding();
            int tempSpan = 0;
            // A backward fill needs the cross-axis extent of the row before the first child, taken
            // from the preceding item's cached boundary. Without a cached entry it stays 0, and
            // fillLayoutChunk then seeds it from the item itself.
            ItemResult itemResult = this.layoutState.itemResults.get(this.layoutState.currentPosition);
            if (itemResult != null) {
                tempSpan = itemResult.boundary - this.orientationHelper.getStartPaddingOther();
            }
            this.layoutState.rowSpanEnd = tempSpan;
            this.layoutState.remainingSpan = tempSpan;
            this.layoutState.spanPosition = tempSpan;
            this.layoutState.offset = this.orientationHelper.getDecoratedStart(child) - spaceOffset;
        }
        this.layoutState.available = requiredSpace;
        if (canUseExistingSpace) {
            this.layoutState.available = requiredSpace - fastScrollSpace;
        }
        this.layoutState.scrollingOffset = fastScrollSpace;
    }

    public int getLayoutOrientation() {
        return this.orientation;
    }

    /**
     * A change at or before the first attached position clears the cached geometry. The next
     * layout then restarts from item 0 with offsetRestorePending, walking forward until the
     * current scroll offset is reached. targetPosition becomes the first position plus count.
     * Changes after the first child are ignored.
     */
    @Override
    public void onRangeChanged(int index, int count) {
        if (getChildCount() == 0) {
            return;
        }
        if (this.ignoreNextChange) {
            this.ignoreNextChange = false;
            return;
        }
        int currentStartPostion = 0;
        View view = getChildAt(0);
        if (view != null) {
            currentStartPostion = getPosition(view);
        }
        if (index <= currentStartPostion) {
            if (this.layoutState != null) {
                this.layoutState.itemResults.clear();
            }
            this.pendingScrollPosition = 0;
            currentStartPostion += count;
            this.targetPosition = currentStartPostion;
            this.offsetRestorePending = true;
            this.layoutState.currentPosition = index;
        }
    }

    /**
     * Handles removals exactly as onRangeChanged handles changes.
     */
    @Override
    public void onRangeRemoved(int index, int count) {
        if (getChildCount() == 0) {
            return;
        }
        if (this.ignoreNextChange) {
            this.ignoreNextChange = false;
            return;
        }
        int currentStartPostion = 0;
        View view = getChildAt(0);
        if (view != null) {
            currentStartPostion = getPosition(view);
        }
        if (index <= currentStartPostion) {
            if (this.layoutState != null) {
                this.layoutState.itemResults.clear();
            }
            this.pendingScrollPosition = 0;
            currentStartPostion += count;
            this.targetPosition = currentStartPostion;
            this.offsetRestorePending = true;
            this.layoutState.currentPosition = index;
        }
    }

    /**
     * Does nothing when no children are attached. Otherwise it clears the scroll offsets, the
     * cached geometry and the pending position, removes every view, and arms ignoreNextChange so
     * the next range callback is skipped.
     */
    @Override
    public void reset() {
        if (getChildCount() == 0) {
            return;
        }
        this.ignoreNextChange = true;
        this.pendingScrollPosition = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.pendingScrollPosition = -1;
        if (this.layoutState != null) {
            this.layoutState.currentPosition = 0;
            this.layoutState.itemResults.clear();
        }
        removeAllViews();
    }

    @Override
    public void clearCache() {
        reset();
    }

    /**
     * Both dimensions default to WRAP_CONTENT (-2); fillLayoutChunk widens a WRAP_CONTENT width to
     * the layout's width before measuring.
     */
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(-2, -2);
    }

    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "onLayoutChildren");
        // scrollToPosition and setContentOffset set fillEnabled after filling directly; this pass
        // then returns without relaying those views and clears the flag, so later passes run
        // normally.
        if (this.fillEnabled) {
            this.fillEnabled = false;
            return;
        }
        // Stored for fills that run outside layout; layoutRow also reads the item count from
        // lastState.
        this.lastRecycler = recycler;
        this.lastState = state;
        ensureLayoutState();
        if (this.itemDecoration != null) {
            this.itemDecoration.attachLayoutManager(this);
            this.itemDecoration.applySpacing(this);
        }
        // A content offset requested before layout is resolved now that the host has been
        // measured. Negative results are clamped to 0, and a zero offset on both axes needs no
        // restore.
        if (this.pendingOffsetResolve) {
            this.scrollX = (int) FlexLayout.SizeSpec.resolveSize(this.offsetX, 268435456L, this.recyclerView.getMeasuredWidth());
            this.scrollY = (int) FlexLayout.SizeSpec.resolveSize(this.offsetY, 268435456L, this.recyclerView.getMeasuredHeight());
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
            if (this.scrollX == 0 && this.scrollY == 0) {
                this.offsetRestorePending = false;
            }
            this.pendingOffsetResolve = false;
        }
        // Begin and end thresholds are resolved again on every pass against the current measured
        // size; an unset end offset leaves endX or endY untouched.
        this.beginX = (int) FlexLayout.SizeSpec.resolveSize(this.xBeginOffset, 268435456L, this.recyclerView.getMeasuredWidth());
        this.beginY = (int) FlexLayout.SizeSpec.resolveSize(this.yBeginOffset, 268435456L, this.recyclerView.getMeasuredHeight());
        if (this.xEndOffset != -1L) {
            this.endX = (int) FlexLayout.SizeSpec.resolveSize(this.xEndOffset, 268435456L, this.recyclerView.getMeasuredWidth());
        }
        if (this.yEndOffset != -1L) {
            this.endY = (int) FlexLayout.SizeSpec.resolveSize(this.yEndOffset, 268435456L, this.recyclerView.getMeasuredHeight());
        }
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // The anchor is computed for a forward fill, since layoutFromEnd is cleared before the
        // lookup.
        this.anchorInfo.reset();
        this.anchorInfo.layoutFromEnd = false;
        updateAnchorInfoForLayout(recycler, state, this.anchorInfo);
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Anchor info:" + this.anchorInfo);
        // Attached views are scrapped so fill can re-add them from the anchor.
        detachAndScrapAttachedViews(recycler);
        updateLayoutStateToFillEnd(this.anchorInfo);
        // Row state starts empty, with the full span available from the cross-axis start padding.
        this.layoutState.remainingSpan = this.orientationHelper.getTotalSpaceOther();
        this.layoutState.spanPosition = this.orientationHelper.getStartPaddingOther();
        this.layoutState.rowSize = 0;
        this.layoutState.rowItems.clear();
        this.rowLaidOut = false;
        fill(recycler, this.layoutState, state);
    }

    /**
     * Orientation 2 scrolls along y and the other along x; fill compares row offsets against this
     * value.
     */
    public int getCurrentScrollOffset() {
        return this.orientation == 2 ? this.scrollY : this.scrollX;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // A pending scroll position applies to one layout only.
        this.pendingScrollPosition = -1;
        this.anchorInfo.reset();
    }

    /**
     * When layoutCompleted is set, the target is at or after the last attached child and items
     * remain, the layout is extended forward at once and fill continues until the target is
     * placed. fillEnabled then makes the next onLayoutChildren skip. Otherwise reset drops the
     * views, and the next layout pass honours scrollToPositionPending.
     */
    @Override
    public void scrollToPosition(int position) {
        this.targetPosition = position;
        this.scrollToPositionPending = true;
        if (this.layoutCompleted) {
            View child = getLastChild();
            int tempPosition = getPosition(child);
            if (this.targetPosition >= tempPosition && this.layoutState.hasMoreItems(this.lastState)) {
                this.fillEnabled = true;
                this.layoutState.layoutDirection = 1;
                updateLayoutState(1, this.orientationHelper.getEndAfterPadding(), false);
                fill(this.lastRecycler, this.layoutState, this.lastState);
            } else {
                reset();
            }
        } else {
            reset();
        }
    }

    /**
     * Fetches, measures and places the next view in the fill direction. Forward, the view's
     * cross-axis size is taken off remainingSpan. If that goes negative, the current row is placed
     * first, and the view goes back to the recycler (with currentPosition stepped back so it is
     * fetched again) when space is used up or a pending target must be checked after that row.
     */
    void fillLayoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState) {
        ItemResult itemResult = new ItemResult();
        View nextView = layoutState.getNextView(recycler);
        ViewGroup.LayoutParams layoutParams = nextView.getLayoutParams();
        // A WRAP_CONTENT width is replaced by the layout's full width before measuring, changing
        // the child's params in place.
        if (layoutParams.width == -2) {
            layoutParams.width = getWidth();
        }
        measureChildWithMargins(nextView, 0, 0);
        if (layoutState.layoutDirection == 1) {
            itemResult.marginedSize = this.orientationHelper.getDecoratedMeasurementOther(nextView);
            itemResult.measuredSize = this.orientationHelper.getDecoratedMeasurement(nextView);
            layoutState.remainingSpan -= itemResult.marginedSize;
            if (layoutState.remainingSpan < 0) {
                if (layoutState.rowItems.size() > 0) {
                    layoutRow(1);
                    layoutState.available -= layoutState.rowSize;
                }
                if (layoutState.available <= 0 || (this.offsetRestorePending && this.rowLaidOut) || (this.scrollToPositionPending && this.rowLaidOut)) {
                    recycler.recycleView(nextView);
                    layoutState.currentPosition--;
                    return;
                }
                addView(nextView);
            } else {
                addView(nextView);
            }
            layoutItemForward(state, layoutState, itemResult, nextView);
        } else {
            // A backward fill reuses the cached result from the earlier forward layout, so the
            // item must already have one; its consumedSpace gives the row size.
            itemResult = layoutState.itemResults.get(getPosition(nextView));
            layoutState.rowSize = itemResult.consumedSpace;
            // rowSpanEnd 0 means no row is being rebuilt yet, so its span is seeded from this
            // item's cached boundary, measured from the start padding.
            if (layoutState.rowSpanEnd == 0) {
                int span = itemResult.boundary - this.orientationHelper.getStartPaddingOther();
                layoutState.rowSpanEnd = span;
                layoutState.remainingSpan = span;
                layoutState.spanPosition = span;
            }
            layoutState.remainingSpan -= itemResult.marginedSize;
            // Overflow means the row being rebuilt is complete. It is placed and charged to
            // available, and if no space is left the view is recycled with currentPosition stepped
            // forward again.
            if (layoutState.remainingSpan < 0) {
                layoutRow(-1);
                layoutState.available -= layoutState.rowSize;
                if (layoutState.available <= 0) {
                    recycler.recycleView(nextView);
                    layoutState.currentPosition++;
                    return;
                }
                // Adding at index 0 keeps the children ordered by adapter position while
                // prepending.
                addView(nextView, 0);
            } else {
                addView(nextView, 0);
            }
            layoutItemBackward(layoutState, itemResult, nextView);
        }
    }

    /**
     * Both objects are created lazily, so layout, scroll and anchor code can call this before use;
     * the helper is built once for the fixed orientation.
     */
    void ensureLayoutState() {
        if (this.layoutState == null) {
            this.layoutState = createLayoutState();
        }
        if (this.orientationHelper == null) {
            this.orientationHelper = GridOrientationHelper.createForOrientation(this, this.orientation);
        }
    }

    LayoutState createLayoutState() {
        return new LayoutState();
    }

    /**
     * Besides answering the query, this sets the availability flags so that only the vertical axis
     * counts as scrollable; canScrollHorizontally does the reverse for orientation 1.
     */
    public boolean canScrollVertically() {
        if (this.orientation != 2) {
            return false;
        }
        this.verticalScrollAvailable = true;
        this.horizontalScrollAvailable = false;
        return true;
    }

    public boolean canScrollHorizontally() {
        if (this.orientation != 1) {
            return false;
        }
        this.horizontalScrollAvailable = true;
        this.verticalScrollAvailable = false;
        return true;
    }

    @Override
    public int getOffsetX() {
        return this.scrollX;
    }

    @Override
    public int getOffsetY() {
        return this.scrollY;
    }

    /**
     * Stores only the offset for the scrolling axis. After a completed layout, the offset is
     * resolved to pixels, clamped at 0 and applied as a delta from the current scroll, so going
     * from scrollY 300 to a target of 100 gives -200. Only the distance scrollByDelta actually
     * moves is added. Before a layout has completed, the request is deferred to onLayoutChildren
     * and the next fill.
     */
    @Override
    public void setContentOffset(long longX, long longY) {
        if (this.orientation == 1) {
            this.offsetX = longX;
        } else {
            this.offsetY = longY;
        }
        if (this.layoutCompleted) {
            int xOffset = (int) FlexLayout.SizeSpec.resolveSize(this.offsetX, 268435456L, this.recyclerView.getMeasuredWidth());
            int yOffset = (int) FlexLayout.SizeSpec.resolveSize(this.offsetY, 268435456L, this.recyclerView.getMeasuredHeight());
            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }
            if (this.orientation == 1) {
                if (xOffset > this.scrollX) {
                    xOffset -= this.scrollX;
                } else {
                    xOffset = -(this.scrollX - xOffset);
                }
                // Makes the next onLayoutChildren return without relaying the views placed by this
                // direct scroll.
                this.fillEnabled = true;
                int x = scrollByDelta(xOffset, true);
                this.scrollX += x;
            } else if (this.orientation == 2) {
                if (yOffset > this.scrollY) {
                    yOffset -= this.scrollY;
                } else {
                    yOffset = -(this.scrollY - yOffset);
                }
                this.fillEnabled = true;
                int y = scrollByDelta(yOffset, true);
                this.scrollY += y;
            }
        } else {
            this.offsetRestorePending = true;
            this.pendingOffsetResolve = true;
        }
    }

    /**
     * No scrolling happens while the pull helper reports itself active. Otherwise the content
     * scrolls by up to dy, scrollY gains the distance actually moved, and the listener is checked.
     */
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        PullPushTouchHandler pullPushTouchHandler = this.recyclerView.pullHelper;
        if (pullPushTouchHandler != null && pullPushTouchHandler.isActive()) {
            return 0;
        }
        this.scrollDirection = 1;
        int y = scrollByDelta(dy, true);
        int newScrollY = this.scrollY + y;
        this.scrollY = newScrollY;
        if (this.scrollEventListener != null && this.verticalScrollAvailable) {
            // Begin and end fire only when the scroll crosses the threshold since the last check.
            // With beginY 0, moving back from 40 to 0 fires onReachedBegin, but later backward
            // scrolls at 0 do not, because lastScrollY is no longer above beginY.
            if (dy < 0 && this.lastScrollY > this.beginY && this.beginY >= newScrollY) {
                this.scrollEventListener.onReachedBegin(this.scrollDirection);
            } else if (dy > 0 && this.lastScrollY < this.endY && newScrollY >= this.endY) {
                this.scrollEventListener.onReachedEnd(this.scrollDirection);
            }
            // Without an end threshold, the end is reported whenever the last adapter item has
            // been laid out and the last child's bottom sits exactly at the padded end.
            if (this.endY == -1 && this.layoutState.currentPosition == state.getItemCount() && getDecoratedBottom(getChildAt(getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
                this.scrollEventListener.onReachedEnd(this.scrollDirection);
            }
            this.lastScrollY = this.scrollY;
        }
        return y;
    }

    /**
     * Horizontal counterpart of scrollVerticallyBy; here the threshold crossing is checked only
     * when endX is set.
     */
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        PullPushTouchHandler pullPushTouchHandler = this.recyclerView.pullHelper;
        if (pullPushTouchHandler != null && pullPushTouchHandler.isActive()) {
            return 0;
        }
        this.scrollDirection = 0;
        int x = scrollByDelta(dx, true);
        int newScrollX = this.scrollX + x;
        this.scrollX = newScrollX;
        if (this.scrollEventListener != null && this.horizontalScrollAvailable) {
            if (dx < 0 && this.lastScrollX > this.beginX && this.beginX >= newScrollX) {
                this.scrollEventListener.onReachedBegin(this.scrollDirection);
            } else if (dx > 0 && this.endX != -1 && this.lastScrollX < this.endX && newScrollX >= this.endX) {
                this.scrollEventListener.onReachedEnd(this.scrollDirection);
            }
            if (this.endX == -1 && this.layoutState.currentPosition == state.getItemCount() && getDecoratedRight(getChildAt(getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
                this.scrollEventListener.onReachedEnd(this.scrollDirection);
            }
            this.lastScrollX = this.scrollX;
        }
        return x;
    }

    /**
     * Scrolls by delta along the scrolling axis and returns the signed distance actually moved.
     * consumed is the space already laid out beyond the edge plus what fill adds, and the move is
     * capped at it. With delta 50, 20 pixels beyond the edge and a new 100-pixel row, consumed is
     * 120 and the full 50 is scrolled; with no items left, consumed stays 20 and only 20 is
     * scrolled.
     */
    int scrollByDelta(int delta, boolean canUseExistingSpace) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        ensureLayoutState();
        int layoutDirection = delta > 0 ? 1 : -1;
        int absDy = Math.abs(delta);
        updateLayoutState(layoutDirection, absDy, canUseExistingSpace);
        int freeScroll = this.layoutState.scrollingOffset;
        int consumed = freeScroll + fill(this.lastRecycler, this.layoutState, this.lastState);
        // When nothing is consumed, scrolling on this axis is turned off until a later scroll
        // consumes space.
        if (consumed <= 0) {
            if (this.orientation == 2) {
                this.verticalScrollAvailable = false;
            } else {
                this.horizontalScrollAvailable = false;
            }
        } else if (this.orientation == 2) {
            this.verticalScrollAvailable = true;
        } else {
            this.horizontalScrollAvailable = true;
        }
        if (consumed < 0) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
            return 0;
        }
        // The result is delta itself when enough was consumed, otherwise consumed with delta's
        // sign; children move opposite to it.
        int scrolled = absDy > consumed ? layoutDirection * consumed : delta;
        this.orientationHelper.offsetChildren(-scrolled);
        return scrolled;
    }

    @Override
    public boolean allowsHorizontalScroll() {
        return this.horizontalScrollAvailable;
    }

    @Override
    public boolean allowsVerticalScroll() {
        return this.verticalScrollAvailable;
    }

    @Override
    public void setBeginOffset(long xBeginOffset, long yBeginOffset) {
        this.xBeginOffset = xBeginOffset;
        this.yBeginOffset = yBeginOffset;
    }

    @Override
    public void setEndOffset(long xEndOffset, long yEndOffset) {
        this.xEndOffset = xEndOffset;
        this.yEndOffset = yEndOffset;
    }

    @Override
    public void setScrollEventListener(CollectionView.ScrollEventListener scrollEventListener) {
        this.scrollEventListener = scrollEventListener;
    }

    @Override
    public void attachChild(View widget) {
    }

    public View getFirstChild() {
        return getChildAt(0);
    }

    public View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public void setItemDisplayListener(CollectionView.ItemDisplayListener itemDisplayListener) {
        this.itemDisplayListener = itemDisplayListener;
    }

    @Override
    public int orientation() {
        return this.orientation;
    }

    /**
     * Called for each child that layoutRow places, forward or backward. The child's tag must be a
     * SegmentRowAdapter.RowHolder, and it is cast even when no listener is set.
     */
    public void notifyItemDisplayed(int position, View child) {
        SegmentRowAdapter.RowHolder viewHolder = (SegmentRowAdapter.RowHolder) child.getTag();
        if (this.itemDisplayListener != null) {
            this.itemDisplayListener.onItemDisplayed(position, viewHolder.cloneBox);
        }
    }

    public int getTotalSpaceOther() {
        return this.orientationHelper.getTotalSpaceOther();
    }

    public int getTotalSpaceWithoutPadding() {
        return this.orientationHelper.getTotalSpaceWithoutPadding();
    }

    @Override
    public boolean isReversed() {
        View child = getFirstChild();
        int position = getPosition(child);
        if (position == 0) {
            ItemResult itemResult = this.layoutState.itemResults.get(position);
            int childStartPoint = child.getLeft() - itemResult.spaceOffset;
            return childStartPoint >= 0;
        }
        return false;
    }

    @Override
    public boolean isItemVisible() {
        View child = getFirstChild();
        int position = getPosition(child);
        if (position == 0) {
            ItemResult itemResult = this.layoutState.itemResults.get(position);
            int childStartPoint = child.getTop() - itemResult.spaceOffset;
            return childStartPoint >= 0;
        }
        return false;
    }

    @Override
    public boolean isFlexWrap() {
        View child = getLastChild();
        int position = getPosition(child);
        if (position == this.lastState.getItemCount() - 1) {
            ItemResult itemResult = this.layoutState.itemResults.get(position);
            int childEndPoint = getDecoratedRight(child) + itemResult.spaceOffset;
            return childEndPoint <= this.orientationHelper.getEndAfterPadding();
        }
        return false;
    }

    @Override
    public boolean isLayoutReady() {
        View child = getLastChild();
        int position = getPosition(child);
        if (position == this.lastState.getItemCount() - 1) {
            ItemResult itemResult = this.layoutState.itemResults.get(position);
            int childEndPoint = getDecoratedBottom(child) + itemResult.spaceOffset;
            return childEndPoint <= this.orientationHelper.getEndAfterPadding();
        }
        return false;
    }

    /**
     * Walks the children from start toward end (exclusive) and returns the first one whose row,
     * widened by spaceOffset on both sides, overlaps the padded viewport. Failing that, it returns
     * the first valid child outside the viewport, then the first child flagged as removed.
     * Children outside the adapter range are skipped, but each child's cached result is read
     * before that check.
     */
    View findReferenceChildInRange(int start, int end, int itemCount) {
        ensureLayoutState();
        View invalidMatch = null;
        View outOfBoundsMatch = null;
        int boundsStart = this.orientationHelper.getStartAfterPadding();
        int boundsEnd = this.orientationHelper.getEndAfterPadding();
        int diff = end > start ? 1 : -1;
        for (int i = start; i != end; i += diff) {
            View childAt = getChildAt(i);
            int position = getPosition(childAt);
            ItemResult itemResult = this.layoutState.itemResults.get(position);
            int spaceOffset = itemResult.spaceOffset;
            if (position >= 0 && position < itemCount) {
                if (((RecyclerView.LayoutParams) childAt.getLayoutParams()).isItemRemoved()) {
                    if (invalidMatch == null) {
                        invalidMatch = childAt;
                    }
                } else {
                    if (this.orientationHelper.getDecoratedStart(childAt) - spaceOffset < boundsEnd && this.orientationHelper.getDecoratedEnd(childAt) + spaceOffset >= boundsStart) {
                        return childAt;
                    }
                    if (outOfBoundsMatch == null) {
                        outOfBoundsMatch = childAt;
                    }
                }
            }
        }
        return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
    }

    /**
     * Lays out items until available space or the items run out, and returns the space consumed,
     * which is the starting available minus what is left, so overshoot by the last row counts.
     * While a restore or a position target is pending, the loop runs past the viewport. After each
     * finished row the loop checks the target, and a full page that ends before the target has its
     * views dropped.
     */
    int fill(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state) {
        boolean stopOnFocusable = false;
        int start = layoutState.available;
        // For scroll fills, recycling happens before new views are added. A negative available
        // shrinks scrollingOffset to the real scroll distance: scrolling 10 with 20 pixels beyond
        // the edge gives available -10 and scrollingOffset 10.
        if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
            if (layoutState.available < 0) {
                layoutState.scrollingOffset += layoutState.available;
            }
            recycleByLayoutState(recycler, layoutState);
        }
        while ((layoutState.available > 0 || this.offsetRestorePending || this.scrollToPositionPending) && layoutState.hasMoreItems(state)) {
            if (this.offsetRestorePending) {
                int size = this.layoutState.itemResults.size();
                // rowLaidOut is cleared here so each finished row is checked once.
                if (size > 0 && this.rowLaidOut) {
                    this.rowLaidOut = false;
                    int lastItemBoundary = this.layoutState.offset;
                    boolean bPageComplete = false;
                    // A page counts as complete when available is used up; available is then
                    // refilled with a page so the loop goes on.
                    if (this.layoutState.available <= 0) {
                        bPageComplete = true;
                        this.layoutState.available = this.orientationHelper.getEndAfterPadding();
                    }
                    // If the rows so far end before the scroll offset, the page lies wholly before
                    // the target and its views are dropped. Once the rows reach past the offset
                    // plus a viewport, the children are shifted back by the offset and filling
                    // stops.
                    if (lastItemBoundary < getCurrentScrollOffset() && bPageComplete && layoutState.hasMoreItems(state)) {
                        removeAndRecycleAllViews(recycler);
                    } else if (lastItemBoundary >= getCurrentScrollOffset() + this.orientationHelper.getEndAfterPadding()) {
                        this.offsetRestorePending = false;
                        this.orientationHelper.offsetChildren(-getCurrentScrollOffset());
                        break;
                    }
                }
            }
            if (this.scrollToPositionPending) {
                int size = this.layoutState.itemResults.size();
                if (size > 0 && this.rowLaidOut) {
                    this.rowLaidOut = false;
                    boolean bPageComplete = false;
                    if (this.layoutState.available <= 0) {
                        bPageComplete = true;
                        this.layoutState.available = this.orientationHelper.getEndAfterPadding();
                    }
                    int currentPosition = this.layoutState.currentPosition;
                    // While the target has not been fetched, full pages are dropped. Once
                    // currentPosition passes the target, the scroll offset comes from its cached
                    // rectangle and the offset restore takes over positioning.
                    if (currentPosition <= this.targetPosition && bPageComplete) {
                        removeAndRecycleAllViews(recycler);
                    } else if (currentPosition > this.targetPosition) {
                        this.scrollToPositionPending = false;
                        ItemResult itemResult = this.layoutState.itemResults.get(this.targetPosition);
                        if (this.orientation == 1) {
                            // When every item has been laid out, the target is placed so that its
                            // end, including spaceOffset, meets the end of the viewport's content
                            // space instead of its start.
                            if (this.layoutState.currentPosition == state.getItemCount()) {
                                int right = itemResult.right + itemResult.spaceOffset;
                                this.scrollX = right - this.orientationHelper.getTotalSpaceWithoutPadding();
                            } else {
                                this.scrollX = itemResult.left;
                            }
                        } else if (this.layoutState.currentPosition == state.getItemCount()) {
                            int bottom = itemResult.bottom + itemResult.spaceOffset;
                            this.scrollY = bottom - this.orientationHelper.getTotalSpaceWithoutPadding();
                        } else {
                            this.scrollY = itemResult.top;
                        }
                        this.offsetRestorePending = true;
                    }
                }
            }
            fillLayoutChunk(recycler, state, layoutState);
        }
        // A restore still pending after the loop means the items or the space ran out first.
        // pageStartPoint is the scroll offset at which the reached content end meets the padded
        // end: rows reaching 1500 with the padded end at 600 give 900.
        if (this.offsetRestorePending) {
            this.offsetRestorePending = false;
            int lastItemBoundary = this.layoutState.offset;
            int pageStartPoint = lastItemBoundary - this.orientationHelper.getEndAfterPadding();
            // With every item laid out and the first row starting after pageStartPoint, the gap is
            // closed by scrolling backward by the difference.
            if (!layoutState.hasMoreItems(state) && pageStartPoint > 0) {
                int position = getPosition(getChildAt(0));
                ItemResult itemResult = this.layoutState.itemResults.get(position);
                if (this.orientation == 2) {
                    int top = itemResult.top - itemResult.spaceOffset;
                    if (top > pageStartPoint) {
                        int dY = top - pageStartPoint;
                        scrollByDelta(-dY, false);
                    }
                } else {
                    int left = itemResult.left - itemResult.spaceOffset;
                    if (left > pageStartPoint) {
                        int dX = left - pageStartPoint;
                        scrollByDelta(-dX, false);
                    }
                }
            }
            // A scroll offset beyond pageStartPoint is clamped to it, so a requested 1200 becomes
            // 900 in the example above; in both branches the children are shifted back by the
            // final offset.
            if (pageStartPoint > 0 && getCurrentScrollOffset() > pageStartPoint) {
                if (this.orientation == 2) {
                    this.scrollY = pageStartPoint;
                } else {
                    this.scrollX = pageStartPoint;
                }
                this.orientationHelper.offsetChildren(-getCurrentScrollOffset());
            } else {
                this.orientationHelper.offsetChildren(-getCurrentScrollOffset());
            }
        }
        // A position scroll still pending after the loop is resolved as it is inside the loop,
        // then the children are shifted by the new offset.
        if (this.scrollToPositionPending) {
            this.scrollToPositionPending = false;
            ItemResult itemResult = this.layoutState.itemResults.get(this.targetPosition);
            if (this.orientation == 1) {
                if (this.layoutState.currentPosition == state.getItemCount()) {
                    int right = itemResult.right + itemResult.spaceOffset;
                    this.scrollX = right - this.orientationHelper.getTotalSpaceWithoutPadding();
                } else {
                    this.scrollX = itemResult.left;
                }
            } else if (this.layoutState.currentPosition == state.getItemCount()) {
                int bottom = itemResult.bottom + itemResult.spaceOffset;
                this.scrollY = bottom - this.orientationHelper.getTotalSpaceWithoutPadding();
            } else {
                this.scrollY = itemResult.top;
            }
            this.orientationHelper.offsetChildren(-getCurrentScrollOffset());
        }
        return start - layoutState.available;
    }
}
