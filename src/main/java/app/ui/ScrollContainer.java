package app.ui;

import android.content.Context;
import android.widget.ScrollView;

/** The scrolling view of a scrollable container widget. */
public class ScrollContainer extends ScrollView {
    public ScrollContainer(Context context) {
        super(context);
    }
}
