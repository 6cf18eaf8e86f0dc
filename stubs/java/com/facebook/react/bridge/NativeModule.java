/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.bridge;

/** A native module, reached from React Native's JavaScript under its name. */
public interface NativeModule {
    String getName();
}
