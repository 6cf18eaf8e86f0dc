package app.ui;

import android.view.MotionEvent;

/** Told of the touch events that a widget's view intercepts (before its children get them). */
public interface SectionListener {
    void onTouchEvent(MotionEvent event);
}
