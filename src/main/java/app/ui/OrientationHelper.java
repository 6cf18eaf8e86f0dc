/*
 * Wraps a RecyclerView layout manager so layout code can measure, position and scroll children
 * along one axis without checking orientation. The factories return one of two anonymous
 * subclasses. The horizontal one reads widths, left and right padding and x coordinates; the
 * vertical one reads heights, top and bottom padding and y coordinates. Each treats the other axis
 * as the cross axis for its Other methods. Values are read from the layout manager and the child
 * layout params on each call, so results follow later changes to size or padding.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一个辅助类，按水平或垂直方向抽象 {@link RecyclerView.LayoutManager} 的测量与偏移操作。
 * <p>
 * 对于不依赖方向的方法，请参考
 * {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} 的文档。
 *
 * @see #createHorizontal(RecyclerView.LayoutManager)
 * @see #createVertical(RecyclerView.LayoutManager)
 */
public abstract class OrientationHelper {
    /**
     * Source of every size, padding and decorated bound the subclasses return; shared by both
     * orientations.
     */
    protected final RecyclerView.LayoutManager layoutManager;
    private int savedOffset = Integer.MIN_VALUE;

    /**
     * Private, so the only subclasses are the two anonymous ones built by the factories below.
     */
    private OrientationHelper(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * 为指定的布局管理器和指定的方向创建一个帮助类。
     *
     *
     * @param layoutManager 用于创建帮助类的布局管理器。
     * @param orientation   期望的方向，1 表示横向，2 表示纵向。
     *
     * @return 一个新的 OrientationHelper 实例
     */
    public static OrientationHelper createForOrientation(
            RecyclerView.LayoutManager layoutManager, int orientation) {
        // Orientation uses this helper's own codes: 1 gives the horizontal helper, 2 the vertical
        // one, and any other value, 0 included, throws IllegalArgumentException.
        switch (orientation) {
            case 1:
                return createHorizontal(layoutManager);
            case 2:
                return createVertical(layoutManager);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * 为横向 {@link RecyclerView.LayoutManager} 创建一个辅助类。
     *
     * @param layoutManager 用于创建帮助类的布局管理器。
     * @return 一个新的 OrientationHelper 实例
     */
    public static OrientationHelper createHorizontal(RecyclerView.LayoutManager layoutManager) {
        // The main axis is x here, using widths, left and right padding and horizontal offsets;
        // the Other methods use the y axis.
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEndAfterPadding() {
                // End of the usable area, e.g. width 1080 with right padding 40 gives 1040.
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
            }

            @Override
            public int getTotalSpace() {
                // Full width with padding included, unlike getTotalSpaceWithoutPadding.
                return layoutManager.getWidth();
            }

            @Override
            public void offsetChildren(int amount) {
                // Shifts every child by amount pixels along x; a positive amount moves them right.
                layoutManager.offsetChildrenHorizontal(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            // Cross-axis start is the top padding, since the cross axis is vertical for this
            // helper.
            @Override
            public int getStartPaddingOther() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                // Decorated width plus both horizontal margins, e.g. 200 with margins 8 and 8
                // gives 216.
                return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedMeasurementOther(View view) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                // Adds the right margin so the end lies past the margin, mirroring
                // getDecoratedStart, which subtracts the left margin.
                return layoutManager.getDecoratedRight(view) + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                // For a view laid out at its measured size, getDecoratedEnd minus this equals
                // getDecoratedMeasurement.
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int getTotalSpaceWithoutPadding() {
                // Equals getEndAfterPadding minus getStartAfterPadding, e.g. 1080 - 40 - 40 =
                // 1000.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }

            @Override
            public int getTotalSpaceOther() {
                // Usable height across the horizontal main axis, with top and bottom padding
                // removed.
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }
        };
    }

    /**
     * 为纵向 {@link RecyclerView.LayoutManager} 创建一个辅助类。
     *
     * @param layoutManager 用于创建帮助类的布局管理器。
     * @return 一个新的 OrientationHelper 实例
     */
    public static OrientationHelper createVertical(RecyclerView.LayoutManager layoutManager) {
        // Mirror of the horizontal helper: the main axis is y, using heights, top and bottom
        // padding and vertical offsets, and the Other methods use x.
        return new OrientationHelper(layoutManager) {
            @Override
            public int getEndAfterPadding() {
                // E.g. height 1920 with bottom padding 24 gives 1896.
                return layoutManager.getHeight() - layoutManager.getPaddingBottom();
            }

            @Override
            public int getTotalSpace() {
                return layoutManager.getHeight();
            }

            @Override
            public void offsetChildren(int amount) {
                // A positive amount moves every child down.
                layoutManager.offsetChildrenVertical(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getStartPaddingOther() {
                // Cross-axis start is the left padding, since the cross axis is horizontal for
                // this helper.
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                // Decorated height plus top and bottom margins, e.g. 300 with margins 10 and 10
                // gives 320.
                return layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin
                        + params.bottomMargin;
            }

            @Override
            public int getDecoratedMeasurementOther(View view) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                return layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin
                        + params.rightMargin;
            }

            @Override
            public int getDecoratedEnd(View view) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                // The bottom margin is added here and the top margin is subtracted in
                // getDecoratedStart, so the span covers both margins.
                return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(View view) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int getTotalSpaceWithoutPadding() {
                // Same as getEndAfterPadding minus getStartAfterPadding for the vertical axis.
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }

            @Override
            public int getTotalSpaceOther() {
                // Usable width across the vertical main axis, with left and right padding removed.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }
        };
    }

    /**
     * 返回用于布局的额外空间。
     * <p>
     * 默认实现返回零。
     *
     * @return 用于布局的额外空间。
     */
    public int getExtraSpace() {
        // Neither factory subclass overrides this, so both helpers report no extra space.
        return 0;
    }

    /**
     * 返回视图的装饰开始位置，包含其 margin。
     *
     * @return View 顶部或左侧的坐标
     */
    public abstract int getDecoratedStart(View view);

    /**
     * 返回视图的装饰结束位置，包含其 margin。
     *
     * @return View 底部或右侧的坐标
     */
    public abstract int getDecoratedEnd(View view);

    /**
     * 返回视图在主方向上占用的总空间，包含其 margin。
     *
     * @return View 高度或宽度方向的总空间
     */
    public abstract int getDecoratedMeasurement(View view);

    /**
     * 返回视图在与主方向正交的方向上占用的总空间，包括其 margin。
     * <p>
     * 例如，在纵向布局中，这将返回视图沿水平轴占用的总空间。
     *
     * @param view 要检查的子 View
     * @return 给定 View 在正交方向上占用的空间，包括 margin。
     */
    public abstract int getDecoratedMeasurementOther(View view);

    /**
     * 返回应该用作布局内第一个子 View 起始坐标的位置（已考虑 padding）。
     *
     * @return 可被引用为第一个 View 位置的坐标。
     */
    public abstract int getStartAfterPadding();

    /**
     * 返回应该用作布局内最后一个子 View 结束坐标的位置（已考虑 padding）。
     *
     * @return 可被引用为最后一个 View 结束位置的坐标。
     */
    public abstract int getEndAfterPadding();

    /**
     * 返回正交方向上的布局开始位置（考虑 padding）。例如，在纵向布局中，此方法返回子 View 水平布局的起始位置。
     *
     * @return 可用于布局起始位置的坐标。
     */
    public abstract int getStartPaddingOther();

    /**
     * 返回该方向上的总空间，包括 padding。
     *
     * @return 该方向上的总空间。
     */
    public abstract int getTotalSpace();

    /**
     * 通过给定值偏移所有子 View。
     *
     * @param amount 要偏移的值。
     */
    public abstract void offsetChildren(int amount);

    /**
     * 返回可用的总空间，排除 RecyclerView padding。
     *
     * @return 非 padding 区域的总空间。
     */
    public abstract int getTotalSpaceWithoutPadding();

    /**
     * 返回正交方向上的可用空间，排除 padding。
     *
     * @return 在正交方向上的空间。
     */
    public abstract int getTotalSpaceOther();
}
