/*
 * Connects script calls to an APM metrics service obtained from a CMS client and passes events on
 * to it. The constructor fetches the service, registers a platform event listener bound to this
 * object, and posts a dispatcher command carrying the object onto the current thread's looper.
 * Script-facing methods take an Object[] whose later slots carry the arguments; most of them do
 * nothing unless setState has set state to 1. Events go to the metrics service first and then to
 * every provider in KonyAPM.listeners. Pending crash reports from CrashReporter become seven-slot
 * arrays queued through ApmDispatcher, and crash capture is installed or removed from per-handle
 * tracking flags.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import app.ui.ApmDispatcher;
import app.ui.ApmRegistry;
import app.ui.TableConverter;
import app.ui.PlatformEventListener;

import org.json.JSONObject;

/**
 * Extends KonyJSObject so the script engine attaches a handle through setJSObject; that handle is
 * the key used in trackingByHandle.
 */
public class ApmMetricsService extends KonyJSObject {

	/**
	 * Static and shared by every instance: maps the event names scripts pass to the SDK EventType
	 * values. Lookups are case-sensitive, and an unknown name yields null, which is still passed
	 * on to sendEvent.
	 */
	private static Hashtable<String, MetricsService.EventType> eventTypeMap;

	static {
		// 12 is only the initial capacity; thirteen names are added below and the Hashtable grows
		// to hold them.
		eventTypeMap = new Hashtable<String, MetricsService.EventType>(12);
		eventTypeMap.put("FormEntry", MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
		eventTypeMap.put("FormExit", MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
		eventTypeMap.put("Gesture", MetricsService.EventType.EVENT_TYPE_GESTURE);
		eventTypeMap.put("Crash", MetricsService.EventType.EVENT_TYPE_CRASH);
		eventTypeMap.put("Custom", MetricsService.EventType.EVENT_TYPE_CUSTOM);
		eventTypeMap.put("Error", MetricsService.EventType.EVENT_TYPE_ERROR);
		eventTypeMap.put("HandledException", MetricsService.EventType.EVENT_TYPE_EXCEPTION);
		eventTypeMap.put("Orientation", MetricsService.EventType.EVENT_TYPE_ORIENTATION);
		eventTypeMap.put("ServiceRequest", MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
		eventTypeMap.put("ServiceResponse", MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
		eventTypeMap.put("Touch", MetricsService.EventType.EVENT_TYPE_TOUCH);
		eventTypeMap.put("AppTransition", MetricsService.EventType.EVENT_TYPE_APPTRANSITION);
		eventTypeMap.put("AppLoad", MetricsService.EventType.EVENT_TYPE_APPLOAD);
	}

	/**
	 * Persistent script reference created in setJSObject and disposed by releasePersistent; 0
	 * means none is held.
	 */
	long persistentHandle = 0;
	/**
	 * Gate checked by most script calls, which return at once unless it equals 1; only setState
	 * writes it.
	 */
	private int state = 0;
	private MetricsService metricsService = null;
	/**
	 * Event names the script asked to track, taken from the list part of a LuaTable in
	 * setEventTracking; null means nothing is tracked.
	 */
	private Vector trackedEvents = null;
	KonyCMSClient cmsClient = null;
	public Object reportingContext = null;
	public Object fallbackContext = null;
	/**
	 * For each script handle, whether that instance tracks Crash; setEventTracking installs crash
	 * capture if any entry is true, and setJSObject(0) drops the entry of the handle being
	 * cleared.
	 */
	private Hashtable<Long, Boolean> trackingByHandle = new Hashtable<Long, Boolean>(2);

	/**
	 * Any exception is logged with its stack trace and rethrown, so a failed construction never
	 * yields a usable instance; only a MetricsServiceObject in params[0] supplies the client.
	 */
	public ApmMetricsService(Object[] params) throws Exception {
		try{
			if (params.length > 0) {
				if (params[0] instanceof MetricsServiceObject) {
					this.cmsClient = ((MetricsServiceObject)params[0]).getCmsClient();
				}
			}
			// A null service is treated as fatal, so every constructed instance has a metrics
			// service to forward to.
			this.metricsService = this.cmsClient.getMetricsService();
			if (this.metricsService == null) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "***************** Not Able to Create MetricsService Object ***********************");
				throw new Exception("Not able to create SDK MetricsService Object");
			}

			PlatformEventListener listener = new PlatformEventListener(this);
			ApmRegistry.register(listener);		

			// The constructing thread must have a Looper; posting defers the enqueue until the
			// constructor has returned and the looper runs the message, so the dispatcher receives
			// a fully built object.
			Handler handler = new Handler(Looper.myLooper());
			handler.post(
					new Runnable(){
						@Override
						public void run() {
							// The command carries this instance as its only parameter; this local
							// params shadows the constructor argument.
							Object[] params = new Object[1];
							params[0] = ApmMetricsService.this;
							ApmDispatcher.enqueueCommand(14, params);
						}						
					}
					);
		}catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
			throw e;
		}
	}

	/**
	 * Null returns false before reaching the Hashtable, whose containsKey throws on a null key;
	 * otherwise it is an exact, case-sensitive match.
	 */
	public boolean isKnownEvent(String eventName) {
		if (eventName == null) {
			return false;
		}

		return eventTypeMap.containsKey(eventName);
	}

	/**
	 * Builds the array queued with command 3: slot 0 this service, 1 the literal Crash name, 2 the
	 * exception class, 3 the form, 4 and 5 LuaNil, 6 a JSON metadata string. For example, a report
	 * with only errorMessage and cpuUsage 12.5 set, every other number -1.0, gives metadata
	 * holding errmsg and cpu plus any plugin-version keys.
	 */
	public Object[] buildCrashParams(CrashReporter.CrashReport crashData) {
		Object[] params = new Object[7];
		params[0] = this;
		params[1] = "Crash";
		params[2] = crashData.exceptionClass;
		params[3] = crashData.formId;
		params[4] = LuaNil.nil;
		params[5] = LuaNil.nil;

		// An exception raised while building the JSON, other than the IOException handled inside,
		// sets slot 6 to LuaNil instead of a partial string.
		JSONObject metaJson = null;
		try {
			metaJson = new JSONObject();
			if (crashData.errorMessage != null) {
				metaJson.put("errmsg", crashData.errorMessage);
			}

			if (crashData.stackTrace != null) {
				metaJson.put("errstacktrace", crashData.stackTrace);
			}

			if (crashData.crashReportText != null) {
				metaJson.put("errcrashreport", crashData.crashReportText);
			}

			if (crashData.crashSessionId != null) {
				metaJson.put("sessionid", crashData.crashSessionId);
			}

			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************Crash MetaData******************");
			// A value of -1.0 leaves that key out, so only measured device figures reach the
			// metadata; each included figure is also logged.
			if (crashData.cpuUsage != -1.0) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "cpuUtilized ::" + crashData.cpuUsage);
				metaJson.put("cpu", crashData.cpuUsage); 
			}
			if (crashData.ramUsedMb != -1.0) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "ramused ::" + crashData.ramUsedMb);
				metaJson.put("ramused", crashData.ramUsedMb); 
			}
			if (crashData.diskFreeMb != -1.0) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemfree ::" + crashData.diskFreeMb);
				metaJson.put("diskmemfree", crashData.diskFreeMb); 
			}
			if (crashData.diskTotalMb != -1.0) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemtot ::" + crashData.diskTotalMb);
				metaJson.put("diskmemtot", crashData.diskTotalMb); 
			}
			if (crashData.batteryLevel != -1.0) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "chargelevel ::" + crashData.batteryLevel);
				metaJson.put("chargelevel", crashData.batteryLevel); 
			}
			if (crashData.networkType != null) {
				KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "networktype ::" + crashData.networkType);
				metaJson.put("networktype", crashData.networkType); 
			}
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*************************************************");

			String verPlatformStr = null;
			String filename = "";
			try {
				// Universal apps running on tablets read the properties from the tab/ asset
				// folder; all others read them from the asset root.
				if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice){
					filename = "tab/";
				}
				InputStream is = KonyMain.getAppContext().getAssets().open(filename+"pluginversions.properties");
				Properties pluginsprops = new Properties();
				pluginsprops.load(is);
				String targetBuild = pluginsprops.getProperty("TargetBuild");
				// With TargetBuild present, Mobile or Tablet (any case) picks the Android or
				// Tablet_Android key and any other value leaves the version null; without it,
				// Android is preferred over Tablet_Android.
				if(targetBuild!=null)
				{
					if(targetBuild.equalsIgnoreCase("Mobile"))
					{
						verPlatformStr = pluginsprops.getProperty("Android");
					}
					else if(targetBuild.equalsIgnoreCase("Tablet"))
					{
						verPlatformStr = pluginsprops.getProperty("Tablet_Android");
					}
				}
				else
				{
					if(pluginsprops.containsKey("Android"))
					{
						verPlatformStr = pluginsprops.getProperty("Android");
					}
					else if(pluginsprops.containsKey("Tablet_Android"))
					{
						verPlatformStr = pluginsprops.getProperty("Tablet_Android");
					}
				}
				// org.json removes the name when put is given null, so no version found means no
				// pluginverplat key.
				metaJson.put("pluginverplat",verPlatformStr);

				JSONObject pluginJson = new JSONObject();
				// All remaining properties are copied into a nested object, stored under
				// pluginveride as a string rather than an object; the three selector keys are
				// skipped because they only choose the version above.
				Set key = pluginsprops.keySet();
				Iterator itr = key.iterator();
				while(itr.hasNext()){
					Object keystr = itr.next();
					if(keystr.equals("Android") || keystr.equals("Tablet_Android") || keystr.equals("TargetBuild"))
						continue;
					String keyStr_ = keystr.toString();
					String value = pluginsprops.getProperty(keyStr_);
					pluginJson.put(keyStr_,value);
				}
				is.close();
				metaJson.put("pluginveride", pluginJson.toString());
			} catch (IOException e) {
				KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
			}

			params[6] = metaJson.toString();

		} catch (Exception e) {
			params[6] = LuaNil.nil;
		}
		return params;
	}

	/**
	 * Queues command 3 for the Java crash report, then for the native one, then a single command
	 * 15 if either existed; command 15 reuses the last array built, which is the native one when
	 * both exist.
	 */
	public void sendPendingCrashReports() {
		Object[] params = null;
		CrashReporter.CrashReport crashData = CrashReporter.loadCrashReport();
		if (crashData != null) {
			params = buildCrashParams(crashData);
			ApmDispatcher.enqueueCommand(3, params);
		}
		CrashReporter.CrashReport nativeCrashData = CrashReporter.getPendingNativeCrashReport();
		if (nativeCrashData != null) {
			params = buildCrashParams(nativeCrashData);
			ApmDispatcher.enqueueCommand(3, params);
		}
		if ((nativeCrashData != null)||(crashData!=null)) 
			ApmDispatcher.enqueueCommand(15, params);
	}

	@Override
	public void setJSObject(long context) {
		// The old handle is read before super replaces it, so clearing the object with 0 can still
		// remove that handle's tracking entry.
		long previousHandle = getJSObject();
		super.setJSObject(context);
		if (context != 0) {
			// A non-zero context is pinned with a persistent reference, which releasePersistent
			// later disposes.
			persistentHandle = KonyJSVM.createPersistent(context);
		} else {
			trackingByHandle.remove(previousHandle);
		}
	}

	/**
	 * Resetting to 0 after disposal makes a second call do nothing.
	 */
	public void releasePersistent() {
		if (persistentHandle != 0) {
			KonyJSVM.disposePersistent(persistentHandle);
		}
		persistentHandle = 0;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Slot 1 is converted and cast to String, so a conversion giving another type throws
	 * ClassCastException; with fewer than two slots the id is null. The id goes to the metrics
	 * service, then to each provider.
	 */
	public void setUserId(Object[]params){
		if(this.state != 1) return;

		Object userId = null;
		if(params.length>1)
			userId = CommonUtil.convertToType(params[1], 2);

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************setUserID***********************\n");
		logSysMeg.append("UserId   ="+userId+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		this.metricsService.setUserId((String)userId);
		if (KonyAPM.getListenerCount() > 0) {
			for (IKonyAPMProvider listener: KonyAPM.listeners) {
				listener.setUserId((String)userId);
			}
		}

	}

	/**
	 * Same slot rule as setUserId; a KonyCMSException from setFlowTag is logged and not rethrown.
	 */
	public void setEventFlowTag(Object[]params){

		if(this.state != 1) return;

		Object eventflowTag=null;
		if(params.length>1)
			eventflowTag = CommonUtil.convertToType(params[1], 2);

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************setEventFlowTag***********************\n");
		logSysMeg.append("FlowTag   ="+eventflowTag+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		try {
			this.metricsService.setFlowTag((String)eventflowTag);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

	}

	public void clearFlowTag(){
		Object[]params = null;
		if(this.state != 1) return;
		this.metricsService.clearFlowTag();
	}

	/**
	 * Needs at least three slots: 1 the mode, 2 the auto-flush count, optional 3 the maximum.
	 * Defaults are Buffer, 15 and 1000; a mode other than Instant or Buffer (any case) keeps
	 * Buffer, and a null conversion keeps the default.
	 */
	public void setEventConfig(Object[]params){

		if(this.state != 1) return;
		if(params.length<3) return;

		MetricsService.EventConfigType reportingmode=MetricsService.EventConfigType.CONF_TYPE_BUFFER;
		// Held as Object so the boxed int from intValue can be stored and unboxed by the Integer
		// casts at the call.
		Object eventBufferAutoFlushCount=15;
		Object eventBufferMaxCount=1000;

		Object value = null;
		value = CommonUtil.convertToType(params[1], 2);
		if(value != null){
			if ((value instanceof String)) {
				if (((String)value).equalsIgnoreCase("Instant"))
					reportingmode = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
				else if (((String)value).equalsIgnoreCase("Buffer"))
					reportingmode = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
			}
		}
		value = CommonUtil.convertToType(params[2], 1);
		if (value != null)
		{
			// Numbers arrive as Double and are truncated toward zero, so 20.7 becomes 20.
			eventBufferAutoFlushCount=((Double)value).intValue();
		}
		value = params.length > 3 ? CommonUtil.convertToType(params[3], 1) : null;
		if (value != null)
		{
			eventBufferMaxCount=((Double)value).intValue();
		}

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************setEventConfig***********************\n");
		// The log shows the raw script arguments, not the converted values sent.
		logSysMeg.append("reportingmode   ="+params[1]+"\n");
		logSysMeg.append("eventBufferAutoFlushCount   ="+params[2]+"\n");
		logSysMeg.append("eventBufferMaxCount   ="+(params.length > 3 ? params[3] : null)+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		try {
			this.metricsService.setEventConfig(reportingmode,  ((Integer)eventBufferAutoFlushCount).intValue(),  ((Integer)eventBufferMaxCount).intValue());
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

	}

	/**
	 * Compares interned strings by identity, which matches equal strings, so the check is
	 * case-sensitive and linear in the tracked list; each element must be a String or the cast
	 * throws.
	 */
	public boolean isEventTracked(String eventType) {
		if (trackedEvents == null || eventType == null) {
			return false;
		}

		String eventType_ = eventType.intern();
		Iterator iter = trackedEvents.iterator();
		while (iter.hasNext()) {
			String event = (String)iter.next();
			if (event.intern() == eventType_) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Forwards an automatically captured event: any exception from the service is logged so
	 * providers still receive the event. The event is recycled at the end, so the caller must not
	 * use it after this returns.
	 */
	public void dispatchEvent(KonyAPMEvent event) {
		MetricsService.EventType etype = null;
		try {
			etype = eventTypeMap.get(event.eventType);

			StringBuffer logSysMeg = new StringBuffer();
			logSysMeg.append("*****************sendEvent(Auto)***********************\n");
			logSysMeg.append("event     ="+event.eventType+"\n");
			logSysMeg.append("Sub event ="+event.subEventType+"\n");
			logSysMeg.append("Widget ID ="+event.widgetId+"\n");
			logSysMeg.append("Form ID   ="+event.formId+"\n");
			logSysMeg.append("FlowTag   ="+event.flowTag+"\n");
			logSysMeg.append("MetaInfo   ="+event.metaData+"\n");
			logSysMeg.append("**************************************************");
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

			this.metricsService.sendEvent(etype, event.subEventType, event.formId, event.widgetId, event.flowTag, event.metaData); 
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

		// Providers are called after the metrics service and before the event is recycled.
		if (KonyAPM.getListenerCount() > 0) {
			for (IKonyAPMProvider listener: KonyAPM.listeners) {
				listener.sendEvent(event);
			}
		}

		if (event != null) {
			event.recycle();
		}
	}
	/**
	 * Slots 1 to 6 are event type, sub-event, form, widget, flow tag and metadata, each converted
	 * and cast to String; absent slots stay null. Form precedes widget, the same order sendEvent
	 * takes.
	 */
	public void sendEvent2(Object [] params){

		if(this.state != 1){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "%%%%%%% KONY APM not initialized %%%%%%%"); 
			return;
		}

		Object value = null;
		String formId = null;
		String eventType = null;
		String widgetId = null;
		String subEventType = null;
		String flowTag = null;
		String metaData = null;
		MetricsService.EventType etype = null;

		if (params.length > 1){
			value = CommonUtil.convertToType(params[1], 2);

			eventType = (String)value;
		}

		if (params.length > 2){
			value = CommonUtil.convertToType(params[2], 2);
			subEventType = (String)value;
		}
		if (params.length > 3){
			value = CommonUtil.convertToType(params[3], 2);
			formId = (String)value;
		}
		if (params.length > 4){
			value = CommonUtil.convertToType(params[4], 2);
			widgetId = (String)value;
		}
		if (params.length > 5){
			value = CommonUtil.convertToType(params[5], 2);
			flowTag = (String)value;
		}
		if (params.length > 6){
			value = CommonUtil.convertToType(params[6], 2);
			metaData = (String)value;
		}

		// An unrecognised name gives a null EventType that is still passed to sendEvent.
		etype = eventTypeMap.get(eventType);

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************sendEvent***********************\n");
		logSysMeg.append("event     ="+eventType+"\n");
		logSysMeg.append("Sub event ="+subEventType+"\n");
		logSysMeg.append("Form ID   ="+formId+"\n");
		logSysMeg.append("Widget ID ="+widgetId+"\n");
		logSysMeg.append("FlowTag   ="+flowTag+"\n");
		logSysMeg.append("MetaInfo   ="+metaData+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		try {
			this.metricsService.sendEvent(etype, subEventType, formId, widgetId,flowTag, metaData); 
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

		// A pooled event is built only when providers exist, shared by all of them, and recycled
		// once the last provider has been called.
		if (KonyAPM.getListenerCount() > 0) {
			KonyAPMEvent event = KonyAPMEvent.obtain(widgetId, eventType, subEventType);
			event.formId = formId;
			event.flowTag = flowTag;
			event.metaData = metaData;
			for (IKonyAPMProvider listener: KonyAPM.listeners) {
				listener.sendEvent(event);
			}
			event.recycle();
		}
	}
	/**
	 * Needs three slots; LuaNil and null both mean absent for the group id in slot 1, which is
	 * stringified, and the metrics in slot 2.
	 */
	public void sendCustomMetrics(Object[] params){

		if(this.state != 1) return;
		if(params.length<3) return;

		String groupId = null;
		Object jsonStr = null;

		if((params[1] != LuaNil.nil) && (params[1] != null))
			groupId = params[1].toString();
		if((params[2] != LuaNil.nil) && (params[2] != null))
			jsonStr = params[2];

		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************sendCustomMetrics***********************");
		if(groupId != null){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "GroupID ="+groupId);
		}else{
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "GroupID = null");
		}
		if(jsonStr != null){
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "custom metrics ="+jsonStr);
		}else{
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "custom metrics = null");
		}
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "**************************************************");

		try {
			// A LuaTable is converted from its list part when that is non-empty, otherwise from
			// its map part, so a table holding both sends only the list; other values pass through
			// unchanged.
			if(jsonStr instanceof LuaTable)
			{
				LuaTable table = (LuaTable)jsonStr;
				if(table.list.size()>0)
					jsonStr = TableConverter.convertList(((LuaTable) table).list);
				else
					jsonStr = TableConverter.convertMap(((LuaTable) table).map);
			}
			this.metricsService.sendCustomMetrics(groupId, jsonStr);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

	}

	public void flushEvents(){
		Object[]params = null;
		if(this.state != 1) return;
		this.metricsService.flushEvents();
	}

	/**
	 * Slots 1 to 4 are code, type, message and details, each converted and cast to String; absent
	 * slots send null.
	 */
	public void reportError(Object[]params){
		if(this.state != 1) return;

		String errorcode=null;
		String errorType=null;
		String errorMessage=null;
		String errorDetails=null;
		Object value = null;

		if(params.length>1){
			value = CommonUtil.convertToType(params[1], 2);
			errorcode = (String)value;
		}
		if(params.length>2){
			value = CommonUtil.convertToType(params[2], 2);
			errorType = (String)value;
		}
		if(params.length>3){
			value = CommonUtil.convertToType(params[3], 2);
			errorMessage = (String)value;
		}
		if(params.length>4){
			value = CommonUtil.convertToType(params[4], 2);
			errorDetails = (String)value;
		}

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************reportError***********************\n");
		logSysMeg.append("errorcode   ="+errorcode+"\n");
		logSysMeg.append("errorType   ="+errorType+"\n");
		logSysMeg.append("errorMessage   ="+errorMessage+"\n");
		logSysMeg.append("errorDetails   ="+errorDetails+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		try {
			this.metricsService.reportError(errorcode,  errorType,  errorMessage,  errorDetails);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

	}

	/**
	 * Same slot layout and conversion as reportError, forwarded to reportHandledException.
	 */
	public void reportHandledException(Object[]params){
		if(this.state != 1) return;

		String exceptioncode=null;
		String exceptionType=null;
		String exceptionMessage=null;
		String exceptionDetails=null;
		Object value = null;

		if(params.length>1){
			value = CommonUtil.convertToType(params[1], 2);
			exceptioncode = (String)value;
		}
		if(params.length>2){
			value = CommonUtil.convertToType(params[2], 2);
			exceptionType = (String)value;
		}
		if(params.length>3){
			value = CommonUtil.convertToType(params[3], 2);
			exceptionMessage = (String)value;
		}
		if(params.length>4){
			value = CommonUtil.convertToType(params[4], 2);
			exceptionDetails = (String)value;
		}

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************reportHandledException***********************\n");
		logSysMeg.append("exceptioncode   ="+exceptioncode+"\n");
		logSysMeg.append("exceptionType   ="+exceptionType+"\n");
		logSysMeg.append("exceptionMessage   ="+exceptionMessage+"\n");
		logSysMeg.append("exceptionDetails   ="+exceptionDetails+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());

		try {
			this.metricsService.reportHandledException(exceptioncode,  exceptionType,  exceptionMessage,  exceptionDetails);
		} catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}

	}

	/**
	 * Not gated by state, and reads params[1] without a length check, so two slots are required.
	 * LuaNil or null clears tracking, a LuaTable replaces it with the table's list by reference,
	 * and any other value keeps the previous list.
	 */
	public void setEventTracking(Object[] params) {
		if ((params[1] == LuaNil.nil) || (params[1] == null)) {
			trackedEvents = null;
		} else
			if (params[1] instanceof LuaTable) {
				trackedEvents = (Vector)((LuaTable) params[1]).list;
			}

		boolean doTrackIt = false;
		// This instance's Crash flag is stored under its current handle so the decision below
		// covers every handle still registered.
		if (isEventTracked("Crash")) {
			trackingByHandle.put(getJSObject(), true);
		} else {
			trackingByHandle.put(getJSObject(), false);
		}

		// crash reporting stays installed while any instance tracks crashes
		Set<Long> handles = trackingByHandle.keySet();
		// Stops at the first true flag. Example: A=false and B=true installs; after setJSObject(0)
		// removes B, the next call with A still false uninstalls.
		Iterator<Long> iter = handles.iterator();
		while (iter.hasNext()) {
			if (doTrackIt) {
				break;
			}
			doTrackIt = doTrackIt || trackingByHandle.get(iter.next());
		}

		if (doTrackIt) {
			CrashReporter.install();
		} else {
			CrashReporter.uninstall();
		}

		StringBuffer logSysMeg = new StringBuffer();
		logSysMeg.append("*****************setEventTracking***********************\n");
		logSysMeg.append("Events   ="+trackedEvents+"\n");
		logSysMeg.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", logSysMeg.toString());
	}

	/**
	 * The converted id, null with fewer than two slots, goes to the metrics service and is also
	 * handed to CrashReporter.
	 */
	public void setSessionId(Object[]params){

		if(this.state != 1) return;

		Object sessionId=null;
		if(params.length>1)
			sessionId = CommonUtil.convertToType(params[1], 2);
		this.metricsService.setSessionId((String)sessionId);

		CrashReporter.setSessionId(sessionId);

	}

	/**
	 * Not gated by state. Slot 1 is converted to a number and truncated, so 50.9 sets 50; a null
	 * conversion is only logged, and with fewer than two slots nothing is sent.
	 */
	public void setBatchSize(Object[]params){

		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "*****************setBatchSize***********************");
		if(params.length>=2)
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "batchsize   ="+params[1]);
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "**************************************************");

		try{
			Object value = null;
			if(params.length>=2){
				value = CommonUtil.convertToType(params[1], 1);
				if(value!=null)
				{
					this.metricsService.setBatchSize(((Double)value).intValue());
				}
				else{
					KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "Improper value is passed to setBatchSize");
				}

			}
		}
		catch (KonyCMSException e) {
			KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
		}
	}
}
