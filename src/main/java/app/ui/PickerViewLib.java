/*
 * Forwards every "kony.ui.PickerView" call unchanged to a Library taken once from
 * WindowLibrary.pickerViewLibrary() and kept in a static field.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class PickerViewLib extends JSLibrary {

    private static Library library;

    public PickerViewLib() {
        // Only the first instance fetches the library; later instances share it.
        if (library != null) {
            return;
        }
        library = WindowLibrary.pickerViewLibrary();
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.PickerView";
    }

    @Override
    public final Object[] execute(String api, Object[] params) {
        final String api_name = api.intern();
        Object[] retValue = null;
        retValue = library.execute(api_name, params);
        return retValue;
    }

}
