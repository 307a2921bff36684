package com.video.downloader.activities.home.speeddial;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.widget.home.SearchBarView;

import all.video.downloader.video.saver.R;
import app.speeddial.SpeedDialItem;

/**
 * The home page's speed dial under the search bar: the shortcuts, then an ad.
 */
public class SpeedDialFragment extends XXBaseFragment {

    public final SearchBarView searchBar;
    public SpeedDialAdapter adapter;

    public SpeedDialFragment(SearchBarView searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_speed_dial;
    }

    @Override
    public void initView(View view) {
        RecyclerView dials = view.findViewById(R.id.rv_speed_dial);
        dials.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before reloadDials or updateDials run, since they use it
        // unchecked.
        adapter = new SpeedDialAdapter();
        dials.setAdapter(adapter);
        reloadDials();
    }

    /**
     * Reads the shortcuts again.
     */
    public void refreshDials() {
        // The grid's holder exists only after layout; until then its creation reads the shortcuts
        // itself.
        if (adapter != null && adapter.shortCutViewHolder != null) {
            adapter.shortCutViewHolder.refresh();
        }
    }

    /**
     * Builds the sections anew (which also reads the shortcuts and loads the ad).
     */
    public void reloadDials() {
        adapter.items.clear();
        // The order sets the layout: shortcuts first, then the ad.
        adapter.items.add(new SpeedDialItem(SpeedDialItem.TYPE_SHORTCUTS));
        adapter.items.add(new SpeedDialItem(SpeedDialItem.TYPE_AD));
        adapter.notifyDataSetChanged();
        // This reaches an existing grid holder; a newly created one reads on its own.
        refreshDials();
    }

    /**
     * Draws the sections again from what they hold.
     */
    public void updateDials() {
        adapter.notifyDataSetChanged();
    }
}
