// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: a query over the objects
// saved under one class name. The *InBackground calls answer on the main thread.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers queries from the in-process store instead of a LeanCloud server, so find never fails.
 * The *InBackground calls run the query at once on the calling thread; only their callback is
 * deferred to the main thread.
 */
public class AVQuery<T extends AVObject> {

    private static final int EQ = 0, NE = 1, GT = 2, LT = 3;

    private final String className;
    private final List<Object[]> where = new ArrayList<>(); // {key, op, value}
    private final List<String> includes = new ArrayList<>();
    private String orderKey;
    private boolean descending;
    private int skip;
    private int limit = 100; // the server's default page size

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, EQ, value);
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return where(key, NE, value);
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return where(key, GT, value);
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return where(key, LT, value);
    }

    private AVQuery<T> where(String key, int op, Object value) {
        where.add(new Object[]{key, op, value});
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Pointer keys (dotted for nested ones, e.g. "post.user") whose objects come with their fields. */
    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public List<T> find() throws AVException {
        return run(true);
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> list = run(true);
        AVOSCloud.post(() -> callback.done(list, null));
    }

    public void getInBackground(String objectId, final GetCallback<T> callback) {
        whereEqualTo("objectId", objectId);
        List<T> list = run(true);
        final T object = list.isEmpty() ? null : list.get(0);
        final AVException e = object == null
                ? new AVException("Object is not found.") : null;
        AVOSCloud.post(() -> callback.done(object, e));
    }

    /** Counts every match; skip and limit do not apply. */
    public void countInBackground(final CountCallback callback) {
        final int count = run(false).size();
        AVOSCloud.post(() -> callback.done(count, null));
    }

    @SuppressWarnings("unchecked")
    private List<T> run(boolean page) {
        synchronized (AVObject.STORE) {
            List<AVObject> found = new ArrayList<>();
            for (AVObject o : AVObject.table(className).values()) {
                if (matches(o))
                    found.add(o);
            }
            if (orderKey != null) {
                Collections.sort(found, (a, b) -> {
                    int c = AVObject.compare(a.get(orderKey), b.get(orderKey));
                    return descending ? -c : c;
                });
            }
            int from = page ? Math.min(skip, found.size()) : 0;
            int to = page ? Math.min(found.size(), from + limit) : found.size();
            List<T> result = new ArrayList<>();
            for (AVObject o : found.subList(from, to)) {
                AVObject copy = o.copy();
                for (String path : includes)
                    copy.include(path.split("\\."), 0);
                result.add((T) copy);
            }
            return result;
        }
    }

    private boolean matches(AVObject o) {
        for (Object[] c : where) {
            Object v = o.get((String) c[0]);
            boolean ok;
            switch ((Integer) c[1]) {
                case EQ:
                    ok = AVObject.same(v, c[2]);
                    break;
                case NE:
                    ok = !AVObject.same(v, c[2]);
                    break;
                case GT:
                    ok = v != null && AVObject.compare(v, c[2]) > 0;
                    break;
                default:
                    ok = v != null && AVObject.compare(v, c[2]) < 0;
            }
            if (!ok)
                return false;
        }
        return true;
    }
}
