/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private Config config;
    private boolean running;
    private int width;
    private int height;
    private final List<AugmentedImage> updated = new ArrayList<AugmentedImage>();

    public void configure(Config config) { this.config = config; }
    public Config getConfig() { return config; }
    public void resume() { running = true; }
    public void pause() { running = false; }
    public boolean isRunning() { return running; }
    public void setDisplayGeometry(int rotation, int width, int height) { this.width = width; this.height = height; }

    /** A camera image changed the tracking of this image: it shows in the next frame. */
    public void imageUpdated(AugmentedImage image) { updated.add(image); }

    public Frame update() {
        Frame frame = new Frame(updated, width, height);
        updated.clear();
        return frame;
    }

    /**
     * The Cloud Anchors service is not here: without its credentials it refuses every request, so
     * the returned anchor's cloud state is ERROR_NOT_AUTHORIZED.
     */
    public Anchor hostCloudAnchor(Anchor anchor) {
        Anchor hosted = new Anchor(anchor.getPose());
        hosted.setCloudAnchorState(Anchor.CloudAnchorState.ERROR_NOT_AUTHORIZED, null);
        return hosted;
    }

    public Anchor resolveCloudAnchor(String cloudAnchorId) {
        Anchor resolved = new Anchor(Pose.makeTranslation(0f, 0f, 0f));
        resolved.setCloudAnchorState(Anchor.CloudAnchorState.ERROR_NOT_AUTHORIZED, cloudAnchorId);
        return resolved;
    }
}
