package com.video.downloader.widget.dialog;

/**
 * A row of a list to choose from: the text it shows, and the id it is chosen under (below zero
 * while it is not chosen).
 */
public class InDialogListItem {

    private final String displayStr;
    private final int selectId;

    /**
     * Nothing is checked: null text or any id is stored as given.
     */
    public InDialogListItem(String displayStr, int selectId) {
        this.displayStr = displayStr;
        this.selectId = selectId;
    }

    public String getDisplayStr() {
        return displayStr;
    }

    public int getSelectId() {
        return selectId;
    }
}
