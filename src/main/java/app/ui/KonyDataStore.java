package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A persistent store of Serializable values by key: each value is a file of the app's private
 * storage (folder konydatastore), so it outlives the process.
 */
public class KonyDataStore {
    private final File dir;

    public KonyDataStore(Context context) {
        dir = new File(context.getFilesDir(), "konydatastore");
    }

    /** The value stored under key, or null when there is none or it can't be read. */
    public synchronized Object get(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /** Stores value under key; null removes the key. */
    public synchronized void put(String key, Object value) {
        File file = new File(dir, key);
        if (value == null) {
            file.delete();
            return;
        }
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject((Serializable) value);
        } catch (IOException e) {
            file.delete();
        }
    }
}
