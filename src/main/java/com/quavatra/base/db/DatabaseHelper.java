/*
 * Lazily created singleton that caches ORMLite Daos by the entity class's simple name, fetching
 * each one from the application's helper on first request.
 */
package com.quavatra.base.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavatra.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper {

    private static DatabaseHelper helper;

    /**
     * The context argument is not used; every call returns the same instance.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper();
        }
        return helper;
    }

    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public synchronized Dao getDao(Class clazz){
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        // A failed lookup stores null under the name, so the next call finds null and tries the
        // fetch again.
        if (dao == null) {
            try {
                dao = BaseApplication.applicationContext.getHelper().getDao(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
            daos.put(className, dao);// 放入内存
        }
        return dao;
    }
}
