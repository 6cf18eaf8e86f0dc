/*
 * Forwards every kony.ui.FlexContainer call, with its name and params unchanged, to one animation
 * library from WindowLibrary. The first constructor call creates it and stores it in a static
 * field that later instances share.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class KonyFlexContainerLib extends JSLibrary {

    private static Library flexContainerLib;

    public KonyFlexContainerLib(){
        // Later constructions keep the existing delegate instead of fetching a new one.
        if(flexContainerLib != null) {
            return;
        }
        flexContainerLib = WindowLibrary.animationLibrary();
    }
    @Override
    public String getNameSpace() {
        return "kony.ui.FlexContainer";
    }

    @Override
    public final Object[] execute(String api, Object[] params) {
        String api_name = api.intern();
        Object[] retValue = null;
        retValue = flexContainerLib.execute(api_name, params);

        return retValue;
    }
}
