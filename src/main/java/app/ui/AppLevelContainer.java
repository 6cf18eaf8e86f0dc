package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.FlexContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;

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

    /** False for a copy made by createCopy. */
    public boolean isOriginal = true;
    /** The user widget that shows this container, for a master (masterType 0). */
    public LuaWidget componentReference;

    /** Runs an event of the component: a script function gets the container. */
    public void processEvent(Object event) {
        if (event instanceof Function) {
            try {
                ((Function) event).execute(new Object[]{this});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "AppLevelContainer", "event failed: " + e);
            }
        }
    }

    /** Adds a gesture recognizer of the type to the container; returns its id. */
    public Object processGesture(int gestureType, Object gestureParams, Object gestureClosure) {
        return addGesture(gestureType, gestureParams, gestureClosure);
    }

    public void onPause() {
        forEachComponent(0);
    }

    public void onResume() {
        forEachComponent(1);
    }

    public void onStart() {
        forEachComponent(2);
    }

    public void onStop() {
        forEachComponent(3);
    }

    /** Hands a life-cycle step on to the components nested in this one. */
    private void forEachComponent(int step) {
        for (LuaWidget child : new ArrayList<LuaWidget>(children)) {
            if (child instanceof AppLevelContainer) {
                AppLevelContainer nested = (AppLevelContainer) child;
                if (step == 0) {
                    nested.onPause();
                } else if (step == 1) {
                    nested.onResume();
                } else if (step == 2) {
                    nested.onStart();
                } else {
                    nested.onStop();
                }
            }
        }
    }

    /** Drops the controller and the links to the children, when the component is destroyed. */
    public void cleanupReferences() {
        controller = null;
        componentReference = null;
        for (LuaWidget child : children) {
            child.setParent(null);
        }
        children.clear();
    }

    /** A copy of the container (and, deep, of its children) under the parent. */
    public LuaWidget createCopy(LuaWidget parent, boolean deep) {
        AppLevelContainer copy = new AppLevelContainer();
        for (java.util.Map.Entry<Object, Object> e : map.entrySet()) {
            if (!(e.getValue() instanceof LuaWidget)) {
                copy.map.put(e.getKey(), e.getValue());
            }
        }
        copy.copyProperties(this);
        copy.setParent(parent);
        copy.controller = controller;
        copy.isOriginal = false;
        if (deep) {
            for (LuaWidget child : children) {
                Object childCopy = child instanceof AppLevelContainer
                        ? ((AppLevelContainer) child).createCopy(copy, true) : child.clone(null);
                if (childCopy instanceof LuaWidget) {
                    ((LuaWidget) childCopy).setParent(copy);
                    copy.children.add((LuaWidget) childCopy);
                    if (((LuaWidget) childCopy).getID() != null) {
                        copy.map.put(((LuaWidget) childCopy).getID(), childCopy);
                    }
                }
            }
        }
        return copy;
    }

    /** Scrolls the container so that child is in view (smoothly when smooth is true). */
    public void focusChild(LuaWidget child, Boolean smooth) {
        if (getLayout() != null) {
            getLayout().scrollToChild(child.getWidget(), Boolean.TRUE.equals(smooth));
        }
    }
}
