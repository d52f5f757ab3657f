/*
 * Offers static create, update, delete and query helpers over ORMLite DAOs, each fetched per model
 * class from DatabaseHelper with the application context. Upserts come in two kinds: by id through
 * createOrUpdate, or by a column-to-value map, where createOrUpdateByKeys reuses the id of the
 * first matching row. createOrUpdateAll runs that keyed upsert for a list inside one DAO batch.
 * Caught errors are printed, and methods that return a value then give zero or null.
 */
package com.ixverix.read.db;

import com.ixverix.read.RhythmApp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavatra.base.db.BaseOrmModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommDao {

    public static final String TAG = "novel_db";

    /**
     * The DAO is chosen by the model's runtime class; the type parameter T is not used.
     */
    private static <T> Dao<BaseOrmModel, Integer> createDao(BaseOrmModel model){
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao<BaseOrmModel, Integer> dao = helper.getDao(model.getClass());
        return dao;
    }

    public static void createOrUpdateAll(final List<BaseOrmModel> models,final HashMap<String, Object> keys) {
        if (models == null || models.size() == 0) {
            return;
        }
        // The batch runs on the first model's DAO, while each keyed upsert fetches the DAO for its
        // own model's class.
        Dao dao = createDao(models.get(0));
        try {
            // ORMLite's batch call turns off auto-commit while the loop runs, so the inserts and
            // updates are committed together rather than one at a time.
            dao.callBatchTasks(new Callable<List<BaseOrmModel>>() {
                @Override
                public List<BaseOrmModel> call() {
                    for (int i = 0, size = models.size(); i < size; i++) {
                        // Every model is matched against the same key map.
                        createOrUpdateByKeys(models.get(i), keys);
                    }
                    return models;
                }
            });
        } catch (Exception e) {
        	 e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so two callers can't both miss the lookup and insert the same
     * keyed row twice.
     */
    public synchronized static int createOrUpdateByKeys(BaseOrmModel model, Map<String, Object> keys) {
        int rows = 0;
        try {
            Dao dao = createDao(model);
            List models = dao.queryForFieldValues(keys);
            if (models != null && models.size() > 0) {
                // Copying the found _id makes update overwrite that row. For example, if the query
                // returns rows with ids 3 then 8, the model takes id 3 and row 8 is left
                // untouched.
                model._id = ((BaseOrmModel) models.get(0))._id;
                rows = dao.update(model);
            } else {
                rows = dao.create(model);
            }

        } catch (SQLException e) {
        	 e.printStackTrace();
        }
        // Rows changed by update or create, or 0 when an SQLException was caught.
        return rows;
    }

    /**
     * Updates the row with the same id if it exists, otherwise inserts.
     */
    public static void createOrUpdateModel(BaseOrmModel model) {
        try {
            createDao(model).createOrUpdate(model);
        } catch (Exception e) {
        	 e.printStackTrace();
        }
    }

    /**
     * Single-model form of the keyed upsert, run through the batch path.
     */
    public static void createOrUpdateModel(BaseOrmModel model, HashMap<String, Object> keys) {
        List<BaseOrmModel> list = new ArrayList<BaseOrmModel>();
        list.add(model);
        createOrUpdateAll(list, keys);
    }

    public static DeleteBuilder<BaseOrmModel, Integer> deleteBuilder(Class clazz) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao<BaseOrmModel, Integer> dao = helper.getDao(clazz);
        DeleteBuilder<BaseOrmModel, Integer> builder = null;
        try {
            // The builder stays null if it can't be made, so callers must check before use.
            builder = dao.deleteBuilder();
        } catch (Exception e) {
        	 e.printStackTrace();
        }
        return builder;
    }

    public static void deleteClass(Class clazz) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(clazz);
        try {
            // Loads every row and deletes them as one collection; an empty table deletes nothing.
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
        	 e.printStackTrace();
        }
    }

    public static void deleteModel(BaseOrmModel model) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(model.getClass());
        try {
            dao.delete(model);
        } catch (Exception e) {
        	 e.printStackTrace();
        }
    }

    public static <T > List<T> query(Map<String, Object> keys,Class<T> clazz) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(clazz);
        List<T> models = null;
        try {
            // A row must match every entry in the map. On an SQLException or NullPointerException
            // the result is null rather than an empty list.
            models = dao.queryForFieldValues(keys);
        } catch (SQLException | NullPointerException e) {
        	 e.printStackTrace();
        }
        return models;
    }

    public static <T > List<T> queryAll(Class<T> clazz) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(clazz);
        List<T> models = null;
        try {
            models = dao.queryForAll();
        } catch (SQLException e) {
        	 e.printStackTrace();
        }
        // Null after an SQLException, not an empty list.
        return models;
    }

    public static long queryCount(Class clazz) {
        long count = 0;
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(clazz);
        try {
            // Any failure reads as a count of zero.
            count = dao.countOf();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }


    public static <T> QueryBuilder queryWhere(Class<T> clazz) {
        DatabaseHelper helper = DatabaseHelper.getHelper(RhythmApp.applicationContext);
        Dao dao = helper.getDao(clazz);
        // The caller adds the where clauses and runs the query; nothing here catches its errors.
        QueryBuilder builder = dao.queryBuilder();
        return builder;
    }

}
