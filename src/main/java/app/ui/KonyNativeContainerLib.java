/*
 * Answers the getContainerView call of kony.ui.NativeContainer with the callback arguments held by
 * the NativeContainer passed as the first parameter; any other api name returns null.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class KonyNativeContainerLib extends JSLibrary{
    private static String getContainerViewApi = "getContainerView";

    @Override
    public String getNameSpace() {
        return "kony.ui.NativeContainer";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        String api_name = api.intern();
        Object[] ret = null;
        // Matching by reference works because api_name is interned and the constant is a string
        // literal.
        if(api_name == getContainerViewApi) {
            KonyApplication.getLogger().log(0, "JSNativeContainerLib", "Executing getContainerView method");
            // params[0] must be a NativeContainer. Any other type throws ClassCastException, and an empty array
            // throws ArrayIndexOutOfBoundsException.
            ret = ((com.solvavo.api.ui.NativeContainer)params[0]).getCallbackArgs();
        }
        return ret;
    }
}
