package app.ui;

import com.solvavo.api.ui.FlexContainer;

import java.io.Serializable;

/**
 * The flex container that a script makes (kony.ui.FlexContainer), also the root of a component
 * (user widget).
 */
public class AppLevelContainer extends FlexContainer implements PinchGestureListener.ScaleCallback {
    private boolean fromAppLevelWidget;
    private Serializable contextInfo;

    public void setIsFromAppLevelWidget(boolean value) {
        fromAppLevelWidget = value;
    }

    public boolean isFromAppLevelWidget() {
        return fromAppLevelWidget;
    }

    /** The row context of a container in a list row, sent with its gesture callbacks; null elsewhere. */
    public Serializable getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(Serializable info) {
        contextInfo = info;
    }
}
