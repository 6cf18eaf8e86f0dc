package app.ui;

import java.util.HashMap;

/** A failed service call: the library error code, its text and the response info. */
public class ServiceException extends Exception {
    private final int errorCode;
    private HashMap<String, Object> responseInfo;

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public void setResponseInfo(HashMap<String, Object> responseInfo) {
        this.responseInfo = responseInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getContent() {
        return getMessage();
    }

    public HashMap<String, Object> getResponseHeaders() {
        return responseInfo;
    }
}
