package com.video.downloader.widget.dialog;

import android.content.Context;

import com.video.downloader.bean.BookmarkItem;
import com.video.downloader.widget.XToast;

import all.video.downloader.video.saver.R;
import app.storage.BookmarkDao;
import app.tab.anim.TabManager;
import app.tab.anim.WebTab;
import state.AppState;

/**
 * Dialog-side actions of the browser.
 */
public class Utils {

    /**
     * Bookmarks the page of the current tab, and says whether it was added or was there already;
     * a failed insert says neither.
     */
    public static void addBookmarks(Context context) {
        WebTab tab = TabManager.getInstance(context).getCurrentTab();
        // With no tab, no page view or the start page there is nothing to bookmark, and no toast
        // appears.
        if (tab == null || tab.webView == null || tab.isStartPage()) {
            return;
        }
        BookmarkItem bookmark = new BookmarkItem();
        bookmark.setTitle(tab.getTitle());
        bookmark.setUrl(tab.webView.getUrl());
        bookmark.setCreateAt(System.currentTimeMillis());
        bookmark.setUserName(AppState.userName);
        int result = BookmarkDao.getInstance().addBookmark(bookmark);
        // addBookmark answers -1 when the insert failed and -2 when the url is stored already; any
        // other value counts as added.
        if (result != -1) {
            XToast.showToast(result == -2 ? R.string.bookmark_exists : R.string.bookmark_added);
        }
    }
}
