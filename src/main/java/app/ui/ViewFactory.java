/*
 * Picks a calendar view by type: 2 gives the grid view, 3 the picker view and any other value the
 * field view, each built on the current activity context.
 */
package app.ui;

import com.solvavo.android.KonyMain;

public class ViewFactory {

	public static WidgetView createView(int viewType){
		WidgetView  view = null;
		if(viewType == 2){
			view = new CalendarGridView(KonyMain.getActContext());
		} else if(viewType == 3){
			view = new CalendarPickerView(KonyMain.getActContext());
		} else {
			view = new CalendarFieldView(KonyMain.getActContext());
		}
				
		return view;
	}
	
}
