package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lua-facing camera widget. The MLCameraView exists only between getWidget() and releaseView(). While
 * it is null, widgetState is KONY_WIDGET_BACKUP and properties are kept only in the table, to be applied
 * when the view is created.
 */
public class MLCameraWidget extends LuaWidget {
    private MLCameraView cameraView;
    /**
     * One shared listener instance. Both the creation path and later onFailure updates attach this
     * same object, and it forwards every code to notifyFailure.
     */
    private MLCameraView.CameraFailureListener errorListener =
            new MLCameraView.CameraFailureListener() {
                @Override
                public void onCameraFailure(int code) {
                   notifyFailure(code);
                }
            };

    public static String onFailureKey = "onFailure";

    public MLCameraWidget(LuaTable metaTable) {
        super(metaTable, null);
    }

    public MLCameraWidget(LuaTable basic, LuaTable layout, LuaTable skin) {
        // The size hint is the total entry count of the three tables, with a null table counting
        // 0. For example, 3 basic + 2 layout + 1 skin entries gives 6.
        super(0, sizeOf(basic) + sizeOf(layout) + sizeOf(skin), 1.0f, true);

        Object tempBasic = null;

        super.setTable(ATTR_WIDGET_ID, basic.getTable(ATTR_WIDGET_ID));
        super.init(basic, layout, skin);

        // Only non-nil values are copied, so an absent key stays nil and makeView skips it.
        if ((tempBasic = basic.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, tempBasic);
        }

        // Storing onFailure here is what later makes makeView attach errorListener.
        if ((tempBasic = basic.getTable(onFailureKey)) != LuaNil.nil) {
            super.setTable(onFailureKey, tempBasic);
        }
    }

    private static int sizeOf(LuaTable table) {
        return table != null ? table.map.size() : 0;
    }

    /**
     * Builds the view from the values already in the table. widgetState becomes KONY_WIDGET_RESTORE only
     * at the end, and from then on setTable also forwards changes to the view.
     */
    private void makeView() {
        Object temp = null;

        cameraView = new MLCameraView(KonyMain.getActivityContext());

        if ((temp = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            boolean isVisible = (Boolean) CommonUtil.toBoolean(temp);
            cameraView.applyVisibility(toViewVisibility(isVisible));
        }
        if (super.getTable(onFailureKey) != LuaNil.nil) {
            cameraView.setFailureListener(errorListener);
        }
        this.widgetState = KONY_WIDGET_RESTORE;
    }

    @Override
    public Object getTable(Object key) {
        return super.getTable(key);
    }

    @Override
    public void setTable(Object key, Object val) {
        // Before makeView there is no view, so changes stay in the table until the view is
        // built; after it, LuaWidget.setTable hands them to applyProperty on the main thread.
        super.setTable(key, val);
    }

    @Override
    protected void applyProperty(String key, Object val) {
        // A backed-up widget has no view, so this returns before cameraView is touched.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        // Interning makes the == comparisons against the key constants valid. A non-String key
        // throws ClassCastException.
        String string = ((String)key).intern();

        if (string == ATTR_WIDGET_ISVISIBLE) {
            if (val != null && val != LuaNil.nil) {
                boolean visible = (Boolean)val;
                cameraView.applyVisibility(toViewVisibility(visible));
            }
        } else if (string == onFailureKey) {
            // A nil onFailure does not detach the listener. notifyFailure then finds nil and posts
            // nothing.
            if (val != null && val != LuaNil.nil) {
                cameraView.setFailureListener(errorListener);
            }
        }
    }

    /**
     * Nothing happens before the view exists, and the classifier is not kept, so it must be set
     * again after each getWidget that creates a view.
     */
    public void setClassifier(ImageClassifier classifier) {
        if (cameraView != null) {
            cameraView.setImageClassifier(classifier);
        }
    }

    public void start() {
        if (cameraView != null) {
            cameraView.startDetection();
        }
    }

    public void stop() {
        if (cameraView != null) {
            cameraView.stopDetection();
        }
    }

    /**
     * This method will be called when the visibility value is applied.
     */
    @Override
    public void setVisibility(boolean visibilityValue) {
        // The table is always updated, so a view created later picks up the latest value.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibilityValue));
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            cameraView.applyVisibility(toViewVisibility(visibilityValue));
        }
    }

    /**
     * Returns the camera view, creating it first if the widget was backed up.
     */
    @Override
    public View getWidget() {
        // Repeated calls return the same view. If there is no view and the state is not
        // KONY_WIDGET_BACKUP, this returns null.
        if (cameraView != null) {
            return cameraView;
        }

        if (this.widgetState == KONY_WIDGET_BACKUP) {
            makeView();
            widgetView = cameraView;
        }
        return cameraView;
    }


    /**
     * Posts the onFailure callback with this widget and the error code.
     */
    public void notifyFailure(int code) {
        // The callback is posted as a handler message rather than called directly. Its arguments
        // are packed as key0 = this widget and key1 = the code as a double.
        Object function = super.getTable(onFailureKey);
        if (function != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = function;

            Bundle msgBundle = new Bundle(2);
            msgBundle.putSerializable("key" + 0, this);
            msgBundle.putSerializable("key" + 1, (double) code);
            msg.setData(msgBundle);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }

    @Override
    public String getType() {
        return "MLCamera";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * Releases the camera view and marks the widget as backed up.
     */
    @Override
    public void releaseView() {
        // Releasing the view and returning to KONY_WIDGET_BACKUP makes the next getWidget build a
        // fresh view, and makes setTable stop forwarding changes.
        if (cameraView != null) {
            cameraView.releaseResources();
        }
        cameraView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    /*
     * below methods have no effect for this widget
     */
    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void setFontColor(Object[] color) {
    }

    @Override
    public void setWidth(int width) {}

    @Override
    public void setHeight(int height) {}

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setWeight() {
        return;
    }

    @Override
    public void setFocus() {
        return;
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public Object getProperty(String prop) {
        return super.getTable(prop);
    }

    @Override
    public Hashtable getProperties() {
        return null;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String toString() {
        return "LuaMLCamera: " + this.getTable(ATTR_WIDGET_ID);
    }
    
    @Override
    public void handleOrientationChange(int newOrientation)
    {
    	// Orientation changes are ignored while no view exists.
    	if(cameraView != null)
    	{
    		cameraView.onOrientationChanged();
    	}
    }
}
