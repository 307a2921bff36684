package database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import app.storage.BrowserDbHelper;
import app.ui.LogUtils;

/**
 * The browser database's access to one entity table. dao stays null when the table cannot be
 * opened, and each write then answers -1.
 */
public class BaseDao<T> {

    public Dao<T, Integer> dao;

    @SuppressWarnings("unchecked")
    public BaseDao(Class<T> entityClass) {
        try {
            // Opening errors are only logged, so construction never throws.
            dao = BrowserDbHelper.getInstance().getDao(entityClass);
        } catch (SQLException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * The number of rows written, or -1 on failure.
     */
    public int insert(T item) {
        try {
            // Every exception, a null dao included, turns into -1 instead of a throw.
            return dao.create(item);
        } catch (Exception e) {
            LogUtils.logError(e);
            return -1;
        }
    }

    public int update(T item) {
        try {
            return dao.update(item);
        } catch (Exception e) {
            LogUtils.logError(e);
            return -1;
        }
    }

    public int deleteById(int id) {
        try {
            // Rows deleted, 0 when no row has this id.
            return dao.deleteById(id);
        } catch (Exception e) {
            LogUtils.logError(e);
            return -1;
        }
    }
}
