/*
 * Lays out a flex container's children on a 12-column grid. buildLines groups the visible children
 * into lines by span plus offset, which are read from the layout params for the current
 * orientation, and writes each child's width and left-margin percentages. layoutLines measures the
 * children and applies their item info, then stacks the lines using gutterY. layoutRows then
 * places each line right to left through applyRight, reading the frames that layoutLines or
 * measureTotalHeight created. computeHeight sums the line heights unless a child is measured at
 * runtime.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.ui.FlexLayout.FlexFrame;
import app.ui.FlexLayout.FlexFrameSpec;
import app.ui.FlexLayout.FlexLayoutParams;
import app.ui.FlexLayout.SizeSpec;

public class ResponsiveGridFlow extends CallbackHelper {

    /**
     * Set by buildLines from the app configuration. The value 1 is
     * Configuration.ORIENTATION_PORTRAIT, for which resolveSpan and resolveOffset read the column
     * and row start fields.
     */
    int orientation = 0;

    /** First child of the line that applyRight is placing. */
    private View lineFirstChild;

    /**
     * A line's height is its tallest child's frame height, and gutterY is added after every line.
     * Example: lines of 40 and 60, gutterY 10 and padding 5/5 give 40+10+60+10+5+5=130, plus 10
     * more if buildLines appended an empty trailing line.
     */
    private int measureTotalHeight(ChildSource container) {


        int containerTotalHeight = 0;
        int childTotalHeight = 0;
        int gutterY = 0;
        Rect padding = null;

        ArrayList<GridLine> HorizontalLineList = buildLines(container);
        int linesCount = HorizontalLineList.size();
        GridLine horizontalLine;


        for (int index = 0; index < linesCount; index++) {

            horizontalLine = HorizontalLineList.get(index);

            for (View child : horizontalLine.children) {
                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
                flexParams.frame = new FlexFrame();
                long unit = resolveUnit(container, child);
                measureChild(container, child, flexParams, unit);

                childTotalHeight = flexParams.frame.height;

                if (horizontalLine.height < childTotalHeight) {
                    horizontalLine.height = childTotalHeight;
                }
            }
            gutterY = getGutterY(container);
            containerTotalHeight += horizontalLine.height + gutterY;

        }

        padding = ((FlexLayout) container).getComputedPadding();

        if (padding != null) {
            containerTotalHeight += padding.top + padding.bottom;

        }

        return containerTotalHeight;
    }

    /**
     * The span counts grid columns out of 12 and also becomes the width spec as a percentage.
     * Example: span 6 gives 50.0 and span 12 gives 100.0.
     */
    private int resolveSpan(View child) {

        FlexLayoutParams layoutParams = (FlexLayoutParams) child.getLayoutParams();
        int spanValue = 0;

        if (orientation == 1) {
            spanValue = layoutParams.columnStart;
        } else {
            spanValue = layoutParams.columnEnd;
        }

        Double spanValueInPercentage = ((spanValue / 12.0) * 100.0);
        layoutParams.widthSpec = SizeSpec.toSizeSpec(spanValueInPercentage, 536870912L);

        return spanValue;
    }

    private int resolveOffset(View child) {
        int offsetValue = 0;

        final FlexLayoutParams layoutParams = (FlexLayoutParams) child.getLayoutParams();
        if (orientation == 1) {
            offsetValue = layoutParams.rowStart;
        } else {
            offsetValue = layoutParams.rowEnd;
        }

        return offsetValue;
    }

    /**
     * The offset becomes the left margin as a percentage of 12 columns, so offset 3 gives 25.0,
     * which applyLeft resolves against the container width.
     */
    private void setOffsetPercent(View child, int offset) {

        Double spanValueInPercentage = ((offset / 12.0) * 100.0);
        final FlexLayoutParams layoutParams = (FlexLayoutParams) child.getLayoutParams();
        layoutParams.marginLeftSpec = SizeSpec.toSizeSpec(spanValueInPercentage, 536870912L);

    }

    /**
     * Resets the margin, padding and minimum size specs of the child.
     */
    private void resetFlexParams(FlexLayoutParams flexParams) {

        /* Reset margins. */
        flexParams.marginTopSpec = 9221120237041090560L;
        // marginLeftSpec and widthSpec are not reset, because buildLines, which runs first in
        // layoutLines, has just set them from the offset and span.
        flexParams.marginRightSpec = 9221120237041090560L;
        flexParams.marginBottomSpec = 9221120237041090560L;

        /* Reset paddings. */
        flexParams.paddingLeftSpec = 9221120237041090560L;
        flexParams.paddingTopSpec = 9221120237041090560L;
        flexParams.paddingRightSpec = 9221120237041090560L;
        flexParams.paddingBottomSpec = 9221120237041090560L;

        /* Reset min sizes. */
        flexParams.minWidthSpec = 9221120237041090560L;
        flexParams.minHeightSpec = 9221120237041090560L;
    }

    private int getGutterY(ChildSource container) {
        return ((FlexLayout) container).getGutterY();
    }

    /**
     * Each line is measured and positioned in a first pass, then shifted down by the heights and
     * gutters of all earlier lines.
     */
    @Override
    public void layoutLines(ChildSource container) {

        int prevLineMaxHeight = 0;
        int count = 0;
        ArrayList<GridLine> HorizontalLineList = buildLines(container);


        count = HorizontalLineList.size();

        GridLine horizontalLine;

        for (int index = 0; index < count; index++) {


            int childTotalHeight = 0;
            View prevChild = null;
            horizontalLine = HorizontalLineList.get(index);

            for (View child : horizontalLine.children) {

                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
                resetFlexParams(flexParams);
                // A fresh frame is needed because applyLeft adds to frame.left, so values from an
                // earlier pass would pile up.
                flexParams.frame = new FlexFrame();
                long unit = resolveUnit(container, child);
                measureChild(container, child, flexParams, unit);

                if (prevChild == null) {
                    applyItemInfo(container, child, flexParams, null, unit);
                } else {
                    applyItemInfo(container, child, flexParams, prevChild, unit);
                }

                childTotalHeight = flexParams.frame.height;

                if (horizontalLine.height < childTotalHeight) {
                    horizontalLine.height = childTotalHeight;
                }

                prevChild = child;
            }

            // Example: with a first line of height 40 and gutterY 10, every child in the second
            // line gets 50 added to its top.
            for (View child : horizontalLine.children) {
                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
                flexParams.frame.top += prevLineMaxHeight;
                // Non-reversed layouts detach each child here; reversed ones do it in layoutRows
                // instead.
                if (!((FlexLayout) container).isReverseLayout()) {
                    container.detachChild(child);
                }
            }

            int gutterY = getGutterY(container);
            prevLineMaxHeight += horizontalLine.height + gutterY;

        }


    }

    /**
     * Returns 0 when the container is not a ChildSource, and preferredHeight as soon as one
     * visible child is measured at runtime.
     */
    public int computeHeight(View container, int preferredHeight) {

        int computedHeight = 0;

        if (container instanceof ChildSource) {

            ChildSource autoGrowConatiner = (ChildSource) container;
            View child = null;

            for (int i = 0, count = autoGrowConatiner.getChildCount(); i < count; i++) {
                child = autoGrowConatiner.getChildAt(i);

                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                long unit = resolveUnit(autoGrowConatiner, child);
                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();

                /**
                 * During height calculation, if any item's height is run time measured, return preferred
                 */
                if (isMeasuredAtRuntime(flexParams, unit)) {
                    return preferredHeight;
                }
            }


            computedHeight = measureTotalHeight((ChildSource) container);
        }
        return computedHeight;
    }

    /**
     * children keep insertion order; height starts at 0 and is raised to the tallest measured
     * child.
     */
    public class GridLine {

        ArrayList<View> children = new ArrayList<View>();
        public int height = 0;

        public void addChild(View view) {
            children.add(view);
        }

    }

    /**
     * Orientation is read again on every call, so a rotation changes which span and offset fields
     * are used.
     */
    public ArrayList<GridLine> buildLines(ChildSource container) {

        orientation = KonyMain.getAppContext().getResources().getConfiguration().orientation;

        ArrayList<GridLine> HorizontalLineList = new ArrayList<GridLine>();

        int sum = 0;
        int span = 0;
        int offset = 0;

        int childCount = container.getChildCount();
        GridLine horizontalLine = new GridLine();


        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            if (container.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }

            span = resolveSpan(child);
            offset = resolveOffset(child);

            /* A line holds 12 columns; a child that does not fit starts the next line. */
            if (sum + span + offset > 12) {

                // On an empty line, an oversized child is placed alone anyway, so it cannot be
                // retried forever.
                if (sum == 0) {
                    setOffsetPercent(child, offset);
                    horizontalLine.addChild(child);
                } else {
                    // The child is processed again on a new line. Example: spans 8 then 6 give
                    // 8+6=14>12, so the line [8] closes and 6 opens the next.
                    i--;
                }

                sum = 0;

                HorizontalLineList.add(horizontalLine);

                horizontalLine = new GridLine();

            } else {

                setOffsetPercent(child, offset);
                horizontalLine.addChild(child);
                sum = sum + span + offset;
            }

        }

        // The open line is always appended, so the list is never empty; it may end with an empty
        // line when no children are visible or the last child overflowed alone.
        HorizontalLineList.add(horizontalLine);
        return HorizontalLineList;
    }

    /**
     * This pass only sets frame.left from right to left for each line; tops stay as layoutLines
     * set them.
     */
    @Override
    public void layoutRows(ChildSource container) {

        int count = 0;
        ArrayList<GridLine> HorizontalLineList = buildLines(container);


        count = HorizontalLineList.size();

        GridLine horizontalLine;

        for (int index = 0; index < count; index++) {


            View prevChild = null;
            horizontalLine = HorizontalLineList.get(index);

            for (View child : horizontalLine.children) {

                final FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();
                long unit = resolveUnit(container, child);

                if (prevChild == null) {
                    applyRight(container, child, flexParams, null, unit);
                } else {
                    applyRight(container, child, flexParams, prevChild, unit);
                }

                if (((FlexLayout) container).isReverseLayout()) {
                    container.detachChild(child);
                }

                prevChild = child;
            }

        }

    }

    /**
     * The width is resolved against the inner width (getHeaderCount less left and right padding),
     * and the result becomes an EXACTLY measure spec.
     */
    @Override
    protected void applyWidth(ChildSource container, View child, FlexLayoutParams flexParams, long unit) {
        if ((flexParams.widthSpec != 9221120237041090560L) &&
                flexParams.widthSpec != -2L) {

            Rect padding = null;

            int gutterX = 0;
            int skinBorderWidth = 0;
            int i1 = 0;

            padding = ((FlexLayout) container).getComputedPadding();
            int containerWidth = container.getHeaderCount() - skinBorderWidth;

            if (padding != null) {
                containerWidth -= padding.left + padding.right;
            }

            int width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit,
                    containerWidth);

            gutterX = ((FlexLayout) container).getGutterX();

            // A gutter is taken off each side. Example: a resolved 200 with gutterX 8 gives 184.
            width -= gutterX * 2;

            // A negative result is clamped to 0.
            if (width > 0) {
                i1 = width;
            }

            flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(i1, View.MeasureSpec.EXACTLY);
        }
    }

    /**
     * The top is set only relative to the line; layoutLines adds the offset of the earlier lines
     * afterwards.
     */
    @Override
    protected void applyTop(ChildSource container, View child,
                            FlexLayoutParams childFlexParams, View prevChild, long unit) {

        Rect padding = null;
        childFlexParams.frame.top = ((FlexLayout) container).getGutterY();
        padding = ((FlexLayout) container).getComputedPadding();
        if (padding != null) {
            childFlexParams.frame.top += padding.top;
        }

    }

    /**
     * The left margin is the resolved offset plus gutterX, and the right margin is gutterX; only
     * the first child of a line also gets padding.left.
     */
    @Override
    protected void applyLeft(ChildSource container, View child,
                             FlexLayoutParams childFlexParams, View prevChild, long unit) {

        final FlexLayoutParams flexParams = childFlexParams;
        int containerWidth = container.getHeaderCount();

        Rect padding = ((FlexLayout) container).getComputedPadding();

        int i1 = 0;
        long c;

        if (padding != null) {
            containerWidth -= padding.left + padding.right;
        }

        if ((c = flexParams.marginLeftSpec) != 9221120237041090560L) {
            i1 = (int) FlexLayout.SizeSpec.resolveSize(c, unit, containerWidth);
        }

        int gutterX = ((FlexLayout) container).getGutterX();
        flexParams.frame.marginLeft = i1 + gutterX;
        flexParams.frame.marginRight = gutterX;


        if (padding != null && prevChild == null) {
            flexParams.frame.marginLeft = flexParams.frame.marginLeft + padding.left;
        }


        if (prevChild != null) {
            FlexLayoutParams prevChildParams = (FlexLayoutParams) prevChild.getLayoutParams();
            FlexFrame prevChildFlexParams;

            if (prevChildParams != null
                    && (prevChildFlexParams = prevChildParams.frame) != null) {
                // Example: a previous child at left 8 with width 184 and gutterX 8 puts this child
                // at 8+184+8 plus its own margin of 8, which is 208.
                flexParams.frame.left += prevChildFlexParams.left
                        + prevChildFlexParams.width
                        + prevChildFlexParams.marginRight;
            }

            flexParams.frame.left += flexParams.frame.marginLeft;
        } else {
            flexParams.frame.left += flexParams.frame.marginLeft;
        }
    }

    /**
     * Copies the computed frame into the flexFrame specs. Example: top 10, height 40 and
     * getPosition2 200 give marginBottomSpec 150 and maxHeightSpec 30.
     */
    @Override
    protected void applyItemInfo(ChildSource container, View child, FlexLayoutParams flexParams, View prevChild, long unit) {

        super.applyItemInfo(container, child, flexParams, prevChild, unit);
        FlexFrameSpec y;

        if ((y = flexParams.flexFrame) != null) {
            FlexFrame x = flexParams.frame;

            y.marginLeftSpec = x.marginLeft;
            y.marginRightSpec = x.top;
            y.marginTopSpec = x.marginRight;
            y.marginBottomSpec = container.getPosition2() - (x.top + x.height);
            y.maxWidthSpec = x.marginLeft + x.width / 2;
            y.maxHeightSpec = x.top + x.height / 2;
        }
    }

    /**
     * Placement runs right to left: the first child ends at getFooterCount less padding.right, and
     * each later child ends where the previous child's left margin begins.
     */
    @Override
    protected void applyRight(ChildSource container, View child, FlexLayoutParams flexParams, View prevChild, long unit) {

        Rect padding = ((FlexLayout) container).getComputedPadding();

        if (prevChild != null) {
            FlexLayoutParams prevChildParams = (FlexLayoutParams) prevChild.getLayoutParams();
            FlexFrame prevChildFlexParams;

            if (prevChildParams != null
                    && (prevChildFlexParams = prevChildParams.frame) != null) {
                // Example: a previous child at left 208 with marginLeft 8, and this child of width
                // 184 with marginRight 8, gives 208-8-192=8.
                flexParams.frame.left = prevChildFlexParams.left
                        - prevChildFlexParams.marginLeft;
            }

            flexParams.frame.left -= flexParams.frame.width
                    + flexParams.frame.marginRight;

            // Only the child right after the line's first child adds padding.right back.
            if (padding != null && prevChild == lineFirstChild) {
                flexParams.frame.left = flexParams.frame.left + padding.right;
            }
        } else {
            // Remembered so that the padding check above can recognise the second child of the
            // line.
            lineFirstChild = child;
            flexParams.frame.left = container.getFooterCount()
                    - (flexParams.frame.width + flexParams.frame.marginRight);

            if (padding != null) {
                flexParams.frame.left -= padding.right;
            }
        }

    }

}
