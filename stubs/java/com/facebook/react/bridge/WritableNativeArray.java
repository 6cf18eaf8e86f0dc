/*
 * Stand-in for React Native's Android library, which no registry serves in a version this code
 * fits (it needs native libraries as well): the members the runtime calls, doing their work in Java.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** A WritableArray held in Java. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushMap(WritableMap value) {
        values.add(value);
    }

    @Override
    public void pushArray(WritableArray value) {
        values.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object v : values) {
            list.add(v instanceof ReadableMap ? ((ReadableMap) v).toHashMap()
                    : v instanceof ReadableArray ? ((ReadableArray) v).toArrayList() : v);
        }
        return list;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
