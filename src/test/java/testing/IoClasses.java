/*
 * Registers kony.io.File and kony.types.RawBytes with the VM only when creating an instance of
 * that name with a sample argument fails. This class then serves as the native library behind
 * whichever class was defined, and the file flag picks which kind createInstance builds.
 */
package testing;

import app.ui.FileHandle;

import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

/**
 * Where the build has no kony.io.File or kony.types.RawBytes class yet (the files area's
 * libraries), defines them as those libraries' createInstance makes them.
 */
public final class IoClasses extends JSLibrary {
    private final boolean file;

    private IoClasses(boolean file) {
        this.file = file;
    }

    public static void defineIfMissing() {
        define("kony.io.File", new IoClasses(true), ".");
        define("kony.types.RawBytes", new IoClasses(false), new byte[0]);
    }

    private static void define(String name, IoClasses lib, Object probe) {
        try {
            KonyJSVM.createJSObject(name, new Object[]{probe});
        } catch (LuaError e) {
            KonyJSVM.defineClass(name, lib, new String[0]);
        }
    }

    @Override
    public Object createInstance(Object[] args, long jsObject) {
        if (!file) {
            // With two arguments the second, a script number arriving as Double, is cut to an int;
            // otherwise only the first is used.
            return args.length > 1 ? new RawBytes(args[0], ((Double) args[1]).intValue(), jsObject)
                    : new RawBytes(args[0], jsObject);
        }
        return args[0] instanceof File ? new FileHandle((File) args[0], jsObject)
                : new FileHandle((String) args[0], jsObject);
    }
}
