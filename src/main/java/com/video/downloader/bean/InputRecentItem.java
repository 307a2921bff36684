/*
 * ORMLite maps each instance to a row of the input_recent table. Only content can be read back;
 * userName and updateTime have setters alone.
 */
package com.video.downloader.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A text searched for, kept for the search screen's history list.
 */
@DatabaseTable(tableName = "input_recent")
public class InputRecentItem {

    /**
     * The database generates this on insert, and the class never sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String content;
    @DatabaseField
    private String userName;
    @DatabaseField
    private long updateTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
