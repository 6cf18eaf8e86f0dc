/*
 * Computes a child's frame from center and edge specs along each axis. applyWidth and applyHeight
 * derive a size only when no explicit size spec is set, from a center with one edge or from two
 * opposite edges; applyLeft and applyTop then place the frame, preferring the center spec over the
 * near edge over the far edge. Horizontal values resolve against container.getHeaderCount() and
 * vertical ones against container.getPosition2(), and far-edge specs are measured back from that
 * extent. applyItemInfo then copies the finished frame into flexFrame.
 */
package app.ui;

import android.view.View;

/*
 * Sizes and positions children from their center and edge offsets.
 * 9221120237041090560L (the raw bits of Double.NaN) marks a value that is not set.
 */
public class FlexCenterLayout extends CallbackHelper {

    @Override
    protected void applyWidth(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, long unit) {
        // A size is derived only when widthSpec is unset; an explicit width is not touched here.
        if (flexParams.widthSpec == 9221120237041090560L) {
            int left = 0;
            int right = 0;
            int centerX = 0;
            // A center with a left edge gives twice their gap: centerX 100 and left 70 give 60.
            // With a right spec instead, the right edge is the extent minus it, so extent 300,
            // right 130 and centerX 100 give 2 * (170 - 100) = 140. Negative results clamp to 0,
            // and with neither edge the width is not set.
            if (flexParams.centerXSpec != 9221120237041090560L) {
                centerX = (int)FlexLayout.SizeSpec.resolveSize(flexParams.centerXSpec, unit, container.getHeaderCount());
                if (flexParams.leftSpec != 9221120237041090560L) {
                    left = (int)FlexLayout.SizeSpec.resolveSize(flexParams.leftSpec, unit, container.getHeaderCount());
                    // 1073741824 is View.MeasureSpec.EXACTLY, so the derived size is stored as an
                    // exact measure spec.
                    flexParams.frame.width = View.MeasureSpec.makeMeasureSpec((centerX - left) * 2 > 0 ? (centerX - left) * 2 : 0, 1073741824);
                } else if (flexParams.rightSpec != 9221120237041090560L) {
                    right = container.getHeaderCount() - (int)FlexLayout.SizeSpec.resolveSize(flexParams.rightSpec, unit, container.getHeaderCount());
                    flexParams.frame.width = View.MeasureSpec.makeMeasureSpec((right - centerX) * 2 > 0 ? (right - centerX) * 2 : 0, 1073741824);
                }
            } else if (flexParams.leftSpec != 9221120237041090560L) {
                left = (int)FlexLayout.SizeSpec.resolveSize(flexParams.leftSpec, unit, container.getHeaderCount());
                if (flexParams.rightSpec != 9221120237041090560L) {
                    right = container.getHeaderCount() - (int)FlexLayout.SizeSpec.resolveSize(flexParams.rightSpec, unit, container.getHeaderCount());
                    flexParams.frame.width = View.MeasureSpec.makeMeasureSpec(right - left > 0 ? right - left : 0, 1073741824);
                }
            }

        }
    }

    @Override
    protected void applyHeight(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, long unit) {
        // Mirrors applyWidth vertically with getPosition2() as the extent: centerY 80 and top 50
        // give height 60, and top 10 with bottom 40 in extent 400 give 360 - 10 = 350.
        if (flexParams.heightSpec == 9221120237041090560L) {
            int top = 0;
            int bottom = 0;
            int centerY = 0;
            if (flexParams.centerYSpec != 9221120237041090560L) {
                centerY = (int)FlexLayout.SizeSpec.resolveSize(flexParams.centerYSpec, unit, container.getPosition2());
                if (flexParams.topSpec != 9221120237041090560L) {
                    top = (int)FlexLayout.SizeSpec.resolveSize(flexParams.topSpec, unit, container.getPosition2());
                    flexParams.frame.height = View.MeasureSpec.makeMeasureSpec((centerY - top) * 2 > 0 ? (centerY - top) * 2 : 0, 1073741824);
                } else if (flexParams.bottomSpec != 9221120237041090560L) {
                    bottom = container.getPosition2() - (int)FlexLayout.SizeSpec.resolveSize(flexParams.bottomSpec, unit, container.getPosition2());
                    flexParams.frame.height = View.MeasureSpec.makeMeasureSpec((bottom - centerY) * 2 > 0 ? (bottom - centerY) * 2 : 0, 1073741824);
                }
            } else if (flexParams.topSpec != 9221120237041090560L) {
                top = (int)FlexLayout.SizeSpec.resolveSize(flexParams.topSpec, unit, container.getPosition2());
                if (flexParams.bottomSpec != 9221120237041090560L) {
                    bottom = container.getPosition2() - (int)FlexLayout.SizeSpec.resolveSize(flexParams.bottomSpec, unit, container.getPosition2());
                    flexParams.frame.height = View.MeasureSpec.makeMeasureSpec(bottom - top > 0 ? bottom - top : 0, 1073741824);
                }
            }

        }
    }

    @Override
    protected void applyLeft(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, View prevChild, long unit) {
        // A center spec wins over left, which wins over right: centerX 100 with frame.width 60
        // gives left 70, while right 130 in extent 300 with width 60 gives 110. With none set,
        // frame.left is not changed.
        if (flexParams.centerXSpec != 9221120237041090560L) {
            flexParams.frame.left = (int)(FlexLayout.SizeSpec.resolveSize(flexParams.centerXSpec, unit, container.getHeaderCount()) - flexParams.frame.width / 2);
        } else if (flexParams.leftSpec != 9221120237041090560L) {
            flexParams.frame.left = (int)FlexLayout.SizeSpec.resolveSize(flexParams.leftSpec, unit, container.getHeaderCount());
        } else if (flexParams.rightSpec != 9221120237041090560L) {
            flexParams.frame.left = (int)(container.getHeaderCount() - FlexLayout.SizeSpec.resolveSize(flexParams.rightSpec, unit, container.getHeaderCount()) - flexParams.frame.width);
        }

    }

    @Override
    protected void applyTop(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, View prevChild, long unit) {
        // Same precedence vertically: centerY 80 with frame.height 60 gives top 50; bottom 40 in
        // extent 400 with height 60 gives 300.
        if (flexParams.centerYSpec != 9221120237041090560L) {
            flexParams.frame.top = (int)(FlexLayout.SizeSpec.resolveSize(flexParams.centerYSpec, unit, container.getPosition2()) - flexParams.frame.height / 2);
        } else if (flexParams.topSpec != 9221120237041090560L) {
            flexParams.frame.top = (int)FlexLayout.SizeSpec.resolveSize(flexParams.topSpec, unit, container.getPosition2());
        } else if (flexParams.bottomSpec != 9221120237041090560L) {
            flexParams.frame.top = (int)(container.getPosition2() - FlexLayout.SizeSpec.resolveSize(flexParams.bottomSpec, unit, container.getPosition2()) - flexParams.frame.height);
        }

    }

    /**
     * Runs the base step first, then records the frame as offsets from every side. right and
     * bottom are distances from the far edge: extent 300, left 70 and width 60 give right 170 and
     * centerX 100. Skipped when flexFrame is null.
     */
    @Override
    protected void applyItemInfo(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, View prevChild, long unit) {
        // flexFrame is written after the base step, so it reflects any frame values that step
        // sets.
        super.applyItemInfo(container, child, flexParams, prevChild, unit);
        if (flexParams.flexFrame != null) {
            flexParams.flexFrame.marginLeftSpec = flexParams.frame.left;
            flexParams.flexFrame.marginRightSpec = flexParams.frame.top;
            flexParams.flexFrame.marginTopSpec = container.getHeaderCount() - (flexParams.frame.left + flexParams.frame.width);
            // Measured against getPosition2(): extent 500, top 40 and height 100 store 360 here
            // and 40 + 50 = 90 in maxHeightSpec below.
            flexParams.flexFrame.marginBottomSpec = container.getPosition2() - (flexParams.frame.top + flexParams.frame.height);
            flexParams.flexFrame.maxWidthSpec = flexParams.frame.left + flexParams.frame.width / 2;
            flexParams.flexFrame.maxHeightSpec = flexParams.frame.top + flexParams.frame.height / 2;
        }

    }
}
