/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array from React Native's JavaScript. */
public interface ReadableArray {
    /** The array with nested maps as HashMap and arrays as ArrayList. */
    ArrayList<Object> toArrayList();
}
