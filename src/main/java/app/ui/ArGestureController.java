package app.ui;

import android.view.GestureDetector;

import com.solvavo.android.KonyMain;

/** A widget's gesture detector for a number of fingers, with the listener that handles it. */
public class ArGestureController {
    public GestureListener listener;
    public GestureDetector detector;
    public int noOfFingers;

    public ArGestureController(int noOfFingers, GestureListener listener) {
        this.noOfFingers = noOfFingers;
        this.listener = listener;
        // One finger: the platform detector; more: the multi-finger detector.
        detector = noOfFingers > 1 ? new KonyGestureDetector(listener)
                : new GestureDetector(KonyMain.getAppContext(), listener);
    }
}
