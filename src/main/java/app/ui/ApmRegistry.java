package app.ui;

import com.solvavo.apm.KonyAPM;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Receives the runtime's automatic performance events (widget events, service calls, errors);
 * the registered listeners feed the metrics services.
 */
public abstract class ApmRegistry {
    private static final List<ApmRegistry> listeners = new CopyOnWriteArrayList<ApmRegistry>();

    public static void register(ApmRegistry listener) {
        listeners.add(listener);
    }

    /** Whether monitoring is on and someone listens. */
    public static boolean isEnabled() {
        return KonyAPM.isEnabled() && !listeners.isEmpty();
    }

    /** A service request to url is being sent. */
    public static void reportRequest(String url, Hashtable params, String serviceId) {
        for (ApmRegistry listener : listeners) {
            listener.onServiceRequest(url, params, serviceId);
        }
    }

    /** A widget event (a form shown or hidden, a tap, a gesture) on the form formName. */
    public static void reportWidgetEvent(String widgetName, String eventName, String formName, JSONObject metaData) {
        for (ApmRegistry listener : listeners) {
            listener.onWidgetEvent(widgetName, eventName, formName, metaData);
        }
    }

    public abstract void onWidgetEvent(String widgetName, String eventName, String formName, JSONObject metaData);

    public abstract void onServiceRequest(String url, Hashtable inputparams, String operationName);

    public abstract void onServiceResponse(String url, String operationName, JSONObject metaData);

    public abstract void onError(Throwable t);
}
