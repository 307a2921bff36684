/*
 * Click handler for a history row: it puts the row's keyword into the search box of the hosting
 * SearchActivity without starting a search.
 */
package app.search;

import android.view.View;

import com.video.downloader.activities.search.BInputRecentFragment;
import com.video.downloader.activities.search.SearchActivity;

import app.ui.ViewUtils;

public class SearchItemClickListener implements View.OnClickListener {

    public final BInputRecentFragment fragment;
    public final String keyword;

    public SearchItemClickListener(BInputRecentFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        // Returns early when the activity is gone; the cast assumes the fragment is hosted by a
        // SearchActivity.
        if (!ViewUtils.isContextAlive(fragment.getActivity())) {
            return;
        }
        ((SearchActivity) fragment.getActivity()).setSearchText(keyword);
    }
}
