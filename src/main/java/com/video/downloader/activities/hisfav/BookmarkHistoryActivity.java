/*
 * Lists either bookmarks or history and lets a row be opened, deleted or, for a bookmark,
 * retitled. load fills three parallel lists together: titles backs the adapter, urls feeds taps
 * and dialog titles, and items holds the stored objects, so one position indexes all three. The
 * edit dialog only writes through the DAOs; the rows change when onEvent sees the event for the
 * current mode and calls load again.
 */
package com.video.downloader.activities.hisfav;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.video.downloader.bean.BookmarkItem;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.storage.BookmarkDao;
import app.storage.HistoryDao;
import app.ui.LogUtils;
import state.AppState;

/**
 * The bookmarks, or the history when opened with the extra shortcut_extra "history", newest
 * first; a tap opens the page in the current tab, a long press offers to delete the row (and to
 * rename a bookmark). The list follows the changes (7007 bookmarks, 7008 history).
 */
public class BookmarkHistoryActivity extends XXBaseActivity {

    /**
     * The adapter shows this same list object, so load clears and refills it rather than replacing
     * it.
     */
    public final List<String> titles = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();
    /**
     * Holds HistoryItem or BookmarkItem depending on mode; edit tells them apart with instanceof.
     */
    public final List<Object> items = new ArrayList<>();
    public boolean history;
    public ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_bookmark_history;
    }

    @Override
    public void initView(View rootView) {
        // Any other value, or no extra at all, means bookmark mode.
        history = "history".equals(getIntent().getStringExtra("shortcut_extra"));
        setTitle(history ? R.string.history_title : R.string.bookmark_title);
        ListView list = rootView.findViewById(R.id.lv_bookmark_history);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The url goes out as event 4003 and the screen closes right after posting it.
                EventUtil.post(4003, urls.get(position));
                finish();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                edit(items.get(position));
                return true;
            }
        });
        load();
    }

    public void load() {
        titles.clear();
        urls.clear();
        items.clear();
        if (history) {
            try {
                // History is filtered by AppState.userName and ordered by createAt descending. On
                // failure the error is logged and the lists keep whatever was added before it.
                List<HistoryItem> rows = HistoryDao.getInstance().dao.queryBuilder()
                        .orderBy("createAt", false).where().eq("userName", AppState.userName).query();
                for (HistoryItem item : rows) {
                    titles.add(item.getTitle());
                    urls.add(item.getUrl());
                    items.add(item);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        } else {
            // A null result from getBookmarks leaves the list empty.
            List<BookmarkItem> bookmarks = BookmarkDao.getInstance().getBookmarks();
            if (bookmarks != null) {
                for (BookmarkItem item : bookmarks) {
                    titles.add(item.getTitle());
                    urls.add(item.getUrl());
                    items.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Delete for a row; a bookmark's title can be changed too.
     */
    public void edit(final Object item) {
        // The field is created for every row but is attached, with an OK button, only for
        // bookmarks, so a history row offers delete alone.
        final EditText title = new EditText(this);
        // The dialog title is the row's url, found through the item's position in items.
        CustomDialog.Builder builder = new CustomDialog.Builder(this)
                .setTitle(urls.get(items.indexOf(item)))
                .setNegativeButton(R.string.bookmark_history_delete, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        if (item instanceof BookmarkItem) {
                            BookmarkDao.getInstance().deleteBookmarks(Collections.singletonList((BookmarkItem) item));
                        } else {
                            HistoryDao.getInstance().deleteById(((HistoryItem) item).getId());
                        }
                    }
                });
        if (item instanceof BookmarkItem) {
            title.setText(((BookmarkItem) item).getTitle());
            // The new text, empty or not, is set on the same object and saved with updateBookmark.
            builder.setView(title).setPositiveButton(R.string.bb_base_ok, new CustomDialog.OnDialogClickListener() {
                @Override
                public void onClick(CustomDialog dialog) {
                    dialog.dismiss();
                    ((BookmarkItem) item).setTitle(title.getText().toString());
                    BookmarkDao.getInstance().updateBookmark((BookmarkItem) item);
                }
            });
        }
        builder.create().show();
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        // Only the event for the current mode reloads: 7008 in history mode, 7007 otherwise.
        if (eventInfo.getId() == (history ? 7008 : 7007)) {
            load();
        }
    }
}
