/*
 * Applies WidgetTransform values to Android views and resets them. Camera distance is scaled by
 * screen density, and pivot fractions are converted to pixels. isValidValue treats null, Lua nil,
 * JS undefined and JS null alike as absent.
 */
package app.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public class ViewTransformUtil {
    
    /**
     * Read once when the class loads, so the app context must already exist by then.
     */
    private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
	
    public static void applyTransform(View mViewWidget, WidgetTransform transform) {
        mViewWidget.setScaleX(transform.getScaleX());
        mViewWidget.setScaleY(transform.getScaleY());
        mViewWidget.setTranslationX(transform.getTranslationX());
        mViewWidget.setTranslationY(transform.getTranslationY());
        mViewWidget.setRotation(transform.getRotation());
        // When rotation is set, the Z value replaces the plain rotation applied just above.
        if (transform.isRotationSet()) {
            mViewWidget.setRotationX(transform.getRotationX());
            mViewWidget.setRotationY(transform.getRotationY());
            mViewWidget.setRotation(transform.getRotationZ());
        }
        // setCameraDistance needs API 12 or later. NaN means no distance was given. The distance
        // is scaled by density, so 100 at density 2 becomes 200.
        if (KonyMain.sdkVersion >= 12) {
        	float camDistance = transform.getCameraDistance();
		    if (!Float.isNaN(camDistance)) {
		    	mViewWidget.setCameraDistance(camDistance * density);
		    }
		}
    }
    
	public static void setPivot(View mViewWidget, float pivotX, float pivotY) {
		// Pivots are fractions of the measured size, so 0.5 on a 200 px wide view gives 100. An
		// unmeasured view yields a pivot of 0.
		mViewWidget.setPivotX(pivotX * mViewWidget.getMeasuredWidth());
		mViewWidget.setPivotY(pivotY * mViewWidget.getMeasuredHeight());
    }

	public static boolean isValidValue(Object value) {
		return (value != null && value != LuaNil.nil 
				&& value != JSUndefined.jsUndefined && value != JSNull.jsNull);
	}

	public static void resetRotation(View mViewWidget) {
		mViewWidget.setRotationX(0);
		mViewWidget.setRotationY(0);
		mViewWidget.setRotation(0);
		return;
	}

	public static void resetTranslation(View mViewWidget) {
		// Both the X and Y translations are reset.
		mViewWidget.setTranslationX(0);
		mViewWidget.setTranslationY(0);
		return;
	}

}
