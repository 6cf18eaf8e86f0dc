package app.ui;

import android.view.View;

import app.ui.FlexLayout.FlexFrame;
import app.ui.FlexLayout.FlexLayoutParams;

/**
 * Lays out a flex container's children (FlexLayout measures through it). For each visible child,
 * measureChild sizes it: applyWidth and applyHeight put a MeasureSpec into its frame (exact for a
 * given width or height, or for one that two edges fix: left and right, or centerX and an edge;
 * else at most the container's size), the child is measured with them, and the measured size,
 * kept within min and max, becomes the frame's size. Then applyItemInfo places it: applyLeft and
 * applyTop take centerX, left or right (centerY, top or bottom) against the container. Free form
 * (direction 1) places each child on its own; flow horizontal (3) and flow vertical (2) start each
 * child after the previous one, its left or top acting as the gap; the responsive grid (4) is
 * ResponsiveGridFlow.
 */
public class CallbackHelper {
    static final long UNSET = 9221120237041090560L;
    private static final CallbackHelper FREE_FORM = new CallbackHelper(1);
    private static final CallbackHelper FLOW_VERTICAL = new CallbackHelper(2);
    private static final CallbackHelper FLOW_HORIZONTAL = new CallbackHelper(3);

    private final int direction;

    protected CallbackHelper() {
        this(1);
    }

    private CallbackHelper(int direction) {
        this.direction = direction;
    }

    /** The layout of a container's direction: 2 flow vertical, 3 flow horizontal, 4 the grid, else free form. */
    public static CallbackHelper forDirection(int direction) {
        if (direction == 4) {
            return new ResponsiveGridFlow();
        }
        return direction == 2 ? FLOW_VERTICAL : direction == 3 ? FLOW_HORIZONTAL : FREE_FORM;
    }

    static boolean set(long spec) {
        return spec != UNSET;
    }

    static int px(long spec, long unit, int reference) {
        return (int) FlexLayout.SizeSpec.resolveSize(spec, unit, Math.max(reference, 0));
    }

    /** Measures every visible child and resolves its frame. */
    public void measure(FlexLayout container) {
        layoutLines(container);
    }

    /** Sizes and places each visible child in order. */
    public void layoutLines(ChildSource container) {
        View prev = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof FlexLayoutParams)) {
                continue;
            }
            FlexLayoutParams lp = (FlexLayoutParams) child.getLayoutParams();
            lp.frame = new FlexFrame();
            long unit = resolveUnit(container, child);
            measureChild(container, child, lp, unit);
            applyItemInfo(container, child, lp, prev, unit);
            prev = child;
        }
    }

    /** Places the children again from the right edge, right to left. */
    public void layoutRows(ChildSource container) {
        View prev = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof FlexLayoutParams)
                    || ((FlexLayoutParams) child.getLayoutParams()).frame == null) {
                continue;
            }
            applyRight(container, child, (FlexLayoutParams) child.getLayoutParams(), prev, resolveUnit(container, child));
            prev = child;
        }
    }

    /** The unit that the child's unsuffixed values take: the container's. */
    protected long resolveUnit(ChildSource container, View child) {
        return container.getItemId();
    }

    /** True when the child's size comes from its content (no width or no height given). */
    protected boolean isMeasuredAtRuntime(FlexLayoutParams lp, long unit) {
        return !set(lp.widthSpec) || !set(lp.heightSpec);
    }

    /** Sizes the child: its frame's width and height become its measured size. */
    protected void measureChild(ChildSource container, View child, FlexLayoutParams lp, long unit) {
        applyWidth(container, child, lp, unit);
        applyHeight(container, child, lp, unit);
        child.measure(lp.frame.width, lp.frame.height);
        int w = clamp(child.getMeasuredWidth(), lp.minWidthSpec, lp.maxWidthSpec, unit, container.getHeaderCount());
        int h = clamp(child.getMeasuredHeight(), lp.minHeightSpec, lp.maxHeightSpec, unit, container.getPosition2());
        if (w != child.getMeasuredWidth() || h != child.getMeasuredHeight()) {
            child.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        }
        lp.frame.width = w;
        lp.frame.height = h;
    }

    private static int clamp(int size, long minSpec, long maxSpec, long unit, int reference) {
        if (set(maxSpec)) {
            size = Math.min(size, px(maxSpec, unit, reference));
        }
        if (set(minSpec)) {
            size = Math.max(size, px(minSpec, unit, reference));
        }
        return Math.max(size, 0);
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(Math.max(size, 0), View.MeasureSpec.EXACTLY);
    }

    /** Puts the width MeasureSpec into the child's frame. */
    protected void applyWidth(ChildSource container, View child, FlexLayoutParams lp, long unit) {
        int width = container.getHeaderCount();
        if (set(lp.widthSpec)) {
            lp.frame.width = exactly(px(lp.widthSpec, unit, width));
        } else if (direction == 1 && set(lp.leftSpec) && set(lp.rightSpec)) {
            lp.frame.width = exactly(width - px(lp.leftSpec, unit, width) - px(lp.rightSpec, unit, width));
        } else if (direction == 1 && set(lp.centerXSpec) && set(lp.leftSpec)) {
            lp.frame.width = exactly(2 * (px(lp.centerXSpec, unit, width) - px(lp.leftSpec, unit, width)));
        } else if (direction == 1 && set(lp.centerXSpec) && set(lp.rightSpec)) {
            lp.frame.width = exactly(2 * (width - px(lp.rightSpec, unit, width) - px(lp.centerXSpec, unit, width)));
        } else {
            lp.frame.width = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST);
        }
    }

    /** Puts the height MeasureSpec into the child's frame. */
    protected void applyHeight(ChildSource container, View child, FlexLayoutParams lp, long unit) {
        int height = container.getPosition2();
        if (set(lp.heightSpec)) {
            lp.frame.height = exactly(px(lp.heightSpec, unit, height));
        } else if (direction == 1 && set(lp.topSpec) && set(lp.bottomSpec)) {
            lp.frame.height = exactly(height - px(lp.topSpec, unit, height) - px(lp.bottomSpec, unit, height));
        } else if (direction == 1 && set(lp.centerYSpec) && set(lp.topSpec)) {
            lp.frame.height = exactly(2 * (px(lp.centerYSpec, unit, height) - px(lp.topSpec, unit, height)));
        } else if (direction == 1 && set(lp.centerYSpec) && set(lp.bottomSpec)) {
            lp.frame.height = exactly(2 * (height - px(lp.bottomSpec, unit, height) - px(lp.centerYSpec, unit, height)));
        } else {
            lp.frame.height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Sizes and places the child as lp (a copy of its own params) asks, into lp's own frame; the
     * child's laid out frame stays as it is.
     */
    public void computeChildFrame(ChildSource container, View child, FlexLayoutParams lp) {
        lp.frame = new FlexFrame();
        long unit = resolveUnit(container, child);
        measureChild(container, child, lp, unit);
        applyItemInfo(container, child, lp, null, unit);
    }

    /** Places the sized child. */
    protected void applyItemInfo(ChildSource container, View child, FlexLayoutParams lp, View prev, long unit) {
        applyLeft(container, child, lp, prev, unit);
        applyTop(container, child, lp, prev, unit);
    }

    private static FlexFrame frameOf(View view) {
        Object lp = view == null ? null : view.getLayoutParams();
        return lp instanceof FlexLayoutParams ? ((FlexLayoutParams) lp).frame : null;
    }

    protected void applyLeft(ChildSource container, View child, FlexLayoutParams lp, View prev, long unit) {
        int width = container.getHeaderCount();
        FlexFrame frame = lp.frame;
        if (direction == 3) {
            FlexFrame before = frameOf(prev);
            frame.left = (before == null ? 0 : before.left + before.width)
                    + (set(lp.leftSpec) ? px(lp.leftSpec, unit, width) : 0);
        } else if (set(lp.centerXSpec)) {
            frame.left = px(lp.centerXSpec, unit, width) - frame.width / 2;
        } else if (set(lp.leftSpec)) {
            frame.left = px(lp.leftSpec, unit, width);
        } else if (set(lp.rightSpec)) {
            frame.left = width - px(lp.rightSpec, unit, width) - frame.width;
        } else {
            frame.left = 0;
        }
    }

    protected void applyTop(ChildSource container, View child, FlexLayoutParams lp, View prev, long unit) {
        int height = container.getPosition2();
        FlexFrame frame = lp.frame;
        if (direction == 2) {
            FlexFrame before = frameOf(prev);
            frame.top = (before == null ? 0 : before.top + before.height)
                    + (set(lp.topSpec) ? px(lp.topSpec, unit, height) : 0);
        } else if (set(lp.centerYSpec)) {
            frame.top = px(lp.centerYSpec, unit, height) - frame.height / 2;
        } else if (set(lp.topSpec)) {
            frame.top = px(lp.topSpec, unit, height);
        } else if (set(lp.bottomSpec)) {
            frame.top = height - px(lp.bottomSpec, unit, height) - frame.height;
        } else {
            frame.top = 0;
        }
    }

    /** Places the child to the left of the previous one (the first at the right edge). */
    protected void applyRight(ChildSource container, View child, FlexLayoutParams lp, View prev, long unit) {
        FlexFrame before = frameOf(prev);
        int right = before == null ? container.getFooterCount() : before.left - before.marginLeft;
        lp.frame.left = right - lp.frame.width - lp.frame.marginRight;
    }

    /** The height that holds every child (for a container that grows with its content), at least height. */
    public int measureHeight(FlexLayout container, int height) {
        measure(container);
        int bottom = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            FlexFrame f = frameOf(child);
            if (child.getVisibility() != View.GONE && f != null) {
                bottom = Math.max(bottom, f.top + f.height + f.marginBottom);
            }
        }
        return Math.max(height, bottom);
    }

    /** Mirrors the frames horizontally (right to left). */
    public void layoutReverse(FlexLayout container) {
        int width = container.getMeasuredWidth();
        for (int i = 0; i < container.getChildCount(); i++) {
            FlexFrame f = frameOf(container.getChildAt(i));
            if (f != null) {
                f.left = width - f.left - f.width;
            }
        }
    }

    /** Mirrors the frames vertically (bottom to top). */
    public void layoutReverseTop(FlexLayout container) {
        int height = container.getMeasuredHeight();
        for (int i = 0; i < container.getChildCount(); i++) {
            FlexFrame f = frameOf(container.getChildAt(i));
            if (f != null) {
                f.top = height - f.top - f.height;
            }
        }
    }

    // ---- the items of a collection (FlexLayoutManager): each item placed by its template's frame

    /** The layout of the direction (forDirection). */
    public static CallbackHelper create(int direction) {
        return forDirection(direction);
    }

    /** Sizes the item to its params in the unit and places it in its frame (collection coordinates). */
    public void applyUnit(FlexLayoutManager manager, View child, FlexLayoutParams lp, long unit) {
        lp.frame = new FlexFrame();
        measureChild(manager, child, lp, unit);
        applyItemInfo(manager, child, lp, null, unit);
    }

    /** Adds the item's view and lays it out in rect (screen coordinates). */
    public void layoutChild(FlexLayoutManager manager, View child, FlexLayoutParams lp, android.graphics.Rect rect) {
        manager.addView(child);
        child.measure(exactly(rect.width()), exactly(rect.height()));
        manager.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
        manager.onItemDisplayed(child);
    }

    /**
     * Places every item by its frame, scrolled by the manager's offsets: the items that meet the
     * visible rect get views, the others are kept in removed. Gives the content's width and height.
     */
    public int[] layoutChildren(FlexLayoutManager manager, androidx.recyclerview.widget.RecyclerView.Recycler recycler,
            androidx.recyclerview.widget.RecyclerView.State state, android.graphics.Rect visible,
            java.util.ArrayList<Integer> removed, android.util.SparseArray rects) {
        int[] size = new int[]{0, 0};
        for (int position = 0; position < state.getItemCount(); position++) {
            View child = recycler.getViewForPosition(position);
            FlexLayoutParams lp = manager.getFlexParams(position);
            applyUnit(manager, child, lp, manager.getChildUnit(position));
            android.graphics.Rect rect = new android.graphics.Rect(lp.frame.left, lp.frame.top,
                    lp.frame.left + lp.frame.width, lp.frame.top + lp.frame.height);
            size[0] = Math.max(size[0], rect.right);
            size[1] = Math.max(size[1], rect.bottom);
            rect.offset(-manager.getOffsetX(), -manager.getOffsetY());
            rects.put(position, rect);
            if (android.graphics.Rect.intersects(rect, visible)) {
                layoutChild(manager, child, lp, rect);
            } else {
                recycler.recycleView(child);
                removed.add(position);
            }
        }
        return size;
    }

    /** Lays every item out again after items were inserted (their frames do not depend on each other). */
    public int[] layoutInserted(FlexLayoutManager manager, androidx.recyclerview.widget.RecyclerView.Recycler recycler,
            android.graphics.Rect visible, java.util.ArrayList<Integer> removed, android.util.SparseArray rects,
            int index, int count, int[] contentSize) {
        manager.detachAndScrapAttachedViews(recycler);
        removed.clear();
        rects.clear();
        androidx.recyclerview.widget.RecyclerView.State state = manager.state;
        return state == null ? contentSize : layoutChildren(manager, recycler, state, visible, removed, rects);
    }

    /** Lays the items from start on out again (after items before them went). */
    public void relayoutFrom(FlexLayoutManager manager, androidx.recyclerview.widget.RecyclerView.Recycler recycler,
            android.graphics.Rect visible, android.util.SparseArray rects, int start, java.util.ArrayList<Integer> removed) {
        if (recycler != null) {
            layoutInserted(manager, recycler, visible, removed, rects, start, 0, null);
        }
    }

    /** Sizes and places one attached item again, scrolled by the offsets. */
    public void relayoutChild(FlexLayoutManager manager, View child, int scrollX, int scrollY) {
        int position = manager.getPosition(child);
        FlexLayoutParams lp = manager.getFlexParams(position);
        applyUnit(manager, child, lp, manager.getChildUnit(position));
        int left = lp.frame.left - scrollX;
        int top = lp.frame.top - scrollY;
        child.measure(exactly(lp.frame.width), exactly(lp.frame.height));
        manager.layoutDecorated(child, left, top, left + lp.frame.width, top + lp.frame.height);
    }
}
