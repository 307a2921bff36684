package com.video.downloader.activities.hisfav;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.video.downloader.bean.BookmarkItem;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.utils.EventUtil;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.storage.BookmarkDao;
import app.storage.HistoryDao;
import app.ui.LogUtils;
import state.AppState;

/**
 * The bookmarks, or the history when opened with the extra shortcut_extra "history"; a tap
 * opens the page in the current tab.
 */
public class BookmarkHistoryActivity extends XXBaseActivity {

    public final List<String> titles = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.act_bookmark_history;
    }

    @Override
    public void initView(View rootView) {
        if ("history".equals(getIntent().getStringExtra("shortcut_extra"))) {
            setTitle(R.string.history_title);
            try {
                List<HistoryItem> history = ((Dao) HistoryDao.getInstance().dao).queryBuilder()
                        .orderBy("createAt", false).where().eq("userName", AppState.userName).query();
                for (HistoryItem item : history) {
                    titles.add(item.getTitle());
                    urls.add(item.getUrl());
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        } else {
            setTitle(R.string.bookmark_title);
            List<BookmarkItem> bookmarks = BookmarkDao.getInstance().getBookmarks();
            if (bookmarks != null) {
                for (BookmarkItem item : bookmarks) {
                    titles.add(item.getTitle());
                    urls.add(item.getUrl());
                }
            }
        }
        ListView list = rootView.findViewById(R.id.lv_bookmark_history);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventUtil.post(4003, urls.get(position));
                finish();
            }
        });
    }
}
