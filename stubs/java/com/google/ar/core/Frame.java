/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame {
    private final Collection<AugmentedImage> updated;
    private final int width;
    private final int height;

    public Frame(Collection<AugmentedImage> updated, int width, int height) {
        this.updated = new ArrayList<AugmentedImage>(updated);
        this.width = width;
        this.height = height;
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        ArrayList<T> out = new ArrayList<T>();
        for (AugmentedImage image : updated) {
            if (type.isInstance(image)) {
                out.add((T) image);
            }
        }
        return out;
    }

    /**
     * The stand-in's world is one plane a metre in front of the camera (a 60 degree vertical view
     * over the display's width x height): the ray through a touch meets it there.
     */
    public List<HitResult> hitTest(MotionEvent event) {
        ArrayList<HitResult> hits = new ArrayList<HitResult>();
        if (width > 0 && height > 0) {
            float half = (float) Math.tan(Math.toRadians(30));
            float x = (2f * event.getX() / width - 1f) * half * width / height;
            float y = (1f - 2f * event.getY() / height) * half;
            hits.add(new HitResult(Pose.makeTranslation(x, y, -1f)));
        }
        return hits;
    }
}
