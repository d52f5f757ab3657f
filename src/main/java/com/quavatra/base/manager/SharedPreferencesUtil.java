/*
 * Wraps one SharedPreferences file behind static access: init() builds the single instance and
 * every later call goes through getInstance(). Getters pass defaults to the platform, writers
 * apply each change on its own editor, and objects make a round trip through Java serialization
 * and Base64 text stored under a string key. Calling init() again replaces the instance and so
 * switches the file for all callers.
 */
package com.quavatra.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

/**
 * App-wide wrapper of one preference file, opened by init(). Objects are stored as Base64 of
 * their Java serialization, so they must be Serializable.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    /**
     * Must run before getInstance() is used; nothing else creates the instance.
     */
    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    /** Null until init() has run. */
    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, null);
    }

    /** The stored object, or null when absent, unreadable or not of that class. */
    public <T> T getObject(String key, Class<T> clazz) {
        String data = prefs.getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            // Decodes with the same Base64 flag putObject encodes with; a string not written by
            // putObject fails here or in readObject and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            try {
                Object obj = in.readObject();
                // A stored object of another class gives null instead of a ClassCastException in
                // the caller.
                return clazz.isInstance(obj) ? clazz.cast(obj) : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    /** Stores a Serializable object; anything else is reported and not stored. */
    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing first flushes any bytes ObjectOutputStream still buffers, so the array holds
            // the whole object.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
