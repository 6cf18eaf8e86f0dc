package com.solvavo.api.sms;

import com.solvavo.libintf.JSLibrary;

/** kony.phone: the SMSManager calls that take the script's arguments (retrieveSMS starts a listener). */
public class SMSLib extends JSLibrary {
    @Override
    public String getNameSpace() {
        return "kony.phone";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (api.equals("retrieveSMS")) {
            SMSManager.getInstance().startSMSListener(params);
        } else if (api.equals("clearSMSListeners")) {
            SMSManager.getInstance().clearSMSListeners(params);
        }
        return null;
    }
}
