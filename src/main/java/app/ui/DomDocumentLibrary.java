/*
 * Exposes DOMDocument to the script VM under the kony.net.DOMDocument namespace. createInstance
 * wraps args[0] and the object id in a new DOMDocument. execute then serves the single method
 * getElementsByTagName on a document passed back as args[0].
 */
package app.ui;

import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class DomDocumentLibrary extends JSLibrary {
    private static String tagQueryApi = "getElementsByTagName";
    private static String[] supportedMethods = {tagQueryApi};
    @Override
    public String[] getMethods() {
        return supportedMethods;
    }

    @Override
    public String getNameSpace() {
        return "kony.net.DOMDocument";
    }

    @Override
    public Object[] execute(String api, Object[] args) {
        Object[] ret = null;
        // args[0] must be a DOMDocument, such as one made by createInstance.
        DOMDocument parseObject = (DOMDocument) args[0];
        switch (api.intern()){
            case "getElementsByTagName":
                String tagName = (String) args[1];
                // A null or empty tag name is logged and returns null instead of a node table; an
                // unlisted api name also returns null.
                if(TextUtils.isEmpty(tagName)){
                    KonyApplication.getLogger().log(0, "DOMDocumentLibrary", "element tag query is null");
                    break;
                }
                LuaTable nodeList = parseObject.getElementsByTagName(tagName);
                ret = new Object[]{nodeList};
                break;
        }
        return ret;
    }

    @Override
    public Object createInstance(Object[] args, long objectID){
        DOMDocument domParserUtilObj = new DOMDocument(args[0], objectID);
        return domParserUtilObj;
    }
}
