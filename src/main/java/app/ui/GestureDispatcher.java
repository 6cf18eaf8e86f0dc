/*
 * Replays gestures on a widget's registered handlers from automation input, without touch events.
 * Each public method resolves the widget with AutomationUtil.findWidget and posts a runnable under
 * the shared lock. The runnable looks up the controllers that a container widget registered for
 * the finger count, builds a LuaTable describing the gesture and queues a Message carrying the
 * handler closure to KonyMain.getVmThreadHandler(). The caller waits on the lock until the
 * runnable notifies it, then calls RunnableLatch.throwFailure; tap, swipe, long press and pan also
 * throw a LuaError when no controller had setup params for the gesture. Pan and scale replay a
 * start, a sequence of moves and an end with gestureState 1, 2 and 3, through
 * dispatchPanEvent/dispatchScroll and dispatchScaleInfo/dispatchPinch. Every message uses what 1
 * and the bundle keys key0 (widget), key1 (gesture info) and key2 (app context or null).
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.ScaleGestureHandler;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Vector;

/**
 * Replays gestures on a widget. Each public method finds the handlers registered for a finger
 * count and queues one message per dispatch through KonyMain.getVmThreadHandler(). The caller blocks until the
 * lookup has finished.
 */
public class GestureDispatcher {

	/**
	 * Static monitor shared by every public method: the caller waits on it, the posted runnable
	 * notifies it, and the same object is handed to RunnableLatch.postUnder and
	 * RunnableLatch.throwFailure.
	 */
	private static final Object lock = new Object();

	/**
	 * Same found/skip rules as swipe: a controller without long-press params (another gesture of
	 * the finger count) or handler is skipped. Gesture type 3.0 is sent.
	 */
	public static void longPress(final Object[] deviceWidget, final Double[] point, final int fingers) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(deviceWidget);
		// A one-element array, because the anonymous runnable can only capture effectively final
		// locals; it lets the runnable report whether any controller had setup params for this
		// gesture.
		final Boolean gestureFound[] = new Boolean[1];
		gestureFound[0] = false;
		try {
			// The caller holds the lock from posting until wait() releases it, so a runnable
			// running on another thread cannot enter its synchronized block and call notify()
			// before this thread is waiting.
			synchronized (lock) {
				RunnableLatch.postUnder(lock, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// Widgets that are not containers are skipped here, and fail the
							// gestureFound check afterwards.
							if (luaWidget instanceof LuaParentWidget) {
								// The view is read once, before the loop, and its size is used for
								// every controller's event.
								View requiredView = luaWidget.getWidget();
								// namespacing the gesture dispatch for
								// each fingers.
								SparseArray<ArGestureController> controllers = (SparseArray) ((LuaParentWidget) luaWidget).getGestureControllers().get(fingers);
								// A missing finger-count entry yields null, and the loop condition
								// then stops before the first pass, leaving gestureFound false.
								for (int i = 0; controllers != null && i < controllers.size(); i++) {
									ArGestureController controller = (ArGestureController) controllers.get(i);
									GestureListener gestureUtil = controller.listener;
									LuaTable longPressParams = (LuaTable) gestureUtil.params.get(GestureListener.LONG_PRESS);
									if (longPressParams == null) {
										continue;
									}
									// Found is set before the closure check, so a controller with
									// long-press params but no closure still prevents the error
									// below, even though it queues nothing.
									gestureFound[0] = true;
									Function closure = (Function) gestureUtil.closures.get(GestureListener.LONG_PRESS);
									if (closure == null) {
										continue;
									}
									LuaTable gestureInfo = new LuaTable();
									gestureInfo.setTable("gestureType", 3.0);
									gestureInfo.setTable("gesturesetUpParams", longPressParams);
									gestureInfo.setTable("gestureX", point[0]);
									gestureInfo.setTable("gestureY", point[1]);

									// Width and height are the view's current size in pixels, read
									// on the thread that runs this runnable.
									gestureInfo.setTable("widgetWidth", (double) requiredView.getWidth());
									gestureInfo.setTable("widgetHeight", (double) requiredView.getHeight());
									// Long press never consults the listener's container, so key2
									// is always null here.
									Serializable appContext = null;
									// sendMessage only queues the message, so the closure runs
									// later on the VM thread and may still be pending when the
									// caller unblocks.
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = gestureUtil.closures.get(GestureListener.LONG_PRESS);
									Bundle data = new Bundle(1);
									data.putSerializable("key0", luaWidget);
									data.putSerializable("key1", gestureInfo);
									data.putSerializable("key2", appContext);
									msg.setData(data);
									// Reported before queuing; for example, fingers 2 gives
									// "LONGPRESS_2".
									luaWidget.reportUIEvent("Gesture", "LONGPRESS"+"_"+fingers);
									KonyMain.getVmThreadHandler().sendMessage(msg);
								}
							}
							// Reached only after the controller loop ends normally, so the caller
							// resumes once every message for this gesture is queued.
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException iE) {
			// An interrupted wait is only logged; execution falls through to throwFailure and the
			// found check, where gestureFound may still be false.
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception raised while posting or waiting is rethrown as a LuaError
			// carrying the exception's text.
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		RunnableLatch.throwFailure(lock);
		// Read after wait() returns. The runnable wrote it while holding the lock, which this
		// thread then reacquired, so the write is visible here.
		if (!gestureFound[0]) {
			throw new LuaError(200, "jasmineException", "No gesture found matching the input gesture parameters");
		}
	}

	/**
	 * A controller without swipe params is skipped. The error is raised only if no controller had
	 * swipe params. Gesture type 2.0 is sent.
	 */
	public static void swipe(final Object[] deviceWidget, final Double[] point, final int fingers, final int swipeDirection) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(deviceWidget);
		final Boolean gestureFound[] = new Boolean[1];
		gestureFound[0] = false;
		try {
			synchronized (lock) {
				RunnableLatch.postUnder(lock, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget instanceof LuaParentWidget) {

								// namespacing the gesture dispatch for
								// each fingers.
								SparseArray<ArGestureController> controllers = (SparseArray) ((LuaParentWidget) luaWidget).getGestureControllers().get(fingers);
								// A non-container widget or a missing finger-count entry skips all
								// dispatching and leaves gestureFound false, so the error below is
								// thrown.
								if (controllers != null) {
									for (int i = 0; i < controllers.size(); i++) {
										ArGestureController controller = (ArGestureController) controllers.get(i);
										GestureListener gestureUtil = controller.listener;

										LuaTable swipeParams = (LuaTable) gestureUtil.params.get(GestureListener.SWIPE);
										if (swipeParams != null) {
											gestureFound[0] = true;
											Function closure = (Function) gestureUtil.closures.get(GestureListener.SWIPE);

											if (closure != null) {
												String direction = "";
												int flingDir = swipeDirection;
												// The name is used only for the report string. 1
												// maps to LEFT, 2 to RIGHT, 3 to TOP and 4 to
												// BOTTOM; any other value leaves it empty, so
												// fingers 1 with direction 7 reports "SWIPE_1_".
												if (flingDir == 1) {
													direction = "LEFT";
												} else if (flingDir == 2) {
													direction = "RIGHT";
												} else if (flingDir == 3) {
													direction = "TOP";
												} else if (flingDir == 4) {
													direction = "BOTTOM";
												}
												LuaTable gestureInfo = new LuaTable();
												gestureInfo.setTable("gestureType", 2.0);
												gestureInfo.setTable("gesturesetUpParams", swipeParams);
												// The handler receives the raw numeric direction,
												// for example 3.0, not its name.
												gestureInfo.setTable("swipeDirection", (double) flingDir);
												gestureInfo.setTable("gestureX", point[0]);
												gestureInfo.setTable("gestureY", point[1]);
												View iwidget = luaWidget.getWidget();
												gestureInfo.setTable("widgetWidth", (double) iwidget.getWidth());
												gestureInfo.setTable("widgetHeight", (double) iwidget.getHeight());
												Serializable appContext = null;

												// The app context comes from the listener's
												// container when one is set; otherwise key2 carries
												// null.
												if (gestureUtil.getContainer() != null) {
													AppLevelContainer container = (AppLevelContainer) gestureUtil.getContainer();
													appContext = container.getContextInfo();
												}
												Message msg = Message.obtain();
												msg.what = 1;
												msg.obj = closure;
												Bundle data = new Bundle(1);
												data.putSerializable("key0", luaWidget);
												data.putSerializable("key1", gestureInfo);
												data.putSerializable("key2", appContext);
												msg.setData(data);
												KonyMain.getVmThreadHandler().sendMessage(msg);

												// Reported after queuing; fingers 2 with direction 3
												// gives "SWIPE_2_TOP".
												luaWidget.reportUIEvent("Gesture", "SWIPE"+"_"+fingers+"_"+direction);
											}
										}
									}
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		RunnableLatch.throwFailure(lock);
		if (!gestureFound[0]) {
			throw new LuaError(200, "jasmineException", "No gesture found matching the input gesture parameters");
		}
	}

	/**
	 * Follows the same found and skip rules as swipe. noOfTaps selects the listener key: exactly 1
	 * selects SINGLE_TAP, and any other count, including 0 or 3, selects MULTI_TAP. A controller
	 * set up only for single taps is therefore not found when noOfTaps is 2.
	 */
	public static void tap(final Object[] deviceWidget, final Double[] point, final int fingers, final int noOfTaps) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(deviceWidget);
		final Boolean gestureFound[] = new Boolean[1];
		gestureFound[0] = false;
		try {
			synchronized (lock) {
				RunnableLatch.postUnder(lock, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget instanceof LuaParentWidget) {
								View requiredView = luaWidget.getWidget();
								// namespacing the gesture dispatch for
								// each fingers.
								SparseArray<ArGestureController> controllers = (SparseArray) ((LuaParentWidget) luaWidget).getGestureControllers().get(fingers);
								if (controllers != null) {
									for (int i = 0; i < controllers.size(); i++) {
										ArGestureController controller = (ArGestureController) controllers.get(i);
										GestureListener gestureUtil = controller.listener;
										// The key is recomputed for each controller but depends
										// only on noOfTaps, so every controller is checked for the
										// same gesture.
										int key = 0;
										if (noOfTaps == 1) {
											key = GestureListener.SINGLE_TAP;
										} else {
											key = GestureListener.MULTI_TAP;
										}
										LuaTable tapParams = (LuaTable) gestureUtil.params.get(key);
										if (tapParams != null) {
											gestureFound[0] = true;
											Function closure = (Function) gestureUtil.closures.get(key);
											if (closure != null) {

												LuaTable gestureInfo = new LuaTable();
												// gestureType is the listener key itself, widened to
												// double, so it matches whatever value that constant
												// holds.
												gestureInfo.setTable("gestureType", (double) key);
												gestureInfo.setTable("gesturesetUpParams", tapParams);
												gestureInfo.setTable("gestureX", point[0]);
												gestureInfo.setTable("gestureY", point[1]);

												gestureInfo.setTable("widgetWidth", (double) requiredView.getWidth());
												gestureInfo.setTable("widgetHeight", (double) requiredView.getHeight());
												Serializable appContext = null;
												if (gestureUtil.getContainer() != null) {
													AppLevelContainer container = (AppLevelContainer) gestureUtil.getContainer();
													appContext = container.getContextInfo();
												}
												Message msg = Message.obtain();
												msg.what = 1;
												msg.obj = closure;
												Bundle data = new Bundle(1);
												data.putSerializable("key0", luaWidget);
												data.putSerializable("key1", gestureInfo);
												data.putSerializable("key2", appContext);
												msg.setData(data);
												KonyMain.getVmThreadHandler().sendMessage(msg);
												// The report name follows the key: one finger with a
												// single tap gives "TAP_1", and one finger with any
												// other tap count gives "DOUBLETAP_1".
												if (key == GestureListener.SINGLE_TAP) {
													luaWidget.reportUIEvent("Gesture", "TAP"+"_"+fingers);
												} else if (key == GestureListener.MULTI_TAP) {
													luaWidget.reportUIEvent("Gesture", "DOUBLETAP"+"_"+fingers);
												}
											}
										}
									}
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		RunnableLatch.throwFailure(lock);
		if (!gestureFound[0]) {
			throw new LuaError(200, "jasmineException", "No gesture found matching the input gesture parameters");
		}
	}

	/**
	 * Each table is optional. For every controller, pan replays start, then each entry of
	 * movePointGestureInfo's list in order, then end. Same found/skip rules as swipe.
	 */
	public static void pan(final Object[] deviceWidget, final LuaTable startPointGestureInfo, final LuaTable movePointGestureInfo, final LuaTable endPointGestureInfo,
			final int fingers) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(deviceWidget);
		final Boolean gestureFound[] = new Boolean[1];
		gestureFound[0] = false;
		try {
			synchronized (lock) {
				RunnableLatch.postUnder(lock, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget instanceof LuaParentWidget) {
								// namespacing the gesture dispatch for
								// each fingers.
								SparseArray<ArGestureController> controllers = (SparseArray) ((LuaParentWidget) luaWidget).getGestureControllers().get(fingers);
								for (int i = 0; controllers != null && i < controllers.size(); i++) {
									ArGestureController controller = (ArGestureController) controllers.get(i);
									GestureListener gestureUtil = controller.listener;
									LuaTable panParams = (LuaTable) gestureUtil.params.get(GestureListener.PAN);
									if(panParams != null){
										gestureFound[0] = true;
										Function closure = (Function) gestureUtil.closures.get(GestureListener.PAN);
										if (closure != null) {
											// Scratch buffers reused across this controller's
											// start, move and end dispatches. Each
											// dispatchPanEvent call overwrites both elements of
											// every buffer before they are read.
											Double[] gesturePoint = new Double[2];
											Double[] velocity = new Double[2];
											Double[] translation = new Double[2];
											if(startPointGestureInfo != null){
												// The start step is sent with gestureState 1.
												dispatchPanEvent(luaWidget, closure, panParams, fingers, startPointGestureInfo, gesturePoint, velocity, translation, 1);
											}
											if(movePointGestureInfo != null ){
												// The array part of the move table must hold only
												// LuaTables. Entries go out in index order with
												// gestureState 2, so start, three moves and end
												// queue five messages.
												Vector list = (Vector) movePointGestureInfo.list;
												for(int index = 0;index < list.size(); index++){
													LuaTable duringPanInfo = (LuaTable)list.get(index);
													dispatchPanEvent(luaWidget, closure, panParams, fingers, duringPanInfo, gesturePoint, velocity, translation, 2);
												}
											}
											if(endPointGestureInfo != null ){
												// The end step is sent with gestureState 3, after
												// every move has been queued.
												dispatchPanEvent(luaWidget, closure, panParams, fingers, endPointGestureInfo, gesturePoint, velocity, translation, 3);
											}
										}
									}
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "jasmineException", e.toString());
		}	
		RunnableLatch.throwFailure(lock);
		if (!gestureFound[0]) {
			throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
		}
	}

	/**
	 * Reads the optional point, velocity and translation pairs of one pan step and forwards them
	 * to dispatchScroll with the given state. Each pair comes from positions 0 and 1 of its
	 * sub-table, which must be Doubles; a key whose value is LuaNil.nil leaves that pair at 0.0.
	 * Example: {point={10,20}} gives point (10,20), velocity (0,0) and translation (0,0).
	 */
	private static void dispatchPanEvent(LuaWidget widget, Function closure, LuaTable panParams, int fingers, LuaTable panEventInfo, Double [] gesturePoint, Double [] velocity, Double [] translation, int gestureState){
		Object tableObj = null;
		LuaTable gesturePointInfo = null;
		// Resetting first keeps a step that omits a field from inheriting the previous step's
		// value through the shared buffers. Storing Double objects into the table later means
		// overwriting an element does not change an already-built event.
		gesturePoint[0] = 0.0;
		gesturePoint[1] = 0.0;
		velocity[0] = 0.0;
		velocity[1] = 0.0;
		translation[0]= 0.0;
		translation[1]= 0.0;
		tableObj = panEventInfo.getTable("point");
		if(tableObj != LuaNil.nil){
			gesturePointInfo = (LuaTable)tableObj;
		}
		if(gesturePointInfo != null){
			// A sub-table with fewer than two array entries makes get(1) throw.
			gesturePoint[0] = (Double)gesturePointInfo.list.get(0);
			gesturePoint[1] = (Double)gesturePointInfo.list.get(1);
		}
		
		LuaTable velocityInfo = null;
		tableObj = panEventInfo.getTable("velocity");
		if(tableObj != LuaNil.nil){
			velocityInfo = (LuaTable)tableObj;
		}
		if(velocityInfo != null){
			velocity[0] = (Double)velocityInfo.list.get(0);
			velocity[1] = (Double)velocityInfo.list.get(1);
		}
		
		LuaTable translationInfo = null;
		tableObj = panEventInfo.getTable("translation");
		if(tableObj != LuaNil.nil){
			translationInfo = (LuaTable)tableObj;
		}
		
		if(translationInfo != null){
			translation[0] = (Double)translationInfo.list.get(0);
			translation[1] = (Double)translationInfo.list.get(1);
		}
		dispatchScroll(widget, closure, panParams, gesturePoint, translation, velocity, gestureState,fingers);
		
	}
	
	/**
	 * Replays a pinch on the handlers from getScaleGestureControllers() for noOfFingers. It keeps
	 * no found flag. A missing finger-count entry, or a visited controller without setup params or
	 * handler, throws a LuaError inside the runnable. A widget that is not a container dispatches
	 * nothing and raises nothing.
	 */
	public static void scale(final Object deviceWidget[], final LuaTable startScale, final LuaTable onScaleInfo, final LuaTable endScale,
			final int noOfFingers) {
		final LuaWidget luaWidget = AutomationUtil.findWidget(deviceWidget);
		try {
			synchronized (lock) {
				RunnableLatch.postUnder(lock, new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget instanceof LuaParentWidget) {
								// namespacing the gesture dispatch for each fingers.
								SparseArray<ScaleGestureHandler> controllers = (SparseArray) ((LuaParentWidget) luaWidget).getScaleGestureControllers().get(noOfFingers);
								if(controllers == null){
									throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
								}
								for (int i = 0; i < controllers.size(); i++) {
									ScaleGestureHandler controller = (ScaleGestureHandler) controllers.get(i);
									PinchGestureListener gestureUtil = controller.listener;
									LuaTable pinchGestureSetupParams = (LuaTable) gestureUtil.params.get(PinchGestureListener.DEFAULT_KEY);
									if(pinchGestureSetupParams != null){
										// continuousEvents counts only when it is a Boolean; any
										// other value, such as a number or string, is treated as
										// absent.
										Boolean continuosEvents = pinchGestureSetupParams.getTable("continuousEvents") instanceof Boolean ? (Boolean) pinchGestureSetupParams.getTable("continuousEvents") : null;
										Function closure = (Function) gestureUtil.handlers.get(PinchGestureListener.DEFAULT_KEY);
										if(closure != null){
											Double[] gesturePoint = new Double[2];
											if(startScale != null){
												dispatchScaleInfo(luaWidget, closure, pinchGestureSetupParams, noOfFingers, startScale, gesturePoint, 1);
											}
											
											if(onScaleInfo != null){
												Vector list = (Vector) onScaleInfo.list;
												for(int index =0; index < list.size(); index++){
													LuaTable duringScale = (LuaTable)list.get(index);
													dispatchScaleInfo(luaWidget, closure, pinchGestureSetupParams, noOfFingers, duringScale, gesturePoint, 2);
													// Unless continuousEvents is true, the loop stops
													// after the first move entry: a list of four entries
													// queues four state-2 pinches when it is true and
													// one otherwise.
													if(continuosEvents == null || !continuosEvents){
														break;
													}
												}
											}
											
											if(endScale != null){
												dispatchScaleInfo(luaWidget, closure, pinchGestureSetupParams, noOfFingers, endScale, gesturePoint, 3);
											}
										}else{
											throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
										}
									}else{
										throw new LuaError(200, "jasmineException", "No Gesture identified with given parameter");
									}
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
		RunnableLatch.throwFailure(lock);
		
	}
	
	/**
	 * Reads the optional point and scale of one pinch step and forwards them to dispatchPinch. A
	 * nil point leaves (0.0, 0.0) and a nil scale becomes 0. The scale is narrowed to float, so
	 * 1.1 reaches the handler as 1.100000023841858, while 1.5 stays exact.
	 */
	private static void dispatchScaleInfo(LuaWidget widget, Function closure, LuaTable pinchGestureSetupParams, int noOfFingers, LuaTable scaleInfo, Double[] gesturePoint, int gestureState){
		gesturePoint[0] = 0.0;
		gesturePoint[1] = 0.0;
		Object tableObj = null;
		LuaTable gesturePointInfo = null;
		tableObj = scaleInfo.getTable("point");
		if(tableObj != LuaNil.nil){
			gesturePointInfo = (LuaTable)tableObj;
		}
		if(gesturePointInfo != null){
			gesturePoint[0] = (Double)gesturePointInfo.list.get(0);
			gesturePoint[1] = (Double)gesturePointInfo.list.get(1);
		}
		
		Double scaleObj = null;
		tableObj = scaleInfo.getTable("scale");
		if(tableObj != LuaNil.nil){
			// A scale that is not nil must be a Double, or this cast throws.
			scaleObj = (Double)tableObj;
		}else{
			scaleObj = new Double(0);
		}
		float scale = scaleObj.floatValue();
		dispatchPinch(widget, closure, pinchGestureSetupParams, gesturePoint, scale, gestureState,noOfFingers);
	}
	
	/**
	 * Builds the pan event table and queues it for the VM thread, then reports "SCROLL_<fingers>"
	 * once per call, so every start, move and end step is reported separately. gestureState and
	 * gestureType go into the table as int values.
	 */
	private static void dispatchScroll(LuaWidget widget, Function closure, Object gestureSetUpParams, Double[] pointInfo, Double[] translationInfo,
			Double[] velocityDetails, int state,int fingers) {
		Double xPoint = pointInfo[0];
		Double yPoint = pointInfo[1];
		LuaTable gestureInfo = new LuaTable();
		gestureInfo.setTable("gestureState", state);
		gestureInfo.setTable("gestureType", GestureListener.PAN);
		if (gestureSetUpParams != null || gestureSetUpParams != LuaNil.nil) {
			gestureInfo.setTable("gesturesetUpParams", gestureSetUpParams);
		}
		gestureInfo.setTable("gestureX",xPoint);
		gestureInfo.setTable("gestureY",yPoint);
		// Velocity passes through float before being stored as double, so 0.1 arrives as
		// 0.10000000149011612; point and translation keep their full Double values.
		float velocityX = velocityDetails[0].floatValue();
		float velocityY = velocityDetails[1].floatValue();
		gestureInfo.setTable("velocityX", (double) velocityX);
		gestureInfo.setTable("velocityY", (double) velocityY);
		View iwidget = widget.getWidget();
		gestureInfo.setTable("widgetWidth", (double) iwidget.getWidth());
		gestureInfo.setTable("widgetHeight", (double) iwidget.getHeight());
		gestureInfo.setTable("translationX", translationInfo[0]);
		gestureInfo.setTable("translationY", translationInfo[1]);

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = closure;
		Bundle data = new Bundle(1);
		data.putSerializable("key0", widget);
		data.putSerializable("key1", gestureInfo);
		// Pan events never carry an app context.
		data.putSerializable("key2", null);
		msg.setData(data);
		KonyMain.getVmThreadHandler().sendMessage(msg);
		widget.reportUIEvent("Gesture", "SCROLL"+"_"+fingers);
	}
	
	/**
	 * Builds the pinch event table, with gestureType set to DEFAULT_KEY (the same key used to look
	 * up the params and handler), and queues it for the VM thread. States 1, 2 and 3 report
	 * SCALEBEGIN, SCALE and SCALEEND with the finger count, for example "SCALE_2"; any other state
	 * is queued but not reported.
	 */
	private static void dispatchPinch(LuaWidget requiredWidget, Function closure, Object pinchGestureSetupParams, Double[] gesturePoint, float scale, int gestureState, int fingers){
		LuaTable gestureInfo = new LuaTable();
		gestureInfo.setTable("gestureType", PinchGestureListener.DEFAULT_KEY);
		gestureInfo.setTable("gesturesetUpParams", pinchGestureSetupParams);
		gestureInfo.setTable("gestureX", gesturePoint[0]);
		gestureInfo.setTable("gestureY", gesturePoint[1]);
		View requiredView = requiredWidget.getWidget(); 
		gestureInfo.setTable("widgetWidth", (double) requiredView.getWidth());
		gestureInfo.setTable("widgetHeight", (double) requiredView.getHeight());
		gestureInfo.setTable("gestureState", (double)gestureState);
		// The scale is widened back from the float computed in dispatchScaleInfo, so any precision
		// lost there stays lost.
		gestureInfo.setTable("scale", (double)scale);
		Serializable appContext = null;
		
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = closure;
		Bundle data = new Bundle(1);
		data.putSerializable("key0", requiredWidget);
		data.putSerializable("key1", gestureInfo);
		data.putSerializable("key2", appContext);
		msg.setData(data);
		KonyMain.getVmThreadHandler().sendMessage(msg);
		if(gestureState == 1){
			requiredWidget.reportUIEvent("Gesture", "SCALEBEGIN"+"_"+fingers);
		}else if(gestureState == 2){
			requiredWidget.reportUIEvent("Gesture", "SCALE"+"_"+fingers);
		}else if(gestureState == 3){
			requiredWidget.reportUIEvent("Gesture", "SCALEEND"+"_"+fingers);
		}
	}
}
