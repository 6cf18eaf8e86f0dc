/*
 * Script-facing static functions that define notification actions and categories, register
 * categories, attach properties and set flags. Each one checks that its first argument exists and
 * has the expected type. On bad input it throws a LuaError: 101 for too few arguments, 100 for a
 * wrong argument type, 102 for invalid contents and 103 for an unknown notification type. Stored
 * data goes through a NotificationStore that each call opens and closes itself. The badge and
 * push-key flags are instead written to the startup state, and the push-key choice is also kept in
 * the static respectDefaultPushKeys.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class NotificationSettings {
    public static final Boolean DEFAULT_TRUE = true;
    /**
     * Mirrors the last value written by pickTitleAndDescriptionFromPushPayload; it is false until
     * that call succeeds.
     */
    public  static Boolean respectDefaultPushKeys = false;

    public static Object[] createAction(Object[] inputs){
        if(inputs==null || inputs.length<1){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid no of args");
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.createAction()");
        }
        if(!(inputs[0] instanceof LuaTable)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid luatable");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.createAction()");
        }
        LuaTable lt = (LuaTable) inputs[0];
        Object actionId = lt.getTable("id");
        Object label = lt.getTable("label");
        // Both id and label must be Lua strings; for example, a numeric id fails here with code
        // 100.
        if(!(actionId instanceof String  && label instanceof String)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid notification id");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.createAction()");
        }

        Object image = null;
        // Visibility defaults to 1.0 and changes only if pspConfig supplies a Double visibleOn;
        // other types are ignored without an error.
        Double visibleOn=1.0;


        Object psp = lt.getTable("pspConfig");
        if(psp instanceof LuaTable){
            LuaTable spl =  (LuaTable) psp;
            image = spl.getTable("image");
            // An image given as LuaNil.nil is stored as Java null.
            if (image == LuaNil.nil) {
                image = null;
            }
            if (spl.getTable("visibleOn") instanceof Double) {
                visibleOn = (Double) spl.getTable("visibleOn");
            }
        }
        else if (psp != LuaNil.nil){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  via invalid pspConfig");
            throw new LuaError(102,"Error","Invalid pspConfig input for kony.notificationsettings.createAction()");
        }

        NotificationStore notificationStore = new NotificationStore();
        notificationStore.saveAction(actionId,label,image,visibleOn);
        notificationStore.close();
        // Callers get back a table holding only the action id they passed in.
        LuaTable returntable =  new LuaTable();
        returntable.setTable("actionId",actionId);
        KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createAction  ");
        return new Object[] {returntable};
    }


    public static Object[] createCategory(Object[] inputs){
        if(inputs==null || inputs.length<1){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid args");
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.createCategory()");
        }
        if(!(inputs[0]  instanceof LuaTable)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid luatable");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.createCategory()");
        }
        LuaTable luaTable = (LuaTable) inputs[0];
        Object categoryId = luaTable.getTable("categoryId");
        if(!(categoryId instanceof String)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid category id");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.createCategory()");
        }
        // actions is optional. If it is nil, or a table with an empty list part, nothing is saved,
        // but the categoryId is still returned.
        Object  m_actions = luaTable.getTable("actions");
        if(m_actions instanceof LuaTable) {
            LuaTable actionsLt = (LuaTable) m_actions;

            if (actionsLt.list != null && actionsLt.list.size() > 0) {


                // Only the array part of the table is read, and at most three entries are allowed;
                // a fourth throws error 102 before the store is opened.
                if(actionsLt.list.size()>3){
                    throw new LuaError(102,"Error","Invalid number of actions for kony.notificationsettings.createCategory()");
                }

                // here we need to form the associated actions as a string

                StringBuffer actionids = new StringBuffer("");
                // Each entry must be a table with a string actionId. Ids are joined with a ':'
                // after each one and duplicates are skipped; for example, actions a, b, a give
                // "a:b:".
                for (int j = 0; j < actionsLt.list.size(); j++) {
                    Object m = actionsLt.list.get(j);
                    if (m instanceof LuaTable) {
                        LuaTable moduleTable = (LuaTable) m;
                        Object actionId = moduleTable.getTable("actionId");
                        if(!(actionId instanceof String)){
                            throw new LuaError(102,"Error","Invalid actions input for kony.notificationsettings.createCategory()");
                        }
                      if(isActionNotPresent(actionids,actionId.toString())){
                            actionids = actionids.append(actionId +":");
                        }
                    }

                    else{
                        throw new LuaError(102,"Error","Invalid actions input for kony.notificationsettings.createCategory()");
                    }
                }


                NotificationStore notificationStore = new NotificationStore();
                // The category is saved only after every entry has passed validation, so a bad
                // entry leaves nothing stored.
                notificationStore.saveCategory(categoryId,actionids.toString());
                notificationStore.close();
            }
        }
        else if(m_actions != LuaNil.nil){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory  via invalid actions input");
            throw new LuaError(102,"Error","Invalid actions input for kony.notificationsettings.createCategory()");
        }

        LuaTable returntable =  new LuaTable();
        returntable.setTable("categoryId",categoryId);
        KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.createCategory ");
        return new Object[] {returntable};
    }

    static boolean isActionNotPresent(StringBuffer actions, String action) {

        // Matches the action as a whole ':'-delimited token, either inside the buffer or at its
        // start. For buffer "ab:b:" and action "b", ":b:" is found at index 2, so this returns
        // false. For action "a", neither ":a:" nor the prefix "a:" matches, so it returns true.
        if(actions.indexOf(":"+action+":") == -1 && ( ! (actions.toString().startsWith(action+":")))){
            return true;
        }
        else{
            return false;
        }

    }


    public static void registerCategory(Object[] inputs){
        if(inputs==null || inputs.length<1){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  via invalid args");
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.registerCategory()");
        }
        if(!(inputs[0] instanceof LuaTable)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  via invalid LuaTable");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.registerCategory()");
        }

        LuaTable luaTable = (LuaTable) inputs[0];

        Object categories = luaTable.getTable("categories");
        // Unlike the optional fields elsewhere, categories is required; a missing value or nil
        // also throws error 102.
        if(!(categories instanceof LuaTable)){
            throw new LuaError(102,"Error","Invalid categories input for kony.notificationsettings.registerCategory()");

        }
        LuaTable categoriesLT = (LuaTable) categories;
        if(categoriesLT.list != null && categoriesLT.list.size()>0){
            NotificationStore notificationStore = new NotificationStore();
            // Categories are registered one by one. If a later entry is invalid, the earlier ones
            // stay registered; the store is closed and error 102 is thrown.
            for(int i=0; i < categoriesLT.list.size(); i++){

                Object n = categoriesLT.list.get(i);
                if (n instanceof LuaTable) {
                    LuaTable categoryTable = (LuaTable) n;
                    Object categoryId = categoryTable.getTable("categoryId");
                    if (categoryId instanceof String) {

                        notificationStore.registerCategory(categoryId);

                    } else {
                        notificationStore.close();
                        throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                    }
                } else {
                    notificationStore.close();
                    throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                }

            }
            notificationStore.close();


        }
        else {
            // An empty or missing list part is also error 102.
            throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
        }
        // The exit is logged only when every category was registered.
        KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.registerCategory  ");
    }



    public static void setProperties(Object[] inputs){
        if(inputs==null || inputs.length<1){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid args");
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.setProperties()");
        }

        if(!(inputs[0]   instanceof LuaTable)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid LuaTable");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.setProperties()");
        }
        LuaTable luaTable = (LuaTable) inputs[0];
        Object categoryId = luaTable.getTable("categoryId");
        if(!(categoryId instanceof String)){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via categoryId");
            throw new LuaError(100,"Error","Invalid type of arguments for kony.notificationsettings.setProperties()");
        }
        Object propertiesObject = luaTable.getTable("properties");
        if(propertiesObject instanceof LuaTable) {
            LuaTable properties = (LuaTable) propertiesObject;
            // Only the hash part of the properties table is saved, cast to Hashtable. An empty map
            // or a nil value saves nothing and raises no error.
            if(properties.map!=null && properties.map.size() > 0){
                NotificationStore notificationStore = new NotificationStore();
                notificationStore.saveProperties((java.util.Hashtable) properties.map,categoryId);
                notificationStore.close();
            }
        }
        else if (propertiesObject != LuaNil.nil){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties  via invalid properties Values");
            throw new LuaError(102,"Error","Invalid properties input for kony.notificationsettings.setProperties()");
        }
        KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setProperties ");


    }

    public static void setShowBadge(Object[] inputs){
        if(inputs==null || inputs.length<2){
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setShowBadge  via invalid args");
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.setShowBadge()");
        }
        // toBoolean returning null means the second argument cannot be read as a boolean, and that
        // is rejected with error 102 together with a non-string type.
        Object m_val = CommonUtil.toBoolean(inputs[1]);
        if(!(inputs[0] instanceof String) || m_val== null){
            throw new LuaError(102,"Error","Invalid arguments input for kony.notificationsettings.setShowBadge()");
        }

        String notificationType = (String) CommonUtil.convertType(inputs[0],2);
        Boolean value = (Boolean) m_val;

        // Only the exact strings pushNotification and localNotification are accepted. Each sets
        // its own startup flag, and any other string throws error 103.
        if(notificationType.equals("pushNotification")) {
            com.solvavo.android.KonyStartupInitializer.startupState.setBoolean("key_push_notification_show_badge", value.booleanValue());
        }
        else if(notificationType.equals("localNotification")) {
            com.solvavo.android.KonyStartupInitializer.startupState.setBoolean("key_local_notification_show_badge", value.booleanValue());
        }
        else{
            KonyApplication.getLogger().log(1,"KonyNotificationSettingsManager"," EXIT kony.notificationSettings.setShowBadge  invalid ");
            throw new LuaError(103,"Error","Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
        }
    }

    public static void pickTitleAndDescriptionFromPushPayload(Object[] inputs){
        if(inputs==null || inputs.length<1){
            throw new LuaError(101,"Error","Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
        }
        Object m_val = CommonUtil.toBoolean(inputs[0]);
        // A value that cannot be read as a boolean is ignored without an error, leaving both the
        // static field and the stored flag as they were.
        if(m_val!= null){
            respectDefaultPushKeys = (Boolean) m_val;
            com.solvavo.android.KonyStartupInitializer.startupState.setBoolean("respect_default_push_title_and_description_keys", respectDefaultPushKeys.booleanValue());
        }
    }
}
