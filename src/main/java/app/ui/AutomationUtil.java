package app.ui;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

/**
 * Blocking helpers for automation threads. Every wait polls at 500 ms intervals.
 */
public class AutomationUtil {

    private static final Object LOCK = new Object();
    
    /**
     * An interrupt is logged and swallowed, so the sleep ends early and the thread's interrupt
     * flag is left cleared.
     */
    public static void sleepFor(int time) {
        try {
            Thread.sleep(time);
        } catch (final InterruptedException exp) {
        	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
        }
    }
    
    /**
     * This method checks whether current root view is ready to interact.
     * 
     * @param form
     *            - id of the form
     * @param app
     *            - name of the app
     * @return boolean - returns true if the current root view is ready to
     *         interact, false otherwise.
     */
    private static boolean isRootViewReady(final String form, final String app) {
        // A null form is never ready. App name, form id and window attachment must all match.
        if (form != null) {
            try {
                if (com.solvavo.api.ui.FormWidget.Z() == null) {
                    return false;
                }
                Object formApp = com.solvavo.api.ui.FormWidget.Z().getTable(LuaWidget.ATTR_APP_NAME);
                if (!(formApp == com.solvavo.vm.LuaNil.nil ? "" : formApp.toString()).equals(app)) {
                    return false;
                }
                if (!com.solvavo.api.ui.FormWidget.Z().getID().equals(form)) {
                    return false;
                }
                if (com.solvavo.api.ui.FormWidget.Z().getViewForAutomation().isAttachedToWindow()) {
                    return true;
                }
            } catch (final Exception exp) {
            	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
            }
        }
        return false;
    }

    /**
     * No timeout. It only returns once the list is non-empty or the sleeping thread is
     * interrupted.
     */
    public static void waitForWidgets() {
        // A sleep between successive calls to avoid the CPU cycles.
        try {
            while (com.solvavo.api.ui.AlertWidget.openAlerts.size() == 0) {
                Thread.sleep(500L);
            }
        } catch (final InterruptedException exp) {
        	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
        }
    }

    /**
     * The result is read from the list itself, not from the worker, so it reflects the list at the
     * moment this thread resumes.
     */
    public static boolean waitForWidgetsTimeout(final long timeOut) {
        final Thread thread;
        try {
            // Holding LOCK while starting the worker means its notify cannot run before wait has
            // released the lock.
            synchronized (LOCK) {
                thread = new Thread() {

                    @Override
                    public void run() {
                        // Waits without LOCK: the caller must get it back when its wait times out.
                        waitForWidgets();
                        synchronized (LOCK) {
                            // An interrupted worker (its wait timed out) wakes no later wait.
                            if (com.solvavo.api.ui.AlertWidget.openAlerts.size() != 0) {
                                LOCK.notify();
                            }
                        }
                    }
                };
                thread.start();
                LOCK.wait(timeOut);
                thread.interrupt();

                return (com.solvavo.api.ui.AlertWidget.openAlerts.size() != 0);
            }
        } catch (final InterruptedException exp) {
            exp.printStackTrace();
            return false;
        }
    }

    /**
     * Polls with no timeout until the widget reports its animation is done.
     */
    public static void waitForAnimation(final Object[] segObjectPath) {
        final LuaWidget widget = AutomationUtil2.findWidget(segObjectPath);
        while (!widget.animationIsDone) {
            try {
                Thread.sleep(500L);
            } catch (final InterruptedException exp) {
            	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
            }
        }
    }

	/**
	 * Returns true only if every path entry becomes shown, in order, before timeOut. A bracketed
	 * segment path is first reduced to the widget names of its first part.
	 */
	public static boolean waitForWidgetPath(Object[] _path, final long timeOut) {

        final int bracketIndex = AutomationUtil2.findBracketIndex((String[]) _path);
        if (bracketIndex != -1) {
            final Object[] path = AutomationUtil2.parseSegmentPath((String[]) _path, bracketIndex);
            _path = AutomationUtil2.getWidgetNames(path[0]);
        }

        final Object[] finalWidgets = _path;
        // A one-element array lets the anonymous thread write a result this method can read after
        // join.
        final Boolean[] resultstatus = new Boolean[1];
        resultstatus[0] = false;
        if (finalWidgets != null) {
            final String rootViewXpath = (String) finalWidgets[0];

            final String rootViewId = (String) AutomationUtil2.fetchFormId((String) finalWidgets[0]);
            final ArrayList<Object> widgetList = new ArrayList<Object>();
            try {
                final Thread waitThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            for (int index = 0; index < finalWidgets.length; index++) {
                                // Reset per entry, so only the last entry being found can leave
                                // true behind.
                                resultstatus[0] = false;
                                widgetList.add(finalWidgets[index]);
                                LuaWidget widgettofind = null;
                                // appName is only used for the root check. For later entries form
                                // is null, so the app is ignored.
                                String appName = "";
                                while (!isInterrupted()) {

                                    // The first path entry is the root view, so only its readiness is checked.
                                    if (index == 0) {
                                        appName = AutomationUtil2.getAppNameFromPath(rootViewXpath);
                                        if (!isWidgetShown(widgettofind, rootViewId, appName)) {
                                            Thread.sleep(500L);
                                            continue;
                                        }
                                        if (index == (finalWidgets.length - 1)) {
                                            resultstatus[0] = true;
                                        }
                                        break;
                                    }
                                    try {
                                        // A failed lookup counts as "not there yet" and the loop
                                        // keeps polling.
                                        widgettofind = (LuaWidget) AutomationUtil2.findWidgetFromList(widgetList);
                                    } catch (final Exception exp) {
                                        widgettofind = null;
                                    }
                                    if (!isWidgetShown(widgettofind, null, appName)) {
                                        Thread.sleep(500L);
                                        continue;
                                    }
                                    if (index == (finalWidgets.length - 1)) {
                                        resultstatus[0] = true;

                                    }

                                    break;
                                }

                                // Covers an interrupt that lands outside sleep; an interrupt
                                // during sleep goes to the catch block.
                                if (isInterrupted()) {
                                    break;
                                }

                            }

                        } catch (final InterruptedException exp) {
                        	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
                        }

                    }

                };

                waitThread.start();
                waitThread.join(timeOut);
                // A worker still polling after the timeout is interrupted so it stops; the result
                // stays false.
                if (waitThread.isAlive()) {
                    if (!waitThread.isInterrupted()) {
                        waitThread.interrupt();
                    }
                }
            } catch (final Exception exp) {
            	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));

            }
        }
        return resultstatus[0];
    }
	
	/**
	 * Checks whether the root view, or otherwise the given widget, is shown
	 * and ready for interaction.
	 * 
	 * @param currtosearch
	 *            - widget to search
	 * @param form
	 *            - id of the form; if not null the root view is checked
	 * @param app
	 *            - name of the app
	 * @return boolean if the widget is ready to perform any interaction.
	 */
	private static boolean isWidgetShown(final LuaWidget currtosearch,
			final String form, final String app) {

		// With a form id the root view is checked and the widget argument is ignored.
		if (form != null) {
			return isRootViewReady(form, app);
		} else {
			if (currtosearch != null) {
				if (currtosearch.getWidget() != null
						&& currtosearch.getWidget().isShown()
						&& currtosearch.getWidget().isAttachedToWindow()) {
					// The == test on the interned string works because string literals are
					// interned. Map widgets also need their map loaded (MapWidget.mapLoaded).
					if (currtosearch.getType().intern() == "Map") {
						if (((com.solvavo.api.ui.MapWidget) currtosearch).mapLoaded) {
							return true;
						} else {
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}
    
    public static boolean isAppActive() {
        if(LoadingScreen.getInstance().isShowing()){
            return true;
        }
        return false;
    }

    /**
     * True once the app stops being active within timeOut. False if it is still active when the
     * join returns.
     */
    public static boolean waitForAppExit(final long timeOut) {
        final Boolean[] resultstatus = new Boolean[1];
        resultstatus[0] = false;
        try {
            final Thread waitThread = new Thread() {

                @Override
                public void run() {
                    try {
                        resultstatus[0] = false;
                        while (!isInterrupted()) {
                            if (!isAppActive()) {
                                resultstatus[0] = true;
                                break;
                            }
                            Thread.sleep(500L);
                        }

                    } catch (final InterruptedException exp) {
                    	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
                    }

                }

            };

            waitThread.start();
            waitThread.join(timeOut);
            if (waitThread.isAlive()) {
                if (!waitThread.isInterrupted()) {
                    waitThread.interrupt();
                }
            }
        } catch (final Exception exp) {
        	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
        }

        return resultstatus[0];
    }

}
