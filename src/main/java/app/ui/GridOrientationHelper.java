package app.ui;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The measures of a grid layout manager along its scroll axis and across it ("Other"). The
 * orientation is the grid's: 1 scrolls horizontally, 2 vertically.
 */
public class GridOrientationHelper {
    private final OrientationHelper main;
    private final OrientationHelper other;

    private GridOrientationHelper(OrientationHelper main, OrientationHelper other) {
        this.main = main;
        this.other = other;
    }

    public static GridOrientationHelper createForOrientation(RecyclerView.LayoutManager layoutManager, int orientation) {
        int axis = orientation == 2 ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL;
        int otherAxis = axis == OrientationHelper.VERTICAL ? OrientationHelper.HORIZONTAL : OrientationHelper.VERTICAL;
        return new GridOrientationHelper(OrientationHelper.createOrientationHelper(layoutManager, axis),
                OrientationHelper.createOrientationHelper(layoutManager, otherAxis));
    }

    public int getDecoratedStart(View view) {
        return main.getDecoratedStart(view);
    }

    public int getDecoratedEnd(View view) {
        return main.getDecoratedEnd(view);
    }

    public int getDecoratedMeasurement(View view) {
        return main.getDecoratedMeasurement(view);
    }

    public int getDecoratedMeasurementOther(View view) {
        return main.getDecoratedMeasurementInOther(view);
    }

    public int getStartAfterPadding() {
        return main.getStartAfterPadding();
    }

    public int getEndAfterPadding() {
        return main.getEndAfterPadding();
    }

    /** The space along the scroll axis between the paddings. */
    public int getTotalSpace() {
        return main.getTotalSpace();
    }

    /** How much the space along the scroll axis changed since the last layout. */
    public int getTotalSpaceChange() {
        return main.getTotalSpaceChange();
    }

    /** The whole length of the list along the scroll axis, paddings included. */
    public int getTotalSpaceWithoutPadding() {
        return main.getEnd();
    }

    /** The space across the scroll axis between the paddings. */
    public int getTotalSpaceOther() {
        return other.getTotalSpace();
    }

    public int getStartPaddingOther() {
        return other.getStartAfterPadding();
    }

    public void offsetChildren(int amount) {
        main.offsetChildren(amount);
    }
}
