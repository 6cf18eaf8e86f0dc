package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** The vertical box that holds a widget inside its scroll view (a collapsible tab pane). */
public class ScrollContentBox extends LinearLayout implements ScrollContentHost {

    public ScrollContentBox(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    /** Lets go of the views it holds. */
    public void release() {
        removeAllViews();
    }
}
