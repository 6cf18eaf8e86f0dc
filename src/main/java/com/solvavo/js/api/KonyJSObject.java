package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/** A Java object that stands behind a script object; b_3 is the script object's handle. */
public class KonyJSObject extends LuaTable {
    public long b_3;

    public void setJSObject(long jsObject) {
        b_3 = jsObject;
    }

    public long getJSObject() {
        return b_3;
    }
}
