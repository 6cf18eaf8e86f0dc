/*
 * Exposes touch-gesture automation calls to scripts under the "kony.automation" namespace. execute
 * takes an api name and script arguments, checks that the first argument is a widget path table
 * and the second a gesture options table, reads points, finger counts and other numbers from the
 * options, and hands them to GestureDispatcher. After the dispatch it calls AutomationUtil's
 * widget wait with the configured timeout, then updates the last interaction time. Missing options
 * raise LuaError with code 202; a tap count other than one or two raises code 203.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class GestureLib extends JSLibrary{
	
	@Override
	public String getNameSpace() {
		// Scripts reach the gesture apis handled by execute through this namespace.
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api, Object[] params) {
		KonyApplication.getLogger().log(1, "JSAutomationGestureLib", "ENTER gesture."+api);
		Object[] retValue = null;
		
		boolean isUpdateLastInteractionTimeRequired = true;
		
		Double[] point;
		int fingers = 1;
		
		// Every api needs a widget path table as its first argument, so this check runs once
		// before the switch.
		if(params.length == 0 || params[0] == null || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)){
			KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed wrong widgetpath");
			throw new LuaError(202, "jasmineException",
					  "Invalid number of arguments passed");
		}
		// The widget names from the path table are passed unchanged to whichever GestureDispatcher
		// method the api selects.
		Object[] widgetPath = AutomationUtil.getWidgetNames(params[0]);
		
		switch (api.intern()) {
		case "tap":{
			// Exactly two arguments are accepted, and the second must be the options table. A
			// third argument is rejected here even though the path check above passed.
			if(params.length != 2 || params[1]==null || params[1]==LuaNil.nil || !(params[1] instanceof LuaTable)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed");
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			LuaTable gestureInfo  = (LuaTable)params[1];
			point = new Double[2];
			// An absent key is detected by comparing against LuaNil.nil. A key that is present but
			// holds another type gets past this check and then fails the cast below with a
			// ClassCastException instead of a LuaError.
			if(gestureInfo.getTable("point")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"point\" argument is not passed");	
			}
			
			LuaTable pointInfo = (LuaTable) gestureInfo.getTable("point");
			// The point comes from the table's list part, index 0 then index 1. Script numbers
			// arrive as Double, which is why the casts are needed.
			point[0] = (Double) pointInfo.list.get(0);
			point[1] = (Double) pointInfo.list.get(1);
			
			if(gestureInfo.getTable("fingers")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"fingers\" argument is not passed");	
			}
			// intValue truncates, so a fingers value of 2.7 becomes 2.
			fingers = ((Double)gestureInfo.getTable("fingers")).intValue();
			
			
			if(gestureInfo.getTable("taps")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			
			// The tap count is truncated the same way: 2.0 becomes 2 and is accepted, while 3 is
			// rejected just below with code 203.
			int taps = ((Double)gestureInfo.getTable("taps")).intValue();
			// only single and double taps are supported
			if(taps != 1 && taps != 2){
				throw new LuaError(203, "jasmineException",
						  "\"taps\" argument is not passed");
			}
			GestureDispatcher.tap(widgetPath, point, fingers, taps);
			break;
		}
		case "swipe":{
			if(params.length != 2 || params[1]==null || params[1]==LuaNil.nil || !(params[1] instanceof LuaTable)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed ");
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			LuaTable gestureInfo  = (LuaTable)params[1];
			point = new Double[2];
			if(gestureInfo.getTable("point")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"point\" argument is not passed");	
			}
			
			LuaTable pointInfo = (LuaTable) gestureInfo.getTable("point");
			point[0] = (Double) pointInfo.list.get(0);
			point[1] = (Double) pointInfo.list.get(1);
			
			if(gestureInfo.getTable("fingers")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"fingers\" argument is not passed");	
			}
			fingers = ((Double)gestureInfo.getTable("fingers")).intValue();
			
			// The direction arrives as a number, is truncated to an int and is passed to the
			// dispatcher without any range check.
			int swipeDirection = 0;
			if(gestureInfo.getTable("swipeDirection")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"swipeDirection\" argument is not passed");	
			}
			swipeDirection = ((Double)gestureInfo.getTable("swipeDirection")).intValue();
			
			GestureDispatcher.swipe(widgetPath, point, fingers, swipeDirection);
			break;
		}
	
		case "longPress":{
			if(params.length != 2 || params[1]==null || params[1]==LuaNil.nil || !(params[1] instanceof LuaTable)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed wrong widgetpath");
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			LuaTable gestureInfo  = (LuaTable)params[1];
			point = new Double[2];
			if(gestureInfo.getTable("point")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"point\" argument is not passed");	
			}
			
			LuaTable pointInfo = (LuaTable) gestureInfo.getTable("point");

			point[0] = (Double) pointInfo.list.get(0);
			point[1] = (Double) pointInfo.list.get(1);
			
			if(gestureInfo.getTable("fingers")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"fingers\" argument is not passed");
			}
			fingers = ((Double)gestureInfo.getTable("fingers")).intValue();
			
			// A long press needs only the point and the finger count; no duration or tap count is
			// read.
			GestureDispatcher.longPress(widgetPath, point, fingers);
			break;
		}
		
		case "pinch":{
			if(params.length != 2 || params[1]==null || params[1]==LuaNil.nil || !(params[1] instanceof LuaTable)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed ");
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			LuaTable gestureInfo  = (LuaTable)params[1];
			// Pinch requires a finger count but no top-level point. Its positions come from the
			// optional start, move and end tables.
			if(gestureInfo.getTable("fingers")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"fingers\" argument is not passed");	
			}
			fingers = ((Double)gestureInfo.getTable("fingers")).intValue();
			
			// Each phase table is optional. A phase that is absent stays null, and
			// GestureDispatcher receives that null.
			LuaTable startGestureInfo = null, 
					 moveGestureInfo = null,
					 endGestureInfo = null;
			Object gestureInfoObj;
			if((gestureInfoObj = gestureInfo.getTable("start"))!=LuaNil.nil){
				startGestureInfo = (LuaTable )gestureInfoObj;
			}
			if((gestureInfoObj = gestureInfo.getTable("move"))!=LuaNil.nil){
				moveGestureInfo = (LuaTable )gestureInfoObj;
			}
			if((gestureInfoObj = gestureInfo.getTable("end"))!=LuaNil.nil){
				endGestureInfo = (LuaTable )gestureInfoObj;
			}
			
			// The pinch api is carried out by GestureDispatcher.scale.
			GestureDispatcher.scale(widgetPath, startGestureInfo, moveGestureInfo, endGestureInfo, fingers);
			break;
		}
		
		// Pan reads its arguments exactly as pinch does; only the dispatcher method differs.
		case "pan":{
			if(params.length != 2 || params[1]==null || params[1]==LuaNil.nil || !(params[1] instanceof LuaTable)){
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT gesture."+api+" Invalid number of arguments passed ");
				throw new LuaError(202, "jasmineException",
						  "Invalid number of arguments passed");	
			}
			LuaTable gestureInfo  = (LuaTable)params[1];
			if(gestureInfo.getTable("fingers")==LuaNil.nil){
				throw new LuaError(202, "jasmineException",
						  "\"fingers\" argument is not passed");	
			}
			fingers = ((Double)gestureInfo.getTable("fingers")).intValue();
			
			LuaTable startGestureInfo = null, 
					 moveGestureInfo = null,
					 endGestureInfo = null;
			Object gestureInfoObj;
			if((gestureInfoObj = gestureInfo.getTable("start"))!=LuaNil.nil){
				startGestureInfo = (LuaTable )gestureInfoObj;
			}
			if((gestureInfoObj = gestureInfo.getTable("move"))!=LuaNil.nil){
				moveGestureInfo = (LuaTable )gestureInfoObj;
			}
			if((gestureInfoObj = gestureInfo.getTable("end"))!=LuaNil.nil){
				endGestureInfo = (LuaTable )gestureInfoObj;
			}
			
			GestureDispatcher.pan(widgetPath, startGestureInfo, moveGestureInfo, endGestureInfo, fingers);
			break;
		}
		
		
		}
		
		// This runs after every case. An api name that matches no case dispatches nothing but
		// still reaches the wait and the interaction-time update.
		AutomationUtil.waitForWidgetsTimeout(AutomationUtil.getTimeout());
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
	
	

}
