/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public class AugmentedImage {
    public enum TrackingMethod { NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE }

    private final String name;
    private final float extentX, extentZ;
    private TrackingState state = TrackingState.PAUSED;
    private TrackingMethod method = TrackingMethod.NOT_TRACKING;

    public AugmentedImage(String name, float extentX, float extentZ) {
        this.name = name;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public String getName() { return name; }
    public float getExtentX() { return extentX; }
    public float getExtentZ() { return extentZ; }
    public TrackingState getTrackingState() { return state; }
    public TrackingMethod getTrackingMethod() { return method; }
    /**
     * In this stub the centre pose is always the world origin, whatever was tracked; ARCore gives
     * the centre of the detected image.
     */
    public Pose getCenterPose() { return Pose.makeTranslation(0f, 0f, 0f); }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    public void setTracking(TrackingState state, TrackingMethod method) {
        this.state = state;
        this.method = method;
    }
}
