package app.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

/**
 * The methods of forms and flex containers (show, add, addAt, remove, removeAt, removeAll,
 * widgets, replaceAt, setDefaultUnit, forceLayout, scrollToWidget, scrollToBeginning,
 * scrollToEnd, setContentOffset, destroy: the widget model's invokeApi), and the form stack
 * (getCurrentForm, getPreviousForm).
 */
public class FormLibrary extends WidgetApiLibrary {
    public FormLibrary() {
        super("show", "add", "addAt", "remove", "removeAt", "removeAll", "widgets", "replaceAt", "setDefaultUnit",
                "forceLayout", "scrollToWidget", "scrollToBeginning", "scrollToEnd", "setContentOffset", "destroy",
                "getCurrentForm", "getPreviousForm");
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (api.equals("getCurrentForm") || api.equals("getPreviousForm")) {
            KonyMain main = KonyMain.getActContext();
            Object form = main == null ? null : api.equals("getCurrentForm") ? main.getCurrentForm() : main.getPreviousForm();
            return new Object[]{form == null ? LuaNil.nil : form};
        }
        return super.execute(api, params);
    }
}
