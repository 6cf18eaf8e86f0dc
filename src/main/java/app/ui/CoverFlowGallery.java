package app.ui;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/** A horizontal strip of a segment's rows, one centred and selected (the cover flow view's base). */
@SuppressWarnings("deprecation")
public class CoverFlowGallery extends Gallery {

    public CoverFlowGallery(Context context) {
        super(context);
    }

    public void setGalleryAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    /** Centres the item at the position, moving to it with an animation when animate is set. */
    public void selectPosition(int position, boolean animate) {
        if (position >= 0 && getAdapter() != null && position < getAdapter().getCount()) {
            setSelection(position, animate);
        }
    }
}
