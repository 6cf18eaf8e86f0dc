package app.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.List;

/**
 * The script-side helpers that automation calls as global functions on the VM thread:
 * _getWidgetInstance(path) finds a widget by its path (["frmHome", "flxBox", "btnOk"], the form
 * id may carry its app as "app/frmHome"), _getFormId(formPath) gives the form id of a path's
 * first part, _getProperty(path, name) a widget's property.
 */
public class AutomationJsHelpers extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public String[] getMethods() {
		return new String[] { "_getWidgetInstance", "_getFormId", "_getProperty" };
	}

	@Override
	public Object[] execute(String api, Object[] args) {
		if (api.equals("_getFormId")) {
			return new Object[] { args.length > 0 && args[0] instanceof String ? formId((String) args[0]) : LuaNil.nil };
		}
		List<?> path = args.length > 0 && args[0] instanceof LuaTable ? ((LuaTable) args[0]).list : null;
		LuaWidget widget = path == null ? null : findWidget(path);
		if (api.equals("_getWidgetInstance")) {
			return new Object[] { widget == null ? LuaNil.nil : widget };
		} else if (api.equals("_getProperty")) {
			if (widget == null) {
				LuaTable error = new LuaTable();
				error.setTable("exceptionType", "Jasmine");
				error.setTable("errorCode", 201.0);
				error.setTable("errorMsg", "The widget could not be found at the widgetpath.");
				return new Object[] { error };
			}
			return new Object[] { args.length > 1 ? widget.getTable(args[1]) : LuaNil.nil };
		}
		return null;
	}

	/** The form id of a path's first part: "app/frmHome" gives "frmHome". */
	static String formId(String formPath) {
		return formPath.substring(formPath.lastIndexOf('/') + 1);
	}

	/** The widget at path: the form (shown, shown before, or the global of its id), then each child by id. */
	static LuaWidget findWidget(List<?> path) {
		if (path.isEmpty()) {
			return null;
		}
		String id = formId(String.valueOf(path.get(0)));
		LuaWidget widget = null;
		KonyMain main = KonyMain.getActContext();
		for (FormWidget form : new FormWidget[] { FormWidget.getCurrent(), main == null ? null : main.getPreviousForm() }) {
			if (form != null && id.equals(form.getID())) {
				widget = form;
				break;
			}
		}
		if (widget == null) {
			Object global = ((KonyJavaScriptVM) KonyMain.getScriptVM()).getGlobal(id);
			widget = global instanceof FormWidget ? (FormWidget) global : null;
		}
		for (int i = 1; i < path.size() && widget != null; i++) {
			Object child = widget.getTable(String.valueOf(path.get(i)));
			widget = child instanceof LuaWidget ? (LuaWidget) child : null;
		}
		return widget;
	}
}
