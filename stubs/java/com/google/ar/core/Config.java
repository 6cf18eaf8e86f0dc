/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public class Config {
    public enum CloudAnchorMode { DISABLED, ENABLED }

    public Config(Session session) {
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        return this;
    }
}
