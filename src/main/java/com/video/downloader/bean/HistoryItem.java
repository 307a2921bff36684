/*
 * ORMLite maps each instance to a row of the history table. The generated id is the key, and the
 * other fields are columns set through plain setters.
 */
package com.video.downloader.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A visited page of the browsing history.
 */
@DatabaseTable(tableName = "history")
public class HistoryItem {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String title;
    /**
     * Stored as a raw blob through DataType.BYTE_ARRAY, and null when no icon bytes were set.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] iconBytes;
    @DatabaseField
    private String userName;
    @DatabaseField
    private long createAt;
    /**
     * Starts at 0 for a new item. setVisitedTimes replaces the count rather than adding to it, so
     * callers pass the new total, for example 3 after a third visit.
     */
    @DatabaseField
    private int visitedTimes;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getVisitedTimes() {
        return visitedTimes;
    }

    public void setVisitedTimes(int visitedTimes) {
        this.visitedTimes = visitedTimes;
    }
}
