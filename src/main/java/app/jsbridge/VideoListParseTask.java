/*
 * Background step of the JSON OnVideoFound path. It checks that the payload belongs to the page
 * URL captured by VideoListLoadTask, then builds one DownloadVideoItem for each JSON object,
 * whether it gets a single object or an array of objects with the same fields. The items replace
 * the tab's list and each goes through VideoSnifferUtils.parseVideo. VideoListNotifyTask is then
 * posted to the bridge view.
 */
package app.jsbridge;

import android.text.TextUtils;
import android.view.View;

import app.tab.anim.WebTab;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.utils.file.VideoSnifferUtils;

import browser.BrowserView;
import app.ui.LogUtils;

import java.util.ArrayList;

public class VideoListParseTask implements Runnable {
    public final VideoListLoadTask loadTask;
    public final String pageUrl;
    /**
     * The tab that was current when VideoListLoadTask ran; the list is written to this tab even if
     * another tab has become current since.
     */
    public final WebTab tab;

    public VideoListParseTask(VideoListLoadTask loadTask, String url, WebTab currentTab) {
        this.loadTask = loadTask;
        this.pageUrl = url;
        this.tab = currentTab;
    }

    @Override
    public void run() {
        try {
            // only handle the list (or single video) when its first entry belongs to the current page
            boolean pageEquals;
            try {
                Object parsed = JSON.parse(loadTask.json);
                // Only the first element is compared, so [{webUrl: A}, {webUrl: B}] on page A is
                // kept whole, B included. An empty array, a missing webUrl, a non-object payload
                // or a null captured URL either throws or fails the test, and the payload is
                // dropped.
                JSONObject first = parsed instanceof JSONArray ? ((JSONArray) parsed).getJSONObject(0) : (JSONObject) parsed;
                pageEquals = this.pageUrl.equals(first.getString("webUrl"));
            } catch (Exception e) {
                e.printStackTrace();
                pageEquals = false;
            }
            if (!pageEquals) {
                return;
            }

            ArrayList<DownloadVideoItem> downloadVideoItemList = new ArrayList<>();

            // Parsed again; reaching here means the check above found an array or an object.
            Object obj = JSON.parse(loadTask.json);
            if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                for (int i = 0; i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    DownloadVideoItem downloadItem = new DownloadVideoItem();
                    downloadItem.setUrl(item.getString("url"));
                    downloadItem.setQuality(item.getString("quality")); //清晰度
                    downloadItem.setImageUrl(item.getString("imageUrl"));
                    downloadItem.setFileName(item.getString("title"));
                    downloadItem.setWebUrl(item.getString("webUrl"));
                    // duration is set only when present and non-empty; a non-numeric value makes
                    // getLong throw, which aborts the task before the tab's list is touched.
                    if (!TextUtils.isEmpty(item.getString("duration"))) {
                        downloadItem.setDuration(item.getLong("duration"));
                    }
                    downloadVideoItemList.add(downloadItem);
                }
            } else if (obj instanceof JSONObject) {
                JSONObject item = (JSONObject) obj;
                DownloadVideoItem downloadItem = new DownloadVideoItem();
                downloadItem.setUrl(item.getString("url"));
                downloadItem.setQuality(item.getString("quality")); //清晰度
                downloadItem.setImageUrl(item.getString("imageUrl"));
                downloadItem.setFileName(item.getString("title"));
                downloadItem.setWebUrl(item.getString("webUrl"));
                if (!TextUtils.isEmpty(item.getString("duration"))) {
                    downloadItem.setDuration(item.getLong("duration"));
                }
                downloadVideoItemList.add(downloadItem);
            }

            // The list is replaced before parseVideo runs, and unlike onVideoDownload no empty or
            // blob: URL filtering happens here.
            this.tab.downloadItems.clear();
            this.tab.downloadItems.addAll(downloadVideoItemList);

            for (DownloadVideoItem item : downloadVideoItemList) {
                VideoSnifferUtils.parseVideo(this.tab, item);
            }

            LogUtils.logVerbose("content==" + JSON.toJSONString(downloadVideoItemList));

            // The notification goes through the bridge view so event 4026 is posted on its thread;
            // a null view throws, and the catch below leaves the list updated without the event.
            BrowserView webView = loadTask.bridge.webView;
            ((View) webView).post(new VideoListNotifyTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
