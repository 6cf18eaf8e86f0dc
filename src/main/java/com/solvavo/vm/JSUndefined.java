/*
 * Singleton marker for JavaScript undefined; it prints as "undefined" and equals only the shared
 * jsUndefined instance.
 */
package com.solvavo.vm;

public class JSUndefined {
    public static JSUndefined jsUndefined = new JSUndefined();
    
    @Override
    public String toString() {
        return "undefined";
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj == jsUndefined;
    }
}
