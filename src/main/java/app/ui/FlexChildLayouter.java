/*
 * Positions one child of a FlexLayout per call, in a flow where each child is placed relative to
 * the previous sibling. applyLeft advances from the previous child's right edge, applyRight works
 * leftward from the previous child or from the parent's getFooterCount() edge, and applyTop picks
 * a vertical position from the first spec that is set. applyItemInfo copies the resolved frame
 * values back into lp.flexFrame, so it reflects them only if the position methods ran first.
 */
package app.ui;

import android.view.View;

// 9221120237041090560L is the bit pattern of a double NaN and marks an unset spec
public class FlexChildLayouter extends CallbackHelper {
    @Override
    protected void applyLeft(ChildSource parent, View child, FlexLayout.FlexLayoutParams lp, View prev, long mixSpec) {
        if (lp.minWidthSpec != 9221120237041090560L) {
            // A set minWidthSpec is treated as a centre: resolved 200 with width 80 gives
            // marginLeft 160; it wins over marginLeftSpec.
            lp.frame.marginLeft = (int) (FlexLayout.SizeSpec.resolveSize(lp.minWidthSpec, mixSpec, parent.getHeaderCount()) - lp.frame.width / 2);
        } else if (lp.marginLeftSpec != 9221120237041090560L) {
            lp.frame.marginLeft = (int) FlexLayout.SizeSpec.resolveSize(lp.marginLeftSpec, mixSpec, parent.getHeaderCount());
        }
        if (lp.marginTopSpec != 9221120237041090560L) {
            // The resolved marginTopSpec value becomes the frame's right margin, which the next
            // child's applyLeft adds after this child's width.
            lp.frame.marginRight = (int) FlexLayout.SizeSpec.resolveSize(lp.marginTopSpec, mixSpec, parent.getHeaderCount());
        }
        // left is accumulated with +=, so it grows from its current value: previous left 10, width
        // 50, marginRight 5 and own marginLeft 8 add 73.
        if (prev != null) {
            final FlexLayout.FlexLayoutParams lpPrev = (FlexLayout.FlexLayoutParams) prev.getLayoutParams();
            if (lpPrev != null && lpPrev.frame != null) {
                final FlexLayout.FlexFrame frd = lpPrev.frame;
                lp.frame.left += (frd.left + frd.width + frd.marginRight);
            }
            lp.frame.left += lp.frame.marginLeft;
        } else {
            lp.frame.left += lp.frame.marginLeft;
        }
    }

    @Override
    protected void applyTop(ChildSource parent, View child, FlexLayout.FlexLayoutParams lp, View prev, long mixSpec) {
        if (lp.minHeightSpec != 9221120237041090560L) {
            // Specs are tried in order; a set minHeightSpec centres the child, e.g. resolved 150
            // with height 60 gives top 120.
            lp.frame.top = (int) (FlexLayout.SizeSpec.resolveSize(lp.minHeightSpec, mixSpec, parent.getPosition2()) - lp.frame.height / 2);
        } else if (lp.marginRightSpec != 9221120237041090560L) {
            lp.frame.top = (int) FlexLayout.SizeSpec.resolveSize(lp.marginRightSpec, mixSpec, parent.getPosition2());
        } else if (lp.marginBottomSpec != 9221120237041090560L) {
            // A bottom spec is measured up from the getPosition2() edge: 400 minus resolved 20
            // minus height 60 gives top 320; with no spec set, top is left unchanged.
            lp.frame.top = (int) (parent.getPosition2() - FlexLayout.SizeSpec.resolveSize(lp.marginBottomSpec, mixSpec, parent.getPosition2()) - lp.frame.height);
        }
    }

    @Override
    protected void applyItemInfo(ChildSource parent, View child, FlexLayout.FlexLayoutParams lp, View prev, long mixSpec) {
        super.applyItemInfo(parent, child, lp, prev, mixSpec);
        if (lp.flexFrame != null) {
            lp.flexFrame.marginLeftSpec = lp.frame.marginLeft;
            lp.flexFrame.marginRightSpec = lp.frame.top;
            lp.flexFrame.marginTopSpec = lp.frame.marginRight;
            // Distance from the child's bottom edge to getPosition2(); maxWidthSpec and
            // maxHeightSpec below record the centre point, using integer halving.
            lp.flexFrame.marginBottomSpec = parent.getPosition2() - (lp.frame.top + lp.frame.height);
            lp.flexFrame.maxWidthSpec = lp.frame.marginLeft + lp.frame.width / 2;
            lp.flexFrame.maxHeightSpec = lp.frame.top + lp.frame.height / 2;
        }
    }

    @Override
    protected void applyRight(ChildSource parent, View child, FlexLayout.FlexLayoutParams lp, View prev, long mixSpec) {
        if (prev != null) {
            final FlexLayout.FlexLayoutParams lpPrev = (FlexLayout.FlexLayoutParams) prev.getLayoutParams();
            // The previous child's left minus its left margin is the edge this child ends at; if
            // that child has no frame, left is not reset and is only reduced below.
            if (lpPrev != null && lpPrev.frame != null) {
                final FlexLayout.FlexFrame frd = lpPrev.frame;
                lp.frame.left = frd.left - frd.marginLeft;
            }
            // Example: previous left 300, marginLeft 10, own width 80, marginRight 5 gives 290 -
            // 85 = 205.
            lp.frame.left -= (lp.frame.width + lp.frame.marginRight);
        } else {
            lp.frame.left = parent.getFooterCount() - (lp.frame.width + lp.frame.marginRight);
        }
    }
}
