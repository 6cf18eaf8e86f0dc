// Stand-in for the metrics client SDK's client (outside code no registry serves).
package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Reads the metrics server's address from the service document, {"reportingsvc": {"metrics":
 * url}}, and hands out the one MetricsService that sends the app's events there.
 */
public class KonyCMSClient {
    private String appKey;
    private String metricsUrl;
    private final Hashtable<Object, Object> clientParams = new Hashtable<Object, Object>();
    private MetricsService metricsService;

    public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc)
            throws KonyCMSException {
        JSONObject reporting = serviceDoc == null ? null : serviceDoc.optJSONObject("reportingsvc");
        String url = reporting == null ? "" : reporting.optString("metrics", "");
        if (appKey == null || appKey.isEmpty() || url.isEmpty()) {
            throw new KonyCMSException("the app key and the service document's reportingsvc.metrics are needed");
        }
        this.appKey = appKey;
        this.metricsUrl = url;
    }

    /** Parameters sent with every batch (such as the app version); later values replace earlier ones. */
    public void setClientParams(Hashtable params) {
        if (params != null) {
            clientParams.putAll(params);
        }
    }

    /** The metrics service; null before initWithServiceDoc has succeeded. */
    public synchronized MetricsService getMetricsService() {
        if (metricsService == null && metricsUrl != null) {
            metricsService = new MetricsService(metricsUrl, appKey, clientParams);
        }
        return metricsService;
    }
}
