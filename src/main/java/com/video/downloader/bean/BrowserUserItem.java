package com.video.downloader.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user of the browser, by name.
 */
@DatabaseTable(tableName = "browser_user")
public class BrowserUserItem {

    /**
     * The database assigns the id when the row is created; the name is the only other column.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userName;
}
