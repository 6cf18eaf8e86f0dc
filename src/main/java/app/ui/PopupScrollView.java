/*
 * A ScrollView whose touch handling and child focus requests are guarded. Exceptions thrown while
 * handling a touch are logged rather than propagated, and on SDK N_MR1 and later a focus request
 * with no focused view is dropped.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

class PopupScrollView extends ScrollView {
	public PopupScrollView(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays true if the super call throws, so a failed event still counts as consumed.
		boolean result = true;
		try {
			result = super.onTouchEvent(ev);
		} catch (Exception ex) {
			KonyApplication.getLogger().log(0, "PopupScrollView", "PopupScrollView"
					+ " onTouchEvent Exception -- " + ex);
		}
		return result;
	}
	
	@Override
	public void requestChildFocus(View child, View focused){
		if((KonyMain.sdkVersion >= Build.VERSION_CODES.N_MR1 ) && (focused == null)){
			return;
		}
		super.requestChildFocus(child, focused);
	}
}
