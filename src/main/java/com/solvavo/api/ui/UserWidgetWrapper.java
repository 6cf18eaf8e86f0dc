/*
 * Wraps a user-defined widget as a LuaWidget shell that forwards property, visibility, layout,
 * event and lifecycle calls to an AppLevelContainer held in reference. The constructor copies
 * selected keys from the first config table onto the reference, and layout keys from the second
 * table when one is given, then applies RTL mirroring. switchReference loads another reference
 * view, caching views by name in refViewCache, and replaceReference puts it into the parent
 * FlexContainer and replays the stored userParams on it. widgetState and widgetView track backup
 * and restore: cleanup drops the cached view and marks backup, and getWidget reads the view again
 * from reference and marks restore.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.ui.AppLevelContainer;
import app.ui.FlexLayout;
import app.ui.MvcUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UserWidgetWrapper extends LuaWidget{
	
	public static Object NAMESPACE_KEY = "namespace";

	public static Object CLASSNAME_KEY = "classname";

	public static Object NAME_KEY = "name";

	/**
	 * applyConfig reads "addwidgets", "init", "info" and "autogrowMode" through string literals
	 * with the same text, so renaming these constants does not change which keys it copies.
	 */
	public static String ADD_WIDGETS_KEY = "addwidgets";

	public static String INIT_KEY = "init";
	
	public static String INFO_KEY = "info";

	public static String AUTOGROW_MODE_KEY = "autogrowMode";

	/**
	 * Target of the delegated calls. replaceReference replaces it, and in a copy it is null until
	 * cloneWidget sets it.
	 */
	public AppLevelContainer reference = null;

	/**
	 * Cached Android view of reference. getWidget fills it in backup state, replaceReference
	 * refreshes it only when it is already set, and cleanup clears it.
	 */
	protected View widgetView = null;

	/**
	 * User params is present for change of reference view.
	 */
	
	public Object[] userParams = null;

	/**
	 * reference must be assigned before applyConfig, which reads its isLayoutSwaped flag and
	 * writes into it. userParams is kept so the same tables can be replayed later on a new
	 * reference.
	 */
	public UserWidgetWrapper(AppLevelContainer userWidgetReference, Object[] aTableObjects) {

		super();
		userParams = aTableObjects;
		this.reference = userWidgetReference;
		applyConfig(aTableObjects);

	}

	/**
	 * Reference views keyed by view name. Field initializers run before constructor bodies, so
	 * this map already exists when the constructor calls applyConfig, even though it is declared
	 * below the constructor.
	 */
	private HashMap<String, Object> refViewCache = new HashMap<String, Object>();

	/**
	 * Copies list, map and userParams only. reference stays null, and the view cache starts
	 * empty; cloneWidget sets reference afterwards.
	 */
	public UserWidgetWrapper(UserWidgetWrapper userWidgetClone) {

		super();
		// New Vector and Hashtable, so later changes to the clone's own list and map leave the
		// source unchanged. The userParams array itself is shared.
		this.list = new Vector<>(userWidgetClone.list);
		this.map = new Hashtable<>(userWidgetClone.map);
		this.userParams = userWidgetClone.userParams;
	}

	/**
	 * Copies each key that is present, meaning not LuaNil.nil, from the first table onto
	 * reference, and a few keys onto this wrapper too. Absent keys leave reference unchanged, and
	 * aTableObjects[0] must be a LuaTable.
	 */
	private void applyConfig(Object[] aTableObjects) {

		// Handle mirroring of flex position properties (left and right) for
		// RTL support
		if (this.reference.isLayoutSwaped) {
			this.swapLeftAndRightProperties();
		}

		Object value = null;
		LuaTable changes = (LuaTable) aTableObjects[0];

		// The initial reference is registered under its viewType only while the cache is empty, so
		// loadRefView can return it later instead of creating it again. The viewType value is cast
		// to String.
		if (refViewCache.size() == 0) {
			if (changes.getTable("viewType") != LuaNil.nil) {
				refViewCache.put((String) (changes.getTable("viewType")), reference);
				
			}
		}
		// super.setTable stores on the wrapper only, because the overridden setTable would also
		// write to reference. Both id writes happen even when the id is LuaNil.nil.
		super.setTable("componentId",
				changes.getTable(LuaWidget.ATTR_WIDGET_ID));
		this.reference.setTable(LuaWidget.ATTR_WIDGET_ID,
				changes.getTable(LuaWidget.ATTR_WIDGET_ID));

		value = changes.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		if (value != LuaNil.nil) {
			// Visibility is the one layout value kept on both the wrapper and reference. The
			// remaining position keys below go to reference only.
			super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, value);
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_SKIN);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_SKIN, value);
		}
		
		value = changes.getTable("info");
		if(value != LuaNil.nil) {
			this.reference.setTable("info", value);
		}
		
		value = changes.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_BOTTOM,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_CENTERX,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_CENTERY,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ZINDEX,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_HEIGHT,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_LEFT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_LEFT,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_RIGHT,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_WIDTH,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_TOP);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_TOP,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_OPACITY,
					value);
		}
		
		// Touch handlers and the do-layout callback are copied to reference only, so the wrapper's
		// own table does not hold them.
		value = changes.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_START);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_START,
					value);
		}

		value = changes.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_MOVE);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_MOVE,
					value);
		}
		
		
		value = changes.getTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_END);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ON_TOUCH_END,
					value);
		}
		
		value = changes.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT,
					value);
		}

		value = changes.getTable("addwidgets");
		if (value != LuaNil.nil) {
			this.reference.setTable("addwidgets", value);
		}

		value = changes.getTable("init");
		if (value != LuaNil.nil) {
			this.reference.setTable("init", value);
		}
		
		value = changes.getTable(LuaWidget.ATTR_APP_NAME);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_APP_NAME, value);
		}
		
		value = changes.getTable("masterType");
		if (value != LuaNil.nil) {
			super.setTable("masterType", value);
			this.reference.setTable("masterType", value);
			// Only a Double zero matches here. For example, 0d links reference's
			// componentReference to this wrapper, while an Integer 0 would not, because
			// Double.equals requires a Double argument.
			if(value.equals(0d)) {
				reference.componentReference = this;
			}
		}

		value = changes.getTable("autogrowMode");
		if (value != LuaNil.nil) {
			this.reference.setTable("autogrowMode", value);
		}

		
		// Layout keys come from the second table when it is passed and non-null, and from the
		// first table otherwise. For example, new Object[]{t} reads weight, margins and padding
		// from t.
		LuaTable layoutChanges;
		if (aTableObjects.length > 1 && aTableObjects[1] != null) {
			layoutChanges = (LuaTable) aTableObjects[1];
		} else {
			layoutChanges = changes;
		}
		value = layoutChanges
				.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
		if (value != LuaNil.nil) {
			this.reference.setTable(
					LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, value);
		}

		value = layoutChanges
				.getTable(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT);
		if (value != LuaNil.nil) {
			this.reference.setTable(
					LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT, value);
		}

		value = layoutChanges.getTable(LuaWidget.ATTR_WIDGET_HEXPAND);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_HEXPAND,
					value);
		}

		value = layoutChanges.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_MARGIN, value);
		}

		value = layoutChanges
				.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL);
		if (value != LuaNil.nil) {
			this.reference.setTable(
					LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, value);
		}

		value = layoutChanges
				.getTable(LuaWidget.ATTR_WIDGET_PADDING);
		if (value != LuaNil.nil) {
			this.reference.setTable(
					LuaWidget.ATTR_WIDGET_PADDING, value);
		}

		value = layoutChanges
				.getTable(LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL);
		if (value != LuaNil.nil) {
			this.reference.setTable(
					LuaWidget.ATTR_WIDGET_PADDING_IN_PIXEL, value);
		}

		value = layoutChanges.getTable(LuaWidget.ATTR_WIDGET_VEXPAND);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_VEXPAND,
					value);
		}

		value = layoutChanges.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT);
		if (value != LuaNil.nil) {
			this.reference.setTable(LuaWidget.ATTR_WIDGET_ALIGNMENT,
					value);
		}
		
		// Runs last so that mirroring acts on the left, right and padding values that were just
		// copied.
		this.updateLayoutValuesForRTL(layoutChanges);
	}
	
	/**
	 * Reads the current reference's view, so after a swap widgetView follows the new reference.
	 */
	private void cacheWidgetView() {
		
		widgetView = reference.getWidget();
	}
	
	/**
	 * Returns the cached view for aRefViewName, or creates one through MvcUtils.changeView with
	 * the stored userParams. Only non-null results are cached, so a failed load is tried again on
	 * the next call.
	 */
	private Object loadRefView(String aUserWidgetName, Object aRefViewName) {
		
		Object refView = refViewCache.get(aRefViewName);
		
		if(refView == null){
			
			
			refView = MvcUtils.changeView(this, aUserWidgetName, aRefViewName, userParams);
			
			
			if(refView!=null)
				refViewCache.put((String)aRefViewName, refView);
		}
		
		return refView;
	}
	
	/**
	 * If the widget is restored, removing the view from the parent is posted to the main thread,
	 * and the state is checked again when it runs. The old reference is cleaned up, userParams are
	 * applied again, and the new reference is inserted at index 1. parentWidget must be a
	 * FlexContainer.
	 */
	public void replaceReference(final AppLevelContainer newUserWidgetReference) {

		if (widgetState == KONY_WIDGET_RESTORE) {
			// The old reference is captured before the field changes below, so the posted task
			// removes the old view and not the new one.
			final AppLevelContainer oldReference = reference;
			KonyMain.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (widgetState == KONY_WIDGET_RESTORE) {

						((FlexContainer) parentWidget).removeChildWidget(oldReference, null);
					}
				}
			});
		}

		// The old reference is cleaned before being dropped.
		this.reference.cleanup();
		this.reference = newUserWidgetReference;
		// The view is refreshed only if one was cached. A wrapper with no cached view stays empty
		// until getWidget fills it.
		if (widgetView != null) {
			cacheWidgetView();
		}

		// Replays the stored config tables, so the new reference gets the same id, position keys
		// and callbacks that the old one got.
		applyConfig(userParams);
		
		((FlexContainer) parentWidget).insertChildWidget(reference,1,null);
		
		((FlexContainer)parentWidget).getWidget().requestLayout();

	}

	@Override
	public void swapLeftAndRightProperties() {
		// Uses a temporary, so calling this twice restores the original left and right.
		Object leftPropertyValue = reference.getTable(LuaWidget.ATTR_WIDGET_LEFT);
		reference.setTable(LuaWidget.ATTR_WIDGET_LEFT, reference.getTable(LuaWidget.ATTR_WIDGET_RIGHT));
		reference.setTable(LuaWidget.ATTR_WIDGET_RIGHT, leftPropertyValue);
	}

	@Override
	public void updateLayoutValuesForRTL(LuaTable layoutChanges) {
		
		Object value = null;
		
		// Starts from reference's flags, then lets Boolean values in layoutChanges override them.
		// Values of any other type are ignored.
		this.retainFlexPositionProperties = this.reference.retainFlexPositionProperties;
		this.retainContentAlignment = this.reference.retainContentAlignment;
		
		//retainFlexPositionProperties
		value = layoutChanges.getTable("retainFlexPositionProperties");
		if (value != LuaNil.nil && value instanceof Boolean) {
			this.retainFlexPositionProperties = (Boolean) value;
		}
		
		//retainContentAlignment
		value = layoutChanges.getTable("retainContentAlignment");
		if (value != LuaNil.nil && value instanceof Boolean) {
			this.retainContentAlignment = (Boolean) value;
		}
		
		// Handle mirroring of flex position properties (left and right) and
		// padding if required
		if (this.isMirroringFlexPropertiesRequiredForRTL()) {
			// Left and right and the padding on reference are mirrored together.
			this.swapLeftAndRightProperties();
			
			value = reference.getTable(LuaWidget.ATTR_WIDGET_PADDING);
			if (value != LuaNil.nil) {
				value = swapRTLPaddingValues(value);
				reference.setTable(LuaWidget.ATTR_WIDGET_PADDING, value);
			}			
			// Set on the wrapper, while applyConfig checks the flag on reference.
			this.isLayoutSwaped = true;
		}
	}
	
	@Override
	public void setTable(Object aKey, Object aData) {

		// Each write lands on both the wrapper and reference, so getTable, which reads from
		// reference for most keys, sees it.
		super.setTable(aKey, aData);
		this.reference.setTable(aKey, aData);
	}
	
	@Override
	public Object getTable(Object aKey) {
		// The original key is kept for the lookup, and the interned copy lets the identity test
		// match the parent key by content. Only the parent key is read from the wrapper; every
		// other key comes from reference. aKey must be a String.
		Object key = aKey;
		aKey = ((String) aKey).intern();
		if(aKey == LuaWidget.ATTR_WIDGET_PARENT)
			return super.getTable(key);
		else
			return this.reference.getTable(key);
	}
	
	@Override
	public void setVisibility(boolean state, Object widget) {

		// Only reference's visibility changes; the wrapper's own stored visible value is not
		// updated here.
		this.reference.setVisibility(state, widget);
	}
	
	@Override
	public void setVisibility(boolean state) {

		this.reference.setVisibility(state);
	}
	
	@Override
	public void setEnabled(boolean aEnabledFlag) {

		this.reference.setEnabled(aEnabledFlag);
	}
	
	@Override
	public void setFontColor(Object[] args) {

		this.reference.setFontColor(args);
	}
	
	@Override
	public void setFocus() {

		this.reference.setFocus();
	}
	
	@Override
	public View getWidget() {
		// Returns the cached view. With no cached view in backup state, it reads reference's view
		// and moves to restore state; with no cached view in any other state it returns null.
		if (widgetView != null) {

		} else if (widgetState == KONY_WIDGET_BACKUP) {
			cacheWidgetView();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return widgetView;
	}
	
	@Override
	public void setWeight() {

		this.reference.setWeight();
	}
	
	@Override
	public LuaWidget getParent() {

		return this.reference.getParent();
	}
	
	@Override
	public int getWidth() {

		return this.reference.getWidth();
	}
	
	@Override
	public Object getProperty(String aKey) {

		return this.reference.getProperty(aKey);
	}
	
	@Override
	public Hashtable getProperties() {

		return this.reference.getProperties();
	}
	
	/**
	 * Children are not exposed through the wrapper: this and getChildWidgets return null.
	 */
	@Override
	public LuaWidget getChildWidget(String aChildID) {
		
		return null;
	}
	
	@Override
	public ArrayList<LuaWidget> getChildWidgets(){
		return null;
	}
		
	@Override
	public String getType() {

		return this.reference.getType();
	}
	
	@Override
	public String getID() {

		return this.reference.getID();
	}
	
	@Override
	public void setWidth(int aWidth) {

		this.reference.setWidth(aWidth);
	}
	
	@Override
	public void setHeight(int aHeight) {

		this.reference.setHeight(aHeight);
	}
	
	@Override
	public void handleOrientationChange(int orientation) {

		this.reference.handleOrientationChange(orientation);
	}
	
	@Override
	public void setParent(LuaWidget aParentWidget) {

		// The parent is stored on both, because getTable reads the parent key from the wrapper
		// while getParent asks reference.
		super.setParent(aParentWidget);
		this.reference.setParent(aParentWidget);
	}
	
	public void setReferenceProperty(Object aKey, Object aValue) {

		// Writes only to reference through setProperty, leaving the wrapper's own table unchanged.
		this.reference.setProperty(aKey, aValue);
	}
	
	@Override
	public void cleanup() {
		
		// Destroys reference's controller by its stored name when it has one, then cleans
		// reference. Dropping widgetView and setting backup state makes the next getWidget read
		// the view again. reference itself stays assigned.
		super.cleanup();		
		if (this.reference != null) {
			if(this.reference.controller != null){
				MvcUtils.destroyController(this.reference.getTable("_konyControllerName"));
			}
			this.reference.cleanup();
		}
		widgetView = null;

		widgetState = KONY_WIDGET_BACKUP;
	}
	
	@Override
	public String toString() {

		return "UserWidget: " + this.reference.getTable(LuaWidget.ATTR_WIDGET_ID);
	}
	
	@Override
	public void setAnimation(Object aWidget, Object aConfig, Object aCallback) {

		this.reference.setAnimation(aWidget, aConfig, aCallback);
	}
	
	/**
	 * Events and gestures are handed straight to reference's processing methods.
	 */
	public void handleEvent(Object aEventObject) {

		this.reference.processEvent(aEventObject);
	}
	
	public Object handleGesture(int gestureId, Object gestureObj, Object pv) {

		return this.reference.processGesture(gestureId, gestureObj, pv);
	}
	
	@Override
	public LuaWidget removeFromParent() {

		return (LuaWidget) super.removeFromParent();
	}
	
	@Override
	public LuaTable convertPointToWidget(Object point, Object aWidget) {

		// The result from reference is cast to LuaTable.
		return (LuaTable) this.reference.convertPointToWidget(point, aWidget);
	}
	
	@Override
	public LuaTable convertPointFromWidget(Object point, Object aWidget) {

		return (LuaTable) this.reference.convertPointFromWidget(point, aWidget);
	}
	
	public FlexLayout.FlexLayoutParams getFlexParams() {
		return this.reference.flexParams;
	}

	@Override
	public void setFlexLayoutParams() {
		// reference's flex params are set before the wrapper's own.
		this.reference.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}

	/**
	 * Only String view names are looked up. Any other value, or a load that returns null, leaves
	 * the current reference in place.
	 */
	public void switchReference(String aUserWidgetName, Object aNewReferenceView){

		Object newUserWidgetRefView = null;
	
		if(aNewReferenceView instanceof String){
			newUserWidgetRefView = loadRefView(aUserWidgetName, aNewReferenceView);
		}
		
		if(newUserWidgetRefView!=null){
			replaceReference((AppLevelContainer)newUserWidgetRefView);			
		}
		
	}
	
	
	/**
	 * Lifecycle calls go straight to reference's onPause, onResume, onStart and onStop.
	 */
	public void pauseWidget() {	
		this.reference.onPause();
	}
	
	public void resumeWidget() {
		this.reference.onResume();
	}
	
	public void startWidget() {
		this.reference.onStart();
	} 
	
	public void stopWidget() {
		this.reference.onStop();
	}  
	
	/**
	 * Destroys the current reference's controller and cleans it, then does the same for the
	 * controller of each cached view, and finally empties the cache.
	 */
	public void cleanupTemplates(){
		if (this.reference != null) {
			if(this.reference.controller != null){
				MvcUtils.destroyController(this.reference.getTable("_konyControllerName"));
			}
			this.reference.cleanup();
		}
		
		Iterator<String> iterRefViewCache = refViewCache.keySet().iterator();
		LuaParentWidget template = null;
		Object templateController = null;
		while(iterRefViewCache.hasNext()){
			String tempTemplate = iterRefViewCache.next();
			// Each cached entry must be a LuaParentWidget. Its controller is destroyed only when
			// its controller name entry is not LuaNil.nil.
			template = (LuaParentWidget)(refViewCache.get(tempTemplate));
			templateController = template.getTable("_konyControllerName");
			if (templateController != LuaNil.nil) {
				MvcUtils.destroyController(templateController);
			}
		}
		refViewCache.clear();
		
		// Runs after the cache is cleared, on the current reference.
		this.reference.cleanupReferences();
		
	}

	public LuaWidget cloneWidget(LuaWidget aParent) {

		// The copy constructor leaves reference null, so it is set from createCopy with aParent
		// before copyProperties and setVisibility use it.
		UserWidgetWrapper widget = new UserWidgetWrapper(this);
		widget.reference = (AppLevelContainer)this.reference.createCopy(aParent, true);
		widget.reference.isOriginal = false;

		widget.copyProperties(this);
		widget.setSegUIWidgetType();
		
		Object value = this.reference.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);

		// Visibility is reapplied only when the source holds a Boolean. For example, false hides
		// the clone through its new reference.
		if (value != LuaNil.nil && value != null) {
			widget.setVisibility(((Boolean) value).booleanValue());
		}

		return widget;
	}

	public LuaParentWidget getReference() {
		
		return this.reference;
	}
}
