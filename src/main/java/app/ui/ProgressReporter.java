package app.ui;

/** Told how many bytes of a request body have been written, of how many. */
public interface ProgressReporter extends ProgressEntity.ProgressListener {
    void reportProgress(long bytesWritten, long total);
}
