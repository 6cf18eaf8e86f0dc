package com.solvavo.api.db;

/** The rows a query of the database API gives, read column by column. */
public interface IKonySQLCursor {
    void close();

    boolean moveToFirst();

    boolean moveToNext();

    int getColumnCount();

    int getCount();

    String getColumnName(int columnIndex);

    int getColumnIndex(String columnName);

    boolean isString(int columnIndex);

    String getString(int columnIndex);

    boolean isFloat(int columnIndex);

    Object getFloat(int columnIndex);

    boolean isLong(int columnIndex);

    Object getLong(int columnIndex);

    boolean isBlob(int columnIndex);

    Object getBlob(int columnIndex);

    boolean isNull(int columnIndex);

    /** Whether the is* type checks can be used (the cursor holds its rows in a window). */
    boolean isInstanceOfAbstractWindowedCursor();
}
