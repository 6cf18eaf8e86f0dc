package com.solvavo.api.util;

/** Told when a KonyMediaController shows or hides its controls. */
public interface MediaControllerCallbacks {
    void show();

    void hide();
}
