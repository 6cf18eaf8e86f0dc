package app.ui;

import android.os.Handler;
import android.os.Message;

/** Holds an optional Handler and forwards Thread, Runnable and Message calls to it */
public class HandlerHolder {
  /**
   * May be null. Every forwarding method checks it and returns null or false instead of throwing.
   */
  Handler handler = null;
  /// Creates the holder with the given Handler
  public HandlerHolder(Handler h) { handler = h; }
  /// Replaces the Handler
  public void setHandler(Handler h) { handler = h; }

  /// Return true if a handler is attached
  public boolean hasHandler() { return handler != null; }
  /** Return the handler, which may be null */
  public Handler getHandler() { return handler; }
  /** If there is a Handler, returns the Thread of its Looper otherwise null */
  public Thread getThread() {
    if (handler!=null) return handler.getLooper().getThread();
    else               return null; }

  /** If there is a Handler, post runnable on it otherwise false */
  public boolean post(Runnable r) {
    // False means either that there is no Handler or that the Handler refused the runnable, as it
    // does when its Looper is quitting.
    if (handler!=null) return handler.post(r);
    else               return false; }

  /** If there is a Handler, send the message at the front of its queue otherwise false */
  public boolean sendMessageAtFront(Message msg) {
    // Jumps ahead of every queued message, so it can reorder work that other senders expect to run
    // first.
    if (handler!=null) return handler.sendMessageAtFrontOfQueue(msg);
    else               return false; }

  /** If there is a Handler, send the message on it otherwise false */
  public boolean sendMessage(Message msg) {
    if (handler!=null) return handler.sendMessage(msg);
    else               return false; }

  /** If there is a Handler, post runnable at the front of its queue otherwise false */
  public boolean postAtFront(Runnable r) {
     if (handler!=null) return handler.postAtFrontOfQueue(r);
     else               return false; }
}
