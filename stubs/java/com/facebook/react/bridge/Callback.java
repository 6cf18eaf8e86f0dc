/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.bridge;

/** A JavaScript function of React Native's, handed to a native module. */
public interface Callback {
    void invoke(Object... args);
}
