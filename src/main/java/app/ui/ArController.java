/*
 * A RelativeLayout that stacks an AR fragment's container under a centred placeholder text and
 * drives that fragment's ARCore session for the script. Once attached to a window it adds one
 * KonyArFragment to the activity and pauses the session unless startTracking came first. Models
 * the script adds are kept by id in modelObjects: plain models wait for a touch to place them,
 * while host and resolve requests start cloud anchor work, and onCloudAnchorReady places a model
 * once its anchor is ready. Image overlays live in the fragment's maps, and outcomes return to
 * script functions as tables with status, message and id; release undoes all of it and drops the
 * fragment.
 */
package app.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.api.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The AR widget's view group: it hosts a KonyArFragment (the camera scene) under a placeholder
 * text, keeps the models the script added (by id) and the overlays of image detection, and reports
 * cloud anchor results to the script's callbacks.
 */
public class ArController extends RelativeLayout {
    /**
     * Status codes put into callback tables, as doubles.
     */
    public static final int MSG_SUCCESS = 0;
    public static final int MSG_ERROR = 1;

    public enum AnchorState { NONE, HOSTING, HOSTED, RESOLVING, RESOLVED }

    /** What the script gave for a model: its id, model name and scale. */
    public static class ModelInfo {
        public String id;
        public String model;
        public double scale = 1.0;
    }

    /** A model of the scene: status 1 while its anchor is being hosted, 2 while being resolved. */
    public static class ArModelObject {
        public final ModelInfo info = new ModelInfo();
        public AnchorState anchorState = AnchorState.NONE;
        /**
         * hostKey and resolveKey hold the script callback for hosting and resolving;
         * needsPlacement marks a model waiting for a touch or an anchor.
         */
        public Object hostKey;
        public Object resolveKey;
        public boolean needsPlacement;
        public int status;
        public String cloudAnchorId;
        Anchor anchor;
        AnchorNode node;

        public Anchor getAnchor() {
            return anchor;
        }
    }

    /** The text shown over the scene (placeholderText, placeholderSkin). */
    public static class Placeholder extends TextView {
        private Skin skin;

        public Placeholder(Context context) {
            super(context);
        }

        public void setPlaceholderVisibility(int visibility) {
            setVisibility(visibility);
        }

        public void setPlaceholderSkin(Skin skin) {
            this.skin = skin;
        }

        /**
         * The skin takes effect only here; setPlaceholderSkin alone doesn't change the view.
         */
        public void refreshPlaceholder() {
            if (skin != null) {
                setTextColor(skin.getFontColor());
                setBackground(skin.getBackgroundDrawable());
            }
        }
    }

    public final Placeholder placeholder;
    public boolean cloudAnchorsEnabled;
    /**
     * Keeps insertion order; addNode, handleTouch and release lock the map itself while they use
     * it.
     */
    public final Map<String, ArModelObject> modelObjects = new LinkedHashMap<String, ArModelObject>();
    private final FrameLayout container;
    private KonyArFragment fragment;
    /**
     * handleTouch passes every touch event to each detector in these two nested sparse arrays.
     */
    private SparseArray<SparseArray<ArGestureController>> gestureControllers;
    private int anchorType = -1;
    private String widgetId;
    /**
     * Remembers the last start or stop request so it can be applied once the fragment exists.
     */
    private boolean tracking;

    public ArController(Context context) {
        super(context);
        // The container gets a generated id because the fragment transaction attaches to a view
        // id; the placeholder is added after it so it is drawn on top.
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeholder = new Placeholder(context);
        placeholder.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(placeholder, lp);
    }

    public void setId(String id) {
        widgetId = id;
        setTag(id);
    }

    public void setGestureControllers(SparseArray<SparseArray<ArGestureController>> controllers) {
        gestureControllers = controllers;
    }

    public void setCloudAnchorsEnabled(boolean enabled) {
        cloudAnchorsEnabled = enabled;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public View getView() {
        return this;
    }

    public KonyArFragment getFragment() {
        return fragment;
    }

    /** The fragment joins the activity once the view group is in its window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only one fragment per controller, and only when the activity is an AppCompatActivity,
        // whose support fragment manager is needed; commitNow runs the transaction before
        // returning, so the check below sees the added fragment.
        if (fragment == null && KonyMain.getActContext() instanceof AppCompatActivity) {
            fragment = new KonyArFragment();
            fragment.setController(this);
            FragmentManager fm = ((AppCompatActivity) KonyMain.getActContext()).getSupportFragmentManager();
            fm.beginTransaction().add(container.getId(), fragment, "ar" + container.getId())
                    .commitNowAllowingStateLoss();
            if (!tracking) {
                stopTracking();
            }
        }
    }

    /** The fragment keeps the screen on while the window has focus. */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasWindowFocus);
        }
    }

    private Session session() {
        // Null when there is no fragment, no scene view or no session yet.
        ArSceneView view = fragment == null ? null : fragment.getArSceneView();
        return view == null ? null : view.getSession();
    }

    public void startTracking() {
        // The flag is set before the session check, so a request made before the session exists is
        // kept for onAttachedToWindow.
        tracking = true;
        Session session = session();
        if (session != null) {
            session.resume();
        }
    }

    public void stopTracking() {
        tracking = false;
        Session session = session();
        if (session != null) {
            session.pause();
        }
    }

    /** kind 0: a model placed where the scene is touched; 1: host its anchor; 2: resolve a cloud anchor. */
    public void addNode(LuaTable param, int kind) {
        Object id = param.getTable("id");
        ArModelObject mo = new ArModelObject();
        // A missing id becomes "model" plus the count, and the loop bumps the number while it is
        // taken: with "model0", "model1" and "model3" stored, "model3" is taken, so the new id is
        // "model4".
        mo.info.id = id == LuaNil.nil ? "model" + modelObjects.size() : id.toString();
        for (int n = modelObjects.size() + 1; id == LuaNil.nil && modelObjects.containsKey(mo.info.id); n++) {
            mo.info.id = "model" + n;
        }
        Object model = param.getTable("model");
        mo.info.model = model == LuaNil.nil ? null : model.toString();
        if (param.getTable("scale") instanceof Double) {
            mo.info.scale = (Double) param.getTable("scale");
        }
        Object callback = param.getTable("callback");
        synchronized (modelObjects) {
            ArModelObject existing = modelObjects.get(mo.info.id);
            // Hosting on an existing id reuses that object and its anchor; the other kinds replace
            // it with a fresh object.
            if (kind == 1 && existing != null) {
                mo = existing;
            }
            if (kind == 0) {
                mo.needsPlacement = true;
            } else if (kind == 1) {
                // The callback is stored before the checks; on failure it gets MSG_ERROR and the
                // method returns without recording a new object.
                mo.hostKey = callback;
                Session session = session();
                if (!cloudAnchorsEnabled || session == null) {
                    updateStatus(callback, MSG_ERROR, cloudAnchorsEnabled ? "AR session is not running"
                            : "Cloud anchors are not enabled", null, mo.info.id);
                    return;
                }
                // Without an anchor this hosts one at the origin and flags the model for
                // placement; status 1 keeps handleTouch from placing it, since it takes only
                // status 0.
                mo.needsPlacement = mo.anchor == null;
                mo.anchor = session.hostCloudAnchor(mo.anchor != null ? mo.anchor
                        : new Anchor(Pose.makeTranslation(0f, 0f, 0f)));
                mo.anchorState = AnchorState.HOSTING;
                mo.status = 1;
            } else {
                mo.resolveKey = callback;
                Object cloudId = param.getTable("cloudAnchorId");
                Session session = session();
                // The error message is chosen in order: a missing cloudAnchorId first, then a
                // session that isn't running, then cloud anchors not enabled.
                if (!cloudAnchorsEnabled || session == null || cloudId == LuaNil.nil) {
                    updateStatus(callback, MSG_ERROR, cloudId == LuaNil.nil ? "cloudAnchorId is missing"
                            : cloudAnchorsEnabled ? "AR session is not running"
                            : "Cloud anchors are not enabled", mo.info.id);
                    return;
                }
                mo.cloudAnchorId = cloudId.toString();
                mo.anchor = session.resolveCloudAnchor(mo.cloudAnchorId);
                mo.anchorState = AnchorState.RESOLVING;
                mo.status = 2;
            }
            // The replaced object's node is detached from the scene so it doesn't stay shown.
            if (existing != null && existing != mo && existing.node != null) {
                existing.node.setParent(null);
            }
            modelObjects.put(mo.info.id, mo);
        }
    }

    public void addAnchors(Vector list) {
        addAnchorsWithCallback(list, null);
    }

    /** Registers the overlays by their reference image; the callback gets how many were taken. */
    public void addAnchorsWithCallback(Vector list, Function callback) {
        // Only overlays with a reference image count: 3 tables of which 2 have images give status
        // 0 and images 2; without a fragment nothing registers and the callback gets MSG_ERROR
        // with 0.
        int count = 0;
        if (fragment != null) {
            for (Object entry : list) {
                if (entry instanceof LuaTable) {
                    ArOverlay overlay = new ArOverlay((LuaTable) entry);
                    if (overlay.getReferenceImage() != null) {
                        synchronized (fragment.overlays) {
                            // A second overlay with the same reference image replaces the first in
                            // the map but is still counted.
                            fragment.overlays.put(overlay.getReferenceImage(), overlay);
                        }
                        count++;
                    }
                }
            }
        }
        if (callback != null) {
            LuaTable result = new LuaTable();
            result.setTable("status", Double.valueOf(count > 0 ? MSG_SUCCESS : MSG_ERROR));
            result.setTable("images", Double.valueOf(count));
            send(callback, result);
        }
    }

    public void clearAnchors() {
        if (fragment == null) {
            return;
        }
        // Each map is cleared under its own lock, which the fragment shares, and the nodes are
        // detached from the scene before their map is cleared.
        synchronized (fragment.overlays) {
            fragment.overlays.clear();
        }
        synchronized (fragment.anchorNodes) {
            for (AnchorNode node : fragment.anchorNodes.values()) {
                node.setParent(null);
            }
            fragment.anchorNodes.clear();
        }
    }

    /**
     * The table is sent only when key is a script Function; any other key drops it, and
     * cloudAnchorId is left out when null.
     */
    public void updateStatus(Object key, int status, String message, String cloudAnchorId, String id) {
        LuaTable result = new LuaTable();
        result.setTable("status", Double.valueOf(status));
        result.setTable("message", message);
        result.setTable("id", id);
        if (cloudAnchorId != null) {
            result.setTable("cloudAnchorId", cloudAnchorId);
        }
        if (key instanceof Function) {
            send((Function) key, result);
        }
    }

    public void updateStatus(Object key, int status, String message, String id) {
        updateStatus(key, status, message, null, id);
    }

    public void removeEntry(String id) {
        ArModelObject mo = modelObjects.remove(id);
        if (mo != null && mo.node != null) {
            mo.node.setParent(null);
        }
    }

    /** A hosted or resolved anchor: the model is placed on it. */
    public void onCloudAnchorReady(ArModelObject mo, Anchor anchor) {
        place(mo, anchor);
    }

    private void place(ArModelObject mo, Anchor anchor) {
        mo.anchor = anchor;
        mo.needsPlacement = false;
        // The node is made only when the scene view exists; otherwise the anchor is stored without
        // a node.
        if (fragment != null && fragment.getArSceneView() != null) {
            mo.node = new AnchorNode(anchor);
            fragment.getArSceneView().getScene().addChild(mo.node);
        }
    }

    /** A touch that hit no node: it places the models waiting for it and goes to the gestures. */
    public void handleTouch(MotionEvent event) {
        // Models are placed only when the finger lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ArrayList<ArModelObject> waiting = new ArrayList<ArModelObject>();
            synchronized (modelObjects) {
                for (ArModelObject mo : modelObjects.values()) {
                    // Takes models added with kind 0, which have needsPlacement and status 0; they
                    // are gathered under the lock and placed outside it.
                    if (mo.needsPlacement && mo.status == 0) {
                        waiting.add(mo);
                    }
                }
            }
            Frame frame = fragment == null || fragment.getArSceneView() == null ? null
                    : fragment.getArSceneView().getArFrame();
            List<HitResult> hits = frame == null ? null : frame.hitTest(event);
            // Each waiting model gets its own anchor at the first hit, the nearest since ARCore
            // sorts hits by distance; with no frame or no hit they keep waiting for the next
            // touch.
            for (ArModelObject mo : waiting) {
                if (hits != null && !hits.isEmpty()) {
                    place(mo, hits.get(0).createAnchor());
                }
            }
        }
        // Every event of any action reaches each gesture detector, not only the lift.
        if (gestureControllers != null) {
            for (int i = 0; i < gestureControllers.size(); i++) {
                SparseArray<ArGestureController> list = gestureControllers.valueAt(i);
                for (int j = 0; j < list.size(); j++) {
                    GestureDetector detector = list.valueAt(j).detector;
                    if (detector != null) {
                        detector.onTouchEvent(event);
                    }
                }
            }
        }
    }

    private static void send(Function callback, LuaTable result) {
        CommonUtil.sendCallback(callback, result);
    }

    public void release() {
        // The session is paused and overlays and models are cleared before the fragment is
        // removed; setting it to null lets a later attach create a new one.
        stopTracking();
        clearAnchors();
        synchronized (modelObjects) {
            modelObjects.clear();
        }
        if (fragment != null && KonyMain.getActContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) KonyMain.getActContext()).getSupportFragmentManager().beginTransaction()
                    .remove(fragment).commitNowAllowingStateLoss();
        }
        fragment = null;
    }
}
