/*
 * Builds and shows one Android Toast at a time, either from text or from a caller's view. Either
 * make call replaces the held toast, so show and setPosition act on the latest one and need a make
 * call first, since the toast field starts unset.
 */
package ny0k;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastWrapper {

	private Context context;
	private Toast toast;

	public ToastWrapper(Context context) {
		this.context = context;
	}
	
	public void makeToast(String message, int duration) {
 		toast = Toast.makeText(context, message, duration);
 	}
 	
 	public void show() {
 		toast.show();
 	}
 
 	public void makeViewToast(View view, int duration) {
 		toast = new Toast(context);
 		LinearLayout toastParentView = new LinearLayout(context);
 		toastParentView.setLayoutParams(new LinearLayout.LayoutParams(
 				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
 		// The caller's view is wrapped in a wrap-content LinearLayout, which becomes the toast's
 		// view.
 		toastParentView.addView(view);
 		toast.setView(toastParentView);
 		toast.setDuration(duration);
 	}
 	
 	public void setPosition(int position, int xOffset, int yOffset) {
 		int gravity = Gravity.CENTER;
 		// Positions follow a 3x3 grid numbered row by row from the top left; 5 and any unlisted
 		// value stay centered, so 8 gives bottom center.
 		switch(position) {
 			case 1: gravity = Gravity.LEFT | Gravity.TOP; break;
 			case 2: gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL; break;
 			case 3: gravity = Gravity.RIGHT|Gravity.TOP; break;
 			case 4: gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL; break;
 			case 6: gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL; break;
 			case 7: gravity = Gravity.LEFT|Gravity.BOTTOM; break;
 			case 8: gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL; break;
 			case 9: gravity = Gravity.RIGHT|Gravity.BOTTOM; break;
 		}
 		toast.setGravity(gravity, xOffset, yOffset);
 	}
}
