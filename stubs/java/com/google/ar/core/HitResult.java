/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public class HitResult {
    private final Pose pose;

    HitResult(Pose pose) {
        this.pose = pose;
    }

    public Anchor createAnchor() { return new Anchor(pose); }
}
