package app.ui;

/** Told of errors during the start. */
public interface StartupListener {
    void showError(int errCode, String errorMessage, Throwable ex);
}
