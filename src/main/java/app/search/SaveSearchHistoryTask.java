/*
 * Records one searched keyword for the current user, stamped with the current time, through
 * InputRecentDao.upsert. Errors are logged rather than thrown, so a failed save does not break
 * whatever runs this task.
 */
package app.search;

import com.video.downloader.activities.search.SearchActivity;
import com.video.downloader.bean.InputRecentItem;

import state.AppState;

import app.storage.InputRecentDao;
import app.ui.LogUtils;

public class SaveSearchHistoryTask implements Runnable {

    public final String keyword;

    public SaveSearchHistoryTask(SearchActivity activity, String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            InputRecentItem item = new InputRecentItem();
            item.setContent(keyword);
            item.setUserName(AppState.userName);
            // This timestamp feeds the updateTime ordering used when the history is listed newest
            // first.
            item.setUpdateTime(System.currentTimeMillis());
            InputRecentDao.getInstance().upsert(item);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }
}
