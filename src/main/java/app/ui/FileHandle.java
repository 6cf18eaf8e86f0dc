package app.ui;

import com.solvavo.js.api.KonyJSObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The script's file object (kony.io.File): a path on the device.
 */
public class FileHandle extends KonyJSObject {
    private final File file;

    public FileHandle(String path, long jsObject) {
        this(new File(path), jsObject);
    }

    public FileHandle(File file, long jsObject) {
        this.file = file;
        setJSObject(jsObject);
    }

    public File getFile() {
        return file;
    }

    /** Makes sure the file is there to be read. */
    public void g() throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
    }

    public File j() {
        return file;
    }
}
