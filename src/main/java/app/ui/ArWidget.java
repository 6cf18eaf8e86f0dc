/*
 * A Lua-facing AR widget that keeps its settings in the widget's own property table and builds an
 * ArController view only when the view is first needed. The constructors copy selected keys into
 * the table. getWidget calls createController while widgetState is KONY_WIDGET_BACKUP, which
 * applies the stored values and switches to KONY_WIDGET_RESTORE; cleanup releases the controller
 * and goes back to BACKUP. Most operations first check isArSupported and touch the controller only
 * in RESTORE, so calls made while backed up are dropped, apart from stored properties and the
 * tracking flag. Gestures live in nested SparseArrays keyed by finger count and then by slot
 * index, and their IDs take the form fingers-index-type.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ArWidget extends LuaWidget {

    /**
     * Set in createController and set back to null in cleanup, so it is non-null only between
     * those two calls.
     */
    private ArController arController = null;

    /**
     * Keys in the widget's property table. The SCENE_CONFIG entry is itself a table, and
     * getAnchorType reads its ANCHOR_TYPE entry.
     */
    public static String SCENE_CONFIG = "sceneConfig";
    public static String ANCHOR_TYPE = "anchorType";
    public static String PLACEHOLDER_TEXT = "placeholderText";
    public static String PLACEHOLDER_SKIN = "placeholderSkin";
    public static String ENABLE_CLOUD_ANCHORS = "enableCloudAnchors";
    /**
     * Cached result of getWidget. cleanup clears it so that the next getWidget builds a new view.
     */
    View rootView = null;
    /**
     * Finger count maps to slot index, which maps to a controller. createController hands this
     * same map object to each new ArController.
     */
    protected SparseArray<SparseArray<ArGestureController>> gestureControllers;
    /**
     * Gesture detectors grouped by finger count. They are added only while the widget is live, and
     * each slot uses the same index scheme as gestureControllers.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors;
    /**
     * Cache for isArSupported. It is null until the first check and holds that result afterwards.
     */
    public static Boolean glVersionSupported = null;
    /**
     * Tracking state requested through resumeTracking and pauseTracking. getWidget reads it, so a
     * resume requested before the view exists still starts tracking once the view is built.
     */
    boolean trackingEnabled = false;

    /**
     * widgetReference must be non-null, because applyConfig reads from it.
     */
    public ArWidget(LuaTable widgetReference) {
        this.gestureControllers = new SparseArray<SparseArray<ArGestureController>>();
        this.gestureDetectors = new SparseArray<>();
        applyConfig(widgetReference, null, null);
    }

    public ArWidget(LuaTable widgetReference, LuaTable layoutConfig,
                    LuaTable pspConfig) {
        // The size hint passed to the base class is the total entry count of the three tables,
        // with a null table counting as 0. For example, 3 + 2 + absent gives 5.
        super(0, (widgetReference != null ? widgetReference.map.size() : 0) +
                        (layoutConfig != null ? layoutConfig.map.size() : 0) +
                        (pspConfig != null ? pspConfig.map.size() : 0), 1,
                true);
        this.gestureControllers = new SparseArray<SparseArray<ArGestureController>>();
        this.gestureDetectors = new SparseArray<>();
        applyConfig(widgetReference, layoutConfig, pspConfig);
    }

    /**
     * Stores the widget ID, lets the base class initialise from the three tables, then copies the
     * optional keys.
     */
    private void applyConfig(LuaTable widgetReference, LuaTable layoutConfig,
                             LuaTable pspConfig) {
        Object param = null;
        super.setTable(ATTR_WIDGET_ID, widgetReference.getTable(ATTR_WIDGET_ID));
        super.init(widgetReference, layoutConfig, pspConfig);

        // Only non-nil values are copied, so absent keys stay unset and the nil checks in
        // createController skip them.
        if ((param = widgetReference.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil
                .nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, param);
        }

        if (((param = widgetReference.getTable(SCENE_CONFIG))) != LuaNil.nil) {
            super.setTable(SCENE_CONFIG, param);
        }

        if (((param = widgetReference.getTable(PLACEHOLDER_TEXT))) != LuaNil.nil) {
            super.setTable(PLACEHOLDER_TEXT, param);
        }

        if (((param = widgetReference.getTable(ENABLE_CLOUD_ANCHORS))) != LuaNil.nil) {
            super.setTable(ENABLE_CLOUD_ANCHORS, param);
        }
    }

    /**
     * Builds the controller from the stored properties and then sets widgetState to RESTORE.
     * getWidget calls it only while the state is BACKUP.
     */
    private void createController() {
        Object param = null;
        arController = new ArController(KonyMain.getActContext());
        arController.setGestureControllers(gestureControllers);
        if ((param = super.getTable(ATTR_WIDGET_ID)) != LuaNil.nil) {
            arController.setId((String) param);
        }
        // When no visibility was stored, the controller keeps its own default.
        if ((param = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean visible = ((Boolean) param).booleanValue();
            if (visible) {
                arController.setVisibility(View.VISIBLE);
            } else {
                arController.setVisibility(View.GONE);
            }
        }

        // A non-String value, such as a number, clears the placeholder text and hides it.
        if (((param = super.getTable(PLACEHOLDER_TEXT))) != LuaNil.nil) {
            if(param instanceof String) {
                arController.placeholder.setPlaceholderVisibility(View.VISIBLE);
                ((TextView) arController.placeholder).setText((String)param);
            } else {
                ((TextView) arController.placeholder).setText("");
                arController.placeholder.setPlaceholderVisibility(View.GONE);
            }
        }

        // applyConfig does not copy this key, so it is present here only if it was set through
        // setTable.
        if (((param = super.getTable(PLACEHOLDER_SKIN))) != LuaNil.nil) {
            Skin placeholderSkin = SkinConverter.convert(param);
            arController.placeholder.setPlaceholderSkin(placeholderSkin);
            arController.placeholder.refreshPlaceholder();
        }

        // toBoolean may return null, and null is treated as false.
        param = CommonUtil.toBoolean(super.getTable(ENABLE_CLOUD_ANCHORS));
        arController.setCloudAnchorsEnabled(param == null ? false : (boolean)param);

        // Gets -1 when no sceneConfig table is stored.
        arController.setAnchorType(getAnchorType());
        // Once the state is RESTORE, later setTable calls are applied to the live controller at
        // once.
        widgetState = KONY_WIDGET_RESTORE;

        if (KonyApplication.automationEnabled) {
            setWidgetID(arController);
        }
    }

    /**
     * The first call checks the device and caches the result, so later calls skip the system
     * query. For example, API 24 with "3.0" gives true; API 23 gives false whatever the GL
     * version; "2.0" gives false.
     */
    public static boolean isArSupported() {
        if (glVersionSupported != null) {
            return glVersionSupported;
        }

        ActivityManager activityManager = (ActivityManager) KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String glESVersion = activityManager.getDeviceConfigurationInfo().getGlEsVersion();

        // AR needs Android 7.0 (API 24) or later and OpenGL ES 3.0 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && Double.parseDouble(glESVersion) >= 3.0) {
            glVersionSupported = true;
        } else {
            glVersionSupported = false;
        }
        return glVersionSupported;
    }

    @Override
    public View getWidget() {
        // Because the cached view returns here, the tracking start below runs only when the view
        // is built for the first time after construction or cleanup.
        if (rootView != null) {
            return rootView;
        }

        if (widgetState == KONY_WIDGET_BACKUP) {
            createController();
        }

        if(rootView == null) {
            rootView = arController.getView();
        }

        // Replays a resumeTracking call that came in while no controller existed.
        if (trackingEnabled && isArSupported()) {
            arController.startTracking();
        }

        return rootView;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // The widget has no child widgets, so lookups by ID also return null.
        return null;
    }

    @Override
    public void setWeight() {
    }

    @Override
    public LuaWidget getChildWidget(String strWidgetID) {
        return null;
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public String getType() {
        // Type name reported to the framework.
        return "LuaAR";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public Object getProperty(String propertyName) {
        Object propValue = super.getTable(propertyName);
        return propValue;
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void handleOrientationChange(int orientation) {
    }

    @Override
    public Hashtable getProperties() {
        // Always returns an empty table.
        Hashtable<String, String> properties = new Hashtable<String, String>();
        return properties;
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // Always stored so that a later createController applies it. The controller is touched only
        // while live.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
    }

    @Override
    public void setFontColor(Object[] colorDetail) {
    }

    @Override
    public void setFocus() {
    }

    public String toString() {
        return "LuaCanvas: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * The property table and both gesture maps are kept, so the controller that getWidget builds
     * next receives the same settings and the same gesture controllers.
     */
    @Override
    public void cleanup() {
        if (arController != null) {
            arController.release();
            rootView = null;
            arController.removeAllViews();
        }
        arController = null;
        // Resetting the state to BACKUP makes the next getWidget call createController again.
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public void setTable(Object key, Object val) {
        super.setTable(key, val);
        if (widgetState == KONY_WIDGET_RESTORE) {
            applyProperty((String) key, val);
        }
    }

    @Override
    protected void applyProperty(String key, Object val) {
        if (widgetState == KONY_WIDGET_BACKUP)
            return;

        // Keys are compared by identity below, so the key is interned first. The local key
        // constants are string literals, and literals are already interned.
        key = ((String)key).intern();

        if (key == ATTR_WIDGET_ISVISIBLE) {
            // convertType gives a Boolean or null here, and null leaves visibility unchanged.
            val = CommonUtil.convertType(val, 0);
            if (val != null) {
                boolean isVisible = ((Boolean) val).booleanValue();
                arController.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        } else if (key == SCENE_CONFIG) {
            if (arController != null) {
                arController.setAnchorType(getAnchorType());
            }
        }else if(key == PLACEHOLDER_TEXT) {
            if(val instanceof String) {
                arController.placeholder.setPlaceholderVisibility(View.VISIBLE);
                ((TextView) arController.placeholder).setText((String)val);
            } else {
                ((TextView) arController.placeholder).setText("");
                arController.placeholder.setPlaceholderVisibility(View.GONE);
            }
        } else if(key == PLACEHOLDER_SKIN) {
            Skin placeholderSkin = SkinConverter.convert(val);
            arController.placeholder.setPlaceholderSkin(placeholderSkin);
            arController.placeholder.refreshPlaceholder();
        } else {
            // Keys not handled here fall through to the base class.
            super.applyProperty(key, val);
        }
    }

    /**
     * Builds the copy with this widget as its reference table, copies the properties, and then
     * applies visibility separately. The copy's left and right properties are swapped for RTL only
     * when this widget has not already been swapped.
     */
    public LuaWidget createClone() {
        ArWidget clone = new ArWidget(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();
        Object val = getTable(ATTR_WIDGET_ISVISIBLE);
        val = CommonUtil.convertType(val, 0);
        if (val != null) {
            boolean isVisible = ((Boolean) val).booleanValue();
            clone.setVisibility(isVisible);
        }
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
        }
        return clone;
    }

    /**
     * The second argument to addNode selects the node kind: 0 here, 1 in addPlane and 2 in
     * addFeature.
     */
    public void addModel(final LuaTable param) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.addNode(param, 0);
        }
    }

    public void addAnchorsAsync(final LuaTable param) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        // The state is checked when the runnable runs on the main thread, not when this method is
        // called, so a cleanup in between drops the request.
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    arController.addAnchors(param.list);
                }
            }
        });
    }

    /** Removes the entries of the list's tables ({id}) from the controller, on the main thread. */
    public void removeEntriesAsync(final LuaTable param) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    // The lock on modelObjects is held for the whole loop. Entries that are not
                    // tables are skipped, and each id is turned into a String before it is
                    // removed.
                    synchronized (arController.modelObjects) {
                        for (Object entry : param.list) {
                            if (entry instanceof LuaTable) {
                                arController.removeEntry(String.valueOf(((LuaTable) entry).getTable("id")));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The flag is set even while no controller exists, so getWidget can start tracking later.
     * resumeTracking and pauseTracking synchronize on the widget.
     */
    public synchronized void resumeTracking() {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        trackingEnabled = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.startTracking();
        }
    }

    public synchronized void pauseTracking() {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // Clearing the flag also stops getWidget from starting tracking on the next build.
        trackingEnabled = false;
        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.stopTracking();
        }
    }

    public synchronized void addPlane(LuaTable param) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.addNode(param, 1);
        }
    }

    public synchronized void addFeature(LuaTable param) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.addNode(param, 2);
        }
    }

    /**
     * Replaces the anchors rather than adding to them, because existing anchors are cleared first.
     * When the widget is not live nothing happens, and the callback is not handed to the
     * controller.
     */
    public synchronized void addAnchors(Vector param, Function callback) {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.clearAnchors();
            arController.addAnchorsWithCallback(param, callback);
        }
    }

    public synchronized void clearAnchors() {
        if (!isArSupported()) {
            KonyApplication.getLogger().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            arController.clearAnchors();
        }
    }

    /**
     * Reads the finger count from params.fingers, a Lua number, and defaults to 1. A new listener
     * and controller always fill a new slot. Only tap gestures store their closure and return an
     * ID; any other type still takes a slot but returns null.
     */
    public String addGesture(int gestureType, Object gestureParams, Object gestureClosure) {
        String gestureID = null;
        int noOfFingers = 1;
        GestureListener gestureListener = null;

        if (gestureParams != LuaNil.nil) {
            LuaTable val = (LuaTable) gestureParams;
            Object mParams;
            if ((mParams = val.getTable("fingers")) != LuaNil.nil) {
                noOfFingers = ((Double) mParams).intValue();
            }
        }

        ArGestureController gestureController = null;
        SparseArray<ArGestureController> gestureControllersArray = null;
        GestureListener listener = null;
        listener = new GestureListener(noOfFingers);
        listener.setWidget(this);
        gestureController = new ArGestureController(noOfFingers, listener);

        if (gestureControllers.indexOfKey(noOfFingers) < 0) {
            gestureControllersArray = new SparseArray<ArGestureController>();
        } else {
            gestureControllersArray = gestureControllers.get(noOfFingers);
        }
        // The index is one past the highest index in use: 0 for the first gesture with this finger
        // count.
        int index = gestureControllersArray.size() == 0 ? 0 : gestureControllersArray.keyAt(gestureControllersArray.size() - 1) + 1;
        gestureControllersArray.put(index, gestureController);
        gestureControllers.put(noOfFingers, gestureControllersArray);

        // Reads back the controller that was just put, so it is the same object.
        gestureController = gestureControllersArray.get(index);
        if(widgetState == KONY_WIDGET_RESTORE) {
            // While the widget is not live, no detector is registered here.
            addGestureDetector(gestureController.detector, gestureController.noOfFingers);
        }

        gestureListener = gestureController.listener;
        if (gestureType == LuaParentWidget.TAP_GESTURE.intValue()) {
            int noOfTaps = 1;
            if (gestureParams != LuaNil.nil) {
                LuaTable val = (LuaTable) gestureParams;
                Object mParams;
                if ((mParams = val.getTable("taps")) != LuaNil.nil) {
                    noOfTaps = ((Double) mParams).intValue();
                }
            }

            // A single tap is keyed by gestureType - 1 and any other tap count by gestureType. The
            // returned ID encodes finger count, slot and tap kind; for example, the first
            // two-finger single tap gives "2-0-" followed by SINGLE_TAP's string form.
            if (noOfTaps == 1) {
                gestureListener.closures.put(
                        new Integer(gestureType - 1), gestureClosure);
                gestureListener.params.put(
                        new Integer(gestureType - 1), gestureParams);
                gestureID = new StringBuilder().append(noOfFingers).append("-")
                        .append(index).append("-")
                        .append(GestureListener.SINGLE_TAP.toString()).toString();
            } else {
                gestureListener.closures.put(new Integer(gestureType),
                        gestureClosure);
                gestureListener.params.put(new Integer(gestureType),
                        gestureParams);
                gestureID = new StringBuilder().append(noOfFingers).append("-")
                        .append(index).append("-")
                        .append(GestureListener.MULTI_TAP.toString()).toString();
            }
        }
        return gestureID;
    }

    /**
     * Chooses the slot index the same way addGesture does, one past the highest key for that
     * finger count.
     */
    public void addGestureDetector(GestureDetector konyGestureDetector, int finger) {
        SparseArray<GestureDetector> gestureDetectorsArray = null;
        if (gestureDetectors.indexOfKey(finger) < 0) {
            gestureDetectorsArray = new SparseArray<GestureDetector>();
        } else {
            gestureDetectorsArray = gestureDetectors.get(finger);
        }
        int index = gestureDetectorsArray.size() == 0 ? 0 : gestureDetectorsArray.keyAt(gestureDetectorsArray.size() - 1) + 1;
        gestureDetectorsArray.put(index, konyGestureDetector);
        gestureDetectors.put(finger, gestureDetectorsArray);
    }


    /**
     * Parses an ID of the form fingers-index-type. The type is parsed as a double and truncated,
     * so "1.0" and "1" both give 1. A part count other than 3, an unknown finger group or an empty
     * slot returns silently, and parts that are not numbers throw from the parse calls.
     */
    public void removeGesture(Object gestureID) {

        String[] gestures = gestureID.toString().split("-");
        if(gestures.length != 3) {
            return;
        }

        int noOfFinger = Integer.parseInt(gestures[0]);
        int index = Integer.parseInt(gestures[1]);
        int gestureType = (int) Double.parseDouble(gestures[2].toString());

        GestureListener gestureListener = null;

        SparseArray<ArGestureController> gestureControllersArray = gestureControllers.get(noOfFinger);
        if(gestureControllersArray == null) {
            return;
        }

        ArGestureController controller = gestureControllersArray.get(index);
        if(controller == null) {
            return;
        }

        gestureListener = controller.listener;
        if(gestureListener == null) {
            return;
        }

        if((gestureID instanceof Double) && gestureType == 1
                && gestureListener.closures.get(gestureType-1) != null) {
            gestureListener.closures.remove(Integer.valueOf(gestureType-1));
            gestureListener.params.remove(Integer.valueOf(gestureType-1));
        }

        // Removes the closure and params stored under the parsed type.
        if(gestureListener.closures.get(gestureType)!= null) {
            gestureListener.closures.remove(Integer.valueOf(gestureType));
            gestureListener.params.remove(Integer.valueOf(gestureType));
        }

        // When the listener has no closures left, the slot is dismantled. Its detector is
        // unregistered only while the widget is live, and the finger group is dropped once its
        // last slot is gone.
        if(gestureListener.closures.isEmpty()) {
            if(widgetState == KONY_WIDGET_RESTORE) {
                removeGestureDetector(controller.detector, noOfFinger);
            }
            controller.detector = null;
            controller.listener = null;

            if(gestureControllers.indexOfKey(noOfFinger) >= 0){
                gestureControllers.get(noOfFinger).remove(index);
                if (gestureControllers.get(noOfFinger).size() == 0) {
                    gestureControllers.remove(noOfFinger);
                }
            }
        }
    }

    /**
     * indexOfValue compares references, so the exact detector object registered by
     * addGestureDetector is the one found and removed.
     */
    public void removeGestureDetector(GestureDetector konyGestureDetector, int finger) {
        SparseArray<GestureDetector> gestureDetectorsArray = gestureDetectors.get(finger);
        if(gestureDetectorsArray!=null) {
            int index = gestureDetectorsArray.indexOfValue(konyGestureDetector);
            int key = gestureDetectorsArray.keyAt(index);
            gestureDetectorsArray.remove(key);
            if(gestureDetectorsArray.size() == 0) {
                gestureDetectors.remove(finger);
            }
        }
    }

    /**
     * Returns -1 unless sceneConfig is stored as a table. Otherwise the anchorType entry is
     * converted with Double 4.0 as the fallback argument and truncated, so 2.0 gives 2.
     */
    public int getAnchorType() {
        int anchorType = -1;
        Object anchorTypeValue = null;
        Object val = null;
        if ((val = super.getTable(SCENE_CONFIG)) != LuaNil.nil) {
            if (val instanceof LuaTable) {
                LuaTable table = (LuaTable) val;
                anchorTypeValue = table.getTable(ANCHOR_TYPE);
                anchorType = ((Double) CommonUtil.convertToType(anchorTypeValue, 1, Double.valueOf(4.0))).intValue();
            }
        }
        return anchorType;
    }

}
