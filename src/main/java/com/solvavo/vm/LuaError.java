/*
 * Unchecked exception that carries a numeric code, a name and a message; the message also goes to
 * RuntimeException, so getMessage and getErrorMessage return the same text.
 */
package com.solvavo.vm;

/** An error raised to the script, with a code, a name and a message. */
public class LuaError extends RuntimeException {
    private final int errorCode;
    private final String errorName;
    private final String errorMessage;

    public LuaError(int code, String name, String message) {
        super(message);
        errorCode = code;
        errorName = name;
        errorMessage = message;
    }

    /**
     * The shorter forms use the name "Error"; the StringBuilder form only converts its text to a
     * string before delegating.
     */
    public LuaError(String message, int code) {
        this(code, "Error", message);
    }

    public LuaError(StringBuilder message, int code) {
        this(message.toString(), code);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
