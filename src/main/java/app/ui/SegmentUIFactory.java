/*
 * Builds a segment widget whose class is chosen by the numeric viewType in props. Before choosing,
 * it reads the screen-level or autogrow flags and the container height and height from props and
 * layout. The full constructors get layout and psp only when both are non-null.
 */
package app.ui;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class SegmentUIFactory {

	public static String KEY_VIEW_TYPE = "viewType";
	public static String KEY_SCREEN_LEVEL_WIDGET = "screenLevelWidget";
	public static String KEY_AUTOGROW_MODE = "autogrowMode";

	public static LuaTable create(LuaTable propConfig, long windowId) {
		return buildSegmentUI(propConfig, null, null, windowId);
	}

	/**
	 * If layout or psp is null, this builds the same widget as create().
	 */
	public static LuaTable createWithLayout(LuaTable props, LuaTable layout, LuaTable psp, long windowId) {
		return buildSegmentUI(props, layout, psp, windowId);
	}
	/**
	 * True when screenLevelWidget is true or autogrowMode converts to a number, e.g. 0.0 gives
	 * mode 0 and true.
	 */
	private static boolean isScreenLevelOrAutoGrow(LuaTable props){
		boolean isScreenLevel = false;
		int autogrowModeType = -1;
		Object page = props.getTable("screenLevelWidget");
		if (page != null && page != LuaNil.nil)
			isScreenLevel = (Boolean)page;
		page = props.getTable("autogrowMode");
		if (page != LuaNil.nil) {
			// Any non-null result from CommonUtil.convertType counts as autogrow being set, and that result
			// must be a Double.
			if ((page = CommonUtil.convertType(page, 1)) != null)
				autogrowModeType = ((Double) page).intValue();
		}
		return isScreenLevel || autogrowModeType != -1;
	}

	private static LuaTable buildSegmentUI(LuaTable props, LuaTable layout, LuaTable psp, long windowId) {
		Object page;
		int type = 0;
		LuaTable segUI = null;
		boolean isScreenLevel_Or_autoGrowEnable = false;
		float conHeight = -1;
		// bit pattern of Double.NaN, used while no height is given
		long h = 9221120237041090560L;
		if(((page = props.getTable("viewType")) != LuaNil.nil) && (page != null)){
			// viewType must be a Double; e.g. 2.0 gives type 2 and an AlternateSegUI.
			type = ((Double) page).intValue();
			isScreenLevel_Or_autoGrowEnable = isScreenLevelOrAutoGrow(props);
			page = props.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
			// If props has no container height, layout supplies it.
			if((page == null || page == LuaNil.nil) && layout != null){
				page = layout.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
			}
			// -1 means that neither table gives a container height.
			conHeight = (page != null && page != LuaNil.nil)? ((Double)page).floatValue(): -1;
			page = props.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
			if(page != null && page != LuaNil.nil)
				h = FlexLayout.SizeSpec.parseSize(page);
		}else{
			isScreenLevel_Or_autoGrowEnable = isScreenLevelOrAutoGrow(props);
		}
		// Both layout and psp are required for the full constructors.
		if(layout != null && psp != null){
			switch(type){
				case 1:
					segUI = new PagerWidget(props, layout, psp, windowId);
					break;
				case 2:
					segUI = new AlternateSegUI(props, layout, psp, windowId);
					break;
				// A missing viewType leaves type 0, so RecyclerSegUI is also the default.
				default:
					segUI = new RecyclerSegUI(props, layout, psp, windowId);
			}
		}else{
			switch(type){
				case 1:
					segUI = new PagerWidget(props, windowId);
					break;
				case 2:
					segUI = new AlternateSegUI(props, windowId);
					break;
				default:
					segUI = new RecyclerSegUI(props, windowId);
			}
		}

		return segUI;
		
	}

}
