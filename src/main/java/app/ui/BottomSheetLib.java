/*
 * Maps script calls in the "kony.ui.BottomSheet" namespace onto the BottomSheetWidget passed as
 * the first parameter; setState also forwards the second parameter. Every call returns null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;

public class BottomSheetLib extends JSLibrary {
    private static String showName = "show";
    private static String setStateName = "setState";
    private static String setLayoutName = "setLayout";
    private static String dismissName = "dismiss";
    private static String destroyName = "destroy";

    /**
     * getMethods returns this array, so these five names are the ones advertised to scripts.
     */
    public static String methodNames[] = {showName, setStateName, setLayoutName, dismissName, destroyName};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.BottomSheet";
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        // Interning makes the == tests below match the static fields, which hold interned
        // literals.
        final String api_name = api.intern();
        Object[] retValue = null;

        // dismiss calls dismissSheet while destroy calls hideSheet; any name without a branch does
        // nothing.
        if (api_name == showName) {
            ((com.solvavo.api.ui.BottomSheetWidget) params[0]).show();
        } else if (api_name == setStateName) {
            ((com.solvavo.api.ui.BottomSheetWidget) params[0]).setState(params[1]);
        } else if (api_name == dismissName) {
            ((com.solvavo.api.ui.BottomSheetWidget) params[0]).dismissSheet();
        } else if (api_name == destroyName) {
            ((com.solvavo.api.ui.BottomSheetWidget) params[0]).hideSheet();
        }
        return retValue;
    }
}
