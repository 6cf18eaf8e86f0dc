/*
 * Helpers for UI test automation. Blocking waits poll widget, alert, animation and app state every
 * 500 ms on worker threads, bounded by a caller timeout. Widget and form lookups post a runnable
 * to the script VM handler that calls a script global, then block on WIDGET_LOCK until it
 * notifies. Segment paths with [section,row] indexes are parsed into tables. Widget paths are
 * built back from a widget toward its form, and text is read from files or over HTTP. Screen size
 * and density are read once when the class loads.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.UserWidgetWrapper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import app.ui.SegmentWidget.SectionInfo;

public class AutomationUtil {

    /**
     * Pairs the caller of waitForWidgetsTimeout with its worker thread; separate from WIDGET_LOCK.
     */
    private static final Object LOCK = new Object();
    
    /**
     * An interrupt is logged and swallowed, and sleep clears the interrupt flag when it throws.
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
        // A null form returns false. Ready means a current form exists, its app name equals app (a
        // nil app name compares as ""), its id equals form, and its automation view is attached to
        // a window. Any exception counts as not ready.
        if (form != null) {
            try {
                if (com.solvavo.api.ui.FormWidget.getCurrent() == null) {
                    return false;
                }
                Object formApp = com.solvavo.api.ui.FormWidget.getCurrent().getTable(LuaWidget.ATTR_APP_NAME);
                if (!(formApp == com.solvavo.vm.LuaNil.nil ? "" : formApp.toString()).equals(app)) {
                    return false;
                }
                if (!com.solvavo.api.ui.FormWidget.getCurrent().getID().equals(form)) {
                    return false;
                }
                if (com.solvavo.api.ui.FormWidget.getCurrent().getViewForAutomation().isAttachedToWindow()) {
                    return true;
                }
            } catch (final Exception exp) {
            	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
            }
        }
        return false;
    }

    public static void waitForWidgets() {
        // A sleep between successive calls to avoid the CPU cycles.
        try {
            // Blocks with no limit of its own until at least one alert is open; only an interrupt
            // ends it early.
            while (com.solvavo.api.ui.AlertWidget.openAlerts.size() == 0) {
                Thread.sleep(500L);
            }
        } catch (final InterruptedException exp) {
        	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
        }
    }

    /**
     * Runs waitForWidgets on a worker and waits on LOCK for up to timeOut ms; a timeOut of 0 means
     * no limit, as in Object.wait. Whether woken or timed out, it returns whether an alert is open
     * at that moment. The caller holds LOCK from before start() until wait() releases it, so the
     * worker's notify cannot be lost.
     */
    public static boolean waitForWidgetsTimeout(final long timeOut) {
        final Thread thread;
        try {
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
                // Ends the worker's polling after both a notify and a timeout.
                thread.interrupt();

                return (com.solvavo.api.ui.AlertWidget.openAlerts.size() != 0);
            }
        } catch (final InterruptedException exp) {
            exp.printStackTrace();
            return false;
        }
    }

    public static void waitForAnimation(final Object[] segObjectPath) {
        // findWidget throws first if the path does not resolve. After that the loop has no time
        // limit and checks animationIsDone every 500 ms.
        final LuaWidget widget = findWidget(segObjectPath);
        while (!widget.animationIsDone) {
            try {
                Thread.sleep(500L);
            } catch (final InterruptedException exp) {
            	KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(exp));
            }
        }
    }

	/**
	 * Returns true only if every path entry is found shown before timeOut ms pass. Entry 0 is
	 * checked through the root view checks. Each later entry is checked by a script lookup of the
	 * path prefix up to it, polled every 500 ms. For ["frm","seg[0,1]","lbl"] only ["frm","seg"]
	 * is waited on, because getWidgetNames reads the first table from parseSegmentPath.
	 */
	public static boolean waitForWidgetPath(Object[] _path, final long timeOut) {

        final int bracketIndex = findBracketIndex((String[]) _path);
        if (bracketIndex != -1) {
            final Object[] path = parseSegmentPath((String[]) _path, bracketIndex);
            _path = getWidgetNames(path[0]);
        }

        final Object[] finalWidgets = _path;
        // A one-element array lets the worker write a result that the caller reads after join.
        final Boolean[] resultstatus = new Boolean[1];
        resultstatus[0] = false;
        if (finalWidgets != null) {
            final String rootViewXpath = (String) finalWidgets[0];

            // The id comes from the script global _getFormId. If it is null, isWidgetShown gets a
            // null form and a null widget and returns false, so polling runs until the timeout.
            final String rootViewId = (String) fetchFormId((String) finalWidgets[0]);
            final ArrayList<Object> widgetList = new ArrayList<Object>();
            try {
                final Thread waitThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            for (int index = 0; index < finalWidgets.length; index++) {
                                resultstatus[0] = false;
                                // widgetList grows by one entry per step, so each lookup covers
                                // the path prefix up to the current entry.
                                widgetList.add(finalWidgets[index]);
                                LuaWidget widgettofind = null;
                                String appName = "";
                                while (!isInterrupted()) {

                                    // The first path entry is the root view, so only its readiness is checked.
                                    if (index == 0) {
                                        appName = getAppNameFromPath(rootViewXpath);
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
                                        // Lookup failures, including a LuaError built from a
                                        // script error table, count as not found yet and are
                                        // retried.
                                        widgettofind = (LuaWidget) findWidgetFromList(widgetList);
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
                // Waits at most timeOut ms and interrupts a worker that is still running. The
                // result is whatever the worker last set, which is true only after the last entry
                // was found.
                waitThread.join(timeOut);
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

		// A non-null form selects the root view check and ignores currtosearch.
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
        // The app counts as active while the loading screen is showing.
        if(LoadingScreen.getInstance().isShowing()){
            return true;
        }
        return false;
    }

    /**
     * Polls isAppActive every 500 ms on a worker for up to timeOut ms. It returns true once the
     * loading screen is no longer showing, and false on timeout or interrupt.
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



	/**
	 * Pairs each posted script lookup with the caller waiting for its result, so
	 * fetchWidgetInstance and fetchFormId calls run one at a time.
	 */
	private static final Object WIDGET_LOCK = new Object();

	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static float density = 1.0f;

	/**
	 * Per-widget wait limit in ms used by findWidget; changed through setTimeout.
	 */
	private static int timeout = 500;

	static {

		// Read once at class load from the app context's display metrics; getPlatformFolder uses
		// them.
		screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
		density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

	}

	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A labelRes of 0 means the label is a literal string, so nonLocalizedLabel is used.
		// Otherwise the string resource is looked up.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * used to set timeout for jasmine
	 */
	public static void setTimeout(int timeout1) {
		timeout = timeout1;
	}

	/**
	 * gets the timeout for jasmine
	 */
	public static int getTimeout() {
		return timeout;
	}

	public static String[] getWidgetNames(Object widget) {
		// Reads the table's list part in order and converts each entry with toString; a table
		// {"frm","seg"} gives ["frm","seg"].
		Vector<Object> widgetList = ((LuaTable) widget).list;
		String[] widgets = new String[widgetList.size()];
		for (int i = 0; i < widgetList.size(); i++) {
			widgets[i] = widgetList.get(i).toString();
		}
		return widgets;
	}

	/**
	 * Takes either a widget object followed by child keys, or a string path. In the object form
	 * each child is fetched by key from the previous widget and polled every 500 ms until shown
	 * and attached, throwing error 201 once timeout ms pass. With the default of 500 ms that
	 * allows one or two polls. A string path goes through the script lookup. Any other first
	 * element throws 203, and a null result, including for null or empty args, throws 201.
	 */
	public static LuaWidget findWidget(Object[] args) {
		LuaWidget reqWidget = null;
		if (args != null && args.length > 0) {

			if (args[0] instanceof LuaParentWidget) {
				reqWidget = (LuaParentWidget) args[0];
				for (int i = 1; i < args.length; i++) {
					// Wait until the widget is actually displayed on screen.
					LuaWidget tempWidget = (LuaWidget) reqWidget.getTable(args[i]);
					long deadline = System.currentTimeMillis() + timeout;

					while (tempWidget.getWidget() == null || (!tempWidget.getWidget().isShown() || !tempWidget.getWidget().isAttachedToWindow())) {
						if (System.currentTimeMillis() > deadline) {
							throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath.");
						}
						try {
							// Polls every 500 ms until the jasmine timeout has passed.
							Thread.sleep(500);
						} catch (InterruptedException iE) {
							// Restores the interrupt flag that the catch cleared, then reports
							// failure.
							Thread.currentThread().interrupt();
							throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath.");
						}
					}

					reqWidget = tempWidget;
				}
			} else if (args[0] instanceof String) {
				reqWidget = (LuaWidget) fetchWidgetInstance(args);
			} else {
				throw new LuaError(203, "Jasmine Exception", "Invalid type of argument");
			}

		}

		if (reqWidget == null) {
			throw new LuaError(201, "Jasmine Exception", "The widget could not be found at the widgetpath. If "
					+ "the widgetpath is right, try using waitFor API before performing widget actions.");
		} else {
			return reqWidget;
		}

	}

	public static Object findWidgetFromList(ArrayList<Object> widgetList) {
		Object[] widgetPath = widgetList.toArray(new Object[widgetList.size()]);
		return fetchWidgetInstance(widgetPath);
	}

	/**
	 * Posts a runnable to the VM handler that calls the script global _getWidgetInstance with the
	 * path copied into a vector, then blocks until that runnable notifies. A LuaWidget result is
	 * returned. A table result is read as an error with errorCode and errorMsg and thrown as a
	 * LuaError. Anything else, including a missing script function, gives null.
	 */
	public static Object fetchWidgetInstance(Object[] widgetPath) {
		final Object[] widgetRef = new Object[1];
		try {
			// The caller takes WIDGET_LOCK before posting, so the runnable cannot notify before wait()
			// starts; wait() releases WIDGET_LOCK so the runnable can enter and fill widgetRef.
			synchronized (WIDGET_LOCK) {

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						synchronized (WIDGET_LOCK) {
							Function f = (Function) ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal("_getWidgetInstance");
							if (f != null) {
								try {
									long jsCallback = f.getJSCallback();
									Object[] args = new Object[1];
									args[0] = MvcUtils.copyToVector(widgetPath);
									Object[] tempObject = f.call(jsCallback, args, 0L);
									if (tempObject != null && tempObject.length > 0) {
										widgetRef[0] = tempObject[0];
									}
								} catch (Exception e) {
									KonyApplication.getLogger().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									WIDGET_LOCK.notify();
								}
							}
							WIDGET_LOCK.notify();
						}
					}
				};

				KonyMain.getVmHandlerHolder().post(runnable);
				// If this wait is interrupted, the flag is restored and widgetRef may still be
				// empty, in which case null is returned.
				WIDGET_LOCK.wait();

			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
			Thread.currentThread().interrupt();
		}

		if (widgetRef[0] instanceof LuaWidget) {
			return widgetRef[0];
		} else if (widgetRef[0] instanceof LuaTable) {
			LuaTable errorTable = (LuaTable) widgetRef[0];
			throw new LuaError(((Double) errorTable.getTable("errorCode")).intValue(), "Jasmine Exception", errorTable.getTable("errorMsg")
					.toString());
		} else {
			return null;
		}

	}

	/**
	 * Uses the same post-and-wait pattern as fetchWidgetInstance: calls _getFormId with the path
	 * string and returns its first result unchanged, or null.
	 */
	public static Object fetchFormId(String formPath) {
		final Object[] widgetRef = new Object[1];
		try {
			synchronized (WIDGET_LOCK) {

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						synchronized (WIDGET_LOCK) {
							Function f = (Function) ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal("_getFormId");
							if (f != null) {
								try {
									long jsCallback = f.getJSCallback();
									Object[] args = new Object[1];
									args[0] = formPath;
									Object[] tempObject = f.call(jsCallback, args, 0L);
									if (tempObject != null && tempObject.length > 0) {
										widgetRef[0] = tempObject[0];
									}
								} catch (Exception e) {
									KonyApplication.getLogger().log(2, "KonyAutomationUtil", Log.getStackTraceString(e));
									WIDGET_LOCK.notify();
								}
							}
							WIDGET_LOCK.notify();
						}
					}
				};

				KonyMain.getVmHandlerHolder().post(runnable);
				WIDGET_LOCK.wait();

			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
			Thread.currentThread().interrupt();
		}

		return widgetRef[0];

	}

	public static String getAppNameFromPath(String formPath) {
		String appName = "";
		// The app name is taken from the path only for exactly two segments, e.g. "myApp/frmHome"
		// gives "myApp". Otherwise it falls back to the shown form's appName, or to "" if there is
		// none.
		if (formPath.split("/").length == 2) {
			appName = formPath.split("/")[formPath.split("/").length - 2];
		} else if (FormWidget.getCurrent() != null && FormWidget.getCurrent().getTable(LuaWidget.ATTR_APP_NAME) != LuaNil.nil) {
			appName = FormWidget.getCurrent().getTable(LuaWidget.ATTR_APP_NAME).toString();
		}

		return appName;

	}

	/**
	 * Finds the first entry containing "[", the segment entry that carries a row index, or returns
	 * -1 if there is none.
	 */
	public static int findBracketIndex(String[] widgetPath) {
		for (int i = 0; i < widgetPath.length; i++) {
			if (widgetPath[i].contains("[")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Splits a path at the segment entry into three tables: the entries up to and including the
	 * segment name, the one or two row numbers, and the entries after it. For
	 * ["frm","seg[1,2]","lbl"] with index 1 this gives ["frm","seg"], [1.0, 2.0] and ["lbl"]. More
	 * than two numbers, a negative number, or text that is not a number throws error 207.
	 */
	public static Object[] parseSegmentPath(String[] widgetPath, int index) {
		int i = 0;
		Object[] result = new Object[3];
		LuaTable segPath = new LuaTable();
		LuaTable rowInfo = new LuaTable();
		LuaTable list = new LuaTable();
		for (i = 0; i < index; i++) {
			segPath.add(widgetPath[i]);
		}

		String[] items = widgetPath[i].split("\\[");
		segPath.add(items[0]);
		result[0] = segPath;
		String rowPart = items[1].split("\\]")[0];

		String[] rows = rowPart.split("\\,");
		if (rows.length > 2 || rows.length < 1) {
			throw new LuaError(207, "Jasmine Exception", "Invalid number of arguments passed for segment row index");
		}

		for (int k = 0; k < rows.length; k++) {
			try {
				Double newValue = Double.parseDouble(rows[k]);
				if (newValue < 0) {
					throw new LuaError(207, "Jasmine Exception",
							"Invalid row info found. Excepted integer type for section and row index.");
				}
				rowInfo.add(newValue);
			} catch (NumberFormatException n) {
				throw new LuaError(207, "Jasmine Exception",
						"Invalid row info found. Excepted integer type for section and row index.");
			}
		}

		int j = 0;
		result[1] = rowInfo;

		i++;

		while (i < widgetPath.length) {
			list.add(widgetPath[i]);
			i++;
			j++;
		}

		result[2] = list;
		return result;
	}

	/**
	 * Turns a section and row into a flat row index by adding the row counts of all earlier
	 * sections. With section sizes [3, 2], section 1 row 1 gives 3 + 1 = 4. A row at or beyond its
	 * section's row count returns -1.
	 */
	public static int computeRowOffset(Vector<SectionInfo> sectionData, int section, int row) {
		int finalOffset = 0;

		for (int i = 0; i < sectionData.size(); i++) {
			if (i < section) {
				finalOffset = finalOffset + sectionData.get(i).getRows().size();
			} else {
				break;
			}
		}

		if ((sectionData.get(section) != null) && (sectionData.get(section).getRows().size() > row)) {
			finalOffset = finalOffset + row;
		} else {
			return -1;
		}

		return finalOffset;

	}

	/**
	 * Returns the chain from the form down to widget, e.g. [form, container, widget].
	 */
	public static ArrayList<LuaWidget> getViewHierarchy(LuaWidget widget) {
		ArrayList<LuaWidget> viewHierarchy = new ArrayList<LuaWidget>();
		// Every widget must have a form ancestor. A null parent on the way throws
		// NullPointerException.
		while (!(widget instanceof FormWidget)) {
			viewHierarchy.add(widget);
			widget = widget.getParent();
		}
		viewHierarchy.add(widget);
		Collections.reverse(viewHierarchy);
		return viewHierarchy;
	}

	public static boolean isAutomationEnabled() {
		// Requires both the KonyMain and the KonyApplication automation flags.
		if (KonyMain.automationEnabled && KonyApplication.automationEnabled) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isFetchingWidgetPath() {
		if (isAutomationEnabled()) {
			// The mode is consulted only when automation is enabled.
			if (AutomationManager.getMode() == AutomationManager.AutomationMode.FETCH_WIDGET_PATH) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public static boolean isBlockingDuringFetch() {
		if (isAutomationEnabled()) {
			// Like isFetchingWidgetPath, but for the blocking mode.
			if (AutomationManager.getMode() == AutomationManager.AutomationMode.BLOCK_DURING_FETCHWIDGETPATH) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isAutomationActive() {
		// True in either of the two fetch-path modes.
		if (isFetchingWidgetPath() || isBlockingDuringFetch()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a path table with the form id first and the starting widget's id last. A label placed
	 * directly in form "frm" gives ["frm","lbl"], and a null widget gives null.
	 */
	public static LuaTable buildWidgetPath(LuaWidget widget) {
		ArrayList<String> widgetHierarchy = new ArrayList<String>();
		if (widget == null) {
			return null;
		}
		// The starting widget is always recorded once. Above it, only path containers or owners,
		// SegmentUI2 recycler or pager segments, and component wrappers are kept.
		boolean leafWidgetObtained = true;
		while (!(widget instanceof FormWidget)) {
			if (widget instanceof LuaParentWidget) {
				if (widget instanceof AppLevelContainer) {
					if (((AppLevelContainer) widget).isFromAppLevelWidget() || ((AppLevelContainer) widget).componentReference != null) {
						widgetHierarchy.add(widget.getID());
						leafWidgetObtained = false;
					}
				}
			} else if (widget.getType().intern() == "SegmentUI2"
					&& ((widget instanceof RecyclerSegUI) || (widget instanceof PagerWidget))) {
				String identifier = widget.getID();
				widgetHierarchy.add(identifier);
				leafWidgetObtained = false;
			} else if ((widget instanceof UserWidgetWrapper)) {
				widgetHierarchy.add(widget.getID());
				leafWidgetObtained = false;
			}

			if (leafWidgetObtained) {
				widgetHierarchy.add(widget.getID());
				leafWidgetObtained = false;
			}
			widget = widget.getParent();
		}
		// The form's id is appended last, then the list is reversed so the path runs root first.
		widgetHierarchy.add(widget.getID());
		LuaTable widgetPath = new LuaTable();
		for (int i = widgetHierarchy.size() - 1; i >= 0; i--) {
			widgetPath.add(widgetHierarchy.get(i));
		}
		return widgetPath;
	}

	public static String getPlatformFolder() {
		String platformFolder = "Mobile/";
		// Uses the height only. For example, 2560 px at density 3.0 gives 2560 / 480 ≈ 5.3 inches,
		// so "Mobile/" is returned; anything above 6 inches gives "Tablet/".
		double screenInches = screenHeight / (density * 160);

		if (screenInches > 6) {
			platformFolder = "Tablet/";
		}
		return platformFolder;
	}

	/**
	 * Returns the file's text, or null if the file does not exist or reading fails.
	 */
	public static String readFileContent(String fileURL) {
		KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Entry of getContentFromFile API");
		FileHandle konyFile = null;
		String resultString = null;
		try {
			konyFile = new FileHandle(fileURL, 0L);
			if (konyFile.exists()) {
				RawBytes fileData = konyFile.readBytes();
				resultString = fileData.readText();
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAutomationUtil", "Unable to read pom file");
			KonyApplication.getLogger().log(2, "KonyAutomationUtil", e.getMessage());
		}
		KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Exit of getContentFromFile API");
		return resultString;

	}

	/**
	 * Sends a GET with a 10 s connect timeout. Lines are joined with their line breaks dropped, so
	 * "a\nb" comes back as "ab". A non-200 status or any exception returns null, and the finally
	 * block closes the reader and disconnects in every case.
	 */
	public static String readHttpContent(String urlString) {
		BufferedReader reader = null;
		HttpURLConnection con = null;
		KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Entry of getContentFromHttp API");
		StringBuilder stringBuilder = new StringBuilder();
		try {
			URL url = new URL(urlString);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			con.connect();
			int statusCode = con.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {

				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				reader.close();
				return stringBuilder.toString();
			} else {
				KonyApplication.getLogger().log(2, "KonyAutomationUtil", "Unable to read content from http request");
			}

		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAutomationUtil", "Unable to read content from http request");
			KonyApplication.getLogger().log(2, "KonyAutomationUtil", e.getMessage());

		} finally {
			CommonUtil.closeQuietly(reader);
			if (con != null) {
				con.disconnect();
			}
		}
		KonyApplication.getLogger().log(0, "KonyAutomationUtil", "Exit of getContentFromFile API");
		return null;

	}
}
