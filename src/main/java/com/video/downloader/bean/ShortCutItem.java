/*
 * ORMLite maps each instance to a row of the shortcut table, with fields as columns behind plain
 * accessors. iconUrl has no setter in this class, so it gets its value from a loaded row.
 * iconBytes holds icon data as a byte blob.
 */
package com.video.downloader.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speed-dial shortcut of the home page.
 */
@DatabaseTable(tableName = "shortcut")
public class ShortCutItem {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;
    @DatabaseField
    private String iconUrl;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] iconBytes;
    /**
     * Kept as an int, 0 until setFillColor is called.
     */
    @DatabaseField
    private int fillColor;
    /**
     * Defaults to 0, so shortcuts whose index was never set share the same value.
     */
    @DatabaseField
    private int index;
    @DatabaseField
    private String userName;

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

    public String getIconUrl() {
        return iconUrl;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
