package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

/**
 * A form (kony.ui.Form2): a flex container that fills the window when shown. Its init callback
 * runs before it is first shown, preShow before each show and postShow after.
 */
public class FormWidget extends FlexContainer {
    private boolean initialized;

    @Override
    public String getType() {
        return "Form2";
    }

    /** Shows the form in place of the current one. */
    public void show() {
        KonyMain main = KonyMain.getActContext();
        if (main == null) {
            throw new LuaError(100, "Error", "no window to show the form " + getID() + " in");
        }
        if (!initialized) {
            initialized = true;
            sendEvent(this, "init");
        }
        sendEvent(this, "preShow");
        main.showForm(this);
    }

    /** Called on the main thread once the form's view is in the window. */
    public void onShown() {
        sendEvent(this, "postShow");
    }

    private k formView;

    /** The form on screen, or null. */
    public static FormWidget Z() {
        return getCurrent();
    }

    /** The form's root view, holding its layout (made on first use, on the main thread). */
    public k j0() {
        if (formView == null) {
            formView = new k(KonyMain.getActContext());
            formView.addView(getWidget(), new android.widget.RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return formView;
    }
}
