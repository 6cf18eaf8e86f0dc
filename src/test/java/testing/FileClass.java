package testing;

import app.ui.FileHandle;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

/**
 * Where the build has no kony.io.File class yet (the files library), defines one that makes a
 * FileHandle of a path or File, as that library's createInstance does.
 */
public final class FileClass extends JSLibrary {
    public static void defineIfMissing() {
        try {
            KonyJSVM.createJSObject("kony.io.File", new Object[]{"."});
        } catch (LuaError e) {
            KonyJSVM.defineClass("kony.io.File", new FileClass(), new String[0]);
        }
    }

    @Override
    public Object createInstance(Object[] args, long jsObject) {
        return args[0] instanceof File ? new FileHandle((File) args[0], jsObject)
                : new FileHandle((String) args[0], jsObject);
    }
}
