/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map from React Native's JavaScript. */
public interface ReadableMap {
    /** The map with nested maps as HashMap and arrays as ArrayList. */
    HashMap<String, Object> toHashMap();
}
