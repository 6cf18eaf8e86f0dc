/*
 * Pairs a ScaleGestureDetector with the PinchGestureListener it reports to and a finger count.
 * cloneWithContainer copies the listener for another container and builds a new handler with the
 * same count.
 */
package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

import app.ui.PinchGestureListener;

public class ScaleGestureHandler {
	public PinchGestureListener listener;
	public ScaleGestureDetector detector;
	public int noOfFingers;
	
	ScaleGestureHandler(int noOfFingers, PinchGestureListener listener) {
		this.noOfFingers = noOfFingers;
		this.listener = listener;
		createDetector(listener);
	}

	/**
	 * Creates the scale gesture detector that reports to the given listener.
	 *
	 * @param listener receiver of the scale gesture events
	 */
	private void createDetector(PinchGestureListener listener) {
		// Built with the application context, not an activity.
		detector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
	}
	
	public ScaleGestureHandler cloneWithContainer(LuaParentWidget container){
		PinchGestureListener copyListener = listener.copyFor(container);
		ScaleGestureHandler handler = new ScaleGestureHandler(noOfFingers, copyListener);
		return handler;
	}
	
	/**
	 * The listener is the one the detector reports to, so scale events reach this callback.
	 */
	public void setContextListener(PinchGestureListener.ScaleCallback callback){listener.setListener(callback);}
}
