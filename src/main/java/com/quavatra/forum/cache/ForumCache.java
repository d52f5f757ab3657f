package com.quavatra.forum.cache;

import android.os.Parcel;

import com.quavatra.base.BaseApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Last forum tiles and top posts, kept as Parcel bytes in the cache folder so they show before
 * the network answers.
 */
public class ForumCache {
    public static final String FORUM_CACHE = "forum_cache";
    public static final String POST_CACHE = "post_cache";

    private static File file(String key) {
        return new File(BaseApplication.applicationContext.getCacheDir(), key);
    }

    /** The saved list, or null when nothing is saved or the file cannot be read. */
    public static synchronized Object load(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        byte[] bytes = new byte[(int) f.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readArrayList(ForumCache.class.getClassLoader());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** Saves a list of Parcelable models under key. */
    public static synchronized void save(String key, List<?> data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(data);
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }
}
