/*
 * Stores one result through setResult and, when run, hands it to one abstract callback chosen by
 * status. Statuses 100, 200 and 300 go to onStatus, 400 gives content and response to onContent,
 * and 500 gives errorCode, content as the error text and response to onFailure. Any other status,
 * including 0 when setResult was never called, runs nothing.
 */
package app.ui;

import java.util.HashMap;

public abstract class AsyncResponseTask implements Runnable {

    private int status;
    private String content;
    private int errorCode;
    private HashMap<String, Object> response;

    protected abstract AsyncResponseTask copy();

    protected abstract void onStatus(int status);

    protected abstract void onContent(String content, HashMap<String, Object> response);

    protected abstract void onFailure(int errorCode, String error, HashMap<String, Object> response);

    @Override
    public void run() {
        switch (status) {
            case 100:
            case 200:
            case 300:
                onStatus(status);
                break;
            case 400:
                onContent(content, response);
                break;
            case 500:
                onFailure(errorCode, content, response);
                break;
        }
    }

    void setResult(int status, String content, int errorCode, HashMap<String, Object> response) {
        this.status = status;
        this.content = content;
        this.errorCode = errorCode;
        this.response = response;
    }
}
