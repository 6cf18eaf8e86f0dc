package com.solvavo.api.ui;


import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.api.util.CommonUtil;

/**
 * An alert (kony.ui.Alert): a dialog with the config's message, alertTitle, alertType (0 info,
 * 1 error, 2 confirmation with yes and no), yesLabel, noLabel, alertIcon; its alertHandler gets
 * true or false when the user answers.
 */
public class AlertWidget extends LuaWidget {
    /** The config key of the alert's type. */
    public static final String ATTR_ALERT_TYPE = "alertType";

    private transient AlertDialogHelper helper;

    @Override
    public String getType() {
        return "Alert";
    }

    /** Shows the alert of the config (params[0]); returns the alert. */
    public static Object createAlert(Object[] params) {
        if (params == null || params.length == 0 || !(params[0] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid type of arguments to kony.ui.Alert: a config table is expected");
        }
        final AlertWidget alert = new AlertWidget();
        alert.init((LuaTable) params[0], null, params.length > 1 && params[1] instanceof LuaTable ? (LuaTable) params[1] : null);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
        return alert;
    }

    /** Dismisses the alert (params[0]) without an answer. */
    public static void dismissAlert(Object[] params) {
        if (params != null && params.length > 0 && params[0] instanceof AlertWidget) {
            final AlertWidget alert = (AlertWidget) params[0];
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (alert.helper != null) {
                        alert.helper.dismissDialog(false);
                    }
                }
            });
        }
    }

    private String text(String key) {
        Object value = map.get(key);
        return value == null || value == LuaNil.nil ? null : value.toString();
    }

    void show() {
        helper = new AlertDialogHelper(KonyMain.getActContext());
        Object type = com.solvavo.api.util.CommonUtil.convertType(map.get(ATTR_ALERT_TYPE), 1);
        helper.setType(type instanceof Double ? ((Double) type).intValue() : 0);
        if (text("alertTitle") != null) {
            helper.setTitle(text("alertTitle"));
        }
        helper.setMessage(text("message") == null ? "" : text("message"));
        if (text("yesLabel") != null) {
            helper.setYesLabel(text("yesLabel"));
            helper.setNeutralLabel(text("yesLabel"));
        }
        if (text("noLabel") != null) {
            helper.setNoLabel(text("noLabel"));
        }
        if (map.get("alertIcon") != null) {
            helper.setIconLocation(map.get("alertIcon"));
        }
        helper.setResultListener(new AlertDialogHelper.ResultListener() {
            @Override
            public void onResult(boolean confirmed) {
                CommonUtil.sendCallback(map.get("alertHandler"), confirmed);
            }
        });
        helper.showMessageDialog();
        openAlerts.add(helper);
        final AlertDialogHelper shown = helper;
        helper.getDialog().setOnDismissListener(dialog -> openAlerts.remove(shown));
    }

    /** The alerts on screen, oldest first (the automation answers and waits for them). */
    public static final java.util.ArrayList<AlertDialogHelper> openAlerts = new java.util.ArrayList<AlertDialogHelper>();
}
