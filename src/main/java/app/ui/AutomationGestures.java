package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.FormView;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import ny0k.PullPushRefreshView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Runs automation gestures on the UI thread while the calling test thread blocks on syncLock until
 * the posted task calls notify().
 */
public class AutomationGestures {

	/**
	 * One lock shared by every method here, so only one gesture is in flight at a time. The caller
	 * holds it while posting, so the UI task cannot enter its block until wait() releases it, and
	 * notify() cannot come before wait().
	 */
	private static final Object	syncLock	= new Object();

	/**
	 * hold and drag path
	 * 
	 * @param widgetPath
	 *            , startPoint {x, y}, intermediate points = [{x1,y1}, {x2,y2}],
	 *            endPoint[x,y]
	 * @return void
	 */
	public static void dragPath(final Object[] widgetPath,
			final float[] startPoint, final Vector intermidiates,
			final float[] endPoint) {
		// The widget is looked up on the calling thread, before the lock is taken.
		final LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
		try {
			synchronized (syncLock) {
				// This will be executed as a part of UI thread
				final Runnable dragTask = new Runnable() {
					public void run() {
						synchronized (syncLock) {
							try {
							View reqWidget = luaWidget.getViewForAutomation();
							// For forms, the scroll target is w() of the automation view cast
							// to FormView.
							if (luaWidget instanceof FormWidget) {
								reqWidget = ((FormView) luaWidget
										.getViewForAutomation()).getScrollView();
							}
							// move intermediate points
							float startPointX = startPoint[0];
							float startPointY = startPoint[1];
							float endPointX, endPointY;
							// Each intermediate is a LuaTable whose list holds Double x and y.
							// Every delta is measured from startPoint, because startPointX/Y never
							// change. For example, start (0,0) with intermediates (0,50) and
							// (0,100) scrolls by 50 and then by 100.
							for (int i = 0; i < intermidiates.size(); i++) {
								final Vector intermidiate = ((LuaTable) intermidiates
										.get(i)).list;
								endPointX = ((Double) intermidiate.get(0))
										.floatValue();
								endPointY = ((Double) intermidiate.get(1))
										.floatValue();
								// Deltas are truncated to int, so 12.9 becomes 12.
								scrollByDelta(reqWidget, (int) (endPointX - startPointX),
										(int) (endPointY - startPointY));
							}
							// move end point
							endPointX = endPoint[0];
							endPointY = endPoint[1];
							scrollByDelta(reqWidget, (int) (endPointX - startPointX),
									(int) (endPointY - startPointY));
							} finally {
							// Wakes the waiting test thread, which resumes once this block exits
							// and releases the lock.
							syncLock.notify();// Notify the Testcase thread
							}
						}
					}
				};
				// The caller still holds syncLock here, so the task blocks until wait() below
				// releases it.
				KonyMain.postToUiThreadReportingErrors(dragTask);
				syncLock.wait();// Wait until the UI task notifies the
								// Testcase thread
			}
		} catch (InterruptedException iE) {
			// On interrupt the stack trace is printed and the method returns without error, even
			// if the task has not run.
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures on the calling thread reach the script as LuaError code 200.
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * scroll widget
	 * 
	 * @param widgetPath
	 *            , scroll direction
	 * @return void
	 */
	public static void scrollWidget(final Object[] widgetPath,
			final int scrollDirection) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
		try {
			synchronized (syncLock) {
				// This will be executed as a part of UI thread
				final Runnable scrollTask = new Runnable() {
					public void run() {
						synchronized (syncLock) {
							try {
							// A form's automation view is its root FormView, which holds its scroll view.
							View reqWidget = luaWidget.getViewForAutomation();
							if (reqWidget instanceof FormView) {
								reqWidget = ((FormView) luaWidget
										.getViewForAutomation()).getScrollView();
							}
							int scrollX = 0;
							int scrollY = 0;
							// scroll condition
							if (scrollDirection == 2) {
								scrollY = 100;
							} else if (scrollDirection == 1) {
								scrollY = -100;
							} else if (scrollDirection == 3) {
								scrollX = -100;
							} else if (scrollDirection == 4) {
								scrollX = 100;
							}
							scrollByDelta(reqWidget, scrollX, scrollY);
							} finally {
							syncLock.notify();// Notify the Testcase thread
							}
						}
					}
				};
				KonyMain.postToUiThreadReportingErrors(scrollTask);
				syncLock.wait();// Wait until the UI task notifies the
								// Testcase thread
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * can scroll widget
	 * 
	 * @param widgetPath
	 * @return single-element array holding whether the widget can scroll
	 */
	public static Object[] canScroll(final Object[] widgetPath,
			final int scrollDirection) {
		// The UI task fills this array. Its element stays null until the task runs, and becomes
		// false for anything that is not a CollapsibleScrollView.
		final Object[] canScroll = new Object[1];
		final LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
		try {
			synchronized (syncLock) {
				// This will be executed as a part of UI thread
				final Runnable scrollCheckTask = new Runnable() {
					public void run() {
						synchronized (syncLock) {
							try {
							View reqWidget = luaWidget.getViewForAutomation();
							if (reqWidget instanceof FormView) {
								reqWidget = ((FormView) luaWidget
										.getViewForAutomation()).getScrollView();
							} else if (reqWidget instanceof PullPushRefreshView) {
								reqWidget = ((PullPushRefreshView) reqWidget)
										.getContentView();
							}
							int currentScrollX = 0;
							int currentScrollY = 0;
							int childHeight = 0;
							int parentHeight = 0;
							int childWidth = 0;
							int parentWidth = 0;
							canScroll[0] = false;
							CollapsibleScrollView sv = null;
							if (reqWidget instanceof CollapsibleScrollView) {
								sv = (CollapsibleScrollView) reqWidget;
							}

							// Needs a first child. Example: child height 1000, parent 400, scrollY
							// 600 gives 400 + 600 = 1000, which is not below 1000, so direction 2
							// reports false.
							if (sv != null) {
								currentScrollX = sv.getScrollX();
								currentScrollY = sv.getScrollY();
								childHeight = sv.getChildAt(0)
										.getMeasuredHeight();
								parentHeight = sv.getMeasuredHeight();
								childWidth = sv.getChildAt(0)
										.getMeasuredWidth();
								parentWidth = sv.getMeasuredWidth();
								if (scrollDirection == 2) {
									if (parentHeight + currentScrollY < childHeight) {
										canScroll[0] = true;
									}
								} else if (scrollDirection == 1) {
									if (currentScrollY > 0) {
										canScroll[0] = true;
									}
								} else if (scrollDirection == 3) {
									if (currentScrollX > 0) {
										canScroll[0] = true;
									}
								} else if (scrollDirection == 4) {
									if (parentWidth + currentScrollX < childWidth) {
										canScroll[0] = true;
									}
								}
							}
							} finally {
							syncLock.notify();// Notify the Testcase thread
							}
						}
					}
				};
				KonyMain.postToUiThreadReportingErrors(scrollCheckTask);
				syncLock.wait();// Wait until the UI task notifies the
								// Testcase thread
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		// If the wait was interrupted before the task ran, the element is still null.
		return canScroll;
	}

	/**
	 * focus widget hierarchy
	 * 
	 * @param widgetPath
	 * @return void
	 */
	public static void focusHierarchy(final Object[] widgetPath) {
		// Each container in the chain brings the next element into view. The loop stops at size -
		// 1, so the last element is only ever a target. A chain of 0 or 1 elements does nothing.
		final LuaWidget luaWidget = AutomationUtil.findWidget(widgetPath);
		final ArrayList<LuaWidget> viewHierarchy = AutomationUtil
				.getViewHierarchy(luaWidget);
		try {
			synchronized (syncLock) {
				// This will be executed as a part of UI thread
				final Runnable focusTask = new Runnable() {
					public void run() {
						synchronized (syncLock) {
							try {
							for (int i = 0; i < viewHierarchy.size() - 1; i++) {
								if (viewHierarchy.get(i) instanceof FormWidget) {
									FormView konyForm = (FormView) viewHierarchy
											.get(i)
											.getViewForAutomation();
									final ViewGroup formLayout = konyForm
											.getFormLayout();

									// FlexLayout forms scroll to the child's widget; other
									// forms scroll to the child itself (scrollToWidget).
									if (formLayout instanceof FlexLayout) {
										((FlexLayout) formLayout)
												.scrollToChild(
														((LuaWidget) viewHierarchy
																.get(i + 1))
																.getWidget(),
														true);
									} else {
										((FormWidget) viewHierarchy
												.get(i))
												.invokeApi("scrollToWidget", new Object[] { viewHierarchy
														.get(i + 1) });
									}
								} else if (viewHierarchy.get(i) instanceof AppLevelContainer) {
									((AppLevelContainer) viewHierarchy.get(i))
											.focusChild(viewHierarchy
													.get(i + 1),
													Boolean.valueOf(true));
								}
							}
							} finally {
							syncLock.notify();// Notify the Testcase thread
							}
						}
					}
				};
				KonyMain.postToUiThreadReportingErrors(focusTask);
				syncLock.wait();// Wait until the UI task notifies the
								// Testcase thread
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	/**
	 * Splits the line into intermidentCount equal steps and dispatches one ACTION_MOVE per step,
	 * all with the same downTime. Example: x from 0 to 100 with count 4 gives 25, 50, 75, 100. A
	 * count of 0 sends nothing.
	 */
	public static void dispatchMoveEvents(final View reqWidget,
			float startXPosition, float startYPosition, float endXPosition,
			float endYPosition, final int intermidentCount, final long downTime) {
		float xStep = (endXPosition - startXPosition) / intermidentCount; 
		float yStep = (endYPosition - startYPosition) / intermidentCount; 
		// A zero-length move sends no events.
		if(xStep == 0 && yStep == 0){
		  return;
		}
		for (int i = 0; i < intermidentCount; i++) {
			startXPosition += xStep;
			startYPosition += yStep;
			long eventTime = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_MOVE, startXPosition, startYPosition, 0);
			reqWidget.dispatchTouchEvent(event);
		}

	}

	/**
	 * Scrolls a CollapsibleScrollView, held directly or inside a PullPushRefreshView, by the delta,
	 * with its automationScroll flag set first; other views are left alone.
	 */
	private static void scrollByDelta(View view, int dx, int dy) {
		if (view instanceof PullPushRefreshView) {
			view = ((PullPushRefreshView) view).getContentView();
		}
		if (view instanceof CollapsibleScrollView) {
			((CollapsibleScrollView) view).automationScroll = true;
			((CollapsibleScrollView) view).scrollByDelta(dx, dy);
		}
	}
}
