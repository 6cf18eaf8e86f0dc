/*
 * Positions flex children by resolving their spec fields into pixel frames and stacking each child
 * relative to the previous sibling. applyLeft and applyTop fill in the horizontal position and the
 * vertical margins. applyTop or applyRight then derives top from prevChild, so children stack
 * downwards or upwards. applyItemInfo runs the inherited step and then copies the resolved frame
 * back into flexFrame. Horizontal values are resolved against container.getHeaderCount() and
 * vertical ones against container.getPosition2().
 */
package app.ui;

import android.view.View;

public class FlexItemAligner extends CallbackHelper {
    /**
     * Checks minWidthSpec, marginLeftSpec and marginTopSpec in that order and uses the first one
     * that is set. minWidthSpec gives a centre (left = resolved - width/2), marginLeftSpec gives
     * left directly, and marginTopSpec gives a gap from the far side: with getHeaderCount() 300,
     * resolved 20 and width 100, left is 300 - 20 - 100 = 180. With none set, left keeps its
     * value.
     */
    @Override
    protected void applyLeft(ChildSource container, View child, FlexLayout.FlexLayoutParams childFlexParams, View prevChild, long amountLeftToAllocate) {
        // 9221120237041090560L marks a spec that is not set
        if (childFlexParams.minWidthSpec != 9221120237041090560L)
            childFlexParams.frame.left = (int) (FlexLayout.SizeSpec.resolveSize(childFlexParams.minWidthSpec, amountLeftToAllocate, container.getHeaderCount())
                    - childFlexParams.frame.width / 2);
        else if (childFlexParams.marginLeftSpec != 9221120237041090560L)
           childFlexParams.frame.left = (int) FlexLayout.SizeSpec.resolveSize(childFlexParams.marginLeftSpec, amountLeftToAllocate, container.getHeaderCount());
        else if (childFlexParams.marginTopSpec != 9221120237041090560L)
            childFlexParams.frame.left = (int) (container.getHeaderCount()
                    - FlexLayout.SizeSpec.resolveSize(childFlexParams.marginTopSpec, amountLeftToAllocate, container.getHeaderCount())
                    - childFlexParams.frame.width);
    }

    @Override
    protected void applyTop(ChildSource container, View child, FlexLayout.FlexLayoutParams childFlexParams, View prevChild, long amountLeftToAllocate) {
        // minHeightSpec resolves to a centre, so marginTop is that value minus half the height;
        // otherwise marginRightSpec gives marginTop directly, and with neither set marginTop is
        // left as is.
        if (childFlexParams.minHeightSpec != 9221120237041090560L)
            childFlexParams.frame.marginTop = (int) (FlexLayout.SizeSpec.resolveSize(childFlexParams.minHeightSpec, amountLeftToAllocate, container.getPosition2())
                    - childFlexParams.frame.height / 2);
        else if (childFlexParams.marginRightSpec != 9221120237041090560L)
            childFlexParams.frame.marginTop = (int) FlexLayout.SizeSpec.resolveSize(childFlexParams.marginRightSpec, amountLeftToAllocate, container.getPosition2());

        if (childFlexParams.marginBottomSpec != 9221120237041090560L)
            childFlexParams.frame.marginBottom = (int) FlexLayout.SizeSpec.resolveSize(childFlexParams.marginBottomSpec, amountLeftToAllocate, container.getPosition2());

        // top is increased, not assigned. After a sibling it grows by the sibling's bottom edge
        // plus its bottom margin, then by this child's own marginTop; for example, sibling top 10,
        // height 40 and marginBottom 5 with marginTop 8 add 63.
        if (prevChild != null) {
            FlexLayout.FlexLayoutParams prevChildParams = (FlexLayout.FlexLayoutParams) prevChild.getLayoutParams();
            if (prevChildParams != null && prevChildParams.frame != null) {
                childFlexParams.frame.top += prevChildParams.frame.top + prevChildParams.frame.height + prevChildParams.frame.marginBottom;
            }
            childFlexParams.frame.top += childFlexParams.frame.marginTop;
        } else {
            childFlexParams.frame.top += childFlexParams.frame.marginTop;
        }
    }

    @Override
    protected void applyItemInfo(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, View prevChild, long amountLeftToAllocate) {
        super.applyItemInfo(container, child, flexParams, prevChild, amountLeftToAllocate);

        if (flexParams.flexFrame != null) {
            // Writes the resolved frame back as plain numbers: left, top margin, the gap to the
            // far side and the bottom margin, with the centre point going into maxWidthSpec and
            // maxHeightSpec.
            flexParams.flexFrame.marginLeftSpec = flexParams.frame.left;
            flexParams.flexFrame.marginRightSpec = flexParams.frame.marginTop;
            flexParams.flexFrame.marginTopSpec = container.getHeaderCount() - (flexParams.frame.left + flexParams.frame.width);
            flexParams.flexFrame.marginBottomSpec = flexParams.frame.marginBottom;
            flexParams.flexFrame.maxWidthSpec = flexParams.frame.left + flexParams.frame.width / 2;
            flexParams.flexFrame.maxHeightSpec = flexParams.frame.marginTop + flexParams.frame.height / 2;
        }
    }

    @Override
    protected void applyRight(ChildSource container, View child, FlexLayout.FlexLayoutParams flexParams, View prevChild, long amountLeftToAllocate) {
        // Stacks upwards: the child ends at the sibling's top minus the sibling's marginTop, and
        // its own height and marginBottom are then subtracted from that.
        if (prevChild != null) {
            FlexLayout.FlexLayoutParams prevChildParams = (FlexLayout.FlexLayoutParams) prevChild.getLayoutParams();
            if (prevChildParams != null && prevChildParams.frame != null)
                flexParams.frame.top = prevChildParams.frame.top - prevChildParams.frame.marginTop;
            flexParams.frame.top -= (flexParams.frame.height + flexParams.frame.marginBottom);
        } else {
            // Without a sibling the child is placed from container.getViewType(); for example, 500
            // with height 40 and marginBottom 10 gives top 450.
            flexParams.frame.top = container.getViewType() - (flexParams.frame.height + flexParams.frame.marginBottom);
        }
    }
}
