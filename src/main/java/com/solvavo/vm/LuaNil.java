/*
 * Serializable singleton for a Lua nil value: it prints as "null", hashes like the string "nil",
 * and equals only the shared nil instance.
 */
package com.solvavo.vm;

import java.io.Serializable;

public class LuaNil implements Serializable {
    public static LuaNil nil = new LuaNil();

    @Override
    public String toString() {
        return "null";
    }

    @Override
    public int hashCode() {
        return "nil".hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == nil;
    }
}
