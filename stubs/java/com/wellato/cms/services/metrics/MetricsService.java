// Stand-in for the metrics client SDK's metrics service (outside code no registry serves).
package com.wellato.cms.services.metrics;

import com.wellato.cms.common.KonyCMSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Events are kept in a buffer and POSTed as JSON to the metrics server in batches:
 * {"appKey", "sessionId", "userId", "clientParams", "events": [{"type", "subType", "formId",
 * "widgetId", "flowTag", "metaData", "ts"}]}. In buffer mode the buffer is sent when it holds
 * autoFlushCount events (or on flushEvents) and holds at most maxCount (the oldest go first); in
 * instant mode every event is sent at once. A batch the server does not take stays buffered.
 */
public class MetricsService {
    public enum EventType {
        EVENT_TYPE_FORM_ENTRY("FormEntry"), EVENT_TYPE_FORM_EXIT("FormExit"), EVENT_TYPE_GESTURE("Gesture"),
        EVENT_TYPE_CRASH("Crash"), EVENT_TYPE_CUSTOM("Custom"), EVENT_TYPE_ERROR("Error"),
        EVENT_TYPE_EXCEPTION("Exception"), EVENT_TYPE_ORIENTATION("Orientation"),
        EVENT_TYPE_SERVICE_REQUEST("ServiceRequest"), EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse"),
        EVENT_TYPE_TOUCH("Touch"), EVENT_TYPE_APPTRANSITION("AppTransition"), EVENT_TYPE_APPLOAD("AppLoad");

        final String wireName;

        EventType(String wireName) {
            this.wireName = wireName;
        }
    }

    public enum EventConfigType {
        CONF_TYPE_BUFFER, CONF_TYPE_INSTANT
    }

    private static final int MAX_FLOW_TAG = 128;
    private final String url;
    private final String appKey;
    private final Hashtable<Object, Object> clientParams;
    private final List<JSONObject> buffer = new ArrayList<JSONObject>();
    private EventConfigType mode = EventConfigType.CONF_TYPE_BUFFER;
    private int autoFlushCount = 15;
    private int maxCount = 1000;
    private int batchSize = 50;
    private String flowTag;
    private String userId;
    private String sessionId;

    public MetricsService(String url, String appKey, Hashtable<Object, Object> clientParams) {
        this.url = url;
        this.appKey = appKey;
        this.clientParams = clientParams;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void setFlowTag(String tag) throws KonyCMSException {
        if (tag != null && tag.length() > MAX_FLOW_TAG) {
            throw new KonyCMSException("flow tag longer than " + MAX_FLOW_TAG + " characters");
        }
        flowTag = tag;
    }

    public synchronized void clearFlowTag() {
        flowTag = null;
    }

    public synchronized void setEventConfig(EventConfigType type, int autoFlushCount, int maxCount)
            throws KonyCMSException {
        if (autoFlushCount < 1 || maxCount < autoFlushCount) {
            throw new KonyCMSException("invalid event config: " + autoFlushCount + ", " + maxCount);
        }
        this.mode = type;
        this.autoFlushCount = autoFlushCount;
        this.maxCount = maxCount;
    }

    public synchronized void setBatchSize(int size) throws KonyCMSException {
        if (size < 1) {
            throw new KonyCMSException("invalid batch size " + size);
        }
        batchSize = size;
    }

    /** Buffers an event; the flow tag set with setFlowTag applies where flowTag is null. */
    public synchronized void sendEvent(EventType type, String subType, String formId, String widgetId, String flowTag,
                                       String metaData) {
        if (type == null) {
            throw new IllegalArgumentException("no event type");
        }
        JSONObject event = new JSONObject();
        try {
            event.put("type", type.wireName);
            event.put("subType", subType);
            event.put("formId", formId);
            event.put("widgetId", widgetId);
            event.put("flowTag", flowTag != null ? flowTag : this.flowTag);
            event.put("metaData", metaData);
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        add(event);
    }

    /** A Custom event whose metaData is the group's metrics (a JSON object or array). */
    public synchronized void sendCustomMetrics(String groupId, Object metrics) {
        sendEvent(EventType.EVENT_TYPE_CUSTOM, groupId, null, null, null, String.valueOf(metrics));
    }

    public synchronized void reportError(String code, String type, String message, String details)
            throws KonyCMSException {
        sendEvent(EventType.EVENT_TYPE_ERROR, code, null, null, null, describe(code, type, message, details));
    }

    public synchronized void reportHandledException(String code, String type, String message, String details)
            throws KonyCMSException {
        sendEvent(EventType.EVENT_TYPE_EXCEPTION, code, null, null, null, describe(code, type, message, details));
    }

    private static String describe(String code, String type, String message, String details) throws KonyCMSException {
        if (code == null && message == null) {
            throw new KonyCMSException("an error needs a code or a message");
        }
        try {
            return new JSONObject().put("errcode", code).put("errtype", type).put("errmsg", message)
                    .put("errdetails", details).toString();
        } catch (JSONException e) {
            throw new KonyCMSException(e.getMessage());
        }
    }

    /** Sends every buffered event, batchSize at a time. */
    public synchronized void flushEvents() {
        while (!buffer.isEmpty()) {
            List<JSONObject> batch = new ArrayList<JSONObject>(buffer.subList(0, Math.min(batchSize, buffer.size())));
            if (!post(batch)) {
                return;
            }
            buffer.subList(0, batch.size()).clear();
        }
    }

    private void add(JSONObject event) {
        buffer.add(event);
        while (buffer.size() > maxCount) {
            buffer.remove(0);
        }
        if (mode == EventConfigType.CONF_TYPE_INSTANT || buffer.size() >= autoFlushCount) {
            flushEvents();
        }
    }

    private boolean post(List<JSONObject> events) {
        HttpURLConnection connection = null;
        try {
            JSONObject params = new JSONObject();
            for (Map.Entry<Object, Object> e : clientParams.entrySet()) {
                params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            JSONObject body = new JSONObject().put("appKey", appKey).put("sessionId", sessionId)
                    .put("userId", userId).put("clientParams", params).put("events", new JSONArray(events));
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                while (in != null && in.read() != -1) {
                    // drain
                }
            }
            return code >= 200 && code < 300;
        } catch (IOException | JSONException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
