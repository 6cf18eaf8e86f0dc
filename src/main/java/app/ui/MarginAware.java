/*
 * Declares what a container view must offer its model: skins and background, visibility, margins
 * and padding, minimum height, scroll and autogrow modes, listeners, and release of the view.
 */
package app.ui;

import com.solvavo.api.ui.Skin;

/** The container view contract that a flex container's model drives. */
public interface MarginAware {
    void setNormalSkin(Skin skin);

    void setFocusSkin(Skin skin);

    void applyBackground();

    void applyVisibility(int flag);

    void setMargins(int[] margins);

    void setContentPadding(int[] padding);

    void release();

    android.view.View getView();

    void ensureMinHeight(int height);

    void setStateListener(StateStore listener);

    void setScrollContainerMode(boolean scrollContainer);

    void setAutogrow(boolean autogrow);

    void setPullEventIcon(String icon);

    void addSegTouchListener(TouchListener listener);
}
