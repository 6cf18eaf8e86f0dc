/*
 * Singleton marker for JavaScript null; it prints as "null" and equals only the shared instance.
 */
package com.solvavo.vm;

public class JSNull {
    public static JSNull jsNull = new JSNull();

    @Override
    public String toString() {
        return "null";
    }

    @Override
    public boolean equals(Object obj) {
        return obj == jsNull;
    }
}
