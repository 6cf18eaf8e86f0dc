/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;

public class ArSceneView extends FrameLayout {
    private final Scene scene = new Scene();
    private Session session;
    private Frame frame;

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() { return scene; }
    public Session getSession() { return session; }
    public void setupSession(Session session) { this.session = session; }
    public Frame getArFrame() { return frame; }

    /** One camera frame: the session's latest changes. */
    public Frame nextFrame() {
        if (session != null) {
            session.setDisplayGeometry(0, getWidth(), getHeight());
        }
        frame = session != null && session.isRunning() ? session.update() : null;
        return frame;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouchEvent(event);
        return true;
    }
}
