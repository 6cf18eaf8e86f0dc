package com.solvavo.api.db;

/** A database of the database API that runs SQL text. */
public interface IKonySQLDatabase {
    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArguments);

    /** The number of rows the last statement changed. */
    int getLastChangeCount();
}
