package app.ui;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

/**
 * The methods of a widget class (kony.ui.Calendar, kony.ui.DataGrid ...): each call
 * execute(method, [widget, args...]) goes to the widget model's invokeApi, which knows its own
 * class's methods. A call without a widget first gives error 11001.
 */
public class WidgetApiLibrary extends JSLibrary {
    private final String[] methods;

    public WidgetApiLibrary(String... methods) {
        this.methods = methods;
    }

    @Override
    public String[] getMethods() {
        return methods.length == 0 ? null : methods;
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (params == null || params.length == 0 || !(params[0] instanceof LuaWidget)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a widget is expected first");
        }
        Object[] args = new Object[params.length - 1];
        System.arraycopy(params, 1, args, 0, args.length);
        return ((LuaWidget) params[0]).invokeApi(api, args);
    }
}
