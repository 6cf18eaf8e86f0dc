/*
 * Media controller that, after the standard show or hide runs, also reports it to the callbacks
 * object given at construction, if that object is not null.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.widget.MediaController;

public class KonyMediaController extends MediaController {
	MediaControllerCallbacks callbacks = null;
	public KonyMediaController(Context context, MediaControllerCallbacks callbacks) {
		super(context);
		this.callbacks = callbacks;
	}
	
	@Override
	public void show() {
		super.show();
		if(callbacks != null) {
			callbacks.show();
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		if(callbacks != null) {
			callbacks.hide();
		}
	}
}
