/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public class Anchor {
    public enum CloudAnchorState {
        NONE, TASK_IN_PROGRESS, SUCCESS, ERROR_INTERNAL, ERROR_NOT_AUTHORIZED;

        public boolean isError() {
            return name().startsWith("ERROR");
        }
    }

    private final Pose pose;
    private CloudAnchorState cloudState = CloudAnchorState.NONE;
    private String cloudId;

    public Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() { return pose; }
    public CloudAnchorState getCloudAnchorState() { return cloudState; }
    public String getCloudAnchorId() { return cloudId; }

    /** Set by the (absent) cloud service: here by the session that hosts or resolves it. */
    public void setCloudAnchorState(CloudAnchorState state, String id) {
        cloudState = state;
        cloudId = id;
    }

    public void detach() { }
}
