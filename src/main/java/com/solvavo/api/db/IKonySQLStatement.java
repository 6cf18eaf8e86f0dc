package com.solvavo.api.db;

/** A compiled SQL statement of the database API. */
public interface IKonySQLStatement {
    /** Runs an INSERT; the row id of the inserted row. */
    long executeInsert();

    /** Runs an UPDATE or DELETE with the given arguments; the number of rows changed. */
    int executeUpdateDelete(IKonySQLDatabase sqlDb, String sql, Object[] bindArguments);

    /** Binds value to the 1-based placeholder index. */
    void bindObjectToProgram(int index, Object value);
}
