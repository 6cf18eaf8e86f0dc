/*
 * Wraps a java.io.File as a script file object. Every operation acts on the wrapped file field,
 * which moveTo and rename repoint so later calls follow the moved file. Script property reads
 * arrive through getTable, and related files such as the parent or a copy's target come back as
 * new script objects built by of. Copy, move, create, read and write failures are logged and
 * return null or false, while remove and wrong data types raise LuaError. The static readAll and
 * the recursive copy and delete helpers are shared, and readAll is also used by CryptoEngine.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A file or folder of the device (kony.io.File). Properties: name, fullPath, parent, size,
 * modificationTime, readable, writable.
 */
public class FileHandle extends KonyJSObject {
    private static final String TAG = "KonyFile";
    private File file;

    public FileHandle(String path, long jsObject) {
        this(new File(path), jsObject);
    }

    public FileHandle(File file, long jsObject) {
        this.file = file;
        this.b_3 = jsObject;
    }

    public File getFile() {
        return file;
    }

    /** A script object for file. */
    static FileHandle of(File file) {
        // Creates the object through the VM rather than with new, passing the absolute path, so
        // the result is a script object reachable from script code.
        return (FileHandle) KonyJSVM.createJSObject("kony.io.File", new Object[]{file.getAbsolutePath()});
    }

    /** Copies this file (a folder with all it holds) into the folder targetDir, as targetName or its own name. */
    public Object copyTo(String targetDir, String targetName) {
        File target = target(targetDir, targetName);
        try {
            // Canonical paths catch a copy onto itself even through relative paths or links.
            // Without this check, the output stream would truncate the source before it is read.
            if (target.getCanonicalFile().equals(file.getCanonicalFile())) {
                throw new IOException("target is the source: " + target);
            }
            copy(file, target);
        } catch (IOException e) {
            // Any I/O failure yields null, and whatever part of the copy was already written stays
            // on disk.
            KonyApplication.getLogger().log(2, TAG, "copyTo failed: " + e.getMessage());
            return null;
        }
        return of(target);
    }

    /** Moves this file into the folder targetDir, as targetName or its own name; this object follows it. */
    public Object moveTo(String targetDir, String targetName) {
        File target = target(targetDir, targetName);
        // A move never overwrites: a missing source or an existing target gives null.
        if (!file.exists() || target.exists()) {
            return null;
        }
        // renameTo can fail, for example across file systems, so the fallback copies and then
        // deletes the source recursively.
        if (!file.renameTo(target)) {
            try {
                copy(file, target);
            } catch (IOException e) {
                KonyApplication.getLogger().log(2, TAG, "moveTo failed: " + e.getMessage());
                return null;
            }
            delete(file);
        }
        file = target;
        return this;
    }

    /** Deletes the file, or the folder (with what it holds only when recursive). */
    public void remove(boolean recursive) {
        if (!file.exists()) {
            throw new LuaError(100, "Error", "File does not exist: " + file.getPath());
        }
        // A plain file lists null, so only a folder that holds entries requires recursive.
        String[] children = file.list();
        if (file.isDirectory() && children != null && children.length > 0 && !recursive) {
            throw new LuaError(100, "Error", "Directory is not empty: " + file.getPath());
        }
        if (!delete(file)) {
            throw new LuaError(100, "Error", "File could not be removed: " + file.getPath());
        }
    }

    /** Renames the file within its folder; this object follows it. */
    public boolean rename(String name) {
        // Only a bare name is accepted: null, empty, or a name containing a separator gives false,
        // so rename never moves the file to another folder.
        if (name == null || name.length() == 0 || name.contains(File.separator)) {
            return false;
        }
        File target = new File(file.getParentFile(), name);
        if (target.exists() || !file.renameTo(target)) {
            return false;
        }
        file = target;
        return true;
    }

    public boolean createFile() {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "createFile failed: " + e.getMessage());
            return false;
        }
    }

    public boolean createDirectory() {
        return file.mkdirs();
    }

    public boolean exists() {
        return file.exists();
    }

    /** The files of this folder, or null for a file. */
    public Object getFilesList() {
        // listFiles gives null for a plain file or an unreadable folder, and that null reaches
        // script unchanged.
        File[] files = file.listFiles();
        return files == null ? null : new FileArray(files, 0);
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** True when the file can be written: an existing writable file, or a new one in a writable folder. */
    public boolean canWrite() {
        if (file.exists()) {
            return file.canWrite();
        }
        // The absolute form is used so that a relative name still has a parent folder to check.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }

    public void deleteFile(boolean recursive) {
        remove(recursive);
    }

    /** A RawBytes object over the file, or null when it is no file. */
    public Object read() {
        // This returns a RawBytes that refers to the file, whereas readBytes loads the whole
        // content into memory at once.
        return file.isFile() ? new RawBytes(file).createJSObject() : null;
    }

    /** The content as a RawBytes (byte array), or null when it can't be read. */
    public RawBytes readBytes() {
        if (!file.isFile()) {
            return null;
        }
        try {
            // readAll closes the stream itself, even when reading fails.
            return new RawBytes(readAll(new FileInputStream(file)));
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "read failed: " + e.getMessage());
            return null;
        }
    }

    /** Writes a string (UTF-8) or a RawBytes' content to the file, after its content when append. */
    public Object write(Object data, boolean append) {
        if (data instanceof String) {
            return writeBytes(((String) data).getBytes(StandardCharsets.UTF_8), append);
        } else if (data instanceof RawBytes) {
            return writeRawBytes((RawBytes) data, append);
        }
        throw new LuaError(101, "Error", "Invalid data for kony.io.File.write: a string or RawBytes is needed");
    }

    public Object writeRawBytes(RawBytes data, boolean append) {
        InputStream in = null;
        try {
            in = data.openStream();
            // A RawBytes with no stream gives false without opening the file, so nothing is
            // written.
            return in == null ? Boolean.FALSE : writeBytes(readAll(in), append);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "write failed: " + e.getMessage());
            return Boolean.FALSE;
        }
    }

    private Object writeBytes(byte[] bytes, boolean append) {
        OutputStream out = null;
        try {
            // With append the bytes go after the existing content; without it FileOutputStream
            // truncates the file first, and creates it if missing.
            out = new FileOutputStream(file, append);
            out.write(bytes);
            return Boolean.TRUE;
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "write failed: " + e.getMessage());
            return Boolean.FALSE;
        } finally {
            CommonUtil.closeQuietly(out);
        }
    }

    @Override
    public Object getTable(Object key) {
        String name = String.valueOf(key);
        switch (name) {
            case "name":
                return file.getName();
            case "fullPath":
                return file.getAbsolutePath();
            case "parent":
                File parent = file.getAbsoluteFile().getParentFile();
                return parent == null ? null : of(parent);
            case "size":
                return (double) file.length();
            case "modificationTime":
                return (double) file.lastModified();
            case "readable":
                return file.canRead();
            case "writable":
                return file.canWrite();
            default:
                return null;
        }
    }

    private File target(String targetDir, String targetName) {
        if (targetDir == null) {
            throw new LuaError(101, "Error", "Invalid target folder");
        }
        // A null name keeps the source's own name inside the target folder.
        return new File(targetDir, targetName != null ? targetName : file.getName());
    }

    /**
     * Folders are copied depth-first, creating each target folder as needed. Existing target
     * folders are reused and existing target files are overwritten.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                copy(children[i], new File(to, children[i].getName()));
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1; read returns 0 only for an empty buffer, which
            // this 8192-byte buffer never is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed quietly, whether or not the copy succeeded.
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(out);
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty folders. Failures on
     * children are ignored, and the result reflects only the top entry.
     */
    private static boolean delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return f.delete();
    }

    /**
     * Reads the stream to its end in memory and always closes it, so callers hand over ownership
     * of the stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    /** Makes sure the file is there to be read. */
    public void ensureReadable() throws java.io.FileNotFoundException {
        // This checks only that the path is an existing plain file, not that it can actually be
        // read.
        if (!getFile().isFile()) {
            throw new java.io.FileNotFoundException(getFile().getPath());
        }
    }
}
