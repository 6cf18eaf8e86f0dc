/*
 * Turns Android pinch (scale) callbacks into script gesture events for one widget. The script
 * handler and its setup parameters are stored in handlers and params under key 6 (DEFAULT_KEY).
 * For each of the begin, move and end phases, the code builds a LuaTable with the focus point, the
 * widget size, a state (1, 2 or 3) and a scale. It posts that table, the widget and an optional
 * context to the VM thread handler as a message with what = 1. It also records the step for
 * automation when recording is enabled, and reports a UI event. onScaleBegin must run first: it
 * sets initialSpan, which later phases divide by, and it creates the gestureId that onScaleEnd
 * clears.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinchGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
	/**
	 * An empty marker type. Any listener that is set is cast to AppLevelContainer to obtain its
	 * context info.
	 */
	public interface ScaleCallback{
		
		
	}
	/**
	 * Maps gesture type to a script handler. Only the DEFAULT_KEY entry is read here, and an
	 * absent entry disables all three callbacks.
	 */
	public HashMap<Integer, Object> handlers;
	public HashMap<Integer, Object> params;
	public static final Integer DEFAULT_KEY = 6;
	private LuaWidget widget = null;
	private ScaleCallback listener;
	/**
	 * The number of fingers configured for this gesture. It is recorded in the automation metadata
	 * and appended to the reported UI event names.
	 */
	int fingerCount = 0;
	/**
	 * True once a move has been reported in the current gesture. It throttles moves when
	 * continuousEvents is off and is reset in onScaleEnd.
	 */
	boolean moveSent=false;
	/**
	 * The finger span at onScaleBegin. Later phases divide the current span by it to get the
	 * scale.
	 */
	float initialSpan;
	/**
	 * Groups all recorded automation steps of one pinch. It is set at begin and cleared at end.
	 */
	private String gestureId = null;
	public PinchGestureListener(int noOfFingers) {
		handlers = new HashMap<Integer, Object>();
		params = new HashMap<Integer, Object>();			
		fingerCount = noOfFingers;
	}
	/**
	 * Runs only when KonyMain.automationEnabled is set and the mode is RECORD. If a JSONException is thrown, the
	 * metadata built up to that point is still recorded.
	 */
	private void recordAutomation(final LuaTable gesturesInfo, final String gesturestate, final Serializable context){
    	if(KonyMain.automationEnabled){
    		AutomationManager.AutomationMode automationMode = AutomationManager.getMode();
    		if(automationMode == AutomationManager.AutomationMode.RECORD){
    			HashMap<String, Object> recordInfo = new HashMap<>(); //for record purpose
    			recordInfo.put("widgetType", "gesture");
    			recordInfo.put("ActionType", "pinch");
    			JSONObject meta = new JSONObject();
    			JSONObject gestureMeta = new JSONObject();
    			JSONObject tmpObj = new JSONObject();
    			try {
        			gestureMeta.put("fingers", fingerCount);
        			JSONArray rPoint = new JSONArray();
        			rPoint.put(gesturesInfo.getTable("gestureX"));
        			rPoint.put(gesturesInfo.getTable("gestureY"));
        			tmpObj.put("point", rPoint);
        			tmpObj.put("scale", gesturesInfo.getTable("scale"));
					meta.put("scaleState", gesturesInfo.getTable("gestureState"));
					// The phase name ("start", "move" or "end") is the key under which this step's
					// point and scale are nested.
					gestureMeta.put(gesturestate, tmpObj);
		    		meta.put("gestureInfo", gestureMeta);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	recordInfo.put("metadata", meta);
		    	
		    	LuaTable widgetInfo = null;
				// The context must be a LuaTable whose widgetInfo entry is a LuaWidget. Row and
				// section indices are attached only for SegmentUI2 widgets.
				if(context != null) {
		    		LuaWidget tmp = (LuaWidget) ((LuaTable) context).getTable("widgetInfo");
		    		if(tmp != null && tmp.getType().equals("SegmentUI2")) {
						widgetInfo = new LuaTable();
						Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
						hash.put("sectionIndex", ((LuaTable) context).getTable("sectionIndex"));
						hash.put("rowIndex", ((LuaTable) context).getTable("rowIndex"));
						widgetInfo.map = hash;
		    		}
				}
		    	KonyApplication.getAutomationManager().recordAction(recordInfo, widget, widgetInfo, gestureId);	
    		}
    	}
    }
	/**
	 * Clones the configuration for another widget. The handler and parameter maps are new maps
	 * holding the same values. The listener, the span and the gesture state are not carried over.
	 */
	public PinchGestureListener copyFor(LuaParentWidget c) {
		PinchGestureListener cp = new PinchGestureListener(fingerCount);
		cp.handlers = new HashMap<Integer, Object>(handlers);
		cp.params = new HashMap<Integer, Object>(params);
		cp.widget = c;
		return cp;
	}
	public void setWidget(LuaWidget w){
		widget = w;
	}
	public void setListener(ScaleCallback listener){
		this.listener = listener;
	}
	
	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		if(handlers.get(DEFAULT_KEY)!=null){
			Boolean isOnMoveEnabled = null;
			LuaTable paramsTable = null;
			if(params.get(DEFAULT_KEY)!=null){
				paramsTable = (LuaTable) params.get(DEFAULT_KEY);
				// A missing continuousEvents value leaves isOnMoveEnabled null, which counts as
				// off.
				if(paramsTable.getTable("continuousEvents") != LuaNil.nil){
					isOnMoveEnabled = (Boolean) paramsTable.getTable("continuousEvents");
				}
			}
			// without continuous events only the first move is reported
			if(isOnMoveEnabled==null || !isOnMoveEnabled){
				if(moveSent){
					return true;
				}
				moveSent=true;
			}
			LuaTable gesturesInfo = new LuaTable();
			gesturesInfo.setTable("gestureType",Double.valueOf(DEFAULT_KEY));
			gesturesInfo.setTable("gesturesetUpParams",paramsTable);
			gesturesInfo.setTable("gestureX",Double.valueOf(detector.getFocusX()));
			gesturesInfo.setTable("gestureY",Double.valueOf(detector.getFocusY()));
			View iwidget = widget.getWidget();
			gesturesInfo.setTable("widgetWidth", Double.valueOf(iwidget.getWidth()));
			gesturesInfo.setTable("widgetHeight", Double.valueOf(iwidget.getHeight()));
			gesturesInfo.setTable("gestureState", Double.valueOf(2.0));
			
			float newSpan = detector.getCurrentSpan();
			// Scale is measured relative to the span at begin, not to the previous event. For
			// example, an initial span of 200 px and a current span of 300 px give 1.5.
			float scale = newSpan / initialSpan;
			gesturesInfo.setTable("scale", Double.valueOf(scale));
			KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil","NA::onScaleChange******** "+scale);
			Serializable context=null;
			if(listener!=null){
				// The listener must be an AppLevelContainer here, or this cast throws.
				AppLevelContainer mContainer = (AppLevelContainer) listener;
				context=mContainer.getContextInfo();
			}
		    // The handler is passed as msg.obj, and the widget, info table and context are passed
		    // in the bundle under key0 to key2. The VM thread receives the event asynchronously,
		    // after this callback returns.
		    Message msg = Message.obtain();
		    msg.what = 1;
		    msg.obj = handlers.get(DEFAULT_KEY);
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", widget);
			bundle.putSerializable("key1", gesturesInfo);
			bundle.putSerializable("key2", context);
			msg.setData(bundle);
			KonyMain.getVmThreadHandler().sendMessage(msg);
			// Recording happens after the message is posted, and it uses the gestureId set by
			// onScaleBegin.
			recordAutomation(gesturesInfo, "move", context);
			widget.reportUIEvent("Gesture","SCALE_"+fingerCount);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		// Returning false when no handler is registered tells the detector to ignore the rest of
		// this pinch, so onScale and onScaleEnd are not called for it.
		if(handlers.get(DEFAULT_KEY)!=null){
			LuaTable gesturesInfo = new LuaTable();
			gesturesInfo.setTable("gestureType",Double.valueOf(DEFAULT_KEY));
			Object paramsTable = params.get(DEFAULT_KEY);
			if(paramsTable!=null || paramsTable!=LuaNil.nil){
				gesturesInfo.setTable("gesturesetUpParams",paramsTable);
			}
			gesturesInfo.setTable("gestureX",Double.valueOf(detector.getFocusX()));
			gesturesInfo.setTable("gestureY",Double.valueOf(detector.getFocusY()));
			View iwidget = widget.getWidget();
			gesturesInfo.setTable("widgetWidth", Double.valueOf(iwidget.getWidth()));
			gesturesInfo.setTable("widgetHeight", Double.valueOf(iwidget.getHeight()));
			gesturesInfo.setTable("gestureState", Double.valueOf(1.0));
			
			// Must be stored before any onScale call, because later phases divide by it.
			initialSpan = detector.getCurrentSpan();
			// At begin, the reported scale is the detector's own factor, relative to the previous
			// event, rather than a ratio to initialSpan.
			float scale = detector.getScaleFactor();
			gesturesInfo.setTable("scale", Double.valueOf(scale));
			KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil","NA::onScaleBegin******** "+scale);
			Serializable context=null;
			if(listener!=null){
				AppLevelContainer mContainer = (AppLevelContainer) listener;
				context=mContainer.getContextInfo();
			}
		    Message msg = Message.obtain();
		    msg.what = 1;
		    msg.obj = handlers.get(DEFAULT_KEY);
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", widget);
			bundle.putSerializable("key1", gesturesInfo);
			bundle.putSerializable("key2", context);
			msg.setData(bundle);
			KonyMain.getVmThreadHandler().sendMessage(msg);
			// A fresh id per gesture is created after the begin message is posted and before the
			// start step is recorded.
			gestureId = UUID.randomUUID().toString();
			recordAutomation(gesturesInfo, "start", context);
			widget.reportUIEvent("Gesture","SCALEBEGIN_"+fingerCount);
			return true;
		}
		return false;
	}

	

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
		if(handlers.get(DEFAULT_KEY)!=null){
			LuaTable gesturesInfo = new LuaTable();
			gesturesInfo.setTable("gestureType",Double.valueOf(DEFAULT_KEY));
			Object paramsTable = params.get(DEFAULT_KEY);
			if(paramsTable!=null || paramsTable!=LuaNil.nil){
				gesturesInfo.setTable("gesturesetUpParams",paramsTable);
			}
			gesturesInfo.setTable("gestureX",Double.valueOf(detector.getFocusX()));
			gesturesInfo.setTable("gestureY",Double.valueOf(detector.getFocusY()));
			View iwidget = widget.getWidget();
			gesturesInfo.setTable("widgetWidth", Double.valueOf(iwidget.getWidth()));
			gesturesInfo.setTable("widgetHeight", Double.valueOf(iwidget.getHeight()));
			gesturesInfo.setTable("gestureState", Double.valueOf(3.0));
			
			float newSpan = detector.getCurrentSpan();
			float scale = newSpan / initialSpan;
			gesturesInfo.setTable("scale", Double.valueOf(scale));
			KonyApplication.getLogger().log(0, "ScaleGestureListenerUtil","NA::onScaleEnd******** "+scale);
			Serializable context=null;
			if(listener!=null){
				AppLevelContainer mContainer = (AppLevelContainer) listener;
				context=mContainer.getContextInfo();
			}
		    Message msg = Message.obtain();
		    msg.what = 1;
		    msg.obj = handlers.get(DEFAULT_KEY);
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", widget);
			bundle.putSerializable("key1", gesturesInfo);
			bundle.putSerializable("key2", context);
			msg.setData(bundle);
			KonyMain.getVmThreadHandler().sendMessage(msg);
			recordAutomation(gesturesInfo, "end", context);
			// Cleared after the end step is recorded, so that step still carries this gesture's
			// id.
			gestureId = null;
			widget.reportUIEvent("Gesture","SCALEEND_"+fingerCount);
			// Re-arms the single-move report for the next pinch.
			moveSent = false;
		}
	}
	
	
}
