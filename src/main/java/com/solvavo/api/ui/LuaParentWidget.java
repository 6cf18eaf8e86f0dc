/*
 * Base for container widgets: it keeps an ordered list of child widgets and carries unlinking,
 * removal, animation cleanup, view release and cloning down through nested containers. It also
 * records touch gestures in two nested sparse arrays, keyed first by finger count and then by an
 * index within that count. addGesture builds a new listener and controller on each call and
 * returns an id of the form "fingers-index-type". removeGesture parses that id to find the same
 * entry and tears it down. Detectors are attached to or detached from the view only while
 * widgetState equals KONY_WIDGET_RESTORE, and subclasses supply detaching, restoring and the
 * detector hooks.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import app.ui.ArGestureController;
import app.ui.FlexLayout;
import app.ui.GestureListener;
import app.ui.PinchGestureListener;
import app.ui.RowAnimator;

public abstract class LuaParentWidget extends LuaWidget {
  /**
   * Direct child widgets in order; unlinking, animation cleanup, view release, snapshots and
   * cloning all walk this list.
   */
  public ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
  public ArrayList<LuaWidget> pendingChildren = new ArrayList<LuaWidget>();
  public static final Integer TAP_GESTURE = 1;
  public static final Integer SWIPE_GESTURE = 2;
  public static final Integer LONG_PRESS_GESTURE = 3;
  public static final Integer PAN_GESTURE = 4;
  /**
   * Gesture type codes accepted by addGesture. SCALE_GESTURE gets its value in the static block
   * below, and any type other than it goes down the tap/swipe/long-press/pan path.
   */
  public static final Integer SCALE_GESTURE;
  private Object name = null;
  public boolean enabled = true;
  public boolean layoutPending = false;
  protected int templateBoxType;
  public RowAnimator rowTemplateListener;
  /**
   * Maps finger count to index to controller for non-scale gestures. Inner arrays are dropped once
   * they are empty, so indexOfKey tells whether any gesture still uses that finger count.
   */
  protected SparseArray<SparseArray<ArGestureController>> gestureControllers = new SparseArray<SparseArray<ArGestureController>>();
  /**
   * Same two-level layout for pinch gestures, kept apart so the two kinds have separate index
   * sequences.
   */
  protected SparseArray<SparseArray<ScaleGestureHandler>> scaleGestureControllers = new SparseArray<SparseArray<ScaleGestureHandler>>();
  /**
   * Empty string until setParentComponentScope is called.
   */
  private String parentComponentScope = "";
  /**
   * Ids of widgets with a swipe move in effect, held without duplicates; resetSwipeMoves walks and
   * then clears it.
   */
  private Vector<String> swipeMoveWidgetIds = new Vector<String>();

  static {
    Integer.valueOf(5);
    SCALE_GESTURE = 6;
  }

  public LuaParentWidget() {
  }

  public LuaParentWidget(final LuaTable propertyConfig, final Hashtable widgetDefaults) {
    super(propertyConfig, widgetDefaults);
  }

  public LuaParentWidget(final int lSize, final int mSize, final float loadFactor, final boolean tableEnumeration) {
    super(lSize, mSize, loadFactor, tableEnumeration);
  }

  public void setName(final Object name) {
    this.name = name;
  }

  public Object getName() {
    return this.name;
  }

  public abstract LuaWidget wrapWidget(LuaWidget child);

  public abstract LuaWidget prepareChild(LuaWidget child, boolean flag);

  public abstract void setChildrenValues(Object[] childArrays, boolean fromSetAll);

  /* unlink all the children (all layers) from the given parent's table
   */
  public void unlinkChildren(final LuaWidget parent) {
    final ArrayList<LuaWidget> children;
    if(null == (children = this.children)) {
      return;
    }
    // Each child's id key is set to null in the given parent's table. Nested containers recurse
    // with that same parent, so grandchildren are cleared from the one table as well.
    for(int i = 0, size= children.size(); i < size; i++) {
      final LuaWidget widget = children.get(i);
      parent.setTable(widget.getID(), null);

      if(widget instanceof LuaParentWidget) {
        ((LuaParentWidget) widget).unlinkChildren(parent);
      }
    }
  }

  /**
   * removeChildWidget clears the parent link and schedules a restore only when this returns true.
   */
  protected abstract boolean detachChild(final Object widget);

  protected abstract void restoreWidget(final Object widget, final Object animationTable);

  public long getDefaultUnitSize() {
    Object unit = super.getTable("defaultUnitSize");
    int sizeSpecCounter = FlexLayout.SizeSpec.counter;
    long unitVal = 536870912L;
    // The property is converted to a string and matched against "%", "dp" and "px" ignoring case.
    // A nil, null or unrecognized value keeps the same constant that "%" gives.
    unit = CommonUtil.convertToType(unit, 2);
    if(unit != LuaNil.nil && unit != null) {
      String mUnit = (String) unit;
      if(mUnit.equalsIgnoreCase("%")) {
        unitVal = 536870912L;
      } else if (mUnit.equalsIgnoreCase("dp")) {
        unitVal = 268435456L;
      } else if (mUnit.equalsIgnoreCase("px")) {
        unitVal = 805306368L;
      }
    }
    return unitVal;
  }

  public void setTemplateBoxType(int templateBoxType) {
    this.templateBoxType = templateBoxType;
  }

  public boolean isTemplateBox() {
    // True for template type 100 or 101; only 101 also makes isRowTemplate true.
    return templateBoxType == 101 || templateBoxType == 100;
  }

  //Check if template box is for row template
  public boolean isRowTemplate() {
    return (templateBoxType == 101);
  }

  public void setRowTemplateListener(RowAnimator rowTemplateChildsUpdatedListener) {
    this.rowTemplateListener = rowTemplateChildsUpdatedListener;
  }

  /* remove the given widget
   */
  public synchronized void removeChildWidget(final Object widget, final Object animConfig) {
    // Null, nil and any argument that is not a LuaWidget are ignored without error.
    if (null == widget || widget == LuaNil.nil || !(widget instanceof LuaWidget)) {
      return;
    }
    // On a failed detach nothing else happens: the parent attribute stays and no restore is
    // posted.
    final boolean success = detachChild(widget);
    if (success) {
      ((LuaTable) widget).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
      if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
        // The restore is posted to the main thread. The state is tested again inside the runnable
        // because it can change before the runnable runs.
        KonyMain.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            LuaParentWidget parent = LuaParentWidget.this;
            if (parent.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
              parent.restoreWidget(widget, animConfig);
            }
          }
        });
      }
    }
  }

  public void onLayoutReady() {
  }
	
  public void onAttachView(final ViewGroup view) {
  }
	
  public int getChildType() {
    return 0;
  }

  public boolean isOverlay() {
    return false;
  }

  public boolean isTouchBlocking() {
    return false;
  }

  public boolean isFlingable() {
    return false;
  }

  public boolean canScroll() {
    return false;
  }

  public boolean isPannable() {
    return false;
  }

  public SparseArray<SparseArray<ArGestureController>> getGestureControllers() {
    return gestureControllers;
  }

  public SparseArray<SparseArray<ScaleGestureHandler>> getScaleGestureControllers() {
    return scaleGestureControllers;
  }

  /**
   * Removes the gesture
   *
   * @param gestureID
   */
  public void removeGesture(final Object gestureID) {
    // Expects the id built by addGesture, "fingers-index-type". Any other number of dash-separated
    // parts returns silently, and a non-numeric part throws NumberFormatException. The type is
    // parsed as a double, so a text such as "2.0" still yields 2.
    String []temp = gestureID.toString().split("-");
    if (temp.length != 3) return;
    final int noOfFinger = Integer.parseInt(temp[0]);
    final int index = Integer.parseInt(temp[1]);
    final int gestureType = (int)Double.parseDouble(temp[2].toString());

    if (gestureType == LuaParentWidget.SCALE_GESTURE) {
      PinchGestureListener gestureListener = null;
      // Each lookup returns quietly when the finger count, index or listener is no longer
      // registered, so removing an id that was already torn down does nothing.
      SparseArray<ScaleGestureHandler> scaleGestureControllerSparseArray = scaleGestureControllers.get(noOfFinger);
      if (scaleGestureControllerSparseArray == null) return;
      final ScaleGestureHandler scaleGestureController = scaleGestureControllerSparseArray.get(index);
      if (scaleGestureController == null) return;

      gestureListener = scaleGestureController.listener;
      if (null == gestureListener) return;
      if (gestureListener.handlers.get(gestureType) != null) {
        gestureListener.handlers.remove(gestureType);
        gestureListener.params.remove(gestureType);
      }
      // Once no handler is left, the whole controller is torn down. The detector is detached only
      // in the restore state, the same test addGesture uses before attaching. The fields are
      // nulled, the index slot is freed, and the finger-count entry is removed if it was the last
      // one.
      if(gestureListener.handlers.isEmpty()) {
        gestureListener = null;
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
          detachScaleGestureDetector(scaleGestureController.detector, noOfFinger);
        }
        scaleGestureController.detector = null;
        scaleGestureController.listener = null;
        if (scaleGestureControllers.indexOfKey(noOfFinger) >= 0) {
          scaleGestureControllers.get(noOfFinger).remove(index);
          if(scaleGestureControllers.get(noOfFinger).size() == 0) {
            scaleGestureControllers.remove(noOfFinger);
          }
        }
      }
    } else {
      GestureListener gestureListener = null;
      SparseArray<ArGestureController> gestureControllerSparseArray = gestureControllers.get(noOfFinger);
      if (gestureControllerSparseArray == null) return;
      final ArGestureController gestureController = gestureControllerSparseArray.get(index);
      if (gestureController == null) return;

      gestureListener = gestureController.listener;
      if (null == gestureListener) return;
      // Single taps are stored under key TAP_GESTURE - 1 (0). So when the id is a Double and the
      // type is a tap, that slot is cleared too.
      if (gestureID instanceof Double && gestureType == TAP_GESTURE) {
        if (gestureListener.closures.get(gestureType - 1) != null) {
          gestureListener.closures.remove(gestureType - 1);
          gestureListener.params.remove(gestureType - 1);
        }
      }
      // Pan gestures hold a VelocityTracker. It is recycled back to the platform pool and nulled
      // so it is not touched after release.
      if (gestureType == PAN_GESTURE) {
        if (gestureListener.velocityTracker != null) {
          gestureListener.velocityTracker.recycle();
          gestureListener.velocityTracker = null;
        }
      }
      if (gestureListener.closures.get(gestureType) != null) {
        gestureListener.closures.remove(gestureType);
        gestureListener.params.remove(gestureType);
      }
      // Same teardown as the pinch branch, driven here by the closures map instead of handlers.
      if(gestureListener.closures.isEmpty()) {
        gestureListener = null;
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
          detachGestureDetector(gestureController.detector, noOfFinger);
        }
        gestureController.detector = null;
        gestureController.listener = null;
        if (gestureControllers.indexOfKey(noOfFinger) >= 0) {
          gestureControllers.get(noOfFinger).remove(index);
          if(gestureControllers.get(noOfFinger).size() == 0) {
            gestureControllers.remove(noOfFinger);
          }
        }
      }
    }
  }

  /**
   * Hooks that add or remove a detector on the container's view for a finger count. In this class
   * they are called only while widgetState is the restore state.
   */
  public abstract void attachGestureDetector(final GestureDetector detector, final int noOfFinger);

  public abstract void detachGestureDetector(final GestureDetector detector, final int noOfFinger);

  public abstract void attachScaleGestureDetector(final ScaleGestureDetector detector, final int noOfFinger);

  public abstract void detachScaleGestureDetector(final ScaleGestureDetector detector, final int noOfFinger);

  /* Registers the gesture and returns its id in the form fingers-index-type
   */
  public String addGesture(final int gestureType,final Object gestureParams,final Object gestureClosure) {
    // Stays null when gestureType matches none of the branches below.
    String gestureID = null;
    if (gestureType == LuaParentWidget.SCALE_GESTURE) {
      int noOfFingers = 1;
      ScaleGestureHandler scaleGestureController = null;
      PinchGestureListener listener = null;
      PinchGestureListener scaleGestureListener = null;
      // The "fingers" entry picks the finger count, defaulting to 1. A non-nil params value must
      // be a LuaTable, and a present fingers value must be a Double, or the casts throw.
      if(gestureParams != LuaNil.nil) {
        LuaTable paramTbl = (LuaTable) gestureParams;
        Object mParams;
        if((mParams = paramTbl.getTable("fingers")) != LuaNil.nil) {
          noOfFingers = ((Double) mParams).intValue();
        }
      }

      // Each call makes its own listener and handler, so two pinch registrations never share a
      // handler map.
      listener = new PinchGestureListener(noOfFingers);
      listener.setWidget((LuaWidget)this);
      scaleGestureController = new ScaleGestureHandler(noOfFingers, listener);

      SparseArray<ScaleGestureHandler> sparseArray = null;
      if (scaleGestureControllers.indexOfKey(noOfFingers) < 0) {
        sparseArray = new SparseArray<ScaleGestureHandler>();
      } else {
        sparseArray = scaleGestureControllers.get(noOfFingers);
      }

      // The index is one past the highest index in use for this finger count, e.g. the third
      // gesture added with two fingers gets "2-2-…" when none was removed.
      final int index = sparseArray.size() == 0 ? 0 : sparseArray.keyAt(sparseArray.size() - 1) + 1;
      sparseArray.put(index, scaleGestureController);
      scaleGestureControllers.put(noOfFingers, sparseArray);

      if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
        attachScaleGestureDetector(scaleGestureController.detector, scaleGestureController.noOfFingers);
      }
      scaleGestureListener = scaleGestureController.listener;
      scaleGestureListener.handlers.put(new Integer(gestureType), gestureClosure);
      scaleGestureListener.params.put(new Integer(gestureType), gestureParams);
      gestureID = noOfFingers + "-" + index + "-" + PinchGestureListener.DEFAULT_KEY.toString();
    } else {
      int noOfFingers = 1;
      ArGestureController gestureController = null;
      GestureListener gestureListener = null;

      if(gestureParams != LuaNil.nil) {
        LuaTable paramTbl = (LuaTable) gestureParams;
        Object mParams;
        if((mParams = paramTbl.getTable("fingers")) != LuaNil.nil) {
          noOfFingers = ((Double) mParams).intValue();
        }
      }

      gestureListener = new GestureListener(noOfFingers);
      gestureListener.setWidget((LuaWidget)this);
      gestureController = new ArGestureController(noOfFingers, gestureListener);

      SparseArray<ArGestureController> sparseArray = null;
      if (gestureControllers.indexOfKey(noOfFingers) < 0) {
        sparseArray = new SparseArray<ArGestureController>();
      } else {
        sparseArray = gestureControllers.get(noOfFingers);
      }

      // Same index rule as the pinch branch: gaps left by removed gestures are not reused. For
      // example, with indices 0 and 2 still present, the next gesture gets 3.
      final int index = sparseArray.size() == 0 ? 0 : sparseArray.keyAt(sparseArray.size() - 1) + 1;
      sparseArray.put(index, gestureController);
      gestureControllers.put(noOfFingers, sparseArray);

      if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
        attachGestureDetector(gestureController.detector, gestureController.noOfFingers);
      }
      gestureListener = gestureController.listener;

      // A "taps" count of 1, the default, is stored under key 0 with the SINGLE_TAP suffix. Any
      // other count goes under key TAP_GESTURE (1) with the MULTI_TAP suffix, so single and multi
      // taps use different keys.
      if (gestureType == TAP_GESTURE) {
        int noOfTaps = 1;

        if(gestureParams != LuaNil.nil) {
          LuaTable paramTbl = (LuaTable) gestureParams;
          Object mParams;
          if((mParams = paramTbl.getTable("taps")) != LuaNil.nil) {
            noOfTaps = ((Double) mParams).intValue();
          }
        }

        if(noOfTaps == 1) {
          gestureListener.closures.put(new Integer(gestureType - 1), gestureClosure);
          gestureListener.params.put(new Integer(gestureType - 1), gestureParams);
          gestureID = noOfFingers + "-" + index + "-" + GestureListener.SINGLE_TAP.toString();
        } else {
          gestureListener.closures.put(new Integer(gestureType), gestureClosure);
          gestureListener.params.put(new Integer(gestureType), gestureParams);
          gestureID = noOfFingers + "-" + index + "-" + GestureListener.MULTI_TAP.toString();
        }
      } else if(gestureType == SWIPE_GESTURE) {
        // Optional swipedistance and swipevelocity values are truncated to int and passed to the
        // listener before the closure is stored.
        if(gestureParams != LuaNil.nil) {
          LuaTable paramTbl = (LuaTable) gestureParams;
          Object mParams;

          if((mParams = paramTbl.getTable("swipedistance")) != LuaNil.nil) {
            gestureListener.setSwipeDistance(((Double)mParams).intValue());
          }

          if((mParams = paramTbl.getTable("swipevelocity")) != LuaNil.nil) {
            gestureListener.setSwipeVelocity(((Double)mParams).intValue());
          }
        }
        gestureListener.closures.put(new Integer(gestureType), gestureClosure);
        gestureListener.params.put(new Integer(gestureType), gestureParams);
        gestureID = noOfFingers + "-" + index + "-" + GestureListener.SWIPE.toString();
      } else if(gestureType == LONG_PRESS_GESTURE) {
        gestureListener.closures.put(new Integer(gestureType), gestureClosure);
        gestureListener.params.put(new Integer(gestureType), gestureParams);
        gestureID = noOfFingers + "-" + index + "-" + GestureListener.LONG_PRESS.toString();
      } else if(gestureType == PAN_GESTURE) {
        gestureListener.closures.put(new Integer(gestureType), gestureClosure);
        gestureListener.params.put(new Integer(gestureType), gestureParams);
        gestureID = noOfFingers + "-" + index + "-" + GestureListener.PAN.toString();
      }
    }
    return gestureID;
  }

  public void setParentComponentScope(String parentComponentScope) {
    this.parentComponentScope = parentComponentScope;
  }

  public String getParentComponentScope() {
    return parentComponentScope;
  }

  @Override
  public void cleanAnimations(boolean cancelPrevious) {
    // Children are cleaned first, recursing into nested containers, and the container's own
    // animations last through super.
    int childCount = children.size();
    if(childCount > 0) {
      LuaWidget childwidget;
      for(int i=0 ; i<childCount ; i++) {
        childwidget = children.get(i);
        if(childwidget instanceof LuaParentWidget) {
          ((LuaParentWidget)childwidget).cleanAnimations(cancelPrevious);
        } else {
          childwidget.cleanAnimations(cancelPrevious);
        }
      }
    }
    
    super.cleanAnimations(cancelPrevious);
  }
  
  public boolean hasActiveAnimation() {
    // Short-circuits, returning true as soon as this container or any descendant, searched depth
    // first, has an animation object.
    if(getAnimationObject() != null) { 
      return true; 
    }
    int childCount = children.size();
    LuaWidget childwidget;
    for(int i=0 ; i<childCount ; i++) {
      childwidget = children.get(i);
      if(childwidget instanceof LuaParentWidget) {
        if(((LuaParentWidget)childwidget).hasActiveAnimation()) {
          return true;
        }
        continue;
      }
      if(childwidget.getAnimationObject() != null) {
        return true;
      }
    }
    return false;
  }

  public ArrayList<LuaWidget> getChildrenSnapshot() {
    // A new list is returned only when snapshots are both supported and enabled, and null
    // otherwise. The list is separate from children, but it holds the same widget objects.
    if(KonyMain.snapshotSupported) {
      if(KonyMain.snapshotEnabled) {
        ArrayList<LuaWidget> tmpWidgets = new ArrayList<LuaWidget>(children);
        Collections.copy(tmpWidgets, children);
        return tmpWidgets;
      }
    }
    return null;
  }

  public void addSwipeMoveWidget(LuaWidget widget) {
    if(widget == null) {
      return;
    }
    // An id is stored once; a widget whose id is already present is not added again.
    if(!swipeMoveWidgetIds.contains(widget.getID())) {
      swipeMoveWidgetIds.add(widget.getID());
    }
  }

  public void removeSwipeMoveWidget(LuaWidget widget) {
    if(widget == null) {
      return;
    }
    if(swipeMoveWidgetIds.contains(widget.getID())) {
      swipeMoveWidgetIds.remove(widget.getID());
    }
  }

  /* reset the elements that has swipe move animation.
   *
   */
  public void resetSwipeMoves() {
    // Each id is first looked up among the children. An id not found there but equal, ignoring
    // case, to this container's own id resets the container itself. Ids matching neither are
    // skipped, and the whole list is cleared once walked.
    if(swipeMoveWidgetIds.size() == 0) {
      return;
    }
    Iterator<String> widgetIdIterator = swipeMoveWidgetIds.iterator();
    LuaWidget widget;
    String widgetId;
    while(widgetIdIterator.hasNext()) {
      widgetId = widgetIdIterator.next();
      if((widget = getChildWidget(widgetId)) != null) {
        widget.resetSwipeMove();
      } else if(getTable("id").toString().equalsIgnoreCase(widgetId)) {
        this.resetSwipeMove();
      }
    }
    swipeMoveWidgetIds.clear();
  }

  public int getLayoutType() {
    return super.layoutType;
  }

  @Override
  public void releaseView() {
    // The container's own view is released before its children; each child's own override handles
    // its subtree.
    super.releaseView();
    for (LuaWidget child : children) {
      child.releaseView();
    }
  }

  @Override
  public ArrayList<LuaWidget> getChildWidgets() {
    // Returns the live children list rather than a copy, so changes made through it affect this
    // container.
    return children;
  }

  /** True when a controller was made for this container or a widget under it (a template clone). */
  public boolean hasControllerClone;
  private Object parentContainer;

  /** The widget (list, pager) a cloned template with a controller belongs to; null until set. */
  public Object getParentContainer() {
    return parentContainer;
  }

  public void setParentContainer(Object owner) {
    parentContainer = owner;
  }

  /**
   * A copy of the container with copies of its children (a row template's clone): the children's
   * ids take the same prefix, and the copy reaches them by those ids.
   */
  @Override
  public Object clone(String prefix) {
    Object copy = super.clone(prefix);
    if (copy instanceof LuaParentWidget) {
      LuaParentWidget box = (LuaParentWidget) copy;
      // For each original child, the copy's map entry under that child's id is removed. The
      // child's clone is then added to the copy's children and mapped under its own id. A child
      // whose clone is not a LuaWidget is left out of the copy.
      for (LuaWidget child : new ArrayList<LuaWidget>(children)) {
        if (child.getID() != null) {
          box.map.remove(child.getID());
        }
        Object childCopy = child.clone(prefix);
        if (childCopy instanceof LuaWidget) {
          LuaWidget w = (LuaWidget) childCopy;
          box.children.add(w);
          w.setParent(box);
          if (w.getID() != null) {
            box.map.put(w.getID(), w);
          }
          // The clone's parent attribute and its parent link both point at the copy, not the
          // original container.
          w.map.put(ATTR_WIDGET_PARENT, box);
        }
      }
    }
    return copy;
  }

  /** The container's "focusSkin" property as a Skin, or null (a row clone's pressed look). */
  public Skin getFocusSkin() {
    Object skin = getTable("focusSkin");
    // Returns null for a missing or nil property; any other value goes through SkinConverter.
    return skin == null || skin == com.solvavo.vm.LuaNil.nil ? null : app.ui.SkinConverter.toSkin(skin);
  }
}
