/*
 * Click handler for a suggestion row: it fills the search box with the keyword and immediately
 * runs the search on the hosting SearchActivity.
 */
package app.search;

import android.view.View;

import com.video.downloader.activities.search.BInputRecentFragment;
import com.video.downloader.activities.search.SearchActivity;

import app.ui.ViewUtils;

public class SearchSuggestClickListener implements View.OnClickListener {

    public final BInputRecentFragment fragment;
    public final String keyword;

    public SearchSuggestClickListener(BInputRecentFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        // Stops when the activity is gone. The text is set before doSearch, so the box shows the
        // term being searched.
        if (!ViewUtils.isContextAlive(fragment.getActivity())) {
            return;
        }
        ((SearchActivity) fragment.getActivity()).setSearchText(keyword);
        ((SearchActivity) fragment.getActivity()).doSearch(keyword);
    }
}
