/*
 * ORMLite maps each instance to a row of the bookmark table, and every field is a persisted column
 * behind plain accessors. Folders and bookmarks share one row shape and are told apart by the
 * folder column. They nest through uuid and parent_uuid, not through the generated id.
 */
package com.video.downloader.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmark, or a folder of bookmarks (folder 1), placed under its parent folder's uuid.
 */
@DatabaseTable(tableName = "bookmark")
public class BookmarkItem {

    /**
     * The database assigns this on insert, so it stays 0 on an item that has not been stored yet.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;
    @DatabaseField
    private String userName;
    @DatabaseField
    private long createAt;
    @DatabaseField
    private int folder;
    @DatabaseField
    private long uuid;
    @DatabaseField
    private long parent_uuid;

    /**
     * Only the value 1 counts as a folder, so a new item (folder 0) or any other value reads as a
     * bookmark.
     */
    public boolean isFolder() {
        return folder == 1;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setParent_uuid(long parent_uuid) {
        this.parent_uuid = parent_uuid;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
}
