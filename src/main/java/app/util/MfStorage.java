/*
 * put and remove read the whole map, change it and write it back, and get reads it. All of this
 * happens inside one static LOCK, so concurrent calls on any instances in this process do not lose
 * each other's writes.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The SDK's local store: serializable values under string keys, kept as one serialized map in a
 * file in the app's files dir. Every call reads or rewrites the file, so all instances see the same
 * values and they outlive the process. A missing key reads as null.
 */
public class MfStorage {
    private static final String TAG = "MfStorage";
    /**
     * Static, so it also serializes instances that use other files, such as OrderStorage's
     * mf_orders.
     */
    private static final Object LOCK = new Object();

    private final File file;

    /**
     * Package-private, so other stores in app.util can choose their own file name; getInstance
     * always uses mf_storage.
     */
    MfStorage(Context context, String fileName) {
        this.file = new File(context.getFilesDir(), fileName);
    }

    public static MfStorage getInstance(Context context) {
        return new MfStorage(context, "mf_storage");
    }

    public void put(String key, Serializable value) {
        synchronized (LOCK) {
            HashMap<String, Serializable> map = read();
            map.put(key, value);
            write(map);
        }
    }

    public void putObject(String key, Serializable value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public Object get(String key) {
        synchronized (LOCK) {
            return read().get(key);
        }
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object find(String key) {
        return get(key);
    }

    public String getString(String key) {
        // Cast without a check, so a key holding a value that is not a String throws
        // ClassCastException.
        return (String) get(key);
    }

    void remove(String key) {
        synchronized (LOCK) {
            HashMap<String, Serializable> map = read();
            // The file is rewritten only when the key held a non-null value.
            if (map.remove(key) != null) {
                write(map);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Serializable> read() {
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Serializable>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.error(TAG, "read " + file.getName() + ": " + e);
            return new HashMap<>();
        }
    }

    private void write(HashMap<String, Serializable> map) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(map);
        } catch (IOException e) {
            Logger.error(TAG, "write " + file.getName() + ": " + e);
        }
    }
}
