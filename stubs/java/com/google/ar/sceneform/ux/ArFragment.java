/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

/** Hosts the scene view and its session; each frame() is one camera frame passed to onUpdate. */
public class ArFragment extends Fragment {
    private ArSceneView sceneView;
    private final FrameTime frameTime = new FrameTime();

    public ArSceneView getArSceneView() { return sceneView; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sceneView = new ArSceneView(inflater.getContext());
        return sceneView;
    }

    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sceneView.getSession() == null) {
            Session session = new Session();
            session.configure(getSessionConfiguration(session));
            sceneView.setupSession(session);
        }
        sceneView.getSession().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sceneView.getSession() != null) {
            sceneView.getSession().pause();
        }
    }

    /** Runs one frame: the scene view takes the session's changes, then onUpdate sees them. */
    public void frame() {
        if (sceneView != null && sceneView.nextFrame() != null) {
            frameTime.update();
            onUpdate(frameTime);
        }
    }

    public void onUpdate(FrameTime frameTime) {
    }
}
