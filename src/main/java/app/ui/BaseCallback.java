package app.ui;

/** A widget view the engine drives through a callback interface (ViewStateCallback). */
public interface BaseCallback {
}
