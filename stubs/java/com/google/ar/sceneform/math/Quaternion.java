/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x, y, z, w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** A rotation of angle degrees about the axis. */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        double half = Math.toRadians(degrees) / 2;
        double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        float s = (float) (Math.sin(half) / len);
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }
}
