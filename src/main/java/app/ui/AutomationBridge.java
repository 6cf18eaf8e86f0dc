/*
 * Lets automation code read widget state and search for widgets by running the work on another
 * thread and blocking until it is done. Each public method holds uiLock, posts a Runnable and then
 * waits on uiLock; the Runnable takes the same lock, fills a one-element result array and
 * notifies. Native view properties are read on the UI thread, while script calls run on the VM
 * handler thread. A script result that is a table with exceptionType "Jasmine" becomes a LuaError,
 * and other failures become LuaError code 200.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public class AutomationBridge {

	/**
	 * Shared monitor for all three methods. A caller holds it from posting until wait() releases
	 * it, so the posted Runnable cannot notify before the caller is waiting.
	 */
	private static final Object uiLock = new Object();

	/**
	 * Returns a one-element array holding the value of propertyRef for the widget at widgetPath.
	 * An unrecognised propertyRef leaves the element null.
	 */
	public static Object[] getViewProperty(final Object[] widgetPath, final String propertyRef) {
		final Object[] retVal = new Object[1];
		// The widget is looked up on the calling thread, before anything is posted.
		final LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
		try {
			synchronized (uiLock) {
				// The property is read on the UI thread; the caller waits until the runnable notifies it.
				KonyMain.postToUiThreadReportingErrors(new Runnable() {
					@Override
					public void run() {
						synchronized (uiLock) {
							try {
							View view = luaWidget.getViewForAutomation();
							if (propertyRef.equals("isVisible")) {
								retVal[0] = view.isShown();
							} else if (propertyRef.equals("isEnabled")) {
								retVal[0] = view.isEnabled();
							} else if (propertyRef.equals("isOffScreen")) {
								// The view counts as on screen when its rectangle overlaps the
								// screen at all. For example, x=-50 with width 40 gives
								// bottomRightX=-10, so it is off screen, while x=-30 gives 10 and
								// stays on screen.
								int[] viewCoordinates = new int[2];
								view.getLocationOnScreen(viewCoordinates);
								int topleftX = viewCoordinates[0];
								int topLeftY = viewCoordinates[1];
								int bottomRightX = topleftX + view.getMeasuredWidth();
								int bottomRightY = topLeftY + view.getMeasuredHeight();
								if (bottomRightX >= 0 && bottomRightY >= 0 && topleftX <= AutomationUtil.screenWidth && topLeftY <= AutomationUtil.screenHeight) {
									retVal[0] = false;
								} else {
									retVal[0] = true;
								}
							} else if (propertyRef.equals("actualHeight")) {
								retVal[0] = view.getMeasuredHeight();
							} else if (propertyRef.equals("actualWidth")) {
								retVal[0] = view.getMeasuredWidth();
							} else if (propertyRef.equals("padding")) {
								// Padding comes back as a table in left, top, right, bottom order.
								LuaTable paddingValues = new LuaTable();
								paddingValues.add(view.getPaddingLeft());
								paddingValues.add(view.getPaddingTop());
								paddingValues.add(view.getPaddingRight());
								paddingValues.add(view.getPaddingBottom());
								retVal[0] = paddingValues;
							} else if (propertyRef.equals("automationId")) {
								retVal[0] = view.getId();
							} else if (propertyRef.equals("opacity")) {
								retVal[0] = view.getAlpha();
							} else if (propertyRef.equals("viewCoordinates")) {
								int[] viewCoordinates = new int[2];
								view.getLocationOnScreen(viewCoordinates);
								int topleftX = viewCoordinates[0];
								int topLeftY = viewCoordinates[1];
								int bottomRightX = topleftX + view.getMeasuredWidth();
								int bottomRightY = topLeftY + view.getMeasuredHeight();
								// The result is {left, top, right, bottom} in screen pixels, with
								// right and bottom taken from the measured size.
								retVal[0] = new Object[] { topleftX, topLeftY, bottomRightX, bottomRightY };
							}
							} finally {
							// Notifying in finally wakes the waiting caller even when reading the
							// view throws; without it the caller would wait forever.
							uiLock.notify();
							}
						}
					}
				});
				uiLock.wait();
			}
		} catch (java.lang.InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, including one raised while posting, is rethrown as LuaError code
			// 200 carrying the exception text.
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		return retVal;
	}

	/**
	 * Asks the script function _getProperty for the value, running it on the VM handler thread.
	 * The widget path is passed as a vector copy along with propertyRef.
	 */
	public static Object[] getJsProperty(final Object[] widgetPath, final String propertyRef) {
		final Object[] property = new Object[1];
		try {
			synchronized (uiLock) {
				KonyMain.getVmHandlerHolder().post(new Runnable() {
					public void run() {
						synchronized (uiLock) {
							Object functionGlobal = ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal("_getProperty");
							// If the global is missing or is not a Function, nothing is called and
							// the result stays null.
							Function function = functionGlobal instanceof Function ? (Function) functionGlobal : null;
							if (function != null) {
								try {
									long jsCallback = function.getJSCallback();
									Object ret[] = function.call(jsCallback, new Object[] { MvcUtils.copyToVector(widgetPath), propertyRef }, 0);
									if (ret != null && ret.length > 0) {
										property[0] = ret[0];
									}
								} catch (Exception e) {
									KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
									uiLock.notify();
								}
							}
							uiLock.notify();
						}
					}
				});
				uiLock.wait();
			}
		} catch (java.lang.InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		// The script reports errors as a table. A table whose exceptionType is "Jasmine" becomes a
		// LuaError built from its errorCode (a Double, truncated to int) and its errorMsg.
		if (property[0] instanceof LuaTable) {
			LuaTable errorObj = (LuaTable) property[0];
			if (errorObj.getTable("exceptionType") != LuaNil.nil && errorObj.getTable("exceptionType").toString().equals("Jasmine"))
				throw new LuaError(((Double) errorObj.getTable("errorCode")).intValue(), "Jasmine Exception", errorObj.getTable("errorMsg").toString());
		}
		return property;
	}

	/**
	 * Calls _getWidgetsByFilter with the three arguments unchanged, then turns the widgets it
	 * returns into a table of widget paths.
	 */
	public static Object[] findWidgetsByFilter(final Object widget, final Object filter, final Object searchableWidgets) {
		final Object[] widgetresult = new Object[1];
		try {
			synchronized (uiLock) {
				KonyMain.getVmHandlerHolder().post(new Runnable() {
					public void run() {
						synchronized (uiLock) {
							Object functionGlobal = ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal("_getWidgetsByFilter");
							Function function = functionGlobal instanceof Function ? (Function) functionGlobal : null;
							if (function != null) {
								try {
									long jsCallback = function.getJSCallback();
									Object ret[] = function.call(jsCallback, new Object[] { widget, filter, searchableWidgets }, 0);
									if (ret != null && ret.length > 0) {
										widgetresult[0] = ret[0];
									}
								} catch (Exception e) {
									KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
									uiLock.notify();
								}
							}
							uiLock.notify();
						}
					}
				});
				uiLock.wait();
			}
		} catch (java.lang.InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		if (widgetresult[0] instanceof LuaTable) {
			LuaTable errorObj = (LuaTable) widgetresult[0];
			if (errorObj.getTable("exceptionType") != LuaNil.nil && errorObj.getTable("exceptionType").toString().equals("Jasmine"))
				throw new LuaError(((Double) errorObj.getTable("errorCode")).intValue(), "Jasmine Exception", errorObj.getTable("errorMsg").toString());
		}
		// A missing function, a failed script call or a result that is not a table all end here as
		// LuaError 200.
		if (!(widgetresult[0] instanceof LuaTable)) {
			throw new LuaError(200, "Jasmine Exception", "_getWidgetsByFilter returned no table");
		}
		java.util.Vector widgetList = ((LuaTable) widgetresult[0]).list;
		LuaTable widgetPath = new LuaTable(widgetList.size(), 0);
		// Entries that are not LuaWidget are skipped, so the path table can be shorter than the
		// returned list. For example, three entries of which one is a string give two paths.
		for (int i = 0; i < widgetList.size(); i++) {
			if (!(widgetList.get(i) instanceof LuaWidget)) {
				continue;
			}
			widgetPath.add(AutomationUtil.buildWidgetPath((LuaWidget) widgetList.get(i)));
		}
		widgetresult[0] = widgetPath;
		return widgetresult;
	}
}
