/*
 * Refreshes a speed-dial shortcut list. The storage read runs on whichever thread executes this
 * task, and only the adapter update is posted to the main handler, because Android adapter changes
 * belong on the main thread.
 */
package app.speeddial;

import com.video.downloader.AppApplication;
import com.video.downloader.activities.home.speeddial.CSpeedDialShortCutAdapter;
import com.video.downloader.activities.home.speeddial.shortcut.ShortCutViewHolder;

import java.util.List;

import app.storage.ShortCutDao;

public class ShortCutRefreshTask implements Runnable {

    public final ShortCutViewHolder viewHolder;

    public ShortCutRefreshTask(ShortCutViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    // Loads the shortcuts here, then hands them to the adapter on the main thread.
    @Override
    public void run() {
        final List items = ShortCutDao.getInstance().getTopItems();
        AppApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CSpeedDialShortCutAdapter adapter = viewHolder.adapter;
                // Replaces the whole list instead of merging into it, then notifies the adapter so
                // every visible row rebinds.
                adapter.items = items;
                adapter.notifyDataSetChanged();
            }
        });
    }

}
