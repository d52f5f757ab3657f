/*
 * Static ORMLite data access helpers for BaseOrmModel entities, each resolving its Dao through the
 * DatabaseHelper singleton by entity class. Upserts come in two forms. createOrUpdateModel(model)
 * matches on the id. createOrUpdateByKeys looks rows up by a map of column values, copies the
 * first match's _id into the model and updates, or creates a row when nothing matches.
 * createOrUpdateAll runs that keyed upsert for a whole list inside one callBatchTasks call.
 * Failures in the DAO calls are mostly caught and printed, leaving 0, null or no result.
 */
package com.quavatra.base.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavatra.base.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommDao {

    public static final String TAG = "appdev";

    /**
     * Picks the Dao by the model's runtime class, taken from DatabaseHelper's cache.
     */
    private static<T> Dao<BaseOrmModel, Integer> createDao(BaseOrmModel model){
        DatabaseHelper helper = DatabaseHelper.getHelper(BaseApplication.applicationContext);
        return helper.getDao(model.getClass());
    }

    @SuppressWarnings("unchecked")
    public static void createOrUpdateAll(final List<BaseOrmModel> models,
                                         final HashMap<String, Object> keys) {
        // Null or empty lists return before any Dao lookup, since the batch Dao is chosen from the
        // first element's class.
        if (models == null) return;
        if (models.size() == 0) return;
        BaseOrmModel model = models.get(0);
        Dao<BaseOrmModel, Integer> dao = createDao(model);
        try {
            // Each model still goes through the synchronized createOrUpdateByKeys, which fetches
            // the Dao for that model's own class.
            dao.callBatchTasks(new Callable<List<BaseOrmModel>>() {
                @Override
                public List<BaseOrmModel> call() {
                    for (int i = 0, size = models.size(); i < size; i++) {
                        BaseOrmModel model = models.get(i);
                        createOrUpdateByKeys(model, keys);
                    }
                    return models;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on CommDao.class, so the query-then-write pair from concurrent callers of this
     * method does not interleave. It returns the row count reported by update or create, or 0
     * after an SQLException.
     */
    public static synchronized int createOrUpdateByKeys(BaseOrmModel model,
                                                       Map<String, Object> primaryAndKeys) {
        int result = 0;
        try {
            Dao dao = createDao(model);
            // primaryAndKeys maps column names to values. For example, {"name": "a"} finds rows
            // whose name is a; if two rows match, only the first one's _id is used.
            List<BaseOrmModel> records = dao.queryForFieldValues(primaryAndKeys);
            if (records != null && records.size() > 0) {
                // Copying the stored _id makes update target the existing row instead of inserting
                // a duplicate.
                model._id = records.get(0)._id;
                result = dao.update(model);
            } else {
                result = dao.create(model);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void createOrUpdateModel(BaseOrmModel model) {
        try {
            // Updates the row with the same id if it exists, otherwise inserts.
            createDao(model).createOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the single model in a list so it goes through the same keyed batch path.
     */
    public static void createOrUpdateModel(BaseOrmModel model, HashMap<String, Object> keys) {
        ArrayList<BaseOrmModel> models = new ArrayList<BaseOrmModel>();
        models.add(model);
        createOrUpdateAll(models, keys);
    }

    @SuppressWarnings("unchecked")
    public static DeleteBuilder<BaseOrmModel, Integer> deleteBuilder(Class className) {
        // Returns null if the Dao call throws, including when the cached Dao is null, so callers
        // must check the result before building a delete.
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext).getDao(className);
        try {
            return dao.deleteBuilder();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void deleteClass(final Class className) {
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext).getDao(className);
        List<BaseOrmModel> records;
        try {
            // Loads every row and deletes them as a collection, so all records of the class are
            // read into memory first.
            records = dao.queryForAll();
            dao.delete(records);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static void deleteModel(BaseOrmModel model) {
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext)
                .getDao(model.getClass());
        try {
            dao.delete(model);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static <T> List<T> query(Map<String, Object> keys, Class<T> className) {
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext).getDao(className);
        try {
            // The Dao is untyped, so the rows come back as List<T> without a check. Null is
            // returned on an SQLException or when the Dao is null.
            List<T> ss = dao.queryForFieldValues(keys);
            return ss;
        } catch(SQLException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> queryAll(Class<T> className) {
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext).getDao(className);
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long queryCount(Class className) {
        Dao dao = DatabaseHelper.getHelper(BaseApplication.applicationContext).getDao(className);
        try {
            // Any exception, including a null Dao, is reported as a count of 0 with no stack
            // trace.
            return dao.countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns an unfiltered QueryBuilder for the caller to add where clauses and run. Nothing is
     * caught here, so a null Dao throws.
     */
    public static <T> QueryBuilder queryWhere(Class<T> className) {
        DatabaseHelper helper = DatabaseHelper.getHelper(BaseApplication.applicationContext);
        return helper.getDao(className).queryBuilder();
    }
}
