/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Node {
    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final List<OnPeekTouchListener> peekListeners = new ArrayList<OnPeekTouchListener>();

    public void addChild(Node child) { child.setParent(this); }
    public void removeChild(Node child) { if (child.getParent() == this) child.setParent(null); }

    public void addOnPeekTouchListener(OnPeekTouchListener l) {
        if (!peekListeners.contains(l)) peekListeners.add(l);
    }

    /** A touch on the scene: nothing is drawn, so no node is hit. */
    public void dispatchTouchEvent(MotionEvent event) {
        HitTestResult hit = new HitTestResult();
        for (OnPeekTouchListener l : new ArrayList<OnPeekTouchListener>(peekListeners)) {
            l.onPeekTouch(hit, event);
        }
    }
}
