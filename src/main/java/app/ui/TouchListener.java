package app.ui;

import android.view.MotionEvent;

/** Gets the touch events that reach a row template's container. */
public interface TouchListener {
    void onTouch(MotionEvent event);
}
