/*
 * Builds script-side clones of widget trees, optionally giving them cloned controllers and
 * rebinding their events to controller functions. Callers first scan a tree with
 * findRegisteredCallbacks to decide whether a clone is needed, then either clone at once with
 * cloneNow or post the work to the VM thread handler through the postCreate methods, which stamp a
 * fresh cloneId before recursing. The recursion descends LuaParentWidget children and, for an
 * UserWidgetWrapper, its reference container, cloning children before joining them to their clone
 * parent. Controllers are created on the calling thread by createControllers before the posted
 * clone runs, and are bound afterwards; path lookups share the static foundWidget, which is reset
 * before each search.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.UserWidgetWrapper;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Creates the JavaScript side clones of widget trees and wires their controllers and events.
 */
public class WidgetCloner {
	// Widget found by the last recursive id lookup.
	private static Object foundWidget = null;
	private static String idKey = "id";

	/**
	 * Scans the tree, then clones with controllers when touch, layout or automation calls for it,
	 * or plainly when only layout or automation does; with hasToCheckTouchCallback false, touch
	 * handlers are never scanned, so only the layout rule applies. The result reports the layout
	 * or drag flag alone, not touch.
	 */
	public static boolean cloneIfCallbacksRegistered(LuaWidget widget, LuaWidget parent, boolean hasToCheckTouchCallback) {
		// Index 0 holds the layout or drag flag and index 1 the touch flag; an array is used so
		// the recursive scan can write results back.
		Boolean[] boolArray = {false, false};
		if(hasToCheckTouchCallback) {
			findRegisteredCallbacks(widget, boolArray, 2);
		} else {
			findRegisteredCallbacks(widget, boolArray, 1);
		}
		boolean hasDoLayoutCallback = boolArray[0];
		boolean hasOnTouchCallback = boolArray[1];
		if(hasToCheckTouchCallback && needsCloneForTouchOrLayout(hasOnTouchCallback, hasDoLayoutCallback)) {
			widget.setTable("cloneId", nextCloneId());
			// Controllers are made synchronously here, so they already exist when the posted task
			// reads widget.controller.
			boolean isControllerExists = createControllers(widget, Boolean.valueOf(false));
			if(widget instanceof LuaParentWidget) {
				((LuaParentWidget) widget).hasControllerClone = isControllerExists;
			}
			postCreateJsCloneWithControllers(widget, parent, isControllerExists);
		} else if(needsCloneForLayout(hasDoLayoutCallback)) {
			widget.setTable("cloneId", nextCloneId());
			postCreateJsClone(widget, parent);
		}
		return hasDoLayoutCallback;
	}

	public static void postCreateJsClone(LuaWidget widget, LuaWidget parent) {
		KonyMain.getVmThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				widget.setTable("cloneId", nextCloneId());
				createJsClone(widget, parent, false);
			}
		});
	}

	/**
	 * Post-order: each child is cloned with propagate true and no parent, then all are joined to
	 * this widget in one call; only the top call joins itself to parent. An already-cloned widget
	 * returns at once, so its subtree is neither revisited nor rejoined.
	 */
	public static void createJsClone(LuaWidget widget, LuaWidget parent, boolean propagateChildrenToParent) {
		if(widget.isJsObjectCloneCreated()) {
			return;
		}
		VmBridge vm = KonyMain.getScriptVM();
		// The native clone must exist before children are joined to it below.
		widget.createNativeClone(propagateChildrenToParent);
		if(widget instanceof LuaParentWidget) {
			ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
			int childCount = childWidgets.size();
			for(int i = 0; i < childCount; i++) {
				LuaWidget childWidget = childWidgets.get(i);
				createJsClone(childWidget, null, true);
			}
			((KonyJavaScriptVM) vm).joinClonedChildren(widget, childWidgets);
		}
		// Children reach here with null because the enclosing loop's join already attaches them.
		if(parent != null) {
			ArrayList<LuaWidget> childs = new ArrayList<>(1);
			childs.add(widget);
			((KonyJavaScriptVM) vm).joinClonedChildren(parent, childs);
		}
	}

	/**
	 * Walks the widget tree and records in callbacksRegistered[0] whether a doLayout or drag
	 * callback exists and in callbacksRegistered[1] whether a touch callback exists.
	 * Touch callbacks are only looked for when type is 2.
	 */
	public static void findRegisteredCallbacks(LuaWidget widget, Boolean[] callbacksRegistered, int type) {
		// A doLayout or drag callback here sets index 0 at the end and skips this widget's subtree
		// entirely.
		if(widget.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) == LuaNil.nil
				&& widget.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) == LuaNil.nil) {
			// A masterType equal to 1.0 or a true extended-widget flag counts as touch whatever
			// the type, and stops descent into this widget.
			if(widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(1.0)
					|| widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
					&& (Boolean) widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
				callbacksRegistered[1] = true;
				return;
			}
			if(!callbacksRegistered[1] && type == 2 && (widget.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_START) != LuaNil.nil
					|| widget.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_END) != LuaNil.nil
					|| widget.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_MOVE) != LuaNil.nil
					|| widget.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_CANCEL) != LuaNil.nil)) {
				callbacksRegistered[1] = true;
			}
			// For an UserWidgetWrapper, the children walked are those of its R, not its own.
			if(widget instanceof UserWidgetWrapper) {
				widget = ((UserWidgetWrapper) widget).reference;
			}
			if(widget instanceof LuaParentWidget) {
				ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
				int childCount = childWidgets.size();
				// The walk stops early once a layout flag is found; a touch flag alone does not
				// stop it.
				for(int i = 0; i < childCount && !callbacksRegistered[0]; i++) {
					LuaWidget childWidget = childWidgets.get(i);
					findRegisteredCallbacks(childWidget, callbacksRegistered, type);
				}
			}
			return;
		}
		callbacksRegistered[0] = true;
	}

	/**
	 * Results are cached on the widget: the array stored in hasTemplateTouch_Dolayout_Registered
	 * is the one returned, so the scan runs once per widget.
	 */
	public static Boolean[] getTemplateCallbackFlags(LuaWidget widget) {
		Boolean[] boolArray = {false, false};
		Boolean[] registered = widget.hasTemplateTouch_Dolayout_Registered;
		if(registered != null && registered.length >= 2) {
			boolArray = widget.hasTemplateTouch_Dolayout_Registered;
		} else {
			findRegisteredCallbacks(widget, boolArray, 2);
			// Index 1 becomes "needs a clone": a tree with only a layout callback yields [true,
			// true], and automation alone yields [false, true].
			boolArray[1] = boolArray[0] || boolArray[1] || KonyApplication.automationEnabled;
			widget.hasTemplateTouch_Dolayout_Registered = boolArray;
		}
		return boolArray;
	}

	/**
	 * Automation forces a clone even with no callbacks; needsCloneForLayout below applies the same
	 * rule without the touch flag.
	 */
	public static boolean needsCloneForTouchOrLayout(boolean hasOnTouchCallback, boolean hasDoLayoutCallback) {
		if(!hasOnTouchCallback && !hasDoLayoutCallback && !KonyApplication.automationEnabled) {
			return false;
		}
		return true;
	}

	public static boolean needsCloneForLayout(boolean hasDoLayoutCallback) {
		if(!hasDoLayoutCallback && !KonyApplication.automationEnabled) {
			return false;
		}
		return true;
	}

	/**
	 * Same steps as the controller branch of cloneIfCallbacksRegistered, but without any callback
	 * scan.
	 */
	public static void cloneWithControllers(LuaWidget widget, LuaWidget parent) {
		widget.setTable("cloneId", nextCloneId());
		boolean isControllerExists = createControllers(widget, Boolean.valueOf(false));
		if(widget instanceof LuaParentWidget) {
			((LuaParentWidget) widget).hasControllerClone = isControllerExists;
		}
		postCreateJsCloneWithControllers(widget, parent, isControllerExists);
	}

	/**
	 * Inside the task the order is clone, then fill a missing parent container, then bind this
	 * widget's controller, then bind nested component controllers, so bindings always see existing
	 * clones.
	 */
	public static void postCreateJsCloneWithControllers(LuaWidget widget, LuaWidget parent, boolean isControllerExists) {
		KonyMain.getVmThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				widget.setTable("cloneId", nextCloneId());
				createJsCloneWithController(widget, parent, false, widget.controller);
				if(isControllerExists) {
					if(widget.controller != null) {
						// An existing parent container is kept; only a missing one is set to
						// parent.
						if(widget instanceof LuaParentWidget && ((LuaParentWidget) widget).getParentContainer() == null) {
							((LuaParentWidget) widget).setParentContainer(parent);
						}
						if(widget.hasToUpdateModelDataAndEnableControllerClone) {
							// Binding of the widget's own controller happens only while its update
							// flag is on, matching the condition createControllers used.
							MvcUtils.bindController(widget);
						}
					}
					// This runs even when widget.controller is null, since a descendant may own a
					// controller.
					bindChildComponentControllers(widget);
				}
			}
		});
	}

	public static void bindChildComponentControllers(LuaWidget widget) {
		// For an UserWidgetWrapper the children of its R are walked; other widgets without children are skipped.
		if(widget instanceof UserWidgetWrapper) {
			widget = ((UserWidgetWrapper) widget).reference;
		}
		if(!(widget instanceof LuaParentWidget)) {
			return;
		}
		ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
		int childCount = childWidgets.size();
		for(int i = 0; i < childCount; i++) {
			LuaWidget childWidget = childWidgets.get(i);
			// A wrapper is bound to its reference using the Name entry of the reference's
			// controller.
			if(childWidget instanceof UserWidgetWrapper && ((UserWidgetWrapper) childWidget).reference.controller != null) {
				MvcUtils.bindMasterController(childWidget, ((UserWidgetWrapper) childWidget).reference,
						((UserWidgetWrapper) childWidget).reference.controller.getTable("Name"));
				// An UserWidgetWrapper with a controlled R is attached, and then R's own children are walked.
				bindChildComponentControllers(((UserWidgetWrapper) childWidget).reference);
			}
			if(childWidget instanceof LuaParentWidget) {
				bindChildComponentControllers(childWidget);
			}
		}
	}

	public static void createJsCloneWithController(LuaWidget widget, LuaWidget parent, boolean propagateChildrenToParent, LuaTable controller) {
		if(widget.isJsObjectCloneCreated()) {
			return;
		}
		VmBridge vm = KonyMain.getScriptVM();
		widget.createNativeClone(propagateChildrenToParent);
		// Unlike createJsClone, a wrapper's reference tree is cloned in place of the wrapper's own
		// children.
		if(widget instanceof UserWidgetWrapper) {
			// The R of an UserWidgetWrapper is cloned with its own controller, not the one passed in.
			createJsCloneWithController(((UserWidgetWrapper) widget).reference, null, true, ((UserWidgetWrapper) widget).reference.controller);
		} else if(widget instanceof LuaParentWidget) {
			ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
			int childCount = childWidgets.size();
			for(int i = 0; i < childCount; i++) {
				LuaWidget childWidget = childWidgets.get(i);
				createJsCloneWithController(childWidget, null, true, controller);
			}
			((KonyJavaScriptVM) vm).joinClonedChildren(widget, childWidgets);
		}
		if(parent != null) {
			ArrayList<LuaWidget> childs = new ArrayList<>(1);
			childs.add(widget);
			((KonyJavaScriptVM) vm).joinClonedChildren(parent, childs);
		}
	}

	/**
	 * Runs synchronously on the calling thread, unlike the postCreate variants.
	 */
	public static void cloneNow(LuaWidget widget, LuaWidget parent) {
		widget.setTable("cloneId", nextCloneId());
		createJsClone(widget, parent, false);
	}

	/**
	 * Written only inside the synchronized nextCloneId.
	 */
	private static volatile long cloneCounter = 0L;

	// Time based id, made unique by a counter that wraps after Integer.MAX_VALUE.
	private static synchronized long nextCloneId() {
		// The counter runs 1, 2, ... up to 2147483647 and then back to 1; with time 1000 and
		// counter 5 the id is 1005, so two calls in one millisecond still differ.
		cloneCounter = cloneCounter % 2147483647L + 1L;
		return System.currentTimeMillis() + cloneCounter;
	}

	/**
	 * Splits the path on dots and follows each segment as a table entry. When a segment is missing
	 * on an UserWidgetWrapper, its reference is searched deeply and the first match is returned,
	 * ignoring any later segments; a missing segment on any other widget yields null. For
	 * "seg.lbl", "seg" is an entry of cloneBox and "lbl" is then searched inside seg's reference.
	 */
	public static Object findWidgetByPath(LuaParentWidget cloneBox, String widgetIdWithPath) {
		if(cloneBox == null) {
			return null;
		}
		String[] keys = widgetIdWithPath.split("\\.");
		if(keys != null && keys.length == 1) {
			// A single-segment path returns the raw table value, which may be LuaNil.nil rather
			// than null.
			return cloneBox.getTable(widgetIdWithPath);
		}
		LuaWidget childWidget = cloneBox;
		for(String key : keys) {
			if(childWidget.getTable(key) != LuaNil.nil) {
				childWidget = (LuaWidget) childWidget.getTable(key);
			} else {
				if(!(childWidget instanceof UserWidgetWrapper)) {
					return null;
				}
				// findWidgetById returns whatever is left in foundWidget, so it must be cleared
				// before each search.
				foundWidget = null;
				Object child = findWidgetById(((UserWidgetWrapper) childWidget).reference, key);
				// On a failed search childWidget is unchanged and the loop moves on to the next
				// segment.
				if(child != null) {
					childWidget = (LuaWidget) child;
					return childWidget;
				}
			}
		}
		return childWidget;
	}

	/**
	 * Depth-first search that keeps its result in foundWidget rather than in the recursive return
	 * values; the caller must reset foundWidget first.
	 */
	private static Object findWidgetById(LuaParentWidget containerWidget, String widgetId) {
		if(containerWidget == null) {
			return null;
		}
		ArrayList<LuaWidget> childWidgets = containerWidget.children;
		int count = childWidgets.size();
		for(int i = 0; i < count; i++) {
			LuaWidget widget = childWidgets.get(i);
			// The ids of LuaParentWidget containers themselves are never compared. Only non-LuaParentWidget ids are matched,
			// ignoring case.
			if(widget instanceof LuaParentWidget) {
				findWidgetById((LuaParentWidget) widget, widgetId);
				if(foundWidget != null) {
					break;
				}
			} else {
				Object childId = widget.getTable("id");
				if(childId != null && childId.toString().equalsIgnoreCase(widgetId)) {
					foundWidget = widget;
					break;
				}
			}
		}
		return foundWidget;
	}

	/**
	 * Adds componentName plus id for every direct child after recursing into it, so deeper ids
	 * come first. Containers inherit a non-empty scope unchanged, and non-master wrappers extend
	 * it with their id and a dot. For root "tmp" without scope holding "lbl" and wrapper "seg"
	 * whose reference holds "title", the set gets lbl, seg.title, seg, tmp; the LinkedHashSet
	 * keeps this order and drops duplicates.
	 */
	public static void collectTemplateWidgetIds(LuaParentWidget templateBox, LinkedHashSet<String> templateWidgetIDsList) {
		if(templateBox == null) {
			return;
		}
		String componentName = templateBox.getParentComponentScope();
		ArrayList<LuaWidget> templateBoxWidgets = templateBox.children;
		int size = templateBox.children.size();
		for(int i = 0; i < size; i++) {
			LuaWidget child = templateBoxWidgets.get(i);
			if(child instanceof LuaParentWidget) {
				LuaParentWidget refChild = (LuaParentWidget) child;
				// With an empty scope the child's existing scope is left untouched and governs its
				// own recursion.
				if(componentName.length() > 0) {
					refChild.setParentComponentScope(componentName);
				}
				collectTemplateWidgetIds(refChild, templateWidgetIDsList);
			} else if(child instanceof UserWidgetWrapper
					&& (child.getTable("masterType") == LuaNil.nil || !child.getTable("masterType").equals(1.0))) {
				// Children of a non-master UserWidgetWrapper get the prefix componentName + id + ".". With an
				// empty componentName and id "seg", the prefix is "seg.".
				LuaParentWidget refChild = ((UserWidgetWrapper) child).reference;
				if(componentName.length() > 0) {
					refChild.setParentComponentScope(new StringBuilder().append(componentName).append(child.getTable("id").toString())
							.append(".").toString());
				} else {
					refChild.setParentComponentScope(new StringBuilder().append(child.getTable("id").toString()).append(".").toString());
				}
				collectTemplateWidgetIds(refChild, templateWidgetIDsList);
			}
			templateWidgetIDsList.add(new StringBuilder().append(componentName).append(child.getTable("id").toString())
					.toString());
			// Each direct child is marked after its id is recorded.
			child.setSegUIWidgetType();
		}
		// Only a tree without a scope adds its own id, so a wrapper's reference container is never
		// listed itself.
		if(componentName.length() == 0) {
			templateWidgetIDsList.add(templateBox.getTable("id").toString());
		}
		componentName = "";
	}

	/**
	 * Replaces the widget's configured events by the controller's functions of the same name.
	 */
	public static void applyControllerEvents(LuaWidget widget, LuaTable controller) {
		// The clonedControllerEvents flag makes this run once per widget until
		// reapplyControllerEvents clears it.
		if(!widget.clonedControllerEvents && controller != null) {
			String[] events = widget.getWidgetDefaultEvents();
			int length = events.length;
			for(int i = 0; i < length; i++) {
				Object configuredEvent = events[i];
				Object value = widget.getTable(configuredEvent);
				if(value != null && value != LuaNil.nil) {
					String eventName = null;
					if(value instanceof Function) {
						eventName = ((Function) value).jscallbackName;
						if(eventName != null) {
							// A callback name of exactly two space-separated tokens uses the
							// second, so "x handler" looks up "handler"; any other shape is used
							// whole.
							String[] tokens = eventName.split(" ");
							if(tokens.length == 2) {
								eventName = tokens[1];
							}
						}
					} else if(value instanceof String) {
						eventName = (String) value;
					}
					if(eventName != null) {
						Object updatedEvent = controller.getTable(eventName);
						// An event is replaced only when the controller has a non-nil entry of
						// that name; otherwise the configured one stays.
						if(updatedEvent != null && updatedEvent != LuaNil.nil) {
							widget.setTable(configuredEvent, updatedEvent);
						}
					}
				}
			}
			widget.clonedControllerEvents = true;
		}
	}

	/**
	 * The flag is threaded through the recursion and is only ever set to true, so the result is
	 * true when any widget in the tree received a controller.
	 */
	public static boolean createControllers(LuaWidget widget, Boolean isControllerExists) {
		// An UserWidgetWrapper always gets a component controller. Other widgets get one only when
		// _konyControllerName is set and the update flag is on.
		if(widget instanceof UserWidgetWrapper) {
			((UserWidgetWrapper) widget).reference.controller = (LuaTable) MvcUtils.getClonedMasterController(widget);
			((UserWidgetWrapper) widget).reference.setTable("controller", ((UserWidgetWrapper) widget).reference.controller);
			// After a wrapper gets its controller, the walk continues over the reference's
			// children; the reference itself is not checked for _konyControllerName.
			widget = ((UserWidgetWrapper) widget).reference;
			isControllerExists = true;
		} else if(widget.getTable("_konyControllerName") != LuaNil.nil
				&& widget.hasToUpdateModelDataAndEnableControllerClone) {
			LuaTable table = (LuaTable) MvcUtils.getClonedController(widget);
			widget.controller = table;
			widget.setTable("controller", table);
			isControllerExists = true;
		}
		if(widget instanceof LuaParentWidget) {
			ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
			int childCount = childWidgets.size();
			for(int i = 0; i < childCount; i++) {
				LuaWidget childWidget = childWidgets.get(i);
				isControllerExists = createControllers(childWidget, isControllerExists);
			}
		}
		return isControllerExists;
	}

	public static void reapplyControllerEvents(LuaWidget widget, LuaTable controller) {
		LuaTable tempController = controller;
		// Clearing the flag forces applyControllerEvents to rebind even if it ran before.
		widget.clonedControllerEvents = false;
		applyControllerEvents(widget, controller);
		if(widget instanceof UserWidgetWrapper) {
			// The subtree of an UserWidgetWrapper uses its R's controller. LuaParentWidget children reuse the controller
			// passed in.
			reapplyControllerEvents(((UserWidgetWrapper) widget).reference, ((UserWidgetWrapper) widget).reference.controller);
		} else if(widget instanceof LuaParentWidget) {
			ArrayList<LuaWidget> childWidgets = ((LuaParentWidget) widget).children;
			int childCount = childWidgets.size();
			for(int i = 0; i < childCount; i++) {
				LuaWidget childWidget = childWidgets.get(i);
				reapplyControllerEvents(childWidget, tempController);
			}
		}
	}
}
