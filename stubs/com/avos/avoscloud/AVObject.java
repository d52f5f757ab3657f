// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: a data object. Saved
// objects live in a static in-memory store per class name, where AVQuery finds them; a saved
// object's fields hold other objects as pointers (class name + objectId).
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AVObject {

    static final Map<String, Map<String, AVObject>> STORE = new HashMap<>();
    private static long sLastTime;

    final String className;
    String objectId;
    private Date createdAt;
    final Map<String, Object> data = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private final Map<String, Long> increments = new HashMap<>();
    private boolean fetchWhenSave;
    /** True for a copy that carries the stored fields, false for a bare pointer. */
    private boolean fetched;

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = create(className);
        object.objectId = objectId;
        return object;
    }

    static AVObject create(String className) {
        return "_User".equals(className) ? new AVUser() : new AVObject(className);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    /** Field value; "objectId" and "createdAt" give the object's own id and creation time. */
    public Object get(String key) {
        if ("objectId".equals(key))
            return objectId;
        if ("createdAt".equals(key))
            return createdAt;
        return data.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    /** The pointed-to object; it carries its fields only if the query included the key. */
    public AVObject getAVObject(String key) {
        Object v = get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    public AVUser getAVUser(String key) {
        Object v = get(key);
        return v instanceof AVUser ? (AVUser) v : null;
    }

    /** Adds 1 here and, on save, to the stored value (a relative change). */
    public void increment(String key) {
        Long delta = increments.get(key);
        increments.put(key, delta == null ? 1 : delta + 1);
        Object v = data.get(key);
        data.put(key, (v instanceof Number ? ((Number) v).longValue() : 0) + 1);
    }

    /** With true, a save brings back every stored field (e.g. the result of increment). */
    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        final AVException e = saveNow();
        if (callback != null)
            AVOSCloud.post(() -> callback.done(e));
    }

    public static void saveAllInBackground(List<? extends AVObject> objects, final SaveCallback callback) {
        AVException error = null;
        for (AVObject object : objects) {
            if (error == null)
                error = object.saveNow();
        }
        final AVException e = error;
        if (callback != null)
            AVOSCloud.post(() -> callback.done(e));
    }

    /**
     * Writes the changed fields to the store: a new object gets an id and creation time; an
     * object with an id updates the stored one (error 101 if there is none). Unsaved objects
     * held in fields are saved first.
     */
    AVException saveNow() {
        synchronized (STORE) {
            for (Object v : data.values()) {
                if (v instanceof AVObject && ((AVObject) v).objectId == null) {
                    AVException e = ((AVObject) v).saveNow();
                    if (e != null)
                        return e;
                }
            }
            Map<String, AVObject> table = table(className);
            AVObject stored;
            if (objectId == null) {
                stored = create(className);
                stored.objectId = objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                // Strictly increasing, so createdAt cursors never tie.
                sLastTime = Math.max(System.currentTimeMillis(), sLastTime + 1);
                stored.createdAt = createdAt = new Date(sLastTime);
                table.put(objectId, stored);
            } else {
                stored = table.get(objectId);
                if (stored == null)
                    return new AVException("Object is not found.");
            }
            for (String key : dirty)
                stored.data.put(key, pointerOf(data.get(key)));
            for (Map.Entry<String, Long> inc : increments.entrySet()) {
                Object v = stored.data.get(inc.getKey());
                stored.data.put(inc.getKey(), (v instanceof Number ? ((Number) v).longValue() : 0) + inc.getValue());
            }
            dirty.clear();
            increments.clear();
            if (fetchWhenSave) {
                data.clear();
                copyFields(stored, this);
            }
        }
        return null;
    }

    static Map<String, AVObject> table(String className) {
        Map<String, AVObject> table = STORE.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(className, table);
        }
        return table;
    }

    private static Object pointerOf(Object v) {
        return v instanceof AVObject ? createWithoutData(((AVObject) v).className, ((AVObject) v).objectId) : v;
    }

    private static void copyFields(AVObject from, AVObject to) {
        for (Map.Entry<String, Object> e : from.data.entrySet())
            to.data.put(e.getKey(), pointerOf(e.getValue()));
    }

    /** A copy of this stored object, as a query hands it out. */
    AVObject copy() {
        AVObject c = create(className);
        c.objectId = objectId;
        c.createdAt = createdAt;
        c.fetched = true;
        copyFields(this, c);
        return c;
    }

    /** Replaces the pointer at path[i] with a copy of the stored object, then goes on down the path. */
    void include(String[] path, int i) {
        Object v = data.get(path[i]);
        if (!(v instanceof AVObject))
            return;
        AVObject o = (AVObject) v;
        if (!o.fetched) {
            AVObject stored = table(o.className).get(o.objectId);
            if (stored == null)
                return;
            o = stored.copy();
            data.put(path[i], o);
        }
        if (i + 1 < path.length)
            o.include(path, i + 1);
    }

    /** Equality as queries use it: objects by class and id, numbers by value. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof AVObject && b instanceof AVObject)
            return ((AVObject) a).className.equals(((AVObject) b).className)
                    && ((AVObject) a).objectId != null && ((AVObject) a).objectId.equals(((AVObject) b).objectId);
        if (a instanceof Number && b instanceof Number)
            return compare(a, b) == 0;
        return a.equals(b);
    }

    /** Order as queries use it: null first, numbers by value, dates and strings naturally. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return 0;
    }
}
