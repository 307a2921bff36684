/*
 * Opens the SQLite database named "browser" at schema version 2 through OrmLite and hands out one
 * shared helper. onCreate reuses onUpgrade with version 0, so a new database and an upgraded one
 * take the same path: create any of the five entity tables that are missing, then, below version
 * 2, add the bookmark folder columns and fill them for existing rows. getDao caches DAOs by class
 * simple name. close drops both the cache and the shared instance, so the next getInstance opens a
 * fresh helper.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.video.downloader.AppApplication;
import com.video.downloader.bean.BookmarkItem;
import com.video.downloader.bean.BrowserUserItem;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.bean.InputRecentItem;
import com.video.downloader.bean.ShortCutItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import app.ui.LogUtils;

public class BrowserDbHelper extends OrmLiteSqliteOpenHelper
{

    public static BrowserDbHelper instance;

    /**
     * Keyed by getSimpleName(); close sets it to null, so this helper must not serve getDao after
     * close.
     */
    public Map<String, Dao> daoCache = new HashMap<>();

    public static BrowserDbHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (BrowserDbHelper.class)
            {
                if (instance == null)
                {
                    // Raising the version passed here makes the library call onUpgrade with the
                    // stored old version.
                    instance = new BrowserDbHelper(AppApplication.getAppContext(), "browser", null, 2);
                }
            }
        }
        return instance;
    }

    @Override
    public void close()
    {
        super.close();
        instance = null;
        daoCache.clear();
        daoCache = null;
    }

    public BrowserDbHelper(Context context, String databaseName,
                           SQLiteDatabase.CursorFactory factory, int databaseVersion)
    {
        // The factory parameter is not forwarded; null is always passed.
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException
    {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className))
        {
            dao = daoCache.get(className);
        }
        // A missing key or a cached null both fall through to the library DAO, which is then
        // cached.
        if (dao == null)
        {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable
     * statements here to create the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        onUpgrade(database, connectionSource, 0, 0);
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This
     * allows you to adjust the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion)
    {
        try
        {
            // createTableIfNotExists leaves existing tables and rows alone, so rerunning this on
            // each upgrade only adds tables that are missing; an exception skips the remaining
            // tables but not the migration below.
            TableUtils.createTableIfNotExists(connectionSource, ShortCutItem.class);
            TableUtils.createTableIfNotExists(connectionSource, InputRecentItem.class);
            TableUtils.createTableIfNotExists(connectionSource, BookmarkItem.class);
            TableUtils.createTableIfNotExists(connectionSource, HistoryItem.class);
            TableUtils.createTableIfNotExists(connectionSource, BrowserUserItem.class);
        }
        catch (Exception e)
        {
            LogUtils.logError(e);
        }
        if (oldVersion < 2)
        {
            try
            {
                // add new  column  folder;
                String alterSql = "ALTER TABLE bookmark ADD COLUMN   folder  INTEGER ;";
                // Each ALTER throws if the column already exists, and any exception skips all
                // later steps of this block.
                database.execSQL(alterSql);
                // add new  column  uuid;
                String alterSql2 = "ALTER TABLE bookmark ADD COLUMN   uuid  INTEGER ;";
                database.execSQL(alterSql2);
                // add new  column  parent_uuid;
                String alterSql3 = "ALTER TABLE bookmark ADD COLUMN   parent_uuid  INTEGER ;";
                database.execSQL(alterSql3);
                // update parent uuid and folder
                String selectSql = "SELECT id from bookmark ";
                // Every existing row gets parent_uuid 111111, the uuid BookmarkDao gives the root
                // folder, and folder 0, so old bookmarks show up as plain bookmarks inside root;
                // uuid stays unset.
                Cursor c = database.rawQuery(selectSql,null);
                while (c.moveToNext())
                {
                    int bookmarkId = c.getInt(0);
                    ContentValues values = new ContentValues();
                    values.put("parent_uuid",111111);
                    values.put("folder",0);
                    int i = database.update("bookmark",values,"id="+bookmarkId,null);
                    LogUtils.logVerbose("update result="+i);
                }
                c.close();
                LogUtils.logVerbose("add bookmark folder column success");
            }
            catch (Exception e)
            {
                LogUtils.logVerbose("add bookmark folder column error====" + e.toString());
            }
        }
    }
}
