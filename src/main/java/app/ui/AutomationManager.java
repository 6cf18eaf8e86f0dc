package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.java_websocket.client.WebSocketClient;

import java.net.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The test automation session: its mode, and the user actions recorded while it records.
 */
public class AutomationManager {
    public enum AutomationMode {
        NONE, RECORD, FETCH_WIDGET_PATH, BLOCK_DURING_FETCHWIDGETPATH
    }

    private static AutomationMode mode = AutomationMode.NONE;
    private final List<HashMap<String, Object>> recorded = new ArrayList<HashMap<String, Object>>();

    public static AutomationMode getMode() {
        return mode;
    }

    public static void setMode(AutomationMode newMode) {
        mode = newMode;
    }

    /** Records a user action on the widget, with the widget's info and the gesture's id. */
    public void recordAction(HashMap<String, Object> action, LuaWidget widget, Object widgetInfo, String id) {
        HashMap<String, Object> entry = new HashMap<String, Object>(action);
        entry.put("widget", widget == null ? null : widget.getID());
        entry.put("widgetInfo", widgetInfo);
        entry.put("id", id);
        recorded.add(entry);
    }

    /** The test server's address, as the script set it (setIPAddress). */
    public String serverAddress;
    private LuaTable automationConfig;
    private boolean jsDebugging;

    /**
     * Starts the automation with its config: reads the page object model of the test scripts
     * (AutomationScripts/PageObjectModel.json, for getPageObjects), then runs the test script named
     * by testScript in the automation context, its own thread, where the kony.automation calls wait
     * for the UI.
     */
    public void runTestScript(String testScript, LuaTable config) {
        automationConfig = config;
        PomLoader.pom = PomLoader.getPomFromFile();
        AutomationThread thread = new AutomationThread(new Object[]{testScript});
        automationThread = thread;
        thread.start();
    }

    private volatile AutomationThread automationThread;

    /** The thread of the automation context, or null before start and after endContext. */
    public AutomationThread getAutomationThread() {
        return automationThread;
    }

    /**
     * The automation context: runs the test scripts off the VM and UI threads, so that their
     * automation calls can wait for work done there.
     */
    public class AutomationThread extends Thread {
        private final Object[] scripts;

        AutomationThread(Object[] scripts) {
            super("AutomationThread");
            this.scripts = scripts;
        }

        @Override
        public void run() {
            importScripts(scripts);
        }

        /** Ends the automation context: the thread is interrupted and no longer the session's. */
        public void endContext() {
            if (automationThread == this) {
                automationThread = null;
            }
            interrupt();
        }
    }

    /** How automation runs: PLAYBACK while automation is on (test scripts act on the app). */
    public enum AUTOMATION_MODE {
        NONE, PLAYBACK
    }

    public static AUTOMATION_MODE isAutomationEnabled() {
        return KonyMain.automationEnabled && KonyApplication.automationEnabled ? AUTOMATION_MODE.PLAYBACK : AUTOMATION_MODE.NONE;
    }

    /** Set when the test results are also reported to the automation server (afwsclient). */
    public static boolean jasmineReporting = false;

    /** The ids of the timers the test scripts scheduled (kony.automation.scheduleTimer). */
    public final List<String> scheduledTimerIds = new ArrayList<String>();

    /** The test run's status as the reporter gives it; nothing here reads it back. */
    public void setJasmineStatus(String status) {
    }

    /** Connects the automation client to the test server's WebSocket at host:port (waits up to 10 s). */
    public void connectClient(String host, int port, LuaTable config) {
        automationConfig = config;
        try {
            if (!WebSocketSession.connect(new URI("ws://" + host + ":" + port), 10000)) {
                KonyApplication.getLogger().log(2, "AutomationManager", "No automation server at " + host + ":" + port);
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "AutomationManager", "Automation client not started: " + e);
        }
    }

    /** Whether script errors in the automation context are reported to the debugger. */
    public void setJSDebuggingEnabled(boolean enable) {
        jsDebugging = enable;
    }

    /** Runs the named script files of the app, in order, as importScripts does. */
    public void importScripts(Object[] files) {
        for (Object file : files) {
            if (file instanceof String) {
                ((KonyJavaScriptVM) KonyMain.getScriptVM()).runScript("require", (String) file, new KonyJavaScriptVM.RequireCallback() {
                    @Override
                    public void onResult(String statusMsg, int statusCode, KonyJSException expObj) {
                        if (expObj != null) {
                            KonyApplication.getLogger().log(2, "AutomationManager", "Script failed: " + statusMsg);
                        }
                    }
                });
            }
        }
    }

    public WebSocketClient getWebSocketClient() {
        return WebSocketSession.getClient();
    }

    public LuaTable getAutomationConfig() {
        return automationConfig;
    }

    /** Records a user action on a widget (a list's scroll or row action) with its info. */
    public void recordAction(HashMap<String, ?> action, LuaWidget widget, Object widgetInfo) {
        recordAction(new HashMap<String, Object>(action), widget, widgetInfo, null);
    }

    /** The widget path (a list row's id) the last recorded widget UUID was made for. */
    public static String lastPath = "";
}
