/*
 * Loads and trims the current user's search history, then shows it in the fragment's list with a
 * clear-history footer. doInBackground queries rows for AppState.userName newest first, deletes
 * everything past the fifteenth row and returns the rest. onPostExecute replaces the adapter's
 * items with that list and builds the footer once, reusing it on later reloads. A null result
 * leaves the list unchanged.
 */
package app.search;

import all.video.downloader.video.saver.R;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import state.AppState;

import app.async.TaskExecutor;
import app.storage.InputRecentDao;
import app.ui.AppUtils;
import app.ui.ScreenUtils;
import app.ui.ViewUtils;

import com.video.downloader.activities.search.BInputRecentFragment;
import com.video.downloader.bean.InputRecentItem;

import java.util.List;

import database.BaseDao;

public class SearchHistoryTask extends TaskExecutor.TaskCallback {

    public final BInputRecentFragment fragment;

    public SearchHistoryTask(BInputRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground() {
        BaseDao recentDao = InputRecentDao.getInstance();
        List<InputRecentItem> userList = null;
        try {
            // Newest first, for the current user only.
            userList = recentDao.dao.queryBuilder().orderBy("updateTime", false).where()
                    .eq("userName", AppState.userName).query();
            // keep only the newest 15 entries
            if (userList != null && userList.size() > 15) {
                // With 20 rows, indexes 15 to 19, which are the five oldest, are deleted and the
                // first 15 are kept; 15 rows or fewer skip trimming.
                recentDao.dao.delete(userList.subList(15, userList.size()));
                userList = userList.subList(0, 15);
            }
        } catch (Exception e) {
            // If the delete throws, userList still holds the full query result, so the untrimmed
            // list is returned and shown.
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return userList;
    }

    @Override
    public void onPostExecute(Object object) {
        List<InputRecentItem> recordList = (List<InputRecentItem>)object;
        // Skips all view work when the activity is gone or the query gave no list.
        if (!ViewUtils.isContextAlive(fragment.getActivity()) || (recordList == null)) {
            return;
        }
        // Replaces the adapter contents, so a reload shows each keyword once and a cleared history
        // no row.
        fragment.adapter.items.clear();
        fragment.adapter.addAll(recordList);
        // The footer is created once and stored on the fragment, so later reloads reuse the same
        // view and click listener.
        if (fragment.footerView == null) {
            LinearLayout footLl = new LinearLayout(fragment.getContext());
            footLl.setGravity(Gravity.CENTER);
            ImageView imgIv = new ImageView(fragment.getContext());
            imgIv.setImageResource(R.drawable.most_visit_clear_icon);
            footLl.addView(imgIv);
            TextView footTextTv = new TextView(fragment.getContext());
            footTextTv.setText(R.string.i_input_btn_clear_search_history);
            footTextTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimension2(R.dimen.text_size_15sp));
            footTextTv.setGravity(Gravity.CENTER);
            footTextTv.setTextColor(AppUtils.getColor(R.color.search_btn_clear_color));
            LinearLayout.LayoutParams footTextLp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footTextLp.setMarginStart(ScreenUtils.dpToPx(2.0F));
            footLl.addView(footTextTv, footTextLp);
            footLl.setBackgroundResource(R.drawable.base_item_selector_a);
            // The footer spans the full width at 50dp tall, with the text 2dp after the icon.
            LinearLayout.LayoutParams footLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(50.0F));
            footLl.setLayoutParams(footLp);
            footLl.setOnClickListener(new ClearHistoryClickListener(fragment));
            fragment.footerView = footLl;
        }
        // The footer is attached even when the list is empty, as it is right after a clear.
        fragment.adapter.setFooterView(fragment.footerView);
    }
}
