/*
 * Backs a script upload object: it holds a persistent handle to the script object in b_3 and keeps
 * per-event lists of script functions. Listeners come from addListener or from assigning "on"
 * properties through setTable, which records the function per property so a reassignment removes
 * the old one before adding the new. dispose releases the handle once.
 */
package app.ui;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public class UploadObject extends KonyJSObject
{
    private Hashtable<String, ArrayList<Function>> listeners;
    /**
     * The function currently assigned to each "on" property, used to unregister it on
     * reassignment.
     */
    private Hashtable<String, Object> propertyHandlers = new Hashtable<String, Object>();

    public UploadObject (long jsObject) {
        super();
        this.listeners= new Hashtable<String, ArrayList<Function>>();
        this.b_3 = KonyJSVM.createPersistent(jsObject);
    }

    public static UploadObject createUpload() {
        Object[] args = new Object[0];
        // The cast assumes the script VM returns an UploadObject for this constructor name.
        return (UploadObject) KonyJSVM.createJSObject("kony.net.Upload", args);
    }

    public void addListener(String type, Object listener) {
        // Non-function values are ignored, so assigning null to an "on" property only removes the
        // old handler.
        if (!(listener instanceof Function)) {
            return;
        }
        type = type.intern();
        Function function = (Function)listener;
        // Unknown or differently cased types fall through and are ignored; adding the same
        // function twice stores it twice.
        switch (type) {
        case "loadstart":
        case "progress":
        case "load":
        case "loadend":
        case "readystatechange":
        case "timeout":
        case "error":
        case "abort": {
            ArrayList<Function> list = this.listeners.get(type);
            if (list == null) {
                list = new ArrayList<Function>();
                this.listeners.put(type, list);
            }
            list.add(function);
            break;
        }
        }
    }

    public void removeListener(String type, Object listener) {
        ArrayList<Function> list = this.listeners.get(type);
        if (list != null) {
            // Removes only the first matching entry.
            list.remove(listener);
        }
    }

    public ArrayList<Function> getListeners(String type) {
        // Returns the live list, or null if nothing was ever registered for the type.
        return this.listeners.get(type);
    }

    @Override
    public void setTable(Object key, Object value) {
        // Stored on the script side first; a non-String key throws ClassCastException on the next
        // line.
        super.setTable(key, value);
        key = ((String)key).intern();
        if (((String)key).startsWith("on")) {
            // Assigning onload = f1 then f2 removes f1 from the "load" list ("onload" minus two
            // characters) before f2 is added below.
            Object previous = this.propertyHandlers.remove(key);
            if (previous != null) {
                this.removeListener(((String)key).substring(2), previous);
            }
            if (value instanceof Function) {
                this.propertyHandlers.put((String)key, value);
            }
        }
        // An "on" key not listed here is still recorded above but gets no listener.
        switch ((String)key) {
        case "onloadstart": {
            this.addListener("loadstart", value);
            break;
        }
        case "onprogress": {
            this.addListener("progress", value);
            break;
        }
        case "onload": {
            this.addListener("load", value);
            break;
        }
        case "onloadend": {
            this.addListener("loadend", value);
            break;
        }
        case "onreadystatechange": {
            this.addListener("readystatechange", value);
            break;
        }
        case "ontimeout": {
            this.addListener("timeout", value);
            break;
        }
        case "onerror": {
            this.addListener("error", value);
            break;
        }
        case "onabort": {
            this.addListener("abort", value);
            break;
        }
        }
    }

    public void dispose() {
        // Zeroing the handle makes repeated calls do nothing.
        if (this.b_3 != 0L) {
            KonyJSVM.disposePersistent(this.b_3);
            this.b_3 = 0L;
        }
    }
}
