/*
 * Wraps the CMS client for script code. initialize builds and configures the client and records
 * the outcome in state. getMetricsService creates, caches and returns a script-side metrics
 * service only after success, and creating it also starts the APM dispatcher and turns on the
 * global APM flag. A zero script handle on this object releases the cached service.
 */
package com.solvavo.apm;

import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import app.ui.ApmDispatcher;
import app.ui.TableConverter;

import org.json.JSONObject;

public class MetricsServiceObject extends KonyJSObject {
    // 0 = not initialized, 1 = initialized, 3 = initialization failed
    private int state = 0;
    KonyCMSClient cmsClient = null;
    ApmMetricsService metricsService=null;

    public MetricsServiceObject() {
        super();
    }

    public void initialize(Object[] params) {
        try {
            String appKey = null;
            String appSecret = null;
            // params[1] and params[2] become the app key and secret, and params[3] must be a
            // LuaTable holding the config; a wrong type or any other exception sets state 3.
            Object isTrustedObj = CommonUtil.convertType(params[1], 2);
            appKey = isTrustedObj == null ? null : (String) isTrustedObj;
            isTrustedObj = CommonUtil.convertType(params[2], 2);
            appSecret = isTrustedObj == null ? null : (String) isTrustedObj;

            cmsClient = new KonyCMSClient();

            JSONObject configParams = TableConverter.toJSONObject(((LuaTable) params[3]).map);
            cmsClient.initWithServiceDoc(KonyMain.getAppContext(), appKey, appSecret, configParams);
            state = 1;
        } catch (Exception e) {
            state = 3;
            KonyApplication.getLogger().log(2, "KonyAPMMetricsService",
                    Log.getStackTraceString(e));
        }
    }

    public KonyCMSClient getCmsClient() {
        return cmsClient;
    }

    public KonyJSObject getMetricsService() {
        if(state != 1) return null;
        // A cached service is reused only while its script handle is non-zero; a zero handle means
        // its script object is gone, so a new one is created.
        if(metricsService != null && metricsService.getJSObject() != 0) return metricsService; //Return only when jSObject != 0

        metricsService = (ApmMetricsService) KonyJSVM.createJSObject("kony.internal.sdk.MetricsService", new Object[] { this });
        if(metricsService != null) {
            metricsService.setState(state);
            ApmDispatcher.ensureStarted();
            KonyAPM.setEnabled(true); //Enable the provider
        }

        return metricsService;
    }

    @Override
    public void setJSObject(long jsObject) {
        super.setJSObject(jsObject);
        if(jsObject == 0 && metricsService != null)
            metricsService.releasePersistent();
    }

    public void setClientParams(Hashtable params) {
        if(state != 1 || cmsClient == null) return;
        cmsClient.setClientParams(params);
    }
}
