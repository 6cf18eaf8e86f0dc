package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds gaps after each grid item except headers and footers. Gap sizes come from spec strings
 * resolved against the layout manager.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int lineSpacing = com.solvavo.api.ui.Skin.dpToPx(0);

    private String lineSpaceSpec;

    private int itemSpacing = com.solvavo.api.ui.Skin.dpToPx(0);

    private String itemSpaceSpec;

    private int orientation;

    private Drawable mDivider = new ColorDrawable(Color.GRAY);

    private Drawable mColdDivider = new ColorDrawable(Color.GRAY);

    public SpacingItemDecoration(int orientation) {
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");

        this.orientation = orientation;
    }

    /**
     * Only stores the spec; lineSpacing changes only when computeLineSpacing runs.
     */
    public void setLineSpace(String aLineSpace) {
        this.lineSpaceSpec = aLineSpace;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setItemSpace(String aItemSpace) {
        this.itemSpaceSpec = aItemSpace;
    }

    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawVertical(parent);
        } else {
            drawHorizontal(parent);
        }
    }

    public void drawVertical(RecyclerView parent) {
        int childCount = parent.getChildCount();

    }

    public void drawHorizontal(RecyclerView parent) {
        final int childCount = parent.getChildCount();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The adapter must be a SegmentRowAdapter or this throws ClassCastException.
        SegmentRowAdapter segmentRowAdapter = (SegmentRowAdapter) parent.getAdapter();

        boolean isHeaderOrFooter = segmentRowAdapter.isHeaderOrFooter(parent.getChildAdapterPosition(view));

        // no spacing for header and footer.
        if (isHeaderOrFooter) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Gaps go only on the right and bottom edges. Line and item spacing swap axes with
            // orientation.
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, itemSpacing, lineSpacing);
            } else {
                outRect.set(0, 0, lineSpacing, itemSpacing);
            }
        }
    }

    public void computeItemSpacing(OrientationHelper layoutManager) {
        // With no spec the previous value is kept, starting from Skin.dpToPx(0).
        if (this.itemSpaceSpec != null) {
            // Item spacing resolves against getEndAfterPadding, while line spacing resolves
            // against getTotalSpace.
            int parentSize = layoutManager.getEndAfterPadding();

            long unitSpec = FlexLayout.SizeSpec.parseSize(this.itemSpaceSpec);
            itemSpacing = (int) FlexLayout.SizeSpec.resolveSize(unitSpec, 268435456L, parentSize);
        }
    }


    public void computeLineSpacing(OrientationHelper layoutManager) {
        if (this.lineSpaceSpec != null) {
            int parentSize = layoutManager.getTotalSpace();
            long unitSpec = FlexLayout.SizeSpec.parseSize(this.lineSpaceSpec);
            lineSpacing = (int) FlexLayout.SizeSpec.resolveSize(unitSpec, 268435456L, parentSize);
        }
    }

    private OrientationHelper helper;

    /** Takes the grid's measures (its orientation: 1 horizontal, 2 vertical) for the spacing specs. */
    public void attachLayoutManager(CollectionGridLayoutManager layoutManager) {
        helper = OrientationHelper.createOrientationHelper(layoutManager,
                layoutManager.getLayoutOrientation() == 2 ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL);
    }

    /** Resolves the item and line spacing specs against the grid's size. */
    public void applySpacing(CollectionGridLayoutManager layoutManager) {
        if (helper == null) {
            attachLayoutManager(layoutManager);
        }
        computeItemSpacing(helper);
        computeLineSpacing(helper);
    }
}
