/*
 * Video picker panel that shows sniffed videos either as a single entry or as a quality list, and
 * starts the download of the chosen one. showContentView picks the mode: a single item, or a first
 * item with no quality, goes to bindDefaultVideo, whose row starts a download when tapped.
 * Otherwise showQualityList sorts by resolution, fills the header from the top entry, builds one
 * row per video and preselects one through selectQuality. selectQuality stores selectedItem, which
 * the download button passes to a DownloadPermissionListener after a storage permission request.
 */
package com.video.downloader.widget.web;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.DownloadHelpers;
import app.ui.AppUtils;
import app.ui.ViewUtils;

import com.video.downloader.AppApplication;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.utils.DateUtil;
import com.video.downloader.utils.ImageUtil;
import com.video.downloader.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: 侦测视频列表
 */
public class SnifferVideoView extends LinearLayout implements View.OnClickListener {
    /**
     * Applied after sorting, so with 1080p, 720p and 480p the 720p row is preselected.
     */
    public int defaultSelectedIndex = 1; //默认选择第二个画质
    public static final int defaultIndex = 0; //排序后最高画质的位置

    public LinearLayout defaultVideoLayout; //码流单一时布局
    public LinearLayout qualityList;        //视频质量列表
    public ScrollView qualityScrollView;

    public ImageView defaultVideoIcon;   //默认视频主图(只1个时
    public ImageView sniffVideoIcon;     //嗅探视频主图
    public TextView defaultVideoTitle;   //默认视频标题
    public TextView defaultVideoSize;    //视频大小

    public TextView sniffVideoTitle;     //嗅探视频标题
    public TextView sniffVideoDuration;  //嗅探视频时长
    public Button downloadButton;        //下载按钮
    /**
     * Holds the sorted list from showQualityList; its indexes match qualityViews one to one, which
     * selectQuality relies on.
     */
    public List<DownloadVideoItem> videoList = null;    //嗅探视频列表
    /**
     * Set only by selectQuality; the download button does nothing while it is null.
     */
    public DownloadVideoItem selectedItem = null;       //当前选中的下载项
    public List<View> qualityViews = new ArrayList<>(); //视频质量view

    public SnifferVideoView(@NonNull Context context) {
        this(context, null);
    }

    public SnifferVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.layout_sniff_video_container, this);
        defaultVideoLayout = view.findViewById(R.id.ll_default_video);
        defaultVideoIcon = view.findViewById(R.id.iv_default_video_icon);
        defaultVideoTitle = view.findViewById(R.id.tv_default_video_title);
        defaultVideoSize = view.findViewById(R.id.tv_default_video_size);
        qualityScrollView = view.findViewById(R.id.ll_sniffer_quality_container);

        sniffVideoIcon = view.findViewById(R.id.iv_sniff_video_icon);
        sniffVideoTitle = view.findViewById(R.id.tv_sniff_video_title);
        sniffVideoDuration = view.findViewById(R.id.tv_sniff_video_duration);

        qualityList = view.findViewById(R.id.ll_quality_list);
        downloadButton = view.findViewById(R.id.btn_sniffer_download);
        // Only the download button routes to this view's onClick; the single-video row gets its
        // own listener in bindDefaultVideo.
        downloadButton.setOnClickListener(this);
    }

    public final void bindDefaultVideo(DownloadVideoItem video) {
        if (video != null) {

            defaultVideoLayout.setVisibility(View.VISIBLE);
            qualityScrollView.setVisibility(View.GONE);

            String urlString = video.getUrl();
            String size = DownloadHelpers.formatFileSize(video.getLength());
            String disposition = video.getDisposition();
            String mimeType = video.getType();
            // guessFileName is given only the URL; a result ending in .bin is replaced by a name
            // from createHashedFileName, which also uses the disposition and MIME type.
            String fileName = DownloadHelpers.guessFileName(urlString, null, null);
            if (fileName.endsWith(".bin")) {
                fileName = DownloadHelpers.createHashedFileName(urlString, disposition, mimeType);
            }
            defaultVideoTitle.setText(fileName);

            //fetch content length
            if (video.getLength() <= 0) {
                // An unknown length (zero or less) is looked up on AppApplication.executor and
                // written later by FileSizeLookupTask; an empty URL leaves the size text as it
                // was.
                TextView sizeView = defaultVideoSize;
                String url = video.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    FileSizeLookupTask task = new FileSizeLookupTask(this, url, sizeView);
                    AppApplication.executor.execute(task);
                }
            } else {
                defaultVideoSize.setText(size);
            }

            ImageUtil.loadUrlByRadius(defaultVideoIcon, video.getImageUrl(), R.drawable.video_spider_default_icon, AppUtils.getDimension2(R.dimen.dp_4));

            // Tapping the row downloads this video directly, independent of selectedItem.
            defaultVideoLayout.setOnClickListener(new DownloadClickListener(this, video));
        }
    }

    /**
     * Fills the header (thumbnail, duration, title) from the first entry; an empty list or a null
     * first entry leaves the header unchanged, and any exception is only printed.
     */
    public final void bindFirstVideo(List<DownloadVideoItem> videoList) {
        try {
            if (videoList.size() > 0) {
                DownloadVideoItem item = videoList.get(0);
                if (item == null)
                    return;

                String videoUrl = item.getUrl();
                String videoIconUrl = item.getImageUrl();
                String disposition = item.getDisposition();
                String mimeType = item.getType();
                ImageUtil.loadUrlByRadius(sniffVideoIcon, videoIconUrl, R.drawable.video_spider_default_icon,  AppUtils.getDimension2(R.dimen.dp_4));

                // Duration is multiplied by 1000 before formatting, so 90 becomes 90000; a
                // duration of zero or less leaves the previous duration text in place.
                if (item.getDuration() > 0) {
                    long duration = item.getDuration() * 1000;
                    String time = DateUtil.formatTime(duration);
                    sniffVideoDuration.setText(time);
                }
                // A name stored on the item takes priority; only an empty one falls back to the
                // URL-based guess and .bin hashing.
                String fileName = item.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = DownloadHelpers.guessFileName(videoUrl, null, null);
                    if (fileName.endsWith(".bin")) {
                        fileName = DownloadHelpers.createHashedFileName(videoUrl, disposition, mimeType);
                    }
                }
                sniffVideoTitle.setText(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quality list sorted by quality, with one item pre-selected by default.
     */
    public final void showQualityList(List<DownloadVideoItem> videos) {
        try {
            qualityScrollView.setVisibility(View.VISIBLE);
            defaultVideoLayout.setVisibility(View.GONE);

            //sort by quality desc
            List<DownloadVideoItem> sortedList = new ArrayList<>(videos);
            // Sorts a copy, so the caller's list keeps its order. Example: for v1 = 720p and v2 =
            // 1080p the result is 1080 - 720 = 360 > 0, which puts 1080p first; an empty quality
            // counts as 0 and sorts last.
            Collections.sort(sortedList, new Comparator<DownloadVideoItem>() {
                @Override
                public int compare(DownloadVideoItem v1, DownloadVideoItem v2) {
                    try {
                        // Check if qualities are available in the videos
                        int v1Quality = 0;
                        int v2Quality = 0;

                        if (!TextUtils.isEmpty(v1.getQuality())) {
                            // Takes the number before 'p' ("720p" -> 720); a value without 'p'
                            // throws, the exception is caught, and the pair compares as equal.
                            v1Quality = Integer.parseInt(v1.getQuality().substring(0, v1.getQuality().indexOf('p')));
                        }
                        if (!TextUtils.isEmpty(v2.getQuality())) {
                            v2Quality = Integer.parseInt(v2.getQuality().substring(0, v2.getQuality().indexOf('p')));
                        }

                        // Order based on the quality values
                        return v2Quality - v1Quality;  // Descending order of quality
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

            // Stored before the rows are built, so row indexes and selectQuality refer to the
            // sorted order.
            videoList = sortedList;

            if (videoList.size() > 0) {

                bindFirstVideo(videoList);

                // Old rows are dropped so qualityViews and the layout both restart from index 0.
                qualityViews.clear(); //clear
                qualityList.removeAllViews();

                // With a single video no rows are built, and selectQuality below returns early.
                if (videoList.size() > 1) {
                    for (int i = 0; i < videoList.size(); i++) {
                        DownloadVideoItem video = videoList.get(i);
                        // Inflated with a null parent, so the layout_ attributes on the row's root
                        // are not applied; addView gives it the list's default layout params.
                        View quality = LayoutInflater.from(getContext()).inflate(R.layout.layout_sniff_quality_item, null);
                        qualityViews.add(quality);
                        LinearLayout qualityItem = (LinearLayout) quality.findViewById(R.id.ll_quality_item);
                        TextView qualityName = (TextView) quality.findViewById(R.id.tv_quality_item);
                        TextView qualitySize = (TextView) quality.findViewById(R.id.tv_video_size);
                        // The index is captured per row so each click selects its own position.
                        final int index = i;
                        qualityItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectQuality(index);
                            }
                        });

                        qualityName.setText(video.getQuality());
                        String size = DownloadHelpers.formatFileSize(video.getLength());
                        // An unknown length shows an empty size instead of the formatted value.
                        if (video.getLength() <= 0) {
                            qualitySize.setText("");
                        } else {
                            qualitySize.setText(size);
                        }
                        qualityList.addView(quality);
                    }
                }
                //default select the second quality
                selectQuality(defaultSelectedIndex);
                // Posted so the scroll runs after the new rows are laid out; it jumps to the
                // bottom of the list and is skipped if the context is no longer alive.
                qualityScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewUtils.isContextAlive(getContext())) {
                            qualityScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Select a quality item and update the selected download item.
     */
    public final void selectQuality(int selectedIndex) {
        // Returns without change for a missing or one-item list, or for fewer than two rows; an
        // index outside the rows unselects every row and keeps the previous selectedItem.
        if (videoList == null || videoList.size() == 1)
            return;
        try {
            int count = qualityViews == null ? 0 : qualityViews.size();
            if (qualityViews == null || count <= 1)
                return;
            for (int idx = 0; idx < qualityViews.size(); idx++) {
                View quality = qualityViews.get(idx);
                TextView qualityName = (TextView) quality.findViewById(R.id.tv_quality_item);
                TextView qualitySize = (TextView) quality.findViewById(R.id.tv_video_size);
                ImageView checkboxView = (ImageView) quality.findViewById(R.id.iv_quality_checkbox_item);
                if (idx == selectedIndex) {
                    // The matching row sets selectedItem from the same index in videoList and gets
                    // select_icon and the theme color; every other row is reset to the empty icon
                    // and grey text.
                    selectedItem = videoList.get(idx);
                    checkboxView.setImageResource(R.drawable.select_icon);
                    qualityName.setTextColor(AppUtils.getColor(R.color.base_theme_color));
                    qualitySize.setTextColor(AppUtils.getColor(R.color.base_theme_color));
                    checkboxView.invalidate();
                } else {
                    checkboxView.setSelected(false);
                    checkboxView.setImageResource(R.drawable.select_empty_icon);
                    qualityName.setTextColor(AppUtils.getColor(R.color.base_text_grey_color));
                    qualitySize.setTextColor(AppUtils.getColor(R.color.base_text_grey_color));
                }
            }

            //send user-defined events, once per selection
            if (selectedIndex == defaultIndex) {
                // Index 0, the highest quality after sorting, logs hd, and any other index logs
                // sd, including the preselection made by showQualityList.
                AnalyticsUtil.logEvent("sniffer_other_quality", "quality", "hd");
            } else {
                AnalyticsUtil.logEvent("sniffer_other_quality", "quality", "sd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored; when a video is selected, storage permission is
        // requested from the Activity context before DownloadPermissionListener starts the
        // download.
        if (v == downloadButton) {
            DownloadVideoItem item = selectedItem;
            if (item != null) {
                PermissionUtil.requestPermission((Activity) getContext(),
                        PermissionUtil.PERMISSION_STORAGE, new DownloadPermissionListener(this, item));
            }
        }
    }

    /**
     * Chooses the mode from the first item: a non-empty quality with more than one item builds the
     * quality list, for example 720p and 480p; otherwise only the first item is shown as a single
     * video, even if more were passed. Null or empty input does nothing.
     */
    public void showContentView(List<DownloadVideoItem> videoList) {
        try {
            if (videoList != null && videoList.size() > 0) {
                String quality = videoList.get(0).getQuality();
                if (!TextUtils.isEmpty(quality) && videoList.size() > 1) {
                    showQualityList(videoList);
                } else {
                    if (videoList.size() > 0) {
                        bindDefaultVideo(videoList.get(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
