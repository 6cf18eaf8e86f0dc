package app.ui;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.ApmMetricsService;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Turns platform callbacks for widget events, service calls and errors into KonyAPMEvent objects.
 * Each callback first checks KonyAPM.isEnabled and the config's per-event tracking, then sets
 * config as the event's target and queues it on ApmDispatcher.
 */
public class PlatformEventListener extends ApmRegistry {

	/**
	 * Maps platform event names to APM event type names, e.g. "FormPreShow" becomes "FormEntry",
	 * while "Touch" maps to itself. It is a shared static filled once in the static initializer,
	 * and its capacity of 7 matches the seven entries.
	 */
	private static Hashtable<String, String> eventNameMap = null;
	/**
	 * Decides which event types are recorded, and is attached as the target of every event queued
	 * here.
	 */
	private ApmMetricsService config = null;
	
	static {
        eventNameMap = new Hashtable<String, String>(7);
        eventNameMap.put("FormPreShow", "FormEntry");
        eventNameMap.put("FormOnHide", "FormExit");
        eventNameMap.put("Touch", "Touch");
        eventNameMap.put("Orientation", "Orientation");
        eventNameMap.put("Gesture", "Gesture");
		eventNameMap.put("AppTransition", "AppTransition");
		eventNameMap.put("AppLoad", "AppLoad");
	}
	
    /**
     * The config must be non-null, since every callback calls isEventTracked on it.
     */
    public PlatformEventListener(ApmMetricsService config) {
		super();
		this.config = config;
    }
	
	@Override
	public void onWidgetEvent(String widgetName, String eventName, String formName, JSONObject metaData) {
		if(!KonyAPM.isEnabled()) {
			return;
		}
		// Names missing from the map yield null here, and the tracking check below runs on that
		// mapped value.
		String widgetEvent = eventNameMap.get(eventName);
		if(!config.isEventTracked(widgetEvent)) {
			return;
		}
		// An unmapped name falls back to the raw platform event name.
		widgetEvent = widgetEvent == null ? eventName : widgetEvent;
		KonyAPMEvent widgetAPMEvent = KonyAPMEvent.obtain(widgetName, widgetEvent, formName );
		// Form and app-level events drop the widget id. Forms keep formName as the form id, app
		// transitions keep neither id, and app load uses widgetName as the form id. Metadata is
		// attached as its JSON string only when given.
		if(widgetEvent == "FormEntry" || widgetEvent == "FormExit") {
			widgetAPMEvent.widgetId = null;
			widgetAPMEvent.formId = formName;
			if(metaData != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA :: formDuration meta data ::" + metaData.toString());
				widgetAPMEvent.metaData = metaData.toString();
			}
		}
		else if ( widgetEvent == "AppTransition") {
			widgetAPMEvent.widgetId = null;
			widgetAPMEvent.formId = null;
			if(metaData != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA :: foreground Duration meta data ::" + metaData.toString());
				widgetAPMEvent.metaData = metaData.toString();
			}
		}
		else if(widgetEvent == "AppLoad")
		{
			widgetAPMEvent.widgetId = null;
			widgetAPMEvent.formId = widgetName;
			if(metaData != null)
			{
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA App load Duration meta data ::" + metaData.toString());
				widgetAPMEvent.metaData = metaData.toString();
			}
		}
		widgetAPMEvent.target = config;
		ApmDispatcher.enqueueEvent(widgetAPMEvent);
	}

	@Override
	public void onServiceRequest(String url, Hashtable inputparams,
			String operationName) {
	
		if(!KonyAPM.isEnabled() || !config.isEventTracked("ServiceRequest")) {
			return;
		}
		String serviceName = null;
		// For middleware URLs the service name comes from operationName, or else from the
		// serviceID query parameter. A parse failure is swallowed and leaves the name null.
		if(url.contains("MWServlet")) {
			//This code is to get the servicename if the request call is made thru Middleware.
			if(operationName != null) {
				serviceName = operationName;
			}else try{
				Uri uri = Uri.parse(url);
				serviceName = uri.getQueryParameter("serviceID");
			} catch( Exception e ) {
				
			}
		}
		if ( serviceName == null ) {
			serviceName = url.split("\\?")[0];
		}
		KonyAPMEvent serviceAPMEvent = KonyAPMEvent.obtain("ServiceRequest", serviceName);
		serviceAPMEvent.target = config;
		ApmDispatcher.enqueueEvent(serviceAPMEvent);
	}

	@Override
	public void onServiceResponse(String url, String operationName, JSONObject metaData) {
	
		if(!KonyAPM.isEnabled() || !config.isEventTracked("ServiceResponse")) {
			return;
		}
		String serviceName = null;
		if(url.contains("MWServlet")) {
			//This code is to get the servicename if the request call is made thru Middleware.
			if(operationName != null) {
				serviceName = operationName;
			}else try{
				Uri uri = Uri.parse(url);
				serviceName = uri.getQueryParameter("serviceID");
			} catch( Exception e ) {
				
			}
		}
		if ( serviceName == null ) {
			serviceName = url.split("\\?")[0];
		}
		// The event is built field by field, unlike the two-argument obtain used for requests, so
		// that response metadata can be set.
		KonyAPMEvent serviceAPMEvent = KonyAPMEvent.obtain();
		serviceAPMEvent.eventType = "ServiceResponse";
		serviceAPMEvent.subEventType = serviceName;
		if(metaData != null) {
			serviceAPMEvent.metaData = metaData.toString();
		}
		serviceAPMEvent.target = config;
		ApmDispatcher.enqueueEvent(serviceAPMEvent);
	}
	
	@Override
	public void onError(Throwable t) {
	
		if(!KonyAPM.isEnabled() || t == null || !config.isEventTracked("Error")) {
			return;
		}
		// The sub-type starts as the throwable's message. For script exceptions it is replaced by
		// the exception's own message field.
		KonyAPMEvent errorEvent = KonyAPMEvent.obtain("Error", t.getMessage());
		try {
			JSONObject metaData = new JSONObject();
			if(t instanceof KonyJSException) {
				KonyJSException kexception = (KonyJSException) t;
				errorEvent.subEventType = kexception.message;
				metaData.put("errmsg", kexception.message);
				metaData.put("errfile", kexception.fileName);
				metaData.put("errmethod", kexception.sourceLine);
				metaData.put("errline", kexception.lineNumber);
				metaData.put("errstacktrace", kexception.stackTrack);
			} else {
				metaData.put("errmsg", t.getMessage());
			}
			errorEvent.metaData = metaData.toString();
			errorEvent.target = config;
			ApmDispatcher.enqueueEvent(errorEvent);
		} catch(Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMPlatformEventListener", Log.getStackTraceString(e));
		}
	}
}
