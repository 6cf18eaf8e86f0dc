/*
 * Holds script values under keys in two parts: integral numeric keys inside the Vector's current
 * range read and write its slots, and every other key goes to the Hashtable. Reads of absent keys
 * give LuaNil.nil, writing nil deletes, and a write at the index just past the array grows it by
 * one, so writes 0, 1, 2 in turn build the array part. Null keys and values are screened out
 * before reaching the Hashtable, which cannot hold them.
 */
package com.solvavo.vm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: an array part (list, indexed from 0) and a hash part (map). Absent keys read as
 * LuaNil.nil.
 */
public class LuaTable implements java.io.Serializable {
    public Vector<Object> list;
    public Hashtable<Object, Object> map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arrayCapacity, int hashCapacity) {
        // A negative request becomes 1, since Vector and Hashtable reject negative capacities.
        list = new Vector<Object>(Math.max(arrayCapacity, 1));
        map = new Hashtable<Object, Object>(Math.max(hashCapacity, 1));
    }

    /** Numeric keys within the array part read from it; every other key reads from the map. */
    public Object getTable(Object key) {
        if (key == null) {
            return LuaNil.nil;
        }
        if (key instanceof Number) {
            double d = ((Number) key).doubleValue();
            int index = (int) d;
            // A key counts as an index only if it is integral and in range: with three array
            // elements, 2.0 reads slot 2, while 2.5 (cast to 2, which is unequal) and 3 fall
            // through to the map.
            if (index == d && index >= 0 && index < list.size()) {
                Object value = list.elementAt(index);
                return value == null ? LuaNil.nil : value;
            }
        }
        Object value = map.get(key);
        return value == null ? LuaNil.nil : value;
    }

    /** Setting LuaNil.nil or null removes the key; a numeric key just past the array appends. */
    public void setTable(Object key, Object value) {
        if (key == null) {
            return;
        }
        boolean remove = value == null || value == LuaNil.nil;
        if (key instanceof Number) {
            double d = ((Number) key).doubleValue();
            int index = (int) d;
            if (index == d && index >= 0 && index < list.size()) {
                // Clearing an array slot stores LuaNil.nil rather than shrinking the Vector, so
                // later indices keep their positions.
                list.setElementAt(remove ? LuaNil.nil : value, index);
                return;
            }
            if (index == d && index == list.size() && !remove) {
                // With size 3, key 3 appends; any map entry under key 3 is dropped first so the
                // key does not live in both parts.
                map.remove(key);
                list.add(value);
                return;
            }
        }
        if (remove) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void add(Object value) {
        list.add(value == null ? LuaNil.nil : value);
    }

    public int size() {
        return list.size();
    }

    public int arraySize() {
        return list.size();
    }

    public int hashSize() {
        return map.size();
    }

    public Object[] getKeys() {
        Object[] keys = new Object[map.size()];
        int i = 0;
        for (Enumeration<Object> e = map.keys(); e.hasMoreElements() && i < keys.length; ) {
            keys[i++] = e.nextElement();
        }
        return keys;
    }

    public Object[] getArrayValues() {
        return list.toArray();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(list.elementAt(i));
        }
        for (Object key : map.keySet()) {
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(map.get(key));
        }
        return sb.append('}').toString();
    }
}
