/*
 * Handles a choice from the search field's popup by comparing the chosen label with three
 * localized strings. Paste inserts the keyword, paste-and-go searches for it, and select
 * highlights the field's text.
 */
package app.search;

import all.video.downloader.video.saver.R;

import android.view.View;
import android.widget.AdapterView;

import com.video.downloader.activities.search.SearchActivity;
import com.video.downloader.analyze.AnalyticsUtil;

import java.util.List;

import app.ui.AppUtils;

public class SearchPopupItemClickListener implements AdapterView.OnItemClickListener {

    public final SearchActivity activity;
    public final List items;
    public final String keyword;

    public SearchPopupItemClickListener(SearchActivity activity, List items, String keyword) {
        this.activity = activity;
        this.items = items;
        this.keyword = keyword;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching is by label text, so the items must hold these same resource strings; a label
        // that matches none of the three does nothing.
        if (items.get(position).equals(AppUtils.getString2(R.string.i_input_dialog_paste))) {
            activity.et_search.setText(keyword);
            // Moves the cursor to the end of the inserted text.
            activity.et_search.setSelection(activity.et_search.getText().length());
            AnalyticsUtil.logEvent("search_long_pop", "paste");
        } else if (items.get(position).equals(AppUtils.getString2(R.string.i_input_dialog_paste_and_go))) {
            // Paste-and-go hands the keyword straight to doSearch and logs the choice.
            activity.doSearch(keyword);
            AnalyticsUtil.logEvent("search_long_pop", "paste_and_go");
        } else if (items.get(position).equals(AppUtils.getString2(R.string.i_input_dialog_select))) {
            // Select focuses the field and selects its text; nothing is logged for it.
            activity.et_search.requestFocus();
            activity.et_search.selectAll();
        }
    }
}
