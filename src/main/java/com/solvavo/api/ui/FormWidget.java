package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

/**
 * A form (kony.ui.Form2): a flex container that fills the window when shown. Its init callback
 * runs before it is first shown, preShow before each show and postShow after.
 */
public class FormWidget extends FlexContainer {
    private boolean initialized;

    {
        // A form's content scrolls vertically (FlexLayout's direction 2) unless scrollDirection says otherwise.
        if (!map.containsKey("scrollDirection")) {
            map.put("scrollDirection", 2.0);
        }
    }

    @Override
    public String getType() {
        return "Form2";
    }

    /** Content taller (or wider) than the window scrolls. */
    @Override
    protected boolean isScrollContainer() {
        return true;
    }

    /** The form's root view once made (the automation scrolls its scroll view). */
    @Override
    public android.view.View getViewForAutomation() {
        return formView;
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
        FormWidget previous = getCurrent();
        if (previous != null && previous != this) {
            app.ui.ApmRegistry.reportWidgetEvent(previous.getID(), "FormOnHide", previous.getID(), null);
        }
        app.ui.ApmRegistry.reportWidgetEvent(getID(), "FormPreShow", getID(), null);
        sendEvent(this, "preShow");
        shownForms.put(getID(), this);
        main.showForm(this);
    }

    /** Called on the main thread once the form's view is in the window. */
    public void onShown() {
        applyFormGestures();
        sendEvent(this, "postShow");
        final FormChangeListener listener = formChangeListener;
        if (listener != null) {
            // After the form's first layout, so that its views have their sizes.
            getFormView().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFormChange();
                }
            });
        }
    }

    /** Told of each form shown (widget data recording). */
    public interface FormChangeListener {
        void onFormChange();

        int getRecordLevel();
    }

    private static FormChangeListener formChangeListener;
    private static final java.util.HashMap<String, FormWidget> shownForms = new java.util.HashMap<String, FormWidget>();

    public static void setFormChangeListener(FormChangeListener listener) {
        formChangeListener = listener;
    }

    /** The form of the id that was shown last, or null. */
    public static FormWidget getForm(String id) {
        return shownForms.get(id);
    }

    /** The form's widgets, in order. */
    public java.util.Vector<LuaWidget> getFormChildWidgets() {
        return new java.util.Vector<LuaWidget>(children);
    }

    /** A Form2 has no header or footer areas: these are null. */
    public java.util.Vector<LuaWidget> getHeaderWidgets() {
        return null;
    }

    public java.util.Vector<LuaWidget> getFooterWidgets() {
        return null;
    }

    public java.util.Vector<LuaWidget> getGlobalHeaders() {
        return null;
    }

    private transient FormView formView;

    /** The form's root view, holding its layout's scroll view (made on first use, on the main thread). */
    public FormView getFormView() {
        if (formView == null) {
            formView = new FormView(KonyMain.getActContext());
            formView.addView(getWidget(), new android.widget.RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return formView;
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("show")) {
            show();
            return null;
        } else if (api.equals("destroy")) {
            destroy();
            return null;
        }
        return super.invokeApi(api, args);
    }

    /** Drops the form's views; it is made again when next shown. The form on screen is not destroyed. */
    public void destroy() {
        if (getCurrent() == this) {
            return;
        }
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                formView = null;
                widgetView = null;
                widgetState = KONY_WIDGET_BACKUP;
                for (LuaWidget child : children) {
                    child.releaseView();
                }
            }
        });
    }

    /** Gestures set for all forms: each shown form gets them. */
    private static final java.util.LinkedHashMap<String, Object[]> formGestures = new java.util.LinkedHashMap<String, Object[]>();
    private static int formGestureCount = 0;
    private final java.util.HashMap<String, String> appliedGestures = new java.util.HashMap<String, String>();

    /** Sets the gesture on every form (now and when shown); returns its id. */
    public static synchronized String setGestureForAllForms(int gestureType, Object params, Object closure) {
        String id = "allforms-" + (++formGestureCount);
        formGestures.put(id, new Object[]{gestureType, params, closure});
        FormWidget current = getCurrent();
        if (current != null) {
            current.applyFormGestures();
        }
        return id;
    }

    public static synchronized void removeGestureForAllForms(Object id) {
        formGestures.remove(String.valueOf(id));
        FormWidget current = getCurrent();
        if (current != null) {
            current.applyFormGestures();
        }
    }

    /** Brings the form's gestures in line with those set for all forms. */
    void applyFormGestures() {
        synchronized (FormWidget.class) {
            for (java.util.Iterator<java.util.Map.Entry<String, String>> it = appliedGestures.entrySet().iterator(); it.hasNext(); ) {
                java.util.Map.Entry<String, String> e = it.next();
                if (!formGestures.containsKey(e.getKey())) {
                    removeGesture(e.getValue());
                    it.remove();
                }
            }
            for (java.util.Map.Entry<String, Object[]> e : formGestures.entrySet()) {
                if (!appliedGestures.containsKey(e.getKey())) {
                    Object[] g = e.getValue();
                    appliedGestures.put(e.getKey(), addGesture((Integer) g[0], g[1], g[2]));
                }
            }
        }
    }

    /** True while a modal container (a child with isModalContainer true) is on the form. */
    public boolean isFormActive() {
        for (LuaWidget child : getChildWidgets()) {
            if (Boolean.TRUE.equals(child.getTable("isModalContainer")) && child.widgetView != null
                    && child.widgetView.getVisibility() == android.view.View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
