package com.video.downloader.activities.tab;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.base.XXBaseFragment;

import all.video.downloader.video.saver.R;
import app.tab.anim.TabListShowRunnable;

/**
 * The switcher's list form (its place: fragment_tab_list_container): the tab titles on a sheet
 * that slides up over a dimmed background; a tapped row selects its tab, a tap on the background
 * closes the list.
 */
public class TabListFragment extends XXBaseFragment {

    public View ll_tab_container;
    public View view_tab_list_bg;

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_tab_list;
    }

    @Override
    public void initView(View view) {
        // Works only inside BTabFragment, as the parent fragment is cast to it.
        final BTabFragment tabFragment = (BTabFragment) getParentFragment();
        ll_tab_container = view.findViewById(R.id.ll_tab_container);
        view_tab_list_bg = view.findViewById(R.id.view_tab_list_bg);
        view_tab_list_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabFragment.hideList();
            }
        });
        RecyclerView list = view.findViewById(R.id.rv_tab_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same adapter as the cards with the row layout, so taps reach the same selectTab and
        // closeTab. Rows without a preview or close control skip those parts.
        list.setAdapter(tabFragment.new CardAdapter(R.layout.item_tab_list));
        // Posted, so the slide-in starts after this view is laid out.
        view.post(new TabListShowRunnable(this));
    }
}
