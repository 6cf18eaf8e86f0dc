/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public class Pose {
    private final float[] t;

    public Pose(float[] translation) {
        t = translation.clone();
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(new float[]{x, y, z});
    }

    public float tx() { return t[0]; }
    public float ty() { return t[1]; }
    public float tz() { return t[2]; }
}
