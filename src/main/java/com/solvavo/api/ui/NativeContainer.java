/*
 * Wraps an empty native Android container as a script-driven widget whose properties live in the
 * inherited table and whose view is built lazily. The constructor copies the id, visibility, the
 * three callbacks and the type from the config table. getWidget builds the container while the
 * widget is in backup state, wraps it in a persistent JS object and passes that object to
 * onCreated. While in restore state, later property changes are pushed straight to the view.
 * cleanup runs onCleanup, disposes the JS object and returns to backup state, so the next
 * getWidget builds everything again; a failing callback is logged and rethrown as a LuaError with
 * code 605.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.ui.ContainerLayout;

public class NativeContainer extends LuaWidget {

	/**
	 * Stays null until createWidget runs, so the view calls below guard on restore state before
	 * touching it.
	 */
	private RelativeLayout container = null;
	private String modelName = "NativeContainerModel";
	/**
	 * Sole argument handed to every callback; null before the first getWidget and again after
	 * cleanup.
	 */
	KonyJSObject jsObject = null;
	
	/**
	 * Copies the list and map into new collections, so later setTable calls on one widget don't
	 * change the other's table, though the stored values are shared.
	 */
	public NativeContainer(NativeContainer referenceLabel) {
		super();
		this.list = new Vector(referenceLabel.list);
		this.map = new Hashtable(referenceLabel.map);
	}

	public NativeContainer(LuaTable propertyConfig) {
		super();
		Object value = null;
		super.setTable(ATTR_WIDGET_ID, propertyConfig.getTable(ATTR_WIDGET_ID));
		super.init(propertyConfig, null, null);
	
		//set visibility to true by default
		value = propertyConfig.getTable(ATTR_WIDGET_ISVISIBLE);
		// A missing isVisible entry is stored as true, so a fresh widget starts visible.
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, value);
		} 
		else {
			super.setTable(ATTR_WIDGET_ISVISIBLE, true);
		}
				
		// Absent callbacks are stored as whatever getTable returns, and every later call site
		// skips both null and LuaNil.nil.
		super.setTable("onCreated", propertyConfig.getTable("onCreated"));
		super.setTable("onOrientationChange", propertyConfig.getTable("onOrientationChange"));
		super.setTable("onCleanup", propertyConfig.getTable("onCleanup"));
		super.setTable("type", propertyConfig.getTable("type"));
	}

	private void createWidget() {

		container = new ContainerLayout(KonyMain.getActContext()) ;
		Object value = null;
		boolean visibility = true;
		
		// The stored value is cast to Boolean; for example, isVisible false reaches the container
		// as the result of toViewVisibility(false).
		if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
			visibility = ((Boolean) value).booleanValue();
			container.setVisibility(toViewVisibility(visibility));
		}

		// From here on, setTable and applyProperty write through to the container.
		widgetState = KONY_WIDGET_RESTORE;
		setWidgetEvents();
		
		if (KonyMain.widgetIdsEnabled) {
				setWidgetID(this.container);
		}
	}
	
	
	public Object[] getCallbackArgs() {
		Object[] callbackArgs = new Object[1];
		callbackArgs[0] = this.jsObject;
		return callbackArgs;
	}
	
	
	
	@Override
	public View getWidget() {
		View v = null;
		//Return the existing view if it was already created
		if ((v = this.widgetView) != null) {
			return v;
		}
		// In any other state with no view, control falls through and returns the current container
		// unchanged.
		if (widgetState == KONY_WIDGET_BACKUP) {
			createWidget();
			//Create jsObject here and keep it alive
			long V8Object = KonyJSVM.createV8Object(container);
			this.jsObject = new KonyJSObject();
			jsObject.setJSObject(V8Object);
			this.widgetView = container;
			Function callback;
			Object callBackObj = super.getTable("onCreated");
			//If the onCreated callback exists, execute it
			if(callBackObj!=null && callBackObj!=LuaNil.nil )
			{
				try
				{
					callback = (Function)callBackObj;
					Object[] arg = { jsObject };
					callback.execute( arg);
				}
				catch(Exception e)
				{
					KonyApplication.getLogger().log(3, this.modelName, "onCreated"+e);
					if(e instanceof LuaError)
						throw (LuaError)e;
					else
						throw new LuaError("Error in onCreated callback."+e.getMessage(), 605);
				}
			}
			
		}
		
		return this.widgetView = (View)this.container;
	}
	
	/**
	 * Sizing and weight calls are ignored; the container keeps its own layout size.
	 */
	public void setWeight() {
		return;
	}

	@Override
	public void setFocus() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// The container is made touch-focusable only long enough to take focus, then set back
			// to false.
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			container.setFocusableInTouchMode(false);
		}
	}

	@Override
	public void setVisibility(boolean value) {
		// The value is stored even before the view exists, so createWidget applies it later.
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(value));

		if (widgetState == KONY_WIDGET_RESTORE) {
			container.setVisibility(toViewVisibility(value));
		}
	}

	public void setTable(Object key, Object value) 
	{
		super.setTable(key, value);

		if (widgetState == KONY_WIDGET_RESTORE) 
		{
			// The key is cast to String, so a non-String key fails here once the view exists.
			applyProperty((String) key, value);
		}
	}
	
		
	@Override
	protected void applyProperty(String key, Object value) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}

		// Interning lets the key be compared by identity with the attribute constant below.
		key = ((String) key).intern();

		if (key == ATTR_WIDGET_ISVISIBLE) {
			if (value != null && value != LuaNil.nil) {
				boolean visibility = ((Boolean) value).booleanValue();
				container.setVisibility(toViewVisibility(visibility));
			}
		} else {
			super.applyProperty(key, value);
		}
	}
	
	public String toString() {
		return "NativeContainer: " + getTable(ATTR_WIDGET_ID);
	}

	public void setWidth(int width) {
			return;
	}

	public void setHeight(int height) {
		return;
	}
	
	public LuaWidget createClone() {
		NativeContainer clone = null;
		clone = new NativeContainer(this);
		clone.copyProperties(this);
		// The clone gets visibility through setVisibility, which stores it and applies it if the
		// clone's view exists.
		Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
		if (visibility == LuaNil.nil || visibility == null) {
		// don't do anything
		} else {
			boolean b_visibility = ((Boolean) visibility).booleanValue();
			clone.setVisibility(b_visibility);
		}
		
	//Mirror the flex and padding properties of the clone for RTL layouts
    	if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
    		clone.swapLeftAndRightProperties();	
    		Object paddingValues;
    		if ((paddingValues = clone.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
    			Object value = swapRTLPaddingValues(paddingValues);
    			clone.setTable(ATTR_WIDGET_PADDING, value);
    		}
    	}
		return clone;
	}
	
	public LuaWidget getParent()
	{
		return parentWidget;
	}
	
	public void cleanup() 
	{
		
		Function callback;
		Object callBackObj = null;
		// The parent's cleanup runs before onCleanup, which still receives the JS object.
		super.cleanup();
	
		try
		{
		// onCleanup callback
		callBackObj = super.getTable("onCleanup");
		if(callBackObj!=null && callBackObj!=LuaNil.nil)
		{
			try
			{
				callback = (Function)callBackObj;
				Object[] arg = { this.jsObject};
				callback.execute( arg);
			}
			catch(Exception e)
			{
				KonyApplication.getLogger().log(3, this.modelName, "onCleanup"+e);
				if(e instanceof LuaError)
					throw (LuaError)e;
				else
					throw new LuaError("Error in onCleanup callback."+e.getMessage(), 605);
			}
		}
		}
		finally
		{
		//Release the persistent JS object
		if (this.jsObject != null)
			KonyJSVM.disposePersistent(this.jsObject.getJSObject());
		this.jsObject = null;
		this.widgetView = null;
		// Back in backup widgetState, so the next getWidget builds a new container, JS object and
		// onCreated call.
		widgetState = KONY_WIDGET_BACKUP;
		}
		
	}

	/**
	 * Always reports zero width.
	 */
	public int getWidth() {
		return 0;
	}

	@Override
	public void setEnabled(boolean value) {
		super.setTable(ATTR_WIDGET_ENABLE, new Boolean(value));
		if (widgetState == KONY_WIDGET_RESTORE) {
			container.setEnabled(value);
			
		}
		
	}

	@Override
	public void setFontColor(Object[] value) {
		return;
		
	}
	
	public LuaWidget getChildWidget(String sId) {
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets() {
		// Returns null rather than an empty list; callers must check.
		return null;
	}
	
	/**
	 * Always returns a new empty table; the stored properties are read through getProperty
	 * instead.
	 */
	public Hashtable getProperties() {
		Hashtable<String, String> propertyHash = new Hashtable<String, String>();
		return propertyHash;
	}
	public Object getProperty(String propertyID) {
		Object value;
		value = super.getTable(propertyID);
		return value;
	}
	
	public String getID() {	
		return super.getTable(ATTR_WIDGET_ID).toString();
	}
	
	/**
	 * A user type such as "myapp.Map" overrides the default name returned below.
	 */
	public String getType() {
		// Return type specified by user, Check if specified 
		Object type = super.getTable("type");
		if ((type != null) && (type != LuaNil.nil)) {
			return type.toString();
		}
		else {
			return "kony.ui.NativeContainer";
		}
	}
	
	public void handleOrientationChange(int orientation) {
		
		Function callback;
		Object callBackObj = null;
		// Without a built view there is no JS object to pass, so the callback is skipped.
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		// onOrientationChange callback
		callBackObj = super.getTable("onOrientationChange");
		if(callBackObj!=null && callBackObj!=LuaNil.nil)
		{
			try
			{
				callback = (Function)callBackObj;
				// The orientation int is boxed and passed second, after the JS object.
				Object[] arg = { this.jsObject, orientation};
				callback.execute(arg);
			}
			catch(Exception e)
			{
				KonyApplication.getLogger().log(3, this.modelName, "onOrientationChange"+e);
				if(e instanceof LuaError)
					throw (LuaError)e;
				else
					throw new LuaError("Error in onOrientationChange callback."+e.getMessage(), 605);
			}
		}
	}
}
