package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public class ReactNativeContainerWidget extends LuaWidget{
    // react native app ID property
    private static String APP_ID_KEY="reactNativeAppID";

    // native modules property
    private static String MODULE_PACKAGES_KEY="nativeModulePackages";

    // native container view
    private ReactNativeContainer nativeContainer=null;

    /**
     * Constructs the ReactNativeContainer from LuaTable
     * @param configTable property configuration table
     */
    public ReactNativeContainerWidget(LuaTable configTable) {
        super(configTable, null);
    }

    /**
     * Constructs the ReactNativeContaner from user supplied LuaTables
     * @param basicConfig accepts basic Lua Table configuration
     * @param layout accepts layout Lua Table
     * @param pspConfig accepts Platform Specific Lua Table
     */
    public ReactNativeContainerWidget(LuaTable basicConfig, LuaTable layout, LuaTable pspConfig) {
        // Initial capacity is the total entry count of the three tables; a null table counts as
        // zero.
        super(0, (basicConfig != null?basicConfig.map.size():0) + (layout !=null?layout.map.size():0) + (pspConfig != null?pspConfig.map.size():0) , 1.0F, true);
        mBasicConfig = basicConfig;
        mLayoutConfig = layout;
        mPspConfig = pspConfig;
        Object widgetID = null;

        // store the widget ID
        widgetID = basicConfig.getTable(ATTR_WIDGET_ID);
        super.setTable(ATTR_WIDGET_ID, widgetID);

        // call main init function to copy the LuaTable pair sets for key-value pairs
        super.init(basicConfig, layout, pspConfig);

        // retrive the react native app id and store it
        if((widgetID = basicConfig.getTable(APP_ID_KEY)) != LuaNil.nil){
            super.setTable(APP_ID_KEY, widgetID);
        }

        // retrieve the visibility and store it
        if((widgetID = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil){
            super.setTable(ATTR_WIDGET_ISVISIBLE, widgetID);
        }

        // retrive the native packages and store it
        if (pspConfig != null &&
                (widgetID = pspConfig.getTable(MODULE_PACKAGES_KEY)) != LuaNil.nil){
            super.setTable(MODULE_PACKAGES_KEY, widgetID);
        }
    }

    /**
     * Initializes the native view with all key-valye pairs
     */
    private void initNativeView(){

        Object value = null;
        // App ID, packages and visibility must reach the container before initialize() runs.
        nativeContainer=new ReactNativeContainer(KonyMain.getActivityContext());
        if((value = super.getTable(APP_ID_KEY)) != LuaNil.nil){
            final String appID = (String)CommonUtil.convertToType(value, 2);
            nativeContainer.setReactNativeAppId(appID);
        }
        
        if((value = super.getTable(MODULE_PACKAGES_KEY)) != LuaNil.nil){
            nativeContainer.setNativeModulePackages((LuaTable)value);
        }
        
        if ((value = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            final boolean visibility = (Boolean)CommonUtil.convertToBoolean(value);
            nativeContainer.setContainerVisibility(toViewVisibility(visibility));
        }
        nativeContainer.loadReactApplication();
        // In the RESTORE state, setVisibility forwards changes straight to the live container.
        this.widgetState = KONY_WIDGET_RESTORE;
    }

    /**
     * This method returns the visible Native View for the ReactNative Container
     * @return View the native View
     */
    @Override
    public View getWidget() {
        // The view is cached; a new native container is built only when the state is BACKUP, so
        // after cleanup() the next call rebuilds it.
        if(this.widgetView != null)
            return this.widgetView;
        else{
            if (this.widgetState == KONY_WIDGET_BACKUP)
                initNativeView();
        }
        this.widgetView = nativeContainer;
        return this.widgetView;
    }

    /**
     * String Representation the ReactNative Container
     * @return String
     */
    @Override
    public String toString() {
        return "LuaReactNativeContainer: " + getTable(ATTR_WIDGET_ID);
    }

    @Override
    public void setVisibility(boolean visibilityValue) {
        // The value is always recorded so a later initNativeView applies it; it reaches the
        // container only once the state is RESTORE.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visibilityValue));
        if (widgetState == KONY_WIDGET_RESTORE) {
        	nativeContainer.setContainerVisibility(toViewVisibility(visibilityValue));
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
        
    }


    @Override
    public void setHeight(int height) {
        
    }

    @Override
    public void setWidth(int width) {
        
    }

    @Override
    public void setWeight() {
        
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
    public Object getProperty(String property) {
        return super.getTable(property);
    }

    @Override
    public Hashtable getProperties() {
        // Only these two properties are advertised, each mapped to its value type name.
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();
        propertyHash.put("reactNativeAppID", "string");
        propertyHash.put("nativeModulePackages", "table");
        return propertyHash;
    }

    @Override
    public LuaWidget getChildWidget(String Id) {
        return null;
    }

    @Override
    public void setFocus() {
        
    }

    @Override
    public void setFontColor(Object[] colorCode) {
        
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "ReactNativeContainer";
    }
    
    
    @Override
    public String getID(){
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    
    @Override
    public void handleOrientationChange(int orientation) {
        
    }

    /**
     * This releases the container and returns to BACKUP, so getWidget builds a fresh one on next
     * use.
     */
    @Override
    public void cleanup(){
        super.cleanup();
        if(nativeContainer != null){
            nativeContainer.release();
            nativeContainer = null;
        }
        widgetState = KONY_WIDGET_BACKUP;
    }

    // The tables the widget was made from.
    private LuaTable mBasicConfig;
    private LuaTable mLayoutConfig;
    private LuaTable mPspConfig;
}
