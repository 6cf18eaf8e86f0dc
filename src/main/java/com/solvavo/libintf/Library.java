package com.solvavo.libintf;

/** A native library that the script reaches under its namespace. */
public interface Library {
    Object[] execute(String api, Object[] params);

    Object[] execute(int api, Object[] params);

    String[] getMethods();

    String getNameSpace();
}
