/*
 * Stores download records in one SQLite table and maps its rows to DownloadBean objects. Each read
 * and write method is synchronized on the helper, opens the writable database, logs any failure
 * and returns false or a partial list instead of throwing. Writes put integers straight into the
 * SQL text and bind strings as ? arguments. onCreate runs onUpgrade from version 0 to build the
 * current table. Older databases reach the current columns through a switch whose cases 200 to 205
 * fall through into one another.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责下载数据库操作
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a matching case in onUpgrade. An old version with no case falls to
     * default and changes nothing.
     */
    private static final int NEW_VERSION = 206;

    public DownloadDatabaseHelper(final Context context) {
        super(context, DATABASE_FILENAME, null, NEW_VERSION);
    }

    /**
     * A connection_type of 1 is what lets handleException accept a mobile network for this task.
     */
    public synchronized boolean updateConnectionType(int taskId, int connectionType) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String updateMimeTypeSql =
                "UPDATE " + DOWNLOADTABLE_NAME +
                    " SET connection_type=" + connectionType +
                    " WHERE _id=" + taskId;
            db.execSQL(updateMimeTypeSql);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "clear delete download error", ex);
            return false;
        }
    }

    /**
     * Example: {3, 7} gives "_id=3 OR _id=7". Callers wrap the result as WHERE (...), so a null or
     * empty array gives WHERE (), which SQLite rejects; the caller then logs and returns false.
     */
    public String buildIdClause(int[] ids) {
        if (ids == null || ids.length == 0) {
            return "";
        }
        String clause = "_id=" + ids[0];
        for (int i = 1; i < ids.length; i++) {
            clause += " OR _id=" + ids[i];
        }
        return clause;
    }

    /**
     * Status 400 is the failed state, the same value migrateRows gives every code of 400 and
     * above.
     */
    public synchronized boolean markFailed(int[] ids, int failureCode) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String updateSql =
                "UPDATE " + DOWNLOADTABLE_NAME +
                    " SET status=400" +
                    ", error_code=" + failureCode +
                    " WHERE " + "("+buildIdClause(ids) + "); ";
            db.execSQL(updateSql);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "restart download error", ex);
            return false;
        }
    }

    /**
     * Removes for good the rows that markDeleted only flagged; flagged rows stay until this runs.
     */
    public synchronized boolean clearDeleted() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String updateSql =
                    "DELETE FROM " + DOWNLOADTABLE_NAME +
                            " WHERE deleted>0" + "; ";
            db.execSQL(updateSql);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "clear delete download error", ex);
            return false;
        }
    }

    /**
     * Soft delete: the rows stay in the table, and queryDownloads exposes the flag as marked.
     */
    public synchronized boolean markDeleted(int[] ids) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String updateSql =
                "UPDATE " + DOWNLOADTABLE_NAME +
                    " SET deleted=1" +
                    " WHERE " + "("+buildIdClause(ids) + "); ";
            db.execSQL(updateSql);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "delete download error", ex);
            return false;
        }
    }

    /**
     * Unlike the other writers, this one logs its failures at info level.
     */
    public synchronized boolean updateStatus(int[] ids, int status) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String updateSql =
                "UPDATE " + DOWNLOADTABLE_NAME +
                    " SET status=" + status +
                    " WHERE " + "("+buildIdClause(ids) + "); ";
            db.execSQL(updateSql);
            return true;
        } catch (Exception ex) {
            Log.i(TAG, "update status error", ex);
            return false;
        }
    }

    /**
     * Returns an empty or partial list if the query fails, never null. Several columns fill
     * differently named bean fields (title to fileName, description to filePath, deleted to
     * marked), and writers must use the same pairing.
     */
    public synchronized List<DownloadBean> queryDownloads(DownloadQuery query, boolean deleted) {
        List<DownloadBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Which rows come back, and how the deleted flag filters them, is decided by the
            // DownloadQuery.
            cursor = query.query(this, deleted);

            while (cursor.moveToNext()) {
                DownloadBean bean = new DownloadBean();
                // getColumnIndex gives -1 for a column the table lacks, and reading index -1
                // throws. The catch then returns the beans read so far.
                bean.taskId = cursor.getInt(cursor.getColumnIndex("_id"));
                bean.fileName = cursor.getString(cursor.getColumnIndex("title"));
                bean.filePath = cursor.getString(cursor.getColumnIndex("description"));
                bean.downloadedBytes = cursor.getLong(cursor.getColumnIndex("current_bytes"));
                bean.totalBytes = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                // BOOLEAN columns are read as integers, and any value above 0 counts as true.
                bean.marked = cursor.getInt(cursor.getColumnIndex("deleted")) > 0;
                bean.completionNotified = cursor.getInt(cursor.getColumnIndex("has_notify_complete")) > 0;
                bean.errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));
                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                bean.etag = cursor.getString(cursor.getColumnIndex("etag"));
                bean.referer = cursor.getString(cursor.getColumnIndex("referer_v2"));
                bean.url = cursor.getString(cursor.getColumnIndex("uri"));
                bean.localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
                bean.lastModified = cursor.getLong(cursor.getColumnIndex("lastmod"));
                bean.numFailed = cursor.getInt(cursor.getColumnIndex("numfailed"));
                bean.mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                bean.connectionType = cursor.getInt(cursor.getColumnIndex("connection_type"));
                bean.resumable = cursor.getInt(cursor.getColumnIndex("can_resume")) > 0;
                bean.cookie = cursor.getString(cursor.getColumnIndex("cookie_v2"));
                bean.sliceStatus = cursor.getString(cursor.getColumnIndex("slice_status"));
                bean.m3u8Status = cursor.getString(cursor.getColumnIndex("m3u8_status"));
                bean.m3u8Info = cursor.getString(cursor.getColumnIndex("m3u8_info"));
                list.add(bean);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(TAG, "query error", ex);
        }
        return list;
    }

    /**
     * Writes total_bytes and can_resume always. etag is written only when the bean's etag is
     * non-empty, so an empty one never clears a stored etag.
     */
    public synchronized boolean updateHeaders(DownloadBean bean) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // Example: totalBytes 5000, a non-empty etag, resumable true and taskId 4 give "UPDATE
            // downloads SET total_bytes=5000, etag=?, can_resume=1 WHERE _id=4", with the etag
            // bound to the ?.
            final StringBuilder updateMimeTypeSql = new StringBuilder();
            updateMimeTypeSql.append("UPDATE " + DOWNLOADTABLE_NAME);
            updateMimeTypeSql.append(" SET total_bytes=");
            updateMimeTypeSql.append(bean.totalBytes);
            updateMimeTypeSql.append(TextUtils.isEmpty(bean.etag) ? "" : ", etag=?");
            updateMimeTypeSql.append(", can_resume=");
            updateMimeTypeSql.append(bean.resumable ? 1 : 0);
            updateMimeTypeSql.append(" WHERE ");
            updateMimeTypeSql.append("_id");
            updateMimeTypeSql.append("=");
            updateMimeTypeSql.append(bean.taskId);
            db.execSQL(updateMimeTypeSql.toString(),
                    TextUtils.isEmpty(bean.etag) ? new Object[0] : new Object[]{bean.etag});
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "update download header error", ex);
            return false;
        }
    }

    public synchronized boolean updateProgress(DownloadBean bean) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The m3u8 columns are written only for m3u8 URLs, so other downloads keep whatever
            // those columns hold.
            boolean m3u8 = DownloadHelpers.isM3u8Url(bean.url);
            // Each progress save also sets numfailed back to 0, so a stored failure count does not
            // survive a successful progress write.
            final String updateMimeTypeSql =
                "UPDATE " + DOWNLOADTABLE_NAME +
                    " SET current_bytes=" + bean.downloadedBytes +
                    ", numfailed=" + 0 +
                    (m3u8 ? ", m3u8_info=?, m3u8_status=?" : "") +

                    ", slice_status=?" +
                    " WHERE _id=" + bean.taskId;
            // a null field is bound as SQL NULL
            Object[] args = m3u8
                    ? new Object[]{bean.m3u8Info, bean.m3u8Status, bean.sliceStatus}
                    : new Object[]{bean.sliceStatus};
            // The arguments must follow the placeholder order: m3u8_info, m3u8_status, then
            // slice_status.
            db.execSQL(updateMimeTypeSql, args);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "update download header error", ex);
            return false;
        }
    }

    /**
     * There is no existence check, and SQLite throws if the column already exists. The error
     * reaches onUpgrade uncaught, so each upgrade path may add a column at most once.
     */
    public final void addColumn(SQLiteDatabase db, String columnName, String columnType) {
        String addColumnsql = "ALTER TABLE "+DOWNLOADTABLE_NAME+" ADD COLUMN " + columnName + " " + columnType;
        db.execSQL(addColumnsql);
    }

    /**
     * Used by the 106 and 200 upgrade paths. The two ALTERs sit outside the try, so their failure
     * stops the upgrade, while a failure while copying rows is only printed.
     */
    public final void migrateRows(SQLiteDatabase db) {
        // 添加存储路径
        addColumn(db, "local_uri", "TEXT");
        // 添加错误码
        addColumn(db, "error_code", "INTEGER NOT NULL DEFAULT 0");
        try {
            ArrayList<DownloadBean> tempBeanArray = new ArrayList<>();
            // All rows are read into memory and the cursor is closed before any UPDATE, so no row
            // is rewritten while the cursor is still reading the table.
            Cursor cursor = db.rawQuery("SELECT _id, hint, status FROM " + DOWNLOADTABLE_NAME, null);
            while (cursor.moveToNext()) {
                DownloadBean bean = new DownloadBean();
                bean.taskId = cursor.getInt(cursor.getColumnIndex("_id"));
                bean.localUri = cursor.getString(cursor.getColumnIndex("hint"));
                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                // 非法的状态码修改
                if (bean.status >= 400) {
                    // Example: 490 becomes 400 and 190 becomes 193 below; values from 200 to 399
                    // are kept.
                    bean.status = 400;
                }

                if (bean.status < 200) {
                    bean.status = 193;
                }

                tempBeanArray.add(bean);
            }
            cursor.close();

            for (DownloadBean bean : tempBeanArray) {
                StringBuilder updateSql =
                    new StringBuilder().append("UPDATE " + DOWNLOADTABLE_NAME + " SET local_uri=")
                        .append("?")
                        .append(", status=").append(bean.status)
                        .append(" WHERE _id=").append(bean.taskId);
                // local_uri is bound as an argument, so a null hint is stored as NULL.
                db.execSQL(updateSql.toString(), new Object[]{bean.localUri});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Version 0 selects the create branch, so a new database gets the full current schema in
        // one step.
        onUpgrade(db, 0, NEW_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases 200 to 205 have no break, so each one also runs every later step up to 205. From
        // 203, for example, it adds cookie_v2, can_resume, slice_status, m3u8_info and
        // m3u8_status. Case 106 lists all of its steps itself and stops.
        switch (oldVersion) {
            case 0 :
            {
                try {
                    // When called from onCreate there is no table yet, so the drop does nothing.
                    db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADTABLE_NAME);
                    db.execSQL("CREATE TABLE " + DOWNLOADTABLE_NAME + "("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "title TEXT, "+
                        "description TEXT, "+
                        "mimetype TEXT, "+
                        "total_bytes INTEGER NOT NULL DEFAULT 0, "+
                        "current_bytes INTEGER NOT NULL DEFAULT 0, "+
                        "numfailed INTEGER NOT NULL DEFAULT 0, "+
                        "error_code INTEGER NOT NULL DEFAULT 0, "+
                        "lastmod BIGINT NOT NULL DEFAULT 0, "+
                        "referer_v2 TEXT, "+
                        "cookie_v2 TEXT, "+
                        "can_resume BOOLEAN NOT NULL DEFAULT 0, "+
                        "has_notify_complete BOOLEAN NOT NULL DEFAULT 0, "+
                        "etag TEXT, "+
                        "uri TEXT NOT NULL, "+
                        "status INTEGER NOT NULL DEFAULT 0, "+
                        "deleted BOOLEAN NOT NULL DEFAULT 0, "+
                        "local_uri TEXT, "+
                        "connection_type INTEGER NOT NULL DEFAULT 0,"+
                        "m3u8_info TEXT, "+
                        "m3u8_status TEXT, "+
                        "slice_status TEXT);"+
                        "" +
                        " ");
                } catch (Exception e) {
                    Log.e(TAG, "couldn\'t create table in downloads database", e);
                    // Rethrown so the failure propagates out of the helper and the version is not
                    // recorded as current.
                    throw e;
                }
                break;
            }

            case 106 :
            {
                addColumn(db, "has_notify_complete", "BOOLEAN NOT NULL DEFAULT 0");
                // Existing rows with status 200 or 400 get has_notify_complete=1; all other rows
                // keep the default 0.
                db.execSQL("UPDATE " + DOWNLOADTABLE_NAME + " SET has_notify_complete=1 WHERE " +
                        "status=200 OR status=400");
                // Runs before the later columns are added. It touches only _id, hint, status,
                // local_uri and error_code.
                migrateRows(db);
                addColumn(db, "connection_type", "INTEGER NOT NULL DEFAULT 0");
                addColumn(db, "referer_v2", "TEXT");
                addColumn(db, "cookie_v2", "TEXT");
                addColumn(db, "can_resume", "BOOLEAN NOT NULL DEFAULT 0");
                addColumn(db, "slice_status", "TEXT");
                addColumn(db, "m3u8_info", "TEXT");
                addColumn(db, "m3u8_status", "TEXT");
                break;
            }

            case 200: {
                migrateRows(db);
            }
            case 201:
            {
                addColumn(db, "connection_type", "INTEGER NOT NULL DEFAULT 0");
            }
            case 202:
            {
                addColumn(db, "referer_v2", "TEXT");
            }
            case 203 :
            {
                addColumn(db, "cookie_v2", "TEXT");
                addColumn(db, "can_resume", "BOOLEAN NOT NULL DEFAULT 0");
            }
            case 204 :
            {
                addColumn(db, "slice_status", "TEXT");
            }

            case 205 :
            {
                addColumn(db, "m3u8_info", "TEXT");
                addColumn(db, "m3u8_status", "TEXT");
                break;
            }

            // Any old version without its own case, such as 150, leaves the schema unchanged.
            default: {
                break;
            }
        }
    }

    /**
     * The database file name, table name and log tag used throughout the helper.
     */
    private static final String DATABASE_FILENAME = "downloads.db";
    private static final String DOWNLOADTABLE_NAME = "downloads";
    private static final String TAG = "DownloadDBHelper";
}
