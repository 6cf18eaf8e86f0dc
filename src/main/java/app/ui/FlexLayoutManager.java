/*
 * Positions RecyclerView children at rectangles computed by a separate flex engine (flexEngine)
 * and scrolls them freely on two axes, keeping its own scrollX/scrollY instead of relying on
 * RecyclerView's linear fill. onLayoutChildren asks the engine for child rectangles and a content
 * size, then clamps the scroll offsets to it. Each scroll step moves the attached children by the
 * delta, then scrollByOffset shifts the cached rectangles of detached positions, lays out those
 * that come into view and recycles those that leave. positionRects (adapter position to Rect) and
 * removedPositions (positions with a rectangle but no attached view) are the shared state, and the
 * range-change callbacks renumber their keys. Offsets given as long specs are resolved against the
 * measured size once layout has completed; before that they are stored and applied in the next
 * onLayoutChildren.
 */
package app.ui;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Passes itself as the first argument to every flexEngine call.
 */
public class FlexLayoutManager extends BaseFlexLayoutManager implements ChildSource {
    private PullRefreshRecyclerView          recyclerView;
    private CollectionView.ItemDisplayListener itemDisplayListener;
    /**
     * Read only by getItemId.
     */
    private long                             maxOffset   = 536870912L;
    private Rect                             visibleRect = new Rect();
    /**
     * -1 means setContentSize has not been called; a fixed content size applies only when both
     * values differ from -1.
     */
    private int     contentWidth = -1;
    private int     contentHeight = -1;
    /**
     * Recomputed from visibleRect at the end of each onLayoutChildren, so the content-size checks
     * in the next full layout compare against the previous pass's viewport.
     */
    int             viewportWidth;
    int             viewportHeight;
    /**
     * Scroll offsets are clamped to the range 0..maxScroll on each axis.
     */
    int             maxScrollX;
    int             maxScrollY;
    int             scrollX;
    int             scrollY;
    /**
     * From canScrollHorizontally and canScrollVertically: 1 scrolls both axes, 2 only vertically,
     * 3 only horizontally.
     */
    int             scrollDirection = 1;
    int             mode            = 0;
    int             forwardDirection = 1;
    int             scrollDir; // forwardDirection while scrolling forward, otherwise 0
    /**
     * Spec values kept until they can be resolved against the measured size.
     */
    public long     pendingX;
    public long     pendingY;
    /**
     * Set by onRangeChanged so the next onLayoutChildren calls layoutInserted instead of
     * rebuilding every child.
     */
    boolean         needsLayout;
    boolean         pendingOffsetSet;
    /**
     * Set by reset so that exactly one following onRangeChanged is ignored.
     */
    boolean         suppressChange;
    int             changeIndex;
    int             changeCount;
    /**
     * Also passed to the scroll listener callbacks along with the edge that was reached.
     */
    int             scrollTrigger = 1;   // 0 - horizontal, 1 - vertical
    /**
     * Two elements, width then height; widened to at least the viewport in onLayoutChildren.
     */
    int[]           contentSize;
    /**
     * Stored by each non-empty onLayoutChildren and reused by setContentOffset, scrollToPosition,
     * onRangeRemoved and relayoutFromPosition, which receive no recycler of their own; they stay
     * null until the first such layout.
     */
    RecyclerView.Recycler recycler;
    RecyclerView.State    state;
    /**
     * Clamped offset after the previous scroll step, so edge events fire only when a threshold is
     * crossed, not on every step past it.
     */
    int             prevScrollX = 0;
    int             prevScrollY = 0;
    /**
     * Begin and end thresholds in pixels, resolved from the begin and end offset specs; an end
     * value of -1 makes reaching maxScroll itself fire onReachedEnd.
     */
    int             scrollStartX = 0;
    int             scrollStartY = 0;
    int             scrollEndX = -1;
    int             scrollEndY = -1;
    long            beginOffsetX = 0;
    long            beginOffsetY = 0;
    /**
     * -1 means no end offset has been given for that axis.
     */
    long            endOffsetX = -1;
    long            endOffsetY = -1;
    private CollectionView.ScrollEventListener scrollEventListener;
    /**
     * Holds boxed Integers, so removals go through remove(Object) to delete by value rather than
     * by list index.
     */
    ArrayList<Integer> removedPositions = new ArrayList<Integer>();
    SparseArray        positionRects = new SparseArray();
    private CallbackHelper flexEngine;
    /**
     * Views queued by attachChild; the next onLayoutChildren relays out only these views and
     * returns.
     */
    HashSet         dirtyViews = new HashSet();

    public FlexLayoutManager(PullRefreshRecyclerView recyclerView) {
        int sizeSpecCounter = FlexLayout.SizeSpec.counter;
        this.recyclerView = recyclerView;
        flexEngine = CallbackHelper.create(1);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children get wrap_content params; their real size comes from measuring in
        // getChildBounds.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                                       RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs one of four paths: skip once when fillEnabled is set, relayout only the queued dirty
     * views, clear everything when the adapter is empty, or lay out through the engine
     * (incrementally after an insertion, otherwise from scratch) and then clamp the scroll offsets
     * to the new content size.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getLogger().log(0, "KonyFlexLayoutManager", "onLayoutChildren");

        // fillEnabled is set by scrollToPosition and onRangeRemoved, which already moved or
        // removed the views themselves; the following layout pass is swallowed so it does not
        // rebuild them.
        if (fillEnabled) {
            fillEnabled = false;
            return;
        }

        // An offset requested before layout completed is applied here, converted from a spec to
        // pixels against the measured size.
        if (pendingOffsetSet) {
            scrollX = (int) FlexLayout.SizeSpec.resolveSize(pendingX, 268435456L, recyclerView.getMeasuredWidth());
            scrollY = (int) FlexLayout.SizeSpec.resolveSize(pendingY, 268435456L, recyclerView.getMeasuredHeight());
            pendingOffsetSet = false;
        }

        // Thresholds are resolved again on every layout so they follow size changes; end
        // thresholds are resolved only for an axis whose end offset is not -1.
        scrollStartX = (int) FlexLayout.SizeSpec.resolveSize(beginOffsetX, 268435456L, recyclerView.getMeasuredWidth());
        scrollStartY = (int) FlexLayout.SizeSpec.resolveSize(beginOffsetY, 268435456L, recyclerView.getMeasuredHeight());

        if (endOffsetX != -1) {
            scrollEndX = (int) FlexLayout.SizeSpec.resolveSize(endOffsetX, 268435456L, recyclerView.getMeasuredWidth());
        }

        if (endOffsetY != -1) {
            scrollEndY = (int) FlexLayout.SizeSpec.resolveSize(endOffsetY, 268435456L, recyclerView.getMeasuredHeight());
        }

        int childCount = getChildCount();
        int dirtyCount = dirtyViews.size();
        // Needs attached children; each dirty view is relaid by the engine at the current scroll
        // offset and its cached rectangle updated from its new bounds, and the method returns
        // without touching other views or clamping the scroll.
        if (dirtyCount > 0 && childCount > 0) {
            for (Iterator<View> itr = dirtyViews.iterator(); itr.hasNext(); ) {
                View child = itr.next();
                int position = getPosition(child);
                if (position >= 0) {
                    flexEngine.relayoutChild(this, child, scrollX, scrollY);
                    Rect positionRect = (Rect)positionRects.get(position);
                    positionRect.left = child.getLeft();
                    positionRect.right = child.getRight();
                    positionRect.top = child.getTop();
                    positionRect.bottom = child.getBottom();
                }
            }
            // Cleared so the next layout runs the full path again.
            dirtyViews.clear();
            return;
        }

        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        this.recycler = recycler;
        this.state = state;

        // Incremental path: attached views and caches are kept, and onRangeChanged has already
        // shifted the cache keys above changeIndex by changeCount.
        if (needsLayout) {
            contentSize = flexEngine.layoutInserted(this, recycler,
                                       visibleRect, removedPositions, positionRects, changeIndex, changeCount, contentSize);
            needsLayout = false;
        }
        else {
            // Full path: every view is scrapped and both caches are rebuilt by the engine.
            detachAndScrapAttachedViews(recycler);

            removedPositions.clear();
            positionRects.clear();
            // getHitRect fills parent coordinates; zeroing left and top moves the origin to 0,0
            // while right and bottom keep their values.
            recyclerView.getHitRect(visibleRect);
            int dY = 0;
            int dX = 0;
            visibleRect.left = 0;
            visibleRect.top = 0;

            // With a fixed content size smaller than the previous viewport, the visible rectangle
            // is cut to it; e.g. content 300x2000 with a 400x800 viewport gives right 300 and
            // bottom unchanged. On the first layout the viewport fields are still 0, so the else
            // branch runs.
            if (contentWidth == -1 || contentHeight == -1) {
                visibleRect.right -= dX;
                visibleRect.bottom -= dY;
            }
            else {
                // setContentSize is valid so we adjust our content to the user's dimension
                if ((contentWidth < viewportWidth) || (contentHeight < viewportHeight)) {
                    if (contentWidth < viewportWidth) visibleRect.right = contentWidth;
                    if (contentHeight < viewportHeight) visibleRect.bottom = contentHeight;
                }
                else {
                    // both contentWidth and contentHeight are not smaller than viewportWidth and viewportHeight
                    Rect rect = visibleRect;
                    visibleRect = new Rect(0, 0, rect.right-rect.left, rect.bottom-rect.top);
                }
            }

            // The engine fills removedPositions and positionRects and returns the content size.
            contentSize = flexEngine.layoutChildren(this, recycler, state, visibleRect, removedPositions, positionRects);
        }

        // The viewport is taken from visibleRect as it stands after the branch above, so a cut
        // rectangle shrinks the viewport too.
        viewportWidth = visibleRect.right - visibleRect.left;
        viewportHeight = visibleRect.bottom - visibleRect.top;

        // Scroll size
        if (contentSize[0] < viewportWidth) {
            contentSize[0] = viewportWidth;
        }

        if (contentSize[1] < viewportHeight) {
            contentSize[1] = viewportHeight;
        }

        // A fixed content size overrides the engine's measured size but is still never smaller
        // than the viewport.
        if (contentWidth != -1 && contentHeight != -1) {
            contentSize[0] = contentWidth;
            contentSize[1] = contentHeight;
            if (contentWidth < viewportWidth) contentSize[0] = viewportWidth;
            if (contentHeight < viewportHeight) contentSize[1] = viewportHeight;
        }

        // Content is at least the viewport here, so this is the plain difference; e.g. content
        // 1200 wide with a 400 viewport gives maxScrollX 800.
        maxScrollX = Math.abs(contentSize[0] - viewportWidth);
        maxScrollY = Math.abs(contentSize[1] - viewportHeight);

        boolean realign = false;
        int d1 = 0;
        int d2 = 0;

        // When content shrank below the current offset, the overshoot is clamped away; e.g.
        // scrollX 900 with maxScrollX 800 gives d1 100, scrollX 800, and scrollByOffset(100, 0)
        // shifts the cached rectangles of detached positions by 100.
        if (scrollX > maxScrollX) {
            d1 = scrollX - maxScrollX;
            scrollX = maxScrollX;
            realign = true;
        }

        if (scrollY > maxScrollY) {
            d2 = scrollY - maxScrollY;
            scrollY = maxScrollY;
            realign = true;
        }

        if (realign) {
            scrollByOffset(d1, d2, recycler, state);
        }
    }

    /**
     * Refreshes the cached rectangle of each attached child from its current bounds, then removes
     * and recycles those outside visibleRect and records them in removedPositions. Removal is done
     * in a second loop because removing views while indexing with getChildAt would shift the
     * indexes.
     */
    private void recycleInvisibleViews(RecyclerView.Recycler recycler) {
        ArrayList<View> stackedRemoved = new ArrayList<View>();

        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            Rect positionRect = (Rect) positionRects.get(position);
            positionRect.left = child.getLeft();
            positionRect.right = child.getRight();
            positionRect.top = child.getTop();
            positionRect.bottom = child.getBottom();

            if (!positionRect.intersects(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom)) {
                // if rectangle is not within the visible range,
                // remove and recycle this view
                stackedRemoved.add(child);
                removedPositions.add(Integer.valueOf(position));
            }
        }

        n = stackedRemoved.size();
        for (int i = 0; i < n; i++) {
            View child = stackedRemoved.get(i);
            removeAndRecycleView(child, recycler);
        }
    }

    // lays out the views at removedPositions whose rectangles move into the visible range
    private void restoreRemovedViews(int dX, int dY, RecyclerView.Recycler recycler) {
        // Each detached rectangle is shifted by the same delta that offsetChildren applied to the
        // attached views, so both stay in one coordinate space; matches are collected and removed
        // afterwards because the loop indexes removedPositions.
        ArrayList<Integer> stackedRemoved = new ArrayList<Integer>();
        int n = removedPositions.size();
        for (int i = 0; i < n; i++) {
            int position = removedPositions.get(i);
            long childUnit = getChildUnit(position);
            Rect positionRect = (Rect) positionRects.get(position);
            positionRect.left += dX;
            positionRect.right += dX;
            positionRect.top += dY;
            positionRect.bottom += dY;

            if (positionRect.intersects(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom)) {
                positionRects.put(position, positionRect);

                // The view's tag must be a SegmentRowAdapter.RowHolder, whose cloneBox supplies
                // the flex params the engine applies the unit to and lays out with.
                View child = recycler.getViewForPosition(position);
                SegmentRowAdapter.RowHolder vh = (SegmentRowAdapter.RowHolder)child.getTag();
                flexEngine.applyUnit(this, child, vh.cloneBox.flexParams, childUnit);
                flexEngine.layoutChild(this, child, vh.cloneBox.flexParams, positionRect);
                stackedRemoved.add(Integer.valueOf(position));
            }
        }

        n = stackedRemoved.size();
        for (int i = 0; i < n; i++) {
            // The Integer argument selects remove(Object), deleting by value.
            removedPositions.remove(stackedRemoved.get(i));
        }
    }

    /**
     * Before layoutCompleted the spec is only stored for onLayoutChildren. Afterwards it is
     * resolved, turned into a delta from the current offset and clamped; e.g. scrollX 100, target
     * 500, maxScrollX 300 gives delta 400, then offsetX = 300 - |500 - 400| = 200 and scrollX 300,
     * so children move left by 200.
     */
    @Override
    public void setContentOffset(long scrollOffsetX, long scrollOffsetY) {
        pendingX = scrollOffsetX;
        pendingY = scrollOffsetY;

        if (layoutCompleted) {
            int offsetX = (int) FlexLayout.SizeSpec.resolveSize(pendingX, 268435456L, recyclerView.getMeasuredWidth());
            int offsetY = (int) FlexLayout.SizeSpec.resolveSize(pendingY, 268435456L, recyclerView.getMeasuredHeight());

            if (offsetX > scrollX) {
                offsetX = offsetX - scrollX;
            }
            else {
                offsetX = -(scrollX - offsetX);
            }

            if (offsetY > scrollY) {
                offsetY = offsetY - scrollY;
            }
            else {
                offsetY = -(scrollY - offsetY);
            }

            if (offsetX == 0 && offsetY == 0) return;

            if (offsetX > 0) {
                scrollX += offsetX;
                if (scrollX > maxScrollX) {
                    offsetX = maxScrollX - Math.abs(scrollX-offsetX);
                    scrollX = maxScrollX;
                }
            }
            else {
                scrollX += offsetX;
                if (scrollX < 0) {
                    offsetX = -(scrollX-offsetX);
                    scrollX = 0;
                }
            }

            // Children move opposite to the offset change so content follows the new scroll
            // position.
            recyclerView.offsetChildrenHorizontal(-offsetX);

            if (offsetY > 0) {
                scrollY += offsetY;
                if (scrollY > maxScrollY) {
                    offsetY = maxScrollY - Math.abs(scrollY-offsetY);
                    scrollY = maxScrollY;
                }
            }
            else {
                scrollY += offsetY;
                if (scrollY < 0) {
                    offsetY = -(scrollY-offsetY);
                    scrollY = 0;
                }
            }

            recyclerView.offsetChildrenVertical(-offsetY);
            // The negated deltas match how the children moved, keeping the detached rectangles
            // aligned; this uses the recycler and state stored by the last layout.
            scrollByOffset(-offsetX, -offsetY, recycler, state);
        }
        else {
            pendingOffsetSet = true;
        }
    }

    @Override
    public int getOffsetX() {
        return scrollX;
    }

    @Override
    public int getOffsetY() {
        return scrollY;
    }

    /**
     * Works only after layout has completed and needs a cached rectangle for the position. The
     * destination is that rectangle's top-left in content coordinates; e.g. left 250 at scrollX
     * 100 gives destX 350 and offsetX -250, moving the item to x 0. With maxScrollX 300 the
     * overshoot of 50 is removed, giving offsetX -200 and scrollX 300. fillEnabled makes the next
     * onLayoutChildren skip its pass.
     */
    @Override
    public void scrollToPosition(int position) {
        if (layoutCompleted) {
            fillEnabled = true;

            int offsetX, offsetY;
            Rect positionRect = (Rect) positionRects.get(position);
            int destX = positionRect.left + scrollX;
            int destY = positionRect.top + scrollY;

            // get difference and update
            if (scrollX > destX) {
                offsetX = scrollX - destX;
            } else {
                offsetX = -(destX - scrollX);
            }
            if (scrollX > destY) {
                offsetY = scrollY - destY;
            } else {
                offsetY = -(destY - scrollY);
            }

            scrollX = destX;
            scrollY = destY;

            if (offsetX == 0 && offsetY == 0) return;

            if (scrollX > maxScrollX) {
                int d = scrollX - maxScrollX;
                if (offsetX > 0) {
                    offsetX = offsetX - d;
                } else {
                    offsetX = offsetX + d;
                }

                scrollX = maxScrollX;
            }

            recyclerView.offsetChildrenHorizontal(offsetX);

            if (scrollY > maxScrollY) {
                int d = scrollY - maxScrollY;
                if (offsetY > 0) {
                    offsetY = offsetY - d;
                } else {
                    offsetY = offsetY + d;
                }

                scrollY = maxScrollY;
            }

            recyclerView.offsetChildrenVertical(offsetY);
            scrollByOffset(offsetX, offsetY, recycler, state);
        }
    }

    @Override
    public void detachChild(View child) {

    }

    @Override
    public long getItemId() {
        return maxOffset;
    }

    @Override
    public boolean canScrollHorizontally() {
        return (scrollDirection == 1 || scrollDirection == 3);
    }

    @Override
    public boolean canScrollVertically() {
        return (scrollDirection == 1 || scrollDirection == 2);
    }

    @Override
    public int getHeaderCount() {
        return getWidth();
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getPosition2() {
        return getHeight();
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollHorizontalInternal(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollVerticalInternal(dy, recycler, state);
    }

    /**
     * Applies dx to scrollX, fires edge events, clamps to 0..maxScrollX and returns the clamped
     * amount, which RecyclerView takes as the distance actually scrolled; e.g. scrollX 750,
     * maxScrollX 800, dx 100 gives scrollX 800 and a return of 50.
     */
    int scrollHorizontalInternal(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0) return 0;

        if (dx > 0) scrollDir = forwardDirection; else scrollDir = 0;
        scrollTrigger = 0;

        if (scrollDir == forwardDirection) {
            scrollX += dx;
            // Runs before clamping, and allowsVerticalScroll tests the unclamped scrollX, so a
            // step that passes maxScrollX skips this threshold check.
            if (scrollEventListener != null && allowsVerticalScroll()) {
                if (prevScrollX < scrollEndX && scrollX >= scrollEndX)
                    scrollEventListener.onReachedEnd(scrollTrigger);
            }

            if (scrollX > maxScrollX) {
                // |scrollX - dx| is the offset before this step, so dx becomes the distance left
                // to the edge.
                dx = maxScrollX - Math.abs(scrollX-dx);
                scrollX = maxScrollX;
            }

            // With no end threshold, arriving at maxScrollX from any other offset fires
            // onReachedEnd.
            if (scrollEventListener != null && scrollEndX == -1) {
                if (prevScrollX != maxScrollX && scrollX == maxScrollX)
                    scrollEventListener.onReachedEnd(scrollTrigger);
            }
        }
        else {
            scrollX += dx;
            if (scrollEventListener != null && allowsVerticalScroll()) {
                // Fires when the offset moves from above scrollStartX to at or below it.
                if (prevScrollX > scrollStartX && scrollStartX >= scrollX)
                    scrollEventListener.onReachedBegin(scrollTrigger);
            }

            if (scrollX < 0) {
                // Limits the move to the offset before the step; e.g. old offset 30 with dx -50
                // gives scrollX -20, then dx -30 and scrollX 0.
                dx = -(scrollX-dx);
                scrollX = 0;
            }

            if (scrollEventListener != null && scrollStartX == -1) {
                if (prevScrollX != 0 && scrollX == 0)
                    scrollEventListener.onReachedBegin(scrollTrigger);
            }
        }

        // Stored after clamping, so the next step compares against the real offset.
        prevScrollX = scrollX;

        // invert the sign so the content seen on the screen will scroll in the same
        // direction as the gesture
        recyclerView.offsetChildrenHorizontal(-dx);
        // Cached rectangles are shifted by the same negated delta as the children.
        scrollByOffset(-dx, 0, recycler, state);
        return dx;
    }

    /**
     * Mirrors scrollHorizontalInternal on the y axis; the threshold checks are gated by
     * allowsHorizontalScroll, which tests scrollY.
     */
    int scrollVerticalInternal(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0) return 0;

        if (dy > 0) scrollDir = forwardDirection; else scrollDir = 0;
        scrollTrigger = 1;

        if (scrollDir == forwardDirection) {
            scrollY += dy;
            if (scrollEventListener != null && allowsHorizontalScroll()) {
                if (prevScrollY < scrollEndY && scrollY >= scrollEndY)
                    scrollEventListener.onReachedEnd(scrollTrigger);
            }

            if (scrollY > maxScrollY) {
                dy = maxScrollY - Math.abs(scrollY-dy);
                scrollY = maxScrollY;
            }

            if (scrollEventListener != null && scrollEndY == -1) {
                if (prevScrollY != maxScrollY && scrollY == maxScrollY)
                    scrollEventListener.onReachedEnd(scrollTrigger);
            }
        }
        else {
            scrollY += dy;
            if (scrollEventListener != null && allowsHorizontalScroll()) {
                if (prevScrollY > scrollStartY && scrollStartY >= scrollY)
                    scrollEventListener.onReachedBegin(scrollTrigger);
            }

            if (scrollY < 0) {
                dy = -(scrollY-dy);
                scrollY = 0;
            }

            if (scrollEventListener != null && scrollStartY == -1) {
                if (prevScrollY != 0 && scrollY == 0)
                    scrollEventListener.onReachedBegin(scrollTrigger);
            }
        }

        prevScrollY = scrollY;

        // invert the sign so the content seen on the screen will scroll in the same
        // direction as the gesture
        recyclerView.offsetChildrenVertical(-dy);
        scrollByOffset(0, -dy, recycler, state);
        return dy;
    }

    /**
     * Order matters: recycleInvisibleViews records rectangles from bounds the children already
     * have after the offset, so running it first would let restoreRemovedViews shift the
     * just-recorded rectangles by the delta a second time.
     */
    public void scrollByOffset(int dX, int dY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        restoreRemovedViews(dX, dY, recycler);
        recycleInvisibleViews(recycler);
    }

    /**
     * Each adapter accessor casts the RecyclerView's adapter to SegmentRowAdapter, so any other
     * adapter type throws ClassCastException.
     */
    public FlexLayout.FlexLayoutParams getFlexParams(int position) {
        SegmentRowAdapter s = (SegmentRowAdapter)recyclerView.getAdapter();
        return s.getSegmentItem(position);
    }

    public long getChildUnit(int position) {
        SegmentRowAdapter s = (SegmentRowAdapter)recyclerView.getAdapter();
        return s.getItemUnit(position);
    }

    public boolean isChildFlex(int position) {
        SegmentRowAdapter s = (SegmentRowAdapter)recyclerView.getAdapter();
        return s.isRowSelectable(position);
    }

    @Override
    public void setItemDisplayListener(CollectionView.ItemDisplayListener listener) {
        itemDisplayListener = listener;
    }

    /**
     * The view's tag must be a RowHolder; without a listener nothing is reported.
     */
    public void onItemDisplayed(View view) {
        SegmentRowAdapter.RowHolder vh = (SegmentRowAdapter.RowHolder) view.getTag();
        if (itemDisplayListener != null) {
            itemDisplayListener.onItemDisplayed(vh.getAdapterPosition(), vh.cloneBox);
        }
    }

    /**
     * Takes effect on the next full layout, and only when both values differ from -1.
     */
    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    @Override
    public int orientation() {
        return 3;
    }

    @Override
    public boolean isReversed() {
        return isAtStart();
    }

    @Override
    public boolean isItemVisible() {
        return isAtHome();
    }

    @Override
    public boolean isFlexWrap() {
        return isAtEnd();
    }

    @Override
    public boolean isLayoutReady() {
        return isAtFinish();
    }

    /**
     * Mode 1 and 3 report the horizontal edge, mode 2 the vertical one; isAtHome and isAtFinish
     * instead use the vertical edge in mode 1, so in two-axis mode the two pairs cover different
     * axes.
     */
    public boolean isAtStart() {
        if (scrollDirection == 3 || scrollDirection == 1) {
            return (scrollX == 0);
        }
        else if (scrollDirection == 2) {
            return (scrollY == 0);
        }

        return false;
    }

    public boolean isAtEnd() {
        if (scrollDirection == 3 || scrollDirection == 1) {
            // Clamping keeps scrollX at or below maxScrollX, so this is true exactly at the edge.
            return (scrollX >= maxScrollX);
        }
        else if (scrollDirection == 2) {
            return (scrollY >= maxScrollY);
        }

        return false;
    }

    public boolean isAtHome() {
        if (scrollDirection == 3) {
            return (scrollX == 0);
        }
        else if (scrollDirection == 2 || scrollDirection == 1) {
            return (scrollY == 0);
        }

        return false;
    }

    public boolean isAtFinish() {
        if (scrollDirection == 3) {
            return (scrollX >= maxScrollX);
        }
        else if (scrollDirection == 2 || scrollDirection == 1) {
            return (scrollY >= maxScrollY);
        }

        return false;
    }

    /**
     * Tests the horizontal offset in modes 1 and 3; scrollHorizontalInternal calls it to fire
     * threshold events only while the new offset is off both horizontal edges.
     */
    @Override
    public boolean allowsVerticalScroll() {
        if (scrollDirection == 3 || scrollDirection == 1) {
            // true only while scrollX lies strictly between 0 and maxScrollX
            if (scrollX != 0 && scrollX < maxScrollX) {
                return (scrollX < maxScrollX);
            }
        }

        return false;
    }

    /**
     * Tests the vertical offset in modes 1 and 2, for the threshold events in
     * scrollVerticalInternal.
     */
    @Override
    public boolean allowsHorizontalScroll() {
        if (scrollDirection == 2 || scrollDirection == 1) {
            // true only while scrollY lies strictly between 0 and maxScrollY
            if (scrollY != 0 && scrollY < maxScrollY) {
                return (scrollY < maxScrollY);
            }
        }

        return false;
    }

    /**
     * Stored as specs and resolved to pixels on the next onLayoutChildren; until then the
     * previously resolved thresholds stay in use.
     */
    @Override
    public void setBeginOffset(long xBeginOffset, long yBeginOffset) {
        beginOffsetX = xBeginOffset;
        beginOffsetY = yBeginOffset;
    }

    /**
     * An axis given as -1 is not resolved in onLayoutChildren.
     */
    @Override
    public void setEndOffset(long xEndOffset, long yEndOffset) {
        endOffsetX = xEndOffset;
        endOffsetY = yEndOffset;
    }

    @Override
    public void setScrollEventListener(CollectionView.ScrollEventListener aScrollEventListener) {
        scrollEventListener = aScrollEventListener;
    }

    public void setScrollDirection(int aScrollDirection) {
        scrollDirection = aScrollDirection;
    }

    public int getScrollDirectionValue() {
        return scrollDirection;
    }

    /**
     * Only queues the view; the relayout happens in the next onLayoutChildren.
     */
    @Override
    public void attachChild(View widget) {
        dirtyViews.add(widget);
    }

    /**
     * Uses the recycler stored by the last full layout.
     */
    public void relayoutFromPosition(int start) {
        flexEngine.relayoutFrom(this, recycler, visibleRect, positionRects, start, removedPositions);
    }

    /**
     * Treats the change as count items inserted at index: cache keys from the top down to index
     * move up by count, highest first so no entry is overwritten before it moves. size()-1 is
     * taken as the highest key, so keys are expected to run 0..size-1; e.g. keys 0..4 with index 2
     * and count 3 become 0, 1, 5, 6, 7, leaving 2..4 for layoutInserted.
     */
    @Override
    public void onRangeChanged(int index, int count) {
        // Cleared so the layout pass that follows the change is not skipped.
        fillEnabled = false;

        if (getChildCount() == 0) return;

        // The first change after reset is swallowed.
        if (suppressChange) {
            suppressChange = false;
            return;
        }

        needsLayout = true;
        changeIndex = index;
        changeCount = count;
        int n = positionRects.size();
        int i = n - 1;
        while (i > index - 1) {
            Object positionRect = positionRects.get(i);
            if (positionRect != null) positionRects.remove(i);
            positionRects.put(i + count, positionRect);
            // Positions without a view are renumbered the same way so both caches keep matching
            // keys.
            int index2 = removedPositions.indexOf(Integer.valueOf(i));
            if (index2 != -1) {
                removedPositions.remove(index2);
                removedPositions.add(Integer.valueOf(i + count));
            }
            --i;
        }
    }

    /**
     * Drops the cache entries and views of the removed positions, then renumbers every higher key
     * down by count in ascending order, which is safe because each target key lies below its
     * source; e.g. keys 0..5 with index 1 and count 2 become 0..3. fillEnabled makes the following
     * layout pass skip, since views were removed here.
     */
    @Override
    public void onRangeRemoved(int index, int count) {
        if (getChildCount() == 0) return;
        fillEnabled = true; // turned off by onLayoutChildren

        changeIndex = index;
        changeCount = count;
        for (int i = index; i < index + count; i++) {
            Object positionRect = positionRects.get(i);
            if (positionRect != null) positionRects.remove(i);

            int index2 = removedPositions.indexOf(Integer.valueOf(i));
            if (index2 != -1) removedPositions.remove(index2);

            View view = findViewByPosition(i);
            // Uses the recycler stored by the last layout.
            if (view != null) removeAndRecycleView(view, recycler);
        }

        int size = positionRects.size();
        if (size > 0) {
            // SparseArray keeps keys sorted ascending, so the last key is the highest cached
            // position.
            int startIndex = positionRects.keyAt(size - 1);
            for (int i = index + count; i <= startIndex; i++) {
                Object positionRect = positionRects.get(i);
                if (positionRect != null) positionRects.remove(i);
                positionRects.put((i - count), positionRect);

                int index3 = removedPositions.indexOf(Integer.valueOf(i));
                if (index3 != -1) {
                    removedPositions.remove(index3);
                    removedPositions.add(Integer.valueOf(i - count));
                }
            }
        }
    }

    @Override
    public void reset() {
        // Scroll offsets return to 0 and all views are removed; positionRects is left as is.
        suppressChange = true; // turned off by onRangeChanged
        scrollX = scrollY = 0;
        removeAllViews();
        removedPositions.clear();
    }

    @Override
    public void clearCache() {
        reset();
    }

    /**
     * Measures the child at most as large as this manager unless it is GONE, in which case the
     * earlier measured size is used. The size is written into flexParams, which must be a
     * ViewGroup.LayoutParams for the cast to succeed, and returned as {width, height}.
     */
    @Override
    public int[] getChildBounds(View child, FlexLayout.FlexLayoutParams flexParams) {
        if (child.getVisibility() != View.GONE) {
            child.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                          View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
        }
        ((ViewGroup.LayoutParams) flexParams).width = child.getMeasuredWidth();
        ((ViewGroup.LayoutParams) flexParams).height = child.getMeasuredHeight();
        return new int[] { child.getMeasuredWidth(), child.getMeasuredHeight() };
    }
}
