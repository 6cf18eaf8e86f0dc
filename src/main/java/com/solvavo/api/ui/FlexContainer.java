/*
 * Wraps a FlexLayout for a script container. The instance initializer gives layoutType a default;
 * createView builds the layout with the current children and any gesture detectors registered
 * earlier; applyProperty forwards unit size, layout type, skins, click, scrolling and ripple to
 * the layout only once it exists. Children are kept in the children list and mirrored into map
 * under their ids, and addAt first pulls a widget out of another parent or out of its old slot.
 * Scrolling, forceLayout and view insertion are posted to the main thread, while changes to the
 * list happen on the calling thread. Script calls arrive through invokeApi, and callbacks leave
 * through sendEvent.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

import app.ui.FlexLayout;

/**
 * A container whose children are laid out by their flex properties (left, top, right, bottom,
 * width, height, centerX, centerY) in dp, percent or px, in a FlexLayout. Children are reached as
 * properties of the container under their ids.
 */
public class FlexContainer extends LuaParentWidget implements app.ui.StateStore {
    /** The number of blur overlays on screen; scrolling redraws them while any is. */
    public static int blurOverlayCount = 0;

    {
        // Children are laid out free-form (kony.flex.FREE_FORM, 1) unless layoutType says otherwise.
        if (!map.containsKey("layoutType")) {
            // Instance initializers run after the superclass constructor, so this only fills
            // layoutType when nothing has put it into map by then.
            map.put("layoutType", 1.0);
        }
    }

    public FlexContainer() {
    }

    public FlexContainer(LuaTable propertyConfig, Hashtable widgetDefaults) {
        super(propertyConfig, widgetDefaults);
    }

    @Override
    public String getType() {
        return "FlexContainer";
    }

    /** The form on screen, or null. */
    public static FormWidget getCurrent() {
        // Returns null when there is no activity context yet, as well as when no form is on
        // screen.
        KonyMain main = KonyMain.getActContext();
        return main == null ? null : main.getCurrentForm();
    }

    public static FormWidget getCurrentForm() {
        return getCurrent();
    }

    /**
     * Like getCurrentForm, this returns the form on screen, not this container.
     */
    public static FormWidget getActiveContainer() {
        return getCurrent();
    }

    @Override
    public FormWidget getFormWidget() {
        // Narrows the parent's result; a non-FormWidget result throws ClassCastException, while
        // null passes through.
        return (FormWidget) super.getFormWidget();
    }

    /**
     * Returns null until createView has set widgetView, because a null cast stays null; most
     * callers below check for that before use.
     */
    public FlexLayout getLayout() {
        // A scroll container's view is its scroll view, which holds the layout.
        return widgetView instanceof FlexLayout.ScrollContainer
                ? ((FlexLayout.ScrollContainer) widgetView).getFlexLayout() : (FlexLayout) widgetView;
    }

    /** True where the content scrolls in FlexLayout's scroll mode (forms, scroll containers). */
    protected boolean isScrollContainer() {
        // Returning true makes createView register the state and scroll listeners, enable
        // scrolling, and return the layout's scroll view instead of the layout itself.
        return false;
    }

    /** The layout's scroll state (contentOffsetMeasured, contentMeasuredWidth/Height) is read as properties. */
    @Override
    public void updateState(String key, Object value) {
        // This container is set as the layout's state listener in createView, so values given here
        // land in map beside the script properties and getState reads them back.
        map.put(key, value);
    }

    @Override
    public Object getState(String key) {
        return map.get(key);
    }

    @Override
    protected View createView() {
        FlexLayout layout = new FlexLayout(KonyMain.getActContext());
        // The container's own flex params, built in its default unit, serve both as the layout's
        // flex params and as its Android layout params.
        layout.setScrollUnit(getDefaultUnitSize());
        FlexLayout.FlexLayoutParams own = getFlexLayoutParams(getDefaultUnitSize());
        layout.setFlexParams(own);
        layout.setLayoutParams(own);
        // A snapshot of children is walked, so a change to the list while views are built does not
        // disturb the loop; each child is added with params in this container's unit.
        for (LuaWidget child : new ArrayList<LuaWidget>(children)) {
            layout.addChildViewWithParams(child.getWidget(), child.getFlexLayoutParams(getDefaultUnitSize()));
        }
        // Gestures added before the view existed get its detectors now.
        for (int i = 0; i < gestureControllers.size(); i++) {
            // Both levels are walked by position with valueAt, ignoring their keys; each stored
            // detector is added with its finger count.
            android.util.SparseArray<app.ui.ArGestureController> list = gestureControllers.valueAt(i);
            for (int j = 0; j < list.size(); j++) {
                layout.addGestureDetector(list.valueAt(j).detector, list.valueAt(j).noOfFingers);
            }
        }
        // Scale gesture handlers are walked the same way, each with its own finger count.
        for (int i = 0; i < scaleGestureControllers.size(); i++) {
            android.util.SparseArray<ScaleGestureHandler> list = scaleGestureControllers.valueAt(i);
            for (int j = 0; j < list.size(); j++) {
                layout.addScaleGestureDetector(list.valueAt(j).detector, list.valueAt(j).noOfFingers);
            }
        }
        if (isScrollContainer()) {
            // The listener comes before the scroll view, which publishes the offset as it scrolls.
            layout.setStateListener(this);
            layout.setScrollEventListener(new FlexLayout.ScrollEventListener() {
                @Override
                public void onScrollingChanged(boolean scrolling) {
                }

                @Override
                public void onTouchStateChanged(boolean touchActive) {
                }

                @Override
                public void onScrollEvent(String event) {
                    // Each scroll event's name is sent as the callback of the same name on this
                    // container.
                    sendEvent(FlexContainer.this, event);
                }
            });
            // The caller receives layout.getView(), the scroll view around the layout, which is
            // why getLayout unwraps a ScrollContainer.
            layout.setScrollContainerMode(true);
            // Drags and flings scroll it (touch scrolling is off in a new layout).
            layout.setScrollEnabled(true);
            return layout.getView();
        }
        // Without scroll mode, the layout itself is the widget's view.
        return layout;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        // The base widget handles the property first; each branch below is skipped while
        // getLayout() is null.
        super.applyProperty(key, value);
        if (key.equals("defaultUnitSize") && getLayout() != null) {
            // The scroll unit follows the new default unit, and requestLayout measures again with
            // it.
            getLayout().setScrollUnit(getDefaultUnitSize());
            getLayout().requestLayout();
        } else if (key.equals("layoutType") && getLayout() != null) {
            // 1 free form, 2 flow vertical, 3 flow horizontal, 4 the responsive grid.
            Object type = com.solvavo.api.util.CommonUtil.convertType(value, 1);
            // A value that convertType does not turn into a Double falls back to free form, 1;
            // forceLayout before requestLayout makes the next pass measure again instead of
            // reusing cached sizes.
            getLayout().setFlexDirection(type instanceof Double ? ((Double) type).intValue() : 1);
            getLayout().forceLayout();
            getLayout().requestLayout();
        } else if (key.equals("focusSkin") && getLayout() != null) {
            // nil removes the focus skin; applyBackground redraws the background with the new set
            // of skins.
            getLayout().setFocusSkin(value == LuaNil.nil ? null : app.ui.SkinConverter.toSkin(value));
            getLayout().applyBackground();
        } else if (key.equals("onClick") && getLayout() != null) {
            // A tap on the layout (FlexLayout.onTouchEvent) clicks it and sends the callback.
            getLayout().setOnClickListener(value instanceof Function ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(FlexContainer.this, "onClick");
                }
            } : null);
        } else if (key.equals("scrollDirection") && getLayout() != null) {
            // Set with scrolling on: a container with scrolling off keeps it for when it is enabled.
            getLayout().setScrollingEnabled(true);
            // The direction is converted with a default of 1.0 and truncated to an int.
            getLayout().setScrollDirection(((Double) com.solvavo.api.util.CommonUtil.convertToType(value, 1, 1.0)).intValue());
            // Only a result identical to Boolean.FALSE turns scrolling off, so any other value of
            // enableScrolling leaves it on.
            getLayout().setScrollingEnabled(com.solvavo.api.util.CommonUtil.convertType(map.get("enableScrolling"), 0) != Boolean.FALSE);
        } else if (key.equals("enableScrolling") && getLayout() != null) {
            // The same Boolean.FALSE identity test decides whether scrolling is on.
            getLayout().setScrollingEnabled(com.solvavo.api.util.CommonUtil.convertType(value, 0) != Boolean.FALSE);
        } else if (key.equals("bounces") && getLayout() != null) {
            // Bouncing stays on unless the converted value is Boolean.FALSE itself.
            getLayout().setBounces(com.solvavo.api.util.CommonUtil.convertType(value, 0) != Boolean.FALSE);
        } else if (key.equals("contentOffset") && value instanceof LuaTable && getLayout() != null) {
            // A contentOffset table scrolls like setContentOffset with a single argument, so the
            // move is not animated.
            scroll("setContentOffset", new Object[]{value});
        } else if (key.equals("rippleBackground") && getLayout() != null) {
            // A non-table value clears the ripple; applyBackground then redraws without it.
            getLayout().setRippleBackground(value instanceof LuaTable
                    ? app.ui.RippleBuilder.create(((LuaTable) value).map, this) : null);
            getLayout().applyBackground();
        }
    }

    /** The container's skin (and focus skin and ripple) make its layout's background. */
    @Override
    protected void applySkin(Skin skin) {
        // Does nothing until the layout exists.
        if (getLayout() != null) {
            getLayout().setNormalSkin(skin);
            getLayout().applyBackground();
        }
    }

    /** Lays the child out again after one of its flex properties changed. */
    void updateChildLayout(LuaWidget child) {
        // Both views must exist. The child's params are rebuilt in the current unit, and
        // forceLayout on child and layout followed by requestLayout makes the next pass measure
        // both again.
        if (child.widgetView != null && getLayout() != null) {
            child.widgetView.setLayoutParams(child.getFlexLayoutParams(getDefaultUnitSize()));
            child.widgetView.forceLayout();
            getLayout().forceLayout();
            getLayout().requestLayout();
        }
    }

    /** Adds the widgets at the end, in order. */
    public void add(Object[] widgets) {
        // Appending is an insertion at the current child count.
        addAt(widgets, children.size());
    }

    /** Inserts the widgets at index (clamped to the children's range). */
    public synchronized void addAt(Object[] widgets, int index) {
        // Out-of-range indices are clamped; for example, -3 becomes 0, and 10 with 4 children
        // becomes 4.
        int at = Math.max(0, Math.min(index, children.size()));
        // All widgets are checked before any is added, so one bad entry leaves the children
        // unchanged.
        for (Object w : widgets) {
            if (!(w instanceof LuaWidget)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments: a widget is expected");
            }
        }
        for (Object w : widgets) {
            final LuaWidget child = (LuaWidget) w;
            // A widget held by another parent is detached from it first. One already here is
            // removed, and at moves down when it sat before the slot: with children A, B, C,
            // adding A at 2 removes A at 0, at becomes 1, and the result is B, A, C.
            if (child.parentWidget instanceof LuaParentWidget && child.parentWidget != this) {
                ((LuaParentWidget) child.parentWidget).detachChild(child);
            } else if (children.contains(child)) {
                if (children.indexOf(child) < at) {
                    at--;
                }
                children.remove(child);
            }
            // Each later widget goes right after the one before it, keeping the given order.
            final int position = at++;
            children.add(position, child);
            child.setParent(this);
            if (child.getID() != null) {
                // The id makes the child readable as a property of the container, and
                // ATTR_WIDGET_PARENT points back from the child.
                map.put(child.getID(), child);
            }
            child.map.put(LuaWidget.ATTR_WIDGET_PARENT, this);
            // The view is inserted only in the restore state, on the main thread; it is first
            // taken from any old parent, since an Android view can have only one parent.
            if (widgetState == KONY_WIDGET_RESTORE) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = child.getWidget();
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        // position is clamped to the layout's child count, because the layout may
                        // hold fewer views than children has entries.
                        getLayout().addChildViewAtWithParams(view, Math.min(position, getLayout().getChildCount()),
                                child.getFlexLayoutParams(getDefaultUnitSize()));
                    }
                });
            }
        }
    }

    /** Replaces the child at index with the widget. */
    public void replaceAt(Object widget, int index) {
        // Unlike addAt, an out-of-range index is an error here instead of being clamped.
        if (index < 0 || index >= children.size()) {
            throw new LuaError(11001, "Error", "Invalid index for replaceAt: " + index);
        }
        LuaWidget old = children.get(index);
        // The old child is removed first, so the new widget takes index in the shortened list.
        removeChildWidget(old, LuaNil.nil);
        addAt(new Object[]{widget}, index);
    }

    public void removeAt(int index) {
        // An out-of-range index is ignored.
        if (index >= 0 && index < children.size()) {
            removeChildWidget(children.get(index), LuaNil.nil);
        }
    }

    public void removeAll() {
        // A copy is iterated because each removal changes children during the loop.
        for (LuaWidget child : new ArrayList<LuaWidget>(children)) {
            removeChildWidget(child, LuaNil.nil);
        }
    }

    /** The children as a script array. */
    public LuaTable widgets() {
        // The table holds the same widget objects in child order, and each call builds a new
        // table.
        LuaTable list = new LuaTable(children.size(), 0);
        for (LuaWidget child : children) {
            list.add(child);
        }
        return list;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // Depth-first: each direct child is compared, then searched through, before the next
        // sibling, and the first match wins; no match gives null.
        for (LuaWidget child : children) {
            if (id.equals(child.getID())) {
                return child;
            }
            LuaWidget found = child.getChildWidget(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public LuaWidget wrapWidget(LuaWidget child) {
        // Children are stored as given, without a wrapper.
        return child;
    }

    @Override
    public LuaWidget prepareChild(LuaWidget child, boolean flag) {
        // Sets only the parent and returns the widget itself.
        child.setParent(this);
        return child;
    }

    @Override
    public void setChildrenValues(Object[] childArrays, boolean fromSetAll) {
        // Replaces every child: the old ones are removed first, then the given widgets are added
        // in order.
        removeAll();
        add(childArrays);
    }

    @Override
    protected boolean detachChild(Object widget) {
        // Returns false when the widget is not a child; otherwise it drops the id property and
        // clears the parent, leaving the view untouched.
        final LuaWidget child = (LuaWidget) widget;
        if (!children.remove(child)) {
            return false;
        }
        if (child.getID() != null) {
            map.remove(child.getID());
        }
        child.setParent(null);
        return true;
    }

    /** Takes the detached child's view out of the layout (on the main thread). */
    @Override
    protected void restoreWidget(Object widget, Object animationTable) {
        View view = ((LuaWidget) widget).widgetView;
        // Only a view whose parent is this layout is removed, so a view already placed elsewhere
        // stays where it is.
        if (view != null && getLayout() != null && view.getParent() == getLayout()) {
            getLayout().removeChildView(view);
        }
    }

    @Override
    public void attachGestureDetector(GestureDetector detector, int noOfFinger) {
        // Does nothing before the layout exists; createView adds the detectors kept in
        // gestureControllers.
        if (getLayout() != null) {
            getLayout().addGestureDetector(detector, noOfFinger);
        }
    }

    @Override
    public void detachGestureDetector(GestureDetector detector, int noOfFinger) {
        if (getLayout() != null) {
            getLayout().removeGestureDetector(detector, noOfFinger);
        }
    }

    @Override
    public void attachScaleGestureDetector(ScaleGestureDetector detector, int noOfFinger) {
        // As with plain gestures, this is a no-op until the layout exists.
        if (getLayout() != null) {
            getLayout().addScaleGestureDetector(detector, noOfFinger);
        }
    }

    @Override
    public void detachScaleGestureDetector(ScaleGestureDetector detector, int noOfFinger) {
        if (getLayout() != null) {
            getLayout().removeScaleGestureDetector(detector, noOfFinger);
        }
    }

    /** Sends the widget's event callback (a Function property) to the VM with the widget and the values as its arguments. */
    public static void sendEvent(LuaWidget widget, String event, java.io.Serializable... values) {
        // The widget becomes the first argument and the values follow; sendEvent(w, "onX", a, b)
        // sends (w, a, b) to whatever map holds under onX.
        java.io.Serializable[] args = new java.io.Serializable[values.length + 1];
        args[0] = widget;
        System.arraycopy(values, 0, args, 1, values.length);
        com.solvavo.api.util.CommonUtil.sendCallback(widget.map.get(event), args);
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        // add takes the whole argument list as the widgets to append.
        if (api.equals("add")) {
            add(args);
        } else if (api.equals("addAt")) {
            // addAt takes (widget, index); the index is read through intArg.
            if (args.length < 2) {
                throw new LuaError(11001, "Error", "Invalid number of arguments to addAt");
            }
            addAt(new Object[]{args[0]}, intArg(args, 1, api));
        } else if (api.equals("remove")) {
            if (args.length < 1 || !(args[0] instanceof LuaWidget)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to remove: a widget is expected");
            }
            // An optional second argument is passed on to removeChildWidget, nil otherwise.
            removeChildWidget(args[0], args.length > 1 ? args[1] : LuaNil.nil);
        } else if (api.equals("removeAt")) {
            removeAt(intArg(args, 0, api));
        } else if (api.equals("removeAll")) {
            removeAll();
        } else if (api.equals("widgets")) {
            return new Object[]{widgets()};
        } else if (api.equals("replaceAt")) {
            if (args.length < 2 || !(args[0] instanceof LuaWidget)) {
                throw new LuaError(11001, "Error", "Invalid type of arguments to replaceAt");
            }
            replaceAt(args[0], intArg(args, 1, api));
        } else if (api.equals("setDefaultUnit")) {
            // Stored as the defaultUnitSize property; a call with no argument stores nil.
            setTable("defaultUnitSize", args.length > 0 ? args[0] : LuaNil.nil);
        } else if (api.equals("forceLayout")) {
            // The layout pass runs later on the main thread, so it may happen after this call
            // returns.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getLayout() != null) {
                        getLayout().forceLayout();
                        getLayout().requestLayout();
                    }
                }
            });
        } else if (api.equals("scrollToWidget") || api.equals("scrollToBeginning") || api.equals("scrollToEnd")
                || api.equals("setContentOffset")) {
            scroll(api, args);
        } else {
            return super.invokeApi(api, args);
        }
        // The APIs handled here return no values.
        return null;
    }

    private void scroll(final String api, final Object[] args) {
        // Every scroll is posted to the main thread; if there is no layout by then the call is
        // dropped, and arguments that do not fit the api are ignored.
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FlexLayout layout = getLayout();
                if (layout == null) {
                    return;
                }
                if (api.equals("scrollToBeginning")) {
                    layout.scrollToStart();
                } else if (api.equals("scrollToEnd")) {
                    layout.scrollToEnd();
                } else if (api.equals("scrollToWidget") && args.length > 0 && args[0] instanceof LuaWidget
                        && ((LuaWidget) args[0]).widgetView != null) {
                    // Needs the target widget's view to exist; scrollToChild is called with true.
                    layout.scrollToChild(((LuaWidget) args[0]).widgetView, true);
                } else if (api.equals("setContentOffset") && args.length > 0 && args[0] instanceof LuaTable) {
                    // x and y are sizes ("dp", "%", "px", a number in the container's unit).
                    LuaTable offset = (LuaTable) args[0];
                    // The last argument to scrollToOffset is true only when a second argument
                    // equals Boolean.TRUE.
                    layout.scrollToOffset(FlexLayout.SizeSpec.parseSize(offset.getTable("x")),
                            FlexLayout.SizeSpec.parseSize(offset.getTable("y")),
                            args.length > 1 && Boolean.TRUE.equals(args[1]));
                }
            }
        });
    }

    /** Inserts the widget among the children at index (at the end when index is past it). */
    public void insertChildWidget(LuaWidget widget, int index, Object animConfig) {
        // An index past the end is capped at the child count, and addAt clamps negative values to
        // 0.
        addAt(new Object[]{widget}, Math.min(index, children.size()));
    }

    /** The form on screen takes the app's status bar colour (set through SystemBarsController). */
    public void updateStatusBarColor() {
        // These calls only ask SystemBarsController to refresh; none of this container's
        // properties is read.
        com.solvavo.android.SystemBarsController.refreshStatusBarColor();
    }

    public void updateNavigationBarColor() {
        com.solvavo.android.SystemBarsController.refreshNavigationBarColor();
    }

    public void updateStatusBarVisibility() {
        com.solvavo.android.SystemBarsController.refreshStatusBarVisibility();
    }

    public void updateSystemUiFlags() {
        com.solvavo.android.SystemBarsController.refreshSystemUiFlag();
    }

    /** The blur property: an overlay blurs what the container shows (value 1 to 100). */
    @Override
    public void applyBlurOnView(Object value) {
        // After the base widget handles the value, the layout blurs while mBlurEnabled is set and
        // mBlurValue is positive, capped at 100 so that 150 applies as 100; otherwise the blur is
        // removed.
        super.applyBlurOnView(value);
        if (getLayout() == null) {
            return;
        }
        if (mBlurEnabled && mBlurValue > 0) {
            getLayout().applyBlur(Math.min(mBlurValue, 100));
        } else {
            getLayout().removeBlur();
        }
    }

    /** The popups (bottom sheets ...) shown over this container. */
    public final java.util.List<app.PopupWidget> popups = new java.util.ArrayList<app.PopupWidget>();

    public void registerPopup(app.PopupWidget popup) {
        // A popup already in the list is not added again, so each popup is listed once.
        if (!popups.contains(popup)) {
            popups.add(popup);
        }
    }

    public void unregisterPopup(app.PopupWidget popup) {
        // Removing a popup that is not listed leaves the list unchanged.
        popups.remove(popup);
    }
}
