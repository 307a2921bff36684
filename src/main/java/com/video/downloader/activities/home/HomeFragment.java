/*
 * Home screen fragment holding a search bar and a child speed-dial fragment created in initView.
 * Events from the shared event bus are first handled by BHomeBaseFragment and then mapped here to
 * reload, refresh or update calls on the speed-dial fragment, removal of ad dials, or closing a
 * child sub page. Back navigation and those events pop the child back stack and make the search
 * bar and layout visible again. showMe also reloads the speed-dial ad when it is more than five
 * minutes old.
 */
package com.video.downloader.activities.home;

import app.AppState;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.LogUtils;

import com.video.downloader.activities.home.common.HomeBaseFragment;
import com.video.downloader.activities.home.speeddial.SpeedDialAdapter;
import com.video.downloader.activities.home.speeddial.SpeedDialFragment;
import com.video.downloader.activities.home.speeddial.ad.AdViewHolder;
import com.video.downloader.activities.search.SearchActivity;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.widget.home.SearchBarView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.config.DownloadDirHelper;

import ads.AdConfig;

import app.speeddial.SpeedDialItem;

public class HomeFragment extends BHomeBaseFragment {


    /**
     * Night-mode value last applied; onNightMode compares against it to skip repeat work.
     */
    public boolean nightMode;

    // 搜索条
    public SearchBarView searchBar;
    // 速拨页
    public SpeedDialFragment speedDialFragment;

    public ViewGroup homeLayout;

    /**
     * Soft references let the system clear cached sub pages under memory pressure; a cleared entry
     * yields null from get().
     */
    public HashMap<Class, SoftReference<Fragment>> fragmentCache = new HashMap();

    // 隐藏搜索条
    public Runnable hideSearchBarTask = new Runnable() {
        // Hides both the search bar and the home layout; the back handlers remove any pending run
        // of it before showing them again.
        @Override
        public void run() {
            searchBar.setVisibility(View.GONE);
            homeLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_home;
    }

    @Override
    public void initView(View view) {
        // Stored at creation so onNightMode can detect a later change.
        nightMode = DownloadDirHelper.isNightMode();
        homeLayout = (ViewGroup) view.findViewById(R.id.home_layout);
        searchBar = (SearchBarView) view.findViewById(R.id.ll_home_header);

        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        speedDialFragment = new SpeedDialFragment(searchBar);
        fragmentTransaction.replace(R.id.home_container, speedDialFragment);
        // commitNow attaches the speed-dial fragment at once, so its adapter and dial methods can
        // be used by later events without waiting for an asynchronous commit.
        fragmentTransaction.commitNow();

        // 设置搜索条搜索事件
        searchBar.getHomeInput().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = HomeFragment.this.getActivity();
                // canClick throttles repeated taps; the analytics event below is logged even when
                // a tap is throttled.
                if (CommonUtil.canClick()) {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, android.R.anim.fade_out);
                }
                AnalyticsUtil.logEvent("homepage_search");
            }
        });

    }


    @Override
    public void onEvent(EventInfo eventInfo) {
        // Base handling runs first, so stay timing and the forced rating popup happen before the
        // speed-dial reactions.
        super.onEvent(eventInfo);
        switch (eventInfo.getId()) {
            case 1001:
                speedDialFragment.refreshDials();
                break;
            case 1004:
                if (speedDialFragment != null) {
                    SpeedDialAdapter adapter = speedDialFragment.adapter;
                    Objects.requireNonNull(adapter);
                    try {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            // Removes dials whose type is "2". After a removal the next item moves
                            // into index i, so i steps back to look at it too.
                            if (adapter.items.get(i).dialType.equals(SpeedDialItem.TYPE_AD)) {
                                adapter.items.remove(i);
                                // Post-decrement notifies the removed position, then the loop's
                                // increment brings i back to it, e.g. removing index 2 re-checks
                                // the new item at index 2.
                                adapter.notifyItemRemoved(i--);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2002:
                if (getView() != null) {
                    getView().postDelayed(new Runnable() {
                        public void run() {
                            // The 500 ms delay means the fragment may be gone when this runs, so
                            // it checks isDetached first.
                            if (!HomeFragment.this.isDetached()) {
                                HomeFragment.this.speedDialFragment.reloadDials();
                            }
                        }
                    }, 500L);
                }
                break;
            case 2003:
                speedDialFragment.reloadDials();
                break;
            case 4020:
            case 5004:
                // Closes an open sub page only when the global flag and the child back stack
                // agree; returning skips the rest of the handler.
                if (AppState.subPageShowing && getChildFragmentManager().getBackStackEntryCount() >= 1) {
                    getChildFragmentManager().popBackStackImmediate();
                    // Event 1002 is posted after each sub-page pop, here and in onBackPressed.
                    EventUtil.post(1002);
                    AppState.subPageShowing = false;
                    if (searchBar != null && searchBar.getHandler() != null) {
                        searchBar.getHandler().removeCallbacks(hideSearchBarTask);
                        searchBar.setVisibility(View.VISIBLE);
                        homeLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                break;
            case 5025:
            case 7006:
            case 7008:
                speedDialFragment.refreshDials();
                // Returns rather than breaks; nothing follows the switch, so the effect is the
                // same.
                return;
            case 5030:
                speedDialFragment.updateDials();
                break;
            case 6008:
                // Reload runs before refresh, so the refresh works on the reloaded dials.
                speedDialFragment.reloadDials();
                speedDialFragment.refreshDials();
        }


    }

    /**
     * Rebinds the dial list and search bar only when the mode really changed, then clears cached
     * home sub pages so they are rebuilt with the new theme.
     */
    public void onNightMode() {
        boolean newMode = DownloadDirHelper.isNightMode();

        if (nightMode == newMode) {
            return;
        }

        nightMode = newMode;
        if (speedDialFragment.adapter != null) {
            speedDialFragment.adapter.notifyDataSetChanged();
        }

        if (searchBar != null) {
            searchBar.onNightModel();
        }

        // 夜间模式切换后移除缓存的首页子页面
        for (Iterator<Map.Entry<Class, SoftReference<Fragment>>> it = fragmentCache.entrySet().iterator(); it.hasNext(); ) {

            Fragment fragment = it.next().getValue().get();
            // Entries whose soft reference was cleared give null, which fails instanceof and stays
            // in the map.
            if (fragment instanceof HomeBaseFragment) {
                it.remove();
            }
        }

    }

    /**
     * A hidden home page ignores back; with a sub page open it pops one level unless
     * AppState.backLocked is set, otherwise the parent class handles back.
     */
    public void onBackPressed() {

        if (isHidden()) {
            return;
        }

        if (this.getChildFragmentManager().getBackStackEntryCount() >= 1) {
            if (AppState.backLocked) {
                return;
            }

            this.getChildFragmentManager().popBackStackImmediate();
            EventUtil.post(1002);
            // Back onto home starts a new stay stretch, which the 4020/5004 event path does not
            // do.
            startStayTimer();

            AppState.subPageShowing = false;
            if (searchBar != null && searchBar.getHandler() != null) {
                searchBar.getHandler().removeCallbacks(hideSearchBarTask);
                searchBar.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }

    }

    public void onResume() {
        super.onResume();

        if (searchBar != null) {
            // Lets the search bar refresh its own state after the base resume logic, including the
            // rating check.
            searchBar.onResume();
        }
    }

    @Override
    public void refreshContent() {

    }

    public void showMe() {
        super.showMe();

        // Applies the current home settings on every show.
        applyHomeSetting(AdConfig.getHomeSetting());


        if (speedDialFragment != null) {
            SpeedDialAdapter adapter = speedDialFragment.adapter;
            if (adapter != null && adapter.adViewHolder != null) {

                AdViewHolder holder = adapter.adViewHolder;

                // Reloads the ad when the last load is over 300000 ms (five minutes) old,
                // destroying the old view first so only one is held.
                if (System.currentTimeMillis() - holder.loadTime > 5 * 60 * 1000) {
                    if (holder.adView != null) {
                        holder.adView.destroy();
                        holder.adView = null;
                    }
                    holder.loadAd();
                    LogUtils.logDebug("ad refresh...");
                }
            }
        }
    }


}
