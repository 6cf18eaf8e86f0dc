/*
 * Receives percentage progress plus cancellation and completion notices for an operation.
 */
package app.ui;

public interface ProgressCallback {
	public void onProgress(int percentage);
	public void onCancel();
	public void onComplete();
}
