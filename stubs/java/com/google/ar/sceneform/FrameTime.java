/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

public class FrameTime {
    private final long start = System.nanoTime();
    private long last = start;
    private float delta;

    public void update() {
        long now = System.nanoTime();
        delta = (now - last) / 1e9f;
        last = now;
    }

    public float getDeltaSeconds() { return delta; }
}
