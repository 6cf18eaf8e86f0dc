/*
 * Two notifications, one when something starts and one when it ends.
 */
package app.ui;

public interface StateListener {
	public void onStart();
	public void onEnd();
}
