/*
 * A parcelable filter for the downloads table: optional id and status lists plus an order column
 * and direction. query turns it into a raw SQL SELECT run on DownloadDatabaseHelper's readable
 * database. The caller receives the open Cursor and is responsible for closing it.
 */
package com.mobile.downloader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import app.download.DownloadDatabaseHelper;

public class DownloadQuery implements Parcelable {
    public int[] ids = null;
    public int[] statuses = null;
    public String orderColumn = "lastmod";
    // 2 sorts descending, any other value ascending
    public int sortOrder = 2;

    public DownloadQuery() {

    }

    public Cursor query(DownloadDatabaseHelper dbHelper, boolean isDeleted) {
        // With isDeleted true the filter is deleted>=0, so rows with any non-negative deleted
        // value qualify; otherwise only rows with deleted=0 do.
        String sql = "SELECT * FROM downloads WHERE deleted" + (isDeleted ? ">=" : "=") + "0";

        if (ids != null && ids.length > 0) {
            sql += " AND (" + dbHelper.buildIdClause(ids) + ")";
        }
        if (statuses != null && statuses.length > 0) {
            // Statuses become an OR chain in parentheses so it combines correctly with the other
            // AND terms: {1, 4} yields AND (status=1 OR status=4).
            String statusClause = "status=" + statuses[0];
            for (int i = 1; i < statuses.length; i++) {
                statusClause += " OR status=" + statuses[i];
            }
            sql += " AND (" + statusClause + ")";
        }
        sql += " ORDER BY " + quoteIdentifier(orderColumn) + " " +
                (sortOrder == 2 ? "desc" : "asc");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery(sql, null);
    }

    private static String quoteIdentifier(String name) {
        if (name == null) {
            return "NULL";
        }
        // Doubling embedded quotes keeps the whole name a single identifier: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the constructor can size the array before reading; a null or
        // empty list writes only a 0, which reads back as an empty array rather than null.
        dest.writeInt(ids == null ? 0 : ids.length);
        if (ids != null && ids.length != 0) {
            dest.writeIntArray(ids);
        }
        dest.writeInt(statuses == null ? 0 : statuses.length);
        if (statuses != null && statuses.length != 0) {
            dest.writeIntArray(statuses);
        }
        dest.writeString(orderColumn);
        dest.writeInt(sortOrder);
    }

    public static final Parcelable.Creator<DownloadQuery> CREATOR = new Creator() {
        public DownloadQuery createFromParcel(Parcel source) {
            return new DownloadQuery(source);
        }

        public DownloadQuery[] newArray(int size) {
            return new DownloadQuery[size];
        }
    };

    public DownloadQuery(Parcel src) {
        ids = new int[src.readInt()];
        if (ids.length > 0) {
            src.readIntArray(ids);
        }
        statuses = new int[src.readInt()];
        if (statuses.length > 0) {
            src.readIntArray(statuses);
        }
        orderColumn = src.readString();
        sortOrder = src.readInt();
    }
}
