/*
 * Key-based contract: updateState stores a value under a String key, getState reads one.
 */
package app.ui;

public interface StateStore {
    void updateState(String key, Object value);
    Object getState(String key);
}
