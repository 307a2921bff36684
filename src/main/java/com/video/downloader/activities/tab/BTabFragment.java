package com.video.downloader.activities.tab;

import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.utils.SPUtils;
import com.video.downloader.activities.MainActivity;
import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.utils.EventUtil;

import org.json.JSONArray;
import org.json.JSONException;

import all.video.downloader.video.saver.R;
import app.tab.anim.TabDeleteAnimListener;
import app.tab.anim.TabManager;
import app.tab.anim.TabShowAnimRunnable;
import app.tab.anim.TabVisibilityAnimListener;
import app.tab.anim.WebTab;
import app.ui.ScreenUtils;

/**
 * The tab switcher over the browser screen: one card per tab with its title and preview, the tab
 * count, close all, a list form (TabListFragment) and the cancel control. A tapped card is
 * selected and zoomed into (showMode 0); cancel slides the cards away (showMode 1).
 */
public class BTabFragment extends XXBaseFragment {

    /**
     * Two cards per row. selectTab also uses this number as the zoom scale, so a card one column
     * wide grows by 2 in each direction.
     */
    public static final int COLUMNS = 2;

    public TabManager tabManager;
    /**
     * 0 after selectTab, 1 after cancel; it is set before the animation runnable is posted.
     */
    public int showMode;
    public TabZoomHelper zoomHelper;
    public ObjectAnimator translateAnimator;
    public RecyclerView rvp_indicator;
    public View tabContentView;
    public View delTabButton;
    public View rlTabCancle;
    public TextView tvTabCount;
    public CardAdapter cards;

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_tab;
    }

    @Override
    public void initView(View view) {
        tabManager = TabManager.getInstance(getActivity());
        zoomHelper = new TabZoomHelper(this);
        tabContentView = view.findViewById(R.id.fragment_tab_card_container);
        rvp_indicator = view.findViewById(R.id.rvp_tabs);
        rvp_indicator.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        cards = new CardAdapter(R.layout.item_tab_card);
        rvp_indicator.setAdapter(cards);
        tvTabCount = view.findViewById(R.id.tv_tab_count);
        delTabButton = view.findViewById(R.id.rl_tab_del);
        delTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        rlTabCancle = view.findViewById(R.id.rl_tab_cancel);
        rlTabCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        view.findViewById(R.id.iv_tab_list_form).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitNow puts the list form in place before the click returns, and replace
                // keeps at most one of it.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_tab_list_container, new TabListFragment()).commitNow();
            }
        });
    }

    /**
     * Opens the switcher over the page shown now, which becomes the current tab's preview (the
     * preview of every start-page tab when it is the home page); the cards slide in.
     */
    public void show(View page) {
        // The previous preview is released before a new capture takes its place.
        tabManager.recyclePreview();
        tabManager.previewBitmap = tabManager.captureView(page);
        WebTab current = tabManager.getCurrentTab();
        if (current != null && current.isStartPage()) {
            tabManager.setPreviewBytes(tabManager.getPreviewBytes());
        } else if (current != null) {
            current.pageData = tabManager.getPreviewBytes();
        }
        showMe();
        resetTabState();
        refreshTabs();
        // Cards are coming in: no zoom may start until onShowAnimationDone sets state 2.
        zoomHelper.state = 1;
        // true while the cards come in; onShowAnimationDone posts false.
        EventUtil.post(6005, true);
        // Invisible before the slide starts, so the cards are not drawn at their resting place
        // before the first frame moves them down.
        tabContentView.setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tabContentView, "translationY", ScreenUtils.getScreenHeight(), 0).setDuration(250);
        animator.addListener(new TabVisibilityAnimListener(this));
        animator.start();
    }

    /**
     * The cards are in: a zoom may now start, and 6005 false is posted.
     */
    public void onShowAnimationDone() {
        zoomHelper.state = 2;
        zoomHelper.canZoom = true;
        EventUtil.post(6005, false);
    }

    public void selectTab(int position) {
        // A row tapped in the list form closes that form before the zoom.
        hideList();
        tabManager.selectTab(position);
        zoomHelper.zoomScaleX = COLUMNS;
        zoomHelper.zoomScaleY = COLUMNS;
        showMode = 0;
        // Posted, so the animation starts after the click and the tab change have returned.
        tabContentView.post(new TabShowAnimRunnable(this));
    }

    public void closeTab(int position) {
        tabManager.removeTab(position);
        // When the last tab was removed, refreshTabs opens a start page.
        refreshTabs();
    }

    public void cancel() {
        // Disabled, so repeated taps start only one slide-out.
        rlTabCancle.setEnabled(false);
        showMode = 1;
        tabContentView.post(new TabShowAnimRunnable(this));
    }

    public void closeAll() {
        // Disabled, so repeated taps start only one fade; TabDeleteAnimListener acts once the
        // cards are faded.
        delTabButton.setEnabled(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rvp_indicator, "alpha", 1, 0).setDuration(250);
        animator.addListener(new TabDeleteAnimListener(this));
        animator.start();
    }

    /**
     * Leaves the switcher (its list form too); the browser screen then shows the selected tab, or
     * the home page while that tab has no page.
     */
    public void hideOthersByNoHistory() {
        hideList();
        hideMe();
    }

    public void hideList() {
        Fragment list = getChildFragmentManager().findFragmentById(R.id.fragment_tab_list_container);
        if (list != null) {
            // Removed at once, even after the state is saved, where a plain commit would throw.
            getChildFragmentManager().beginTransaction().remove(list).commitNowAllowingStateLoss();
        }
    }

    /**
     * Undoes what the slide, zoom and close-all fade left behind, before the cards are shown
     * again.
     */
    public void resetTabState() {
        tabContentView.setTranslationY(0);
        tabContentView.setScaleX(1);
        tabContentView.setScaleY(1);
        rvp_indicator.setAlpha(1);
    }

    public void updateTabCount() {
        tvTabCount.setText(String.valueOf(tabManager.getTabCount()));
    }

    /**
     * With no tab left a start-page tab is opened, as the browser screen always has one.
     */
    public void refreshTabs() {
        if (tabManager.getTabCount() == 0) {
            tabManager.insertTab(MainActivity.START_PAGE);
        }
        // The whole set is rebound, as positions shift after an insert or removal.
        cards.notifyDataSetChanged();
        updateTabCount();
    }

    /**
     * A tab's title; a tab not loaded since the last start has the one saved for it
     * (restore_title).
     */
    public static String titleOf(TabManager tabManager, int position) {
        WebTab tab = tabManager.tabs.get(position);
        // No WebView means the tab has not been loaded since the last start.
        if (tab.webView == null) {
            try {
                // restore_title is a JSON array indexed by tab position. A missing entry, or an
                // array that cannot be read, falls back to the tab's own title.
                return new JSONArray(SPUtils.getString("restore_title", "[]")).optString(position, tab.getTitle());
            } catch (JSONException ignore) {
            }
        }
        return tab.getTitle();
    }

    /**
     * The tabs as cards (or list rows): the title, and the preview and close control where the
     * layout has them; the current tab is shown selected.
     */
    public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int layoutId;

        public CardAdapter(int layoutId) {
            this.layoutId = layoutId;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            WebTab tab = tabManager.tabs.get(position);
            // Only the card at currentIndex is shown selected.
            holder.itemView.setSelected(position == tabManager.currentIndex);
            ((TextView) holder.itemView.findViewById(R.id.tv_tab_item_title)).setText(titleOf(tabManager, position));
            ImageView preview = holder.itemView.findViewById(R.id.iv_tab_item);
            if (preview != null) {
                // Decoded from pageData on every bind. A null preview clears any image a reused
                // view still holds.
                preview.setImageBitmap(tab.pageData == null ? null : BitmapFactory.decodeByteArray(tab.pageData, 0, tab.pageData.length));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no position while the cards are being refreshed
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read at click time, not at bind time, as the tabs shift
                        // after a close.
                        selectTab(holder.getAdapterPosition());
                    }
                }
            });
            View close = holder.itemView.findViewById(R.id.iv_tab_item_close);
            // List rows may have no close control, and then no close listener is set.
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            closeTab(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from tabManager, so every tab change needs a notify.
            return tabManager.getTabCount();
        }
    }
}
