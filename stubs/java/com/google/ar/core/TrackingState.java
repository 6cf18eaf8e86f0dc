/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
