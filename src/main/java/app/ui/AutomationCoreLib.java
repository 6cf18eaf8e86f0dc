/*
 * Exposes automation commands to scripts under the kony.automation namespace. execute matches the
 * interned command name against literals and runs one branch per command, mostly by handing work
 * to AutomationUtil, DeviceController, AutomationGestures, AutomationBridge and TimerLibrary. The
 * report branch relays test-run events in one of two ways. In playback it sends them as JSON over
 * the automation manager's websocket; otherwise it stores the status, writes failed suites to a
 * file and may trigger a coverage report through the script VM. The static sessionManager is set
 * by the constructor, so an instance must exist before report uses it.
 */
package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationCoreLib extends JSLibrary {

	/**
	 * Shared by all instances and reassigned by each constructor call; report reads its websocket
	 * client.
	 */
	private static AutomationManager sessionManager = null;
	public AutomationCoreLib() {
		sessionManager = KonyApplication.getAutomationManager();
	}

	/**
	 * Returns the captureFailedTestSuites flag from AutomationScripts/metaInfo.json under the
	 * external files directory. Every failure returns false: a null directory, a missing or
	 * unreadable file, an absent key, or any exception while reading, parsing or casting, which is
	 * only logged.
	 */
	private boolean isCaptureFailedSuitesEnabled() {

		String appRoot = AppPaths.externalFilesDir;
		if (appRoot == null) {
			KonyApplication.getLogger().log(0, "JSAutomationLib", "getExternalFilesDir returned null value");
			return false;
		}
		String metaFilePath = appRoot + "/AutomationScripts/metaInfo.json";
		File metaInfoFile = new File(metaFilePath);

		if (metaInfoFile.exists() && metaInfoFile.canRead()) {
			try {
				FileReader fileReader = new FileReader(metaInfoFile);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				StringBuilder stringBuilder = new StringBuilder();
				String line = bufferedReader.readLine();

				while (line != null) {
					stringBuilder.append(line).append("\n");
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				String metaInfo = stringBuilder.toString();
				// Now read metaInfo as JSON Object
				JSONObject jsonObject = new JSONObject(metaInfo);
				if (!jsonObject.has("captureFailedTestSuites")) {
					return false;
				}
				// A non-Boolean value throws ClassCastException here, which the catch below turns
				// into false.
				return (Boolean) jsonObject.get("captureFailedTestSuites");

			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "JSAutomationLib" , "Exeception occured"+e.getMessage());
				return false;
			}
		} else {
			KonyApplication.getLogger().log(0, "JSAutomationLib" , "MetaFile doesn't exists or can't read");
			return false;
		}

	}

	/**
	 * Overwrites <external files dir>/JasmineTestResults/<project>_FailedTestSuites.json with the
	 * given text; for project name Demo the file is Demo_FailedTestSuites.json. Errors are logged,
	 * never thrown to the caller.
	 */
	private void writeFailedTestSuites(String rerunsuites) {

		String appRoot = AppPaths.getExternalFilesDir();
		if (appRoot == null) {
			KonyApplication.getLogger().log(0, "JSAutomationLib", "getExternalFilesDir returned null value");
			return;
		}

		String fileLocation = appRoot + "/JasmineTestResults/" + getProjectName() + "_FailedTestSuites.json";

		try {
			File RerunFile = new File(fileLocation);
			if (RerunFile.exists()) {
				// delete the file , as write should start from fresh
				RerunFile.delete();
			}
			// createNewFile returns false if the file still exists, so a failed delete above ends
			// here without writing; a missing JasmineTestResults directory makes it throw instead,
			// and the catch logs that.
			boolean fileCreated = RerunFile.createNewFile();
			if (!fileCreated) {
				KonyApplication.getLogger().log(0, "JSAutomationLib", "Unable to create file FailedTestSuites.json");
				return;
			}
			FileWriter fw = new FileWriter(RerunFile);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(rerunsuites);
			bw.close();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "JSAutomationLib", "Exeception occured"+e.getMessage());
		}
	}

	private String getProjectName() {
		return KonyApplication.projectName;
	}

	@Override
	public String getNameSpace() {
		return "kony.automation";
	}

	@Override
	public Object[] execute(String api_name, Object[] params) {
		Object[] retValue = null;
		// Interning lets the branches below compare with == against string literals, which Java
		// interns.
		String api = api_name.intern();

		// Stays true only for scrollToWidget and for names matching no branch; every other branch
		// clears it.
		boolean isUpdateLastInteractionTimeRequired = true;

		KonyApplication.getLogger().log(1, "JSAutomationLib", " ENTER automation." + api_name);

		if (api == "defaultWaitTime") {
			isUpdateLastInteractionTimeRequired = false;
			// Needs exactly one Double; the value is truncated to int, so 2.9 becomes 2.
			if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof Double)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT automation."
						+ api_name + " " + "Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			AutomationUtil.setTimeout((int) ((Double) params[0]).doubleValue());
			KonyApplication.getLogger().log(1, "JSAutomationLib", " EXIT automation." + api_name);
		} else if (api == "capture") {
			isUpdateLastInteractionTimeRequired = false;
			// No arguments passes null to capture; a single LuaTable is first turned into an array
			// of widget names.
			if (params.length == 0) {
				DeviceController.capture(null);
				KonyApplication.getLogger().log(1, "JSAutomationLib", " EXIT automation." + api_name + " empty args");
			} else if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
				KonyApplication.getLogger().log(1, "AutomationThread", " EXIT automation."
						+ api_name + " " + "Invalid number of arguments passed");
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			} else {
				String[] result = AutomationUtil.getWidgetNames(params[0]);
				DeviceController.capture(result);
				KonyApplication.getLogger().log(1, "JSAutomationLib", " EXIT automation." + api_name + " widgetpath");
			}
		} else if (api == "report") {
			isUpdateLastInteractionTimeRequired = false;
			final Object[] finalparams = params;
			// In playback with an open websocket, the event is sent as JSON from a Runnable posted
			// to the VM handler, so sending happens after execute returns; otherwise it is handled
			// by the branches below.
			if ((AutomationManager.isAutomationEnabled() == AutomationManager.AUTOMATION_MODE.PLAYBACK)
					&& (AutomationCoreLib.sessionManager.getWebSocketClient() != null)
					&& (AutomationCoreLib.sessionManager.getWebSocketClient()).isOpen()) {
				KonyMain.getVmHandlerHolder().post(new Runnable() {
					@Override
					public void run() {
						JSONObject message = new JSONObject();
						JSONObject meta = new JSONObject();
						try {
							// Status reports become jasmineDashboardResult messages whose stage is
							// params[1]. html from params[2] and the LuaTable params[3] as JSON
							// text are added only for stages other than jasmineStarted,
							// suiteStarted and specStarted.
							if (params[0].equals("jasmineStatusReport")) {
								JSONObject metadata = new JSONObject();
								meta.put("jasmineStage", finalparams[1]);
								if (!params[1].equals("jasmineStarted") && !params[1].equals("suiteStarted")
										&& !params[1].equals("specStarted")) {
									metadata.put("html", (String )finalparams[2]);
									metadata.put("JSON", new JSONObject(((LuaTable) finalparams[3]).map).toString());

								}
								meta.put("metadata", metadata);
								message.put("messageType", "jasmineDashboardResult");
								message.put("messageData", meta);
							} else {
								// Other events use params[0] as the stage and parse params[2] as
								// JSON; metadata is left out for jasmineStarted and jasmineDone.
								meta.put("jasmineStage", finalparams[0]);
								JSONObject result = new JSONObject((String) finalparams[2]);
								if (!params[0].equals("jasmineStarted") && !params[0].equals("jasmineDone")) {
									meta.put("metadata", result.toString());
								}
								// On specDone a separate jasmineResult message carrying only the
								// spec's status is sent before the event message itself.
								if (params[0].equals("specDone")) {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("messageType", "jasmineResult");
									JSONObject result1 = new JSONObject();
									result1.put("result", result.get("status"));
									jsonObject.put("messageData", result1);
									AutomationCoreLib.sessionManager.getWebSocketClient().send(jsonObject.toString());
								}
								message.put("messageType", "jasmineEvent");
								message.put("messageData", meta);
								message.put("UUID", UUID.randomUUID().toString());

							}
							Log.d("Automation Thread", message.toString());
							AutomationCoreLib.sessionManager.getWebSocketClient().send(message.toString());
							if (params[0].equals("jasmineDone")) {
								Log.d("Automation Thread", "jasmineDone");
							}
							KonyApplication.getLogger().log(1, "JSAutomationLib",
									" EXIT automation.report");
						} catch (JSONException e) {
							KonyApplication.getLogger().log(1, "JSAutomationLib",
									" EXIT automation.report via json exception");
							e.printStackTrace();
						}
					}
				});

			} else if (params[0].equals("jasmineStatusReport")) {
				String status = "";
				// A nil status leaves the stored jasmine status unchanged.
				if (finalparams[2] != LuaNil.nil){
					status = (String) finalparams[2];
					KonyApplication.getAutomationManager().setJasmineStatus(status);
				}
				LuaTable ac = KonyApplication.getAutomationManager().getAutomationConfig();
				// Without an automation config the flag defaults to true; with one, the config's
				// fetchScriptsFromLocalStorage entry is cast to Boolean.
				boolean fetchScriptsFromLocalStorage = (ac != null)?(Boolean) ac.getTable("fetchScriptsFromLocalStorage"):true;
				// Failed suites in params[4] are written only when three things hold: scripts come
				// from local storage, a non-nil fifth argument exists, and metaInfo.json enables
				// capture.
				if(fetchScriptsFromLocalStorage && params.length>4 ) {
					if (finalparams[4] != LuaNil.nil){
						if(isCaptureFailedSuitesEnabled()) {
							String failedSuitesObject = (String) CommonUtil.convertType(finalparams[4], 2);
							writeFailedTestSuites(failedSuitesObject);
						}
					}
				}
				// With code coverage on, the script global generateJasmineCodeCoverageReport is
				// called on the VM handler. If that global is absent, the posted Runnable throws;
				// errors from the call itself are only logged.
				if (KonyApplication.jasmineCodeCoverage) {
					KonyMain.getVmHandlerHolder().post(new Runnable() {
						@Override
						public void run() {
							VmBridge vmBridge = KonyMain.getScriptVM();
							Object ctxGlobal = ((KonyJavaScriptVM) vmBridge).getGlobal("generateJasmineCodeCoverageReport");
							Function ctx = ctxGlobal instanceof Function ? (Function) ctxGlobal : null;
							if (ctx == null) {
								throw new RuntimeException("generateJasmineCodeCoverageReport Function not found");
							} else {
								try {
									ctx.call(ctx.getJSCallback(), new Object[] {}, 0L);
								} catch (Exception lEx) {
									KonyApplication.getLogger().log(2, "JSAutomationLib", "Exeception occured"+lEx.getMessage());
								}
							}
						}
					});
				}
			} else {
				// Any other event name is forwarded to the script function userReporter.<name>
				// with the first parameter dropped, so [specDone, a, b] calls
				// userReporter.specDone with [a, b]. Exceptions are printed, not rethrown.
				KonyMain.getVmHandlerHolder().post(new Runnable() {
					@Override
					public void run() {

						try {
							Object[] userParams = new Object[finalparams.length - 1];
							System.arraycopy(finalparams, 1, userParams, 0, finalparams.length - 1);
							VmBridge vmBridge = KonyMain.getScriptVM();
							String apiFullName = "userReporter." + (String) finalparams[0];
							Object ctxGlobal = ((KonyJavaScriptVM) vmBridge).getGlobal(apiFullName);
							Function ctx = ctxGlobal instanceof Function ? (Function) ctxGlobal : null;
							ctx.call(ctx.getJSCallback(), userParams, 0L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// When jasmine reporting is on and the websocket session is connected, the event
				// also goes out as a jasmineStatus message addressed to afwsclient, with params[2]
				// parsed as the result JSON.
				if (AutomationManager.jasmineReporting && WebSocketSession.connected) {
					WebSocketClient client = WebSocketSession.getClient();
					JSONObject result = new JSONObject();
					try {
						result.put("eventName", "jasmineStatus");
						result.put("to", "afwsclient");
						result.put("status", (String) finalparams[0]);
						result.put("result", new JSONObject((String) finalparams[2]));
						client.send(result.toString());
					} catch (Exception e) {
						KonyApplication.getLogger().log(2, "JSAutomationLib", "Exception occured while sending event to the websocket");
						e.printStackTrace();
					}
				}
			}
		} else if (api == "endAutomationContext") {
			isUpdateLastInteractionTimeRequired = false;
			AutomationManager.AutomationThread at = sessionManager.getAutomationThread();
			if (at != null) at.endContext();
		} else if (api == "scrollToWidget") {
			// Invalid arguments are ignored without raising an error.
			if ((params.length != 1) || (params[0] == LuaNil.nil) || !(params[0] instanceof LuaTable)) {
				;
			} else {
				String[] result = AutomationUtil.getWidgetNames(params[0]);
				// An index of -1 sends the whole path to focusHierarchy. Any other index makes
				// parseSegmentPath split the path there, and only the widget names from its first
				// element are focused.
				int result1 = AutomationUtil.findBracketIndex(result);
				if (result1 == -1) AutomationGestures.focusHierarchy(result);
				else {
					Object[] d = AutomationUtil.parseSegmentPath(result, result1);
					String[] resultTemp = AutomationUtil.getWidgetNames(d[0]);
					AutomationGestures.focusHierarchy(resultTemp);
				}
			}
		} else if (api == "scheduleTimer") {
			isUpdateLastInteractionTimeRequired = false;
			// Scheduling goes through TimerLibrary; a String first argument is also recorded in
			// the manager's scheduledTimerIds.
			new TimerLibrary().execute("schedule", params);
			if (params[0] instanceof String) {
				String key = (String) params[0];
				KonyApplication.getAutomationManager().scheduledTimerIds.add(key);
			}
		} else if (api == "captureAsBase64") {
			isUpdateLastInteractionTimeRequired = false;
			retValue = (Object[]) DeviceController.captureAsBase64();
			KonyApplication.getLogger().log(1, "JSAutomationLib", " EXIT automation." + api_name);
		} else if (api == "getAutomationConfig") {
			isUpdateLastInteractionTimeRequired = false;
			LuaTable at = KonyApplication.getAutomationManager().getAutomationConfig();
			retValue = new Object[]{at};
		} else if (api == "getCurrentForm") {
			isUpdateLastInteractionTimeRequired = false;
			com.solvavo.api.ui.FormWidget form = com.solvavo.api.ui.FormWidget.getCurrent();
			// With no current form the result stays null.
			if (form != null) {
				String id = form.getID();
				retValue = new Object[]{id};
			}
		} else if (api == "getWidgetsByFilter") {
			isUpdateLastInteractionTimeRequired = false;
			LuaTable startWidget = null;
			if (params.length < 2 || params[0] == LuaNil.nil || params[1] == LuaNil.nil) {
				throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
			}
			// An optional third LuaTable is passed as the start widget; anything else leaves it
			// null.
			if (params.length > 2 && params[2] != LuaNil.nil && params[2] instanceof LuaTable) {
				startWidget = (LuaTable) params[2];
			}
			retValue = AutomationBridge.findWidgetsByFilter(params[0], params[1], startWidget);
		} else if (api == "takeScreenshotAndCompare") {
			isUpdateLastInteractionTimeRequired = false;
			String fileName;
			LuaTable options;
			// Requires a String file name and a LuaTable of options; each mismatch raises error
			// 202 with its own message.
			if (params.length < 2) {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid number of arguments passed to takeScreenshotAndCompare api");
			}
			if (!(params[0] instanceof String)) {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid type of argument passed to filName param,expected String type");
			}
			if (!(params[1] instanceof LuaTable)) {
				throw new LuaError(202, "Jasmine Exception",
						"Invalid type of argument passed to options param,expected JSON type ");
			}
			fileName = (String) params[0];
			options = (LuaTable) params[1];
			DeviceController.captureScreenshot(fileName, options);
		}

		// Runs only when no branch cleared the flag and no error was thrown earlier.
		if (isUpdateLastInteractionTimeRequired == true) KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
