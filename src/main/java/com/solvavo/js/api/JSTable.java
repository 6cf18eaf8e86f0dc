package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * A table whose entries a Java subclass answers on demand (getTable); the script reads them as the
 * properties of the object it receives.
 */
public class JSTable extends LuaTable {
    public JSTable() {
    }
}
