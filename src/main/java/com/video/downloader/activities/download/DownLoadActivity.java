/*
 * Hosts two pager pages, the download list and a per-category file summary, under a tab strip
 * bound to the same pager. For right-to-left languages the tab titles and the adapter's fragments
 * are both added in reverse order. The first page shown and the right-area visibility are derived
 * from that order so they always refer to the download list page. DownloadFileFragment reaches the
 * list fragment through this activity's adapter by position, so the adapter order, tab titles and
 * those indexes must stay in step.
 */
package com.video.downloader.activities.download;

import all.video.downloader.video.saver.R;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import app.AppState;

import app.ui.AppUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.widget.CommonTabLayout;
import com.video.downloader.widget.hisfav.BHViewPager;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends XXBaseActivity implements ViewPager.OnPageChangeListener {

    @Bind(R.id.vp_download)
    public BHViewPager vp_download;
    @Bind(R.id.ctl_tab_layout)
    public CommonTabLayout download_tab_layout;
    @Bind(R.id.tv_title)
    public View tv_title_settings;
    @Bind(R.id.fl_right_area)
    public FrameLayout fl_right_area;
    /**
     * Assigned in initView and read by onBackPressed and by DownloadFileFragment.refreshCounts, so
     * it is null until initView has run.
     */
    public DownloadPagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_download;
    }

    @Override
    public void initView(View rootView) {
        setupWindow(false);
        // Tab order is reversed for right-to-left languages
        ArrayList<String> tabs = new ArrayList<>();
        if (AppUtils.isRtlLanguage()) {
            tabs.add(getResources().getString(R.string.download_file_title));
            tabs.add(getResources().getString(R.string.bb_base_download));
        } else {
            tabs.add(getResources().getString(R.string.bb_base_download));
            tabs.add(getResources().getString(R.string.download_file_title));
        }
        download_tab_layout.setViewPager(vp_download);
        download_tab_layout.setTextSize(getResources().getDimensionPixelSize(R.dimen.bh_function_title_size));
        download_tab_layout.setTabTitles(tabs);
        download_tab_layout.setVisibility(View.VISIBLE);
        // The plain title view is hidden while the tab strip is shown in its place.
        tv_title_settings.setVisibility(View.GONE);
        // The adapter makes its own right-to-left check, which must give the same order as the
        // titles added above.
        adapter = new DownloadPagerAdapter(getSupportFragmentManager());
        vp_download.setAdapter(adapter);
        vp_download.addOnPageChangeListener(this);
        // Posted so the page is chosen after the pager has taken its adapter. The null check
        // returns early if the bound field has been cleared, as the ViewBinder's unbind does,
        // before the task runs.
        vp_download.post(new Runnable() {
            @Override
            public void run() {
                if (vp_download == null) {
                    return;
                }
                // Example: left-to-right picks 0 and right-to-left picks 1, and both are the
                // DownloadListFragment page; false skips the scroll animation.
                int firstPageIndex = 0;
                if (AppUtils.isRtlLanguage()) {
                    firstPageIndex = 1;
                }
                vp_download.setCurrentItem(firstPageIndex, false);
                // The tab highlight follows the pager's actual current item rather than
                // firstPageIndex.
                download_tab_layout.setCurrentIndex(vp_download.getCurrentItem());

            }
        });

        // Stores false under "key_download_notice" every time this screen is set up.
        SPUtils.put("key_download_notice", false);
        // Incremented on each initView call, so a recreated activity counts again.
        AppState.downloadPageOpenCount++;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onEvent(EventInfo event) {

    }

    @Override
    public void onNightMode() {

    }

    @Override
    public void onBackPressed() {
        // getItem returns the list entry, which instantiateItem keeps equal to the attached
        // fragment. On the list page back handling is passed to that fragment only; the activity's
        // default runs on the other page.
        int currentPosition  = vp_download.getCurrentItem();
        Fragment fragment = adapter.getItem(currentPosition);
        if (fragment instanceof DownloadListFragment) {
            ((DownloadListFragment) fragment).onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (AppUtils.isRtlLanguage()) {
            // The right area is visible on the download list page and invisible on the file page;
            // INVISIBLE keeps its space. Left-to-right: 0 shows it and 1 hides it; right-to-left
            // is mirrored.
            fl_right_area.setVisibility(position != 0? View.VISIBLE:View.INVISIBLE) ;
        } else {
            fl_right_area.setVisibility(position != 1? View.VISIBLE:View.INVISIBLE) ;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps both fragments in a list built once in the constructor, so getItem returns the same
     * instances that other code reaches through the adapter. A page the fragment manager restored
     * after a recreation takes its fragment's place in the list when the pager instantiates it.
     */
    public class DownloadPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments = new ArrayList<>();

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
            if (AppUtils.isRtlLanguage()) {
                fragments.add(new DownloadFileFragment());
                fragments.add(new DownloadListFragment());
            } else {
                fragments.add(new DownloadListFragment());
                fragments.add(new DownloadFileFragment());
            }

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance and never creates one, so callers outside the pager get
            // the same objects.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set, not add, keeps the list at two entries, so getCount does not change.
            fragments.set(position, fragment);
            return fragment;
        }

    }
}
