package com.solvavo.api.db;

/** The error of the database API (unchecked). */
public class IKonySQLException extends RuntimeException {
    public IKonySQLException() {
        super();
    }

    public IKonySQLException(String message) {
        super(message);
    }
}
