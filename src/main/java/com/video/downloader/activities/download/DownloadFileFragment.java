/*
 * Shows how many finished downloads fall into each file category and opens a list screen for a
 * chosen category. refreshCounts reads the bean list from the sibling DownloadListFragment through
 * the hosting DownLoadActivity's adapter. It sorts completed records into seven lists at fixed
 * indexes and writes their sizes into the count texts. It runs on resume and whenever the pager
 * makes this page visible. A row click copies one of those lists into an Intent for
 * DownloadListFileActivity. The sixth count is the number of .mht files in the offline folder, not
 * a size taken from the download list.
 */
package com.video.downloader.activities.download;

import all.video.downloader.video.saver.R;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import app.ui.AppUtils;

import com.mobile.downloader.DownloadBean;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileFragment extends XXBaseFragment {

    @Bind(R.id.layout1)
    public LinearLayout layout1;
    @Bind(R.id.layout2)
    public LinearLayout layout2;
    @Bind(R.id.layout3)
    public LinearLayout layout3;
    @Bind(R.id.layout4)
    public LinearLayout layout4;
    @Bind(R.id.layout5)
    public LinearLayout layout5;
    @Bind(R.id.layout6)
    public LinearLayout layout6;
    @Bind(R.id.layout7)
    public LinearLayout layout7;
    @Bind(R.id.layout8)
    public LinearLayout layout8;
    @Bind(R.id.tv_num1)
    public TextView tv_num1;
    @Bind(R.id.tv_num2)
    public TextView tv_num2;
    @Bind(R.id.tv_num3)
    public TextView tv_num3;
    @Bind(R.id.tv_num4)
    public TextView tv_num4;
    @Bind(R.id.tv_num5)
    public TextView tv_num5;
    @Bind(R.id.tv_num6)
    public TextView tv_num6;
    @Bind(R.id.tv_num7)
    public TextView tv_num7;

    /**
     * Loaded from resources on each refresh and used with String.format for every count text.
     */
    public String countFormat;
    /**
     * Number of files that FileUtil.getSuffixFile finds with the .mht suffix under the offline
     * path; shown in tv_num6.
     */
    public int mhtCount ;
    /**
     * Holds one list per category, rebuilt by refreshCounts, with indexes fixed by position. Index
     * 0 holds every finished file, 1 video, 2 audio, 3 image, 4 apps, 6 other; 5 stays empty.
     */
    public List<ArrayList<DownloadBean>> categorizedItems = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_download_file;
    }
    @Override
    public void initView(View rootView) {
    }
    @Override
    public void onNightMode() {
    }
    @Override
    public void onEvent(EventInfo event) {
    }

    /**
     * Each case puts one category list under "info" and a title string under "title", starts
     * DownloadListFileActivity, then logs the row's label. get(n) needs refreshCounts to have
     * created the seven lists first, which onResume does before the page can be tapped.
     */
    @OnClick({R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6, R.id.layout7, R.id.layout8})
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.layout1:
                Intent intent = new Intent(getContext(), DownloadListFileActivity.class);
                // putParcelableArrayListExtra needs DownloadBean to be Parcelable; the list is
                // written into the Intent as its elements are at this moment.
                intent.putParcelableArrayListExtra("info", categorizedItems.get(0));
                intent.putExtra("title", getResources().getString(R.string.download_file_file));
                startActivity(intent);

                AnalyticsUtil.logEvent("check_download_file_dir","Files");

                break;
            case R.id.layout2:
                Intent intent1 = new Intent(getContext(), DownloadListFileActivity.class);
                intent1.putParcelableArrayListExtra("info", categorizedItems.get(1));
                intent1.putExtra("title", getResources().getString(R.string.download_file_video));
                startActivity(intent1);
                AnalyticsUtil.logEvent("check_download_file_dir","Video");

                break;
            case R.id.layout3:
                Intent intent2 = new Intent(getContext(), DownloadListFileActivity.class);
                intent2.putParcelableArrayListExtra("info", categorizedItems.get(2));
                intent2.putExtra("title", getResources().getString(R.string.download_file_music));
                startActivity(intent2);
                AnalyticsUtil.logEvent("check_download_file_dir","Music");

                break;
            case R.id.layout4:
                Intent intent3 = new Intent(getContext(), DownloadListFileActivity.class);
                intent3.putParcelableArrayListExtra("info", categorizedItems.get(3));
                intent3.putExtra("title", getResources().getString(R.string.download_file_image));
                startActivity(intent3);
                AnalyticsUtil.logEvent("check_download_file_dir","Picture");

                break;
            case R.id.layout5:
                Intent intent4 = new Intent(getContext(), DownloadListFileActivity.class);
                intent4.putParcelableArrayListExtra("info", categorizedItems.get(4));
                intent4.putExtra("title", getResources().getString(R.string.download_file_apk));
                startActivity(intent4);
                AnalyticsUtil.logEvent("check_download_file_dir","Apk");

                break;
            case R.id.layout7:
                Intent intent6 = new Intent(getContext(), DownloadListFileActivity.class);
                // Index 6 is the last list created by refreshCounts, the other files; layout8
                // opens it too.
                intent6.putParcelableArrayListExtra("info", categorizedItems.get(6));
                intent6.putExtra("title", getResources().getString(R.string.download_file_other));
                startActivity(intent6);
                AnalyticsUtil.logEvent("check_download_file_dir","archive");

                break;
            case R.id.layout8:
                Intent intent7 = new Intent(getContext(), DownloadListFileActivity.class);
                intent7.putParcelableArrayListExtra("info", categorizedItems.get(6));
                intent7.putExtra("title", getResources().getString(R.string.download_file_other));
                startActivity(intent7);
                AnalyticsUtil.logEvent("check_download_file_dir","Others");

                break;
        }
    }
    /**
     * Rebuilds the category lists and count texts from the list fragment's current downloadBeans.
     * Any failure inside is caught below, so callers never see an exception.
     */
    public final void refreshCounts() {
        try {
            // Clearing and re-adding seven fresh lists means counts never build up across
            // refreshes. Index 5 is still created so that the other-files list stays at index 6.
            categorizedItems.clear();
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            categorizedItems.add(new ArrayList());
            countFormat = getResources().getString(R.string.download_file_num);
            mhtCount = FileUtil.getSuffixFile(FileUtil.getOfflinePath(), ".mht").size();
            // Mirrors the adapter's order: the list fragment is at 0 left-to-right and at 1
            // right-to-left. If they disagree, the cast below throws and the catch ends the
            // refresh.
            int downloadTabIndex  = 0;
            if(AppUtils.isRtlLanguage()){
                downloadTabIndex = 1;
            }
            // getActivity is null once the fragment is detached, and then this line throws into
            // the catch.
            DownloadListFragment listFragment = (DownloadListFragment) ((DownLoadActivity) getActivity()).adapter.getItem(downloadTabIndex);
            // Read straight from the list fragment's public field. When it is null nothing is
            // counted and the texts keep their previous values.
            List<DownloadBean> infos = listFragment.downloadBeans;
            if (infos != null) {
                // Only completed downloads (status 200) are counted
                for (DownloadBean downInfo : infos) {
                    // Index 0 gets every completed record on its own, apart from the type chain
                    // below. Example: (200, "video/mp4"), (200, "application/zip") and a record
                    // with another status give index 0 two, index 1 one, index 6 one.
                    if (downInfo.status == 200) {
                        categorizedItems.get(0).add(downInfo);
                    }
                    // Sorted by the first of "video", "audio", "image" or the app type found in
                    // mimeType. A completed record that matches none goes to the other list at 6.
                    if ((downInfo.status == 200) && (downInfo.mimeType.contains("video"))) {
                        // contains is a case-sensitive substring test, so "Video/MP4" would land
                        // at index 6. mimeType is read only for status 200, because && stops early
                        // otherwise. A null mimeType on a completed record throws and ends the
                        // refresh.
                        categorizedItems.get(1).add(downInfo);
                    } else if ((downInfo.status == 200) && (downInfo.mimeType.contains("audio"))) {
                        categorizedItems.get(2).add(downInfo);
                    } else if ((downInfo.status == 200) && (downInfo.mimeType.contains("image"))) {
                        categorizedItems.get(3).add(downInfo);
                    } else if ((downInfo.status == 200) && (downInfo.mimeType.contains("vnd.android"))) {
                        categorizedItems.get(4).add(downInfo);
                    } else if (downInfo.status == 200) {
                        categorizedItems.get(6).add(downInfo);
                    }
                }

                // The count is joined to "" so countFormat receives a String rather than an int.
                // The texts are set only after the whole loop has finished.
                tv_num1.setText(String.format(countFormat, categorizedItems.get(0).size() + ""));
                tv_num2.setText(String.format(countFormat, categorizedItems.get(1).size() + ""));
                tv_num3.setText(String.format(countFormat, categorizedItems.get(2).size() + ""));
                tv_num4.setText(String.format(countFormat, categorizedItems.get(3).size() + ""));
                tv_num5.setText(String.format(countFormat, categorizedItems.get(4).size() + ""));
                // This row shows the .mht file count, so its number need not match any list that a
                // click opens.
                tv_num6.setText(String.format(countFormat, mhtCount + ""));
                tv_num7.setText(String.format(countFormat, categorizedItems.get(6).size() + ""));
            }

        } catch (Exception e) {
            // Exceptions from the casts, missing views or a null mimeType are printed and
            // swallowed. The lists keep whatever was added before the failure.
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts every time the fragment resumes, so returning from DownloadListFileActivity
        // shows current numbers.
        refreshCounts();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager sets this hint when the page becomes current. If the activity or views are not
        // ready yet, the resulting failure is caught inside refreshCounts.
        if (isVisibleToUser) {
            refreshCounts();
        }
    }
}
