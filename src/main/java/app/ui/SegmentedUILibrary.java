/*
 * Forwards every kony.ui.SegmentedUI call to a library from WindowLibrary.segmentLibrary. All
 * instances share that one delegate, which the first constructed instance fetches.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class SegmentedUILibrary extends JSLibrary {
    private static Library delegate;

    public SegmentedUILibrary() {
        if (delegate != null) {
            return;
        }
        delegate = WindowLibrary.segmentLibrary();
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.SegmentedUI";
    }

    @Override
    public Object[] execute(String api_name_str, Object[] arg) {
        Object[] retValue = null;
        // The name is interned before delegation, presumably so the delegate can match it by
        // identity.
        String api_name =  api_name_str.intern();
        retValue =  delegate.execute(api_name,arg);
        return retValue;
    }
}
