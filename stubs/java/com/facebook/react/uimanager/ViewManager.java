/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.uimanager;

/** Makes the native views of one kind of React component. */
public abstract class ViewManager {
    public abstract String getName();
}
