/*
 * Lets page scripts report videos found on a page, and sends those links into the current tab's
 * downloadItems list, followed by an EventUtil event that announces the change. Network probing
 * and JSON parsing run on AppApplication.executor. List updates and view calls are posted back
 * through the BrowserView, so they run on its thread. Other entry points store per-origin
 * key/value pairs in SPUtils, prompt to save a password through SavePasswordPromptTask, and let
 * the page call a short whitelist of navigation methods by reflection. The webView and
 * passwordDialog fields are shared with the task and listener classes of this package.
 */
package app.jsbridge;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import app.tab.anim.TabManager;
import app.tab.anim.WebTab;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.utils.SPUtils;
import com.video.downloader.AppApplication;
import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.file.VideoSnifferUtils;
import com.video.downloader.widget.dialog.CustomDialog;
import com.video.downloader.widget.dialog.Utils;

import app.download.DownloadHelpers;
import app.ui.AppUtils;
import app.ui.LogUtils;

import app.config.DownloadDirHelper;
import app.config.VipManager;

import browser.BrowserView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class JsVideoBridge {
    /**
     * The view this bridge serves; most entry points return when it is null, and posted tasks read
     * it again through JsVideoBridge.this when they run.
     */
    public BrowserView webView;

    public JsVideoBridge(BrowserView browser) {
        webView = browser;
    }

    /**
     * The password prompt now showing, or null; SavePasswordPromptTask sets it and skips prompting
     * while it is non-null, and SavePasswordDismissListener clears it, so prompts do not stack.
     */
    public CustomDialog passwordDialog = null;

    /**
     * Form for scripts that send no thumbnail; it delegates with a null image URL.
     */
    @JavascriptInterface
    public void OnVideoFound(String videoUrl, String title) {
        OnVideoFound(videoUrl, title, null);
    }

    /**
     * Name endings accepted for directly linked media; they are matched against the lower-cased
     * guessed file name.
     */
    public static final String[] VIDEO_EXTENSIONS = new String[]{".mp4", ".3gp", ".3gpp", ".avi", ".mkv", ".webm", ".mp3"};

    /**
     * On the executor, this returns early when sniffing is off or the tab's page is blocked, and a
     * URL already listed only refreshes that entry's thumbnail. Otherwise it probes the link over
     * HTTP for length, type and disposition, and keeps the item only if its guessed name has a
     * known ending. It then, on the view's thread, makes this item the tab's only entry.
     */
    @JavascriptInterface
    public void OnVideoFound(String videoUrl, String title, String img) {
        LogUtils.logDebug("img=" + img);

        // When DownloadDirHelper reports sniffing disabled, nothing is queued at all.
        if (!DownloadDirHelper.isDownloadResourceSniffer()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BrowserView webView = JsVideoBridge.this.webView;
                    if (webView == null) {
                        return;
                    }

                    TabManager tabManager = TabManager.getInstance(((View) webView).getContext());
                    WebTab currentTab = tabManager.getCurrentTab();

                    if (currentTab == null) {
                        return;
                    }
                    // Blocking is decided by the tab's own page URL, not the URL of the bridge
                    // view.
                    String url = currentTab.webView.getUrl();
                    if (UrlUtils.isBlockedUrl(url)) {
                        return;
                    }

                    DownloadVideoItem item = new DownloadVideoItem();
                    item.setUrl(videoUrl);
                    item.setImageUrl(img);

                    // First duplicate pass, off the UI thread: a listed URL only takes the new
                    // thumbnail, and only when it is non-empty and a valid URL, then returns
                    // without any network request.
                    for (DownloadVideoItem found : currentTab.downloadItems) {
                        if (found.getUrl().equals(item.getUrl())) {
                            if (!TextUtils.isEmpty(item.getImageUrl()) && URLUtil.isValidUrl(item.getImageUrl())) {
                                found.setImageUrl(item.getImageUrl());
                                EventUtil.post(4026);
                            }
                            return;
                        }
                    }
                    // A malformed or relative link makes new URL throw; the outer catch prints it
                    // and nothing is added.
                    URL oUrl = new URL(videoUrl);
                    // Paths ending in m3u8 are playlists and skip the request, falling to the else
                    // branch; everything else is opened so its headers can be read.
                    if (oUrl.getPath() == null || !oUrl.getPath().endsWith("m3u8")) {
                        // openConnection does not connect by itself; the first getHeaderField call
                        // performs the request and reads the response headers.
                        HttpURLConnection urlConnection = (HttpURLConnection) oUrl.openConnection();

                        // Without Content-Length the length stays unset; a non-numeric value
                        // throws and drops the item, and a zero or negative length rejects it.
                        if (urlConnection.getHeaderField("Content-Length") != null) {
                            long length = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
                            if (length <= 0) {
                                return;
                            } else {
                                item.setLength(length);
                            }
                        }
                        String type = urlConnection.getHeaderField("Content-Type");
                        String disposition = urlConnection.getHeaderField("Content-Disposition");
                        item.setType(type);
                        item.setDisposition(disposition);
                        String fileName = DownloadHelpers.guessFileName(videoUrl, disposition, type);
                        boolean valid = false;
                        // Lower-casing makes the match case-blind: if guessFileName returns
                        // "Clip.MP4", fileNameDesc is "clip.mp4" and the ".mp4" ending matches.
                        String fileNameDesc = fileName.toLowerCase();
                        for (String extension : VIDEO_EXTENSIONS) {
                            if (fileNameDesc.endsWith(extension)) {
                                valid = true;
                                break;
                            }
                        }
                        // Names with no listed ending are dropped with a debug log, so a guessed
                        // "page.html" is ignored.
                        if (!valid) {
                            LogUtils.logDebug("not supported video type, now=" + fileNameDesc);
                            return;
                        }
                        item.setFileName(fileName);
                    } else {
                        // Playlists get a fixed video/mp4 type for name guessing and length -1,
                        // which the later length check treats as unknown.
                        item.setType("video/mp4");
                        String fileName = DownloadHelpers.guessFileName(videoUrl, null, item.getType());
                        item.setFileName(fileName);
                        item.setLength(-1);
                    }

                    ((View) JsVideoBridge.this.webView).post(new Runnable() {
                        @Override
                        public void run() {
                            BrowserView browserView = JsVideoBridge.this.webView;
                            // Checked again because the field or its page may have changed between
                            // queueing and running.
                            if (browserView == null || browserView.getUrl() == null) {
                                return;
                            }
                            String url = JsVideoBridge.this.webView.getUrl();
                            // A bridge page whose URL contains this host string never receives
                            // sniffed items.
                            if (url.contains("youtube.com")) {
                                return;
                            }
                            // skip items shorter than the minimum length (zero here); a stream's length is
                            // unknown (-1) and is not held against it
                            try {
                                Objects.requireNonNull(VipManager.getInstance().getSpiderRules());
                                long limit = 0;
                                Objects.requireNonNull(VipManager.getInstance().getSpiderRules());
                                if (!AppUtils.isListEmpty(null)) {
                                    Objects.requireNonNull(VipManager.getInstance().getSpiderRules());
                                    throw null;
                                }
                                if (item.getLength() != -1 && item.getLength() < limit * 1000) {
                                    return;
                                }
                            } catch (Exception e) {
                                // A failure in the length check is only logged, and the item is
                                // still added below.
                                LogUtils.logError(e);
                            }
                            // Second duplicate pass on the UI thread, which catches a URL added by
                            // another probe that finished in between; here any non-empty image
                            // replaces the old one, without the validity test of the first pass.
                            for (DownloadVideoItem found : currentTab.downloadItems) {
                                if (found.getUrl().equals(item.getUrl())) {
                                    if (!TextUtils.isEmpty(item.getImageUrl())) {
                                        found.setImageUrl(item.getImageUrl());
                                        String message = "url......." + item.getImageUrl();
                                        // The framed message is written only when LogUtils.level
                                        // is 1 or lower.
                                        if (1 >= LogUtils.level) {
                                            Log.d("!=!",
                                                    "  \n\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n|   "
                                                    + message
                                                    + "\n\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
                                        }
                                        EventUtil.post(4026);
                                    }
                                    return;
                                }
                            }
                            // A new URL replaces the whole list instead of being appended, so the
                            // tab then lists just this item.
                            currentTab.downloadItems.clear();
                            currentTab.downloadItems.add(item);
                            EventUtil.post(4026);
                        }
                    });

                } catch (Exception e) {
                    // Failures before the post, whether URL, network or parse errors, end here and
                    // leave the tab's list unchanged.
                    e.printStackTrace();
                }
            }
        };
        // The probe runs on the shared executor, so its HTTP request does not block the calling
        // thread.
        AppApplication.executor.execute(runnable);
    }


    /**
     * Form used when the page also supplies fbVideoWebUrl: it does no network probe, extension
     * check or duplicate merge, and a non-empty URL at once makes this the tab's only item.
     */
    @JavascriptInterface
    public void OnVideoFound(String videoUrl, String title, String img, String fbVideoWebUrl) {
        if (!DownloadDirHelper.isDownloadResourceSniffer()) {
            return;
        }
        try {
            if (webView == null) {
                return;
            }
            TabManager tabManager = TabManager.getInstance(((View) webView).getContext());
            WebTab currentTab = tabManager.getCurrentTab();
            if (currentTab == null) {
                return;
            }
            String url = currentTab.webView.getUrl();
            if (UrlUtils.isBlockedUrl(url)) {
                return;
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                DownloadVideoItem item = new DownloadVideoItem();
                item.setUrl(videoUrl);
                item.setImageUrl(img);
                item.fbVideoWebUrl = fbVideoWebUrl;
                currentTab.downloadItems.clear();
                currentTab.downloadItems.add(item);
                EventUtil.post(4026);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a page-supplied JSON object on the executor: a non-empty files array gives one item
     * per file, and otherwise one item is built from url, picture_default and title. Each item
     * then goes through VideoSnifferUtils.parseVideo. On success the items replace the tab's list
     * and event 4030 is posted.
     */
    @JavascriptInterface
    public void onVideoDownload(final String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    BrowserView webView = JsVideoBridge.this.webView;
                    if (webView == null) {
                        return;
                    }

                    TabManager tabManager = TabManager.getInstance(((View) webView).getContext());
                    WebTab currentTab = tabManager.getCurrentTab();

                    if (currentTab == null) {
                        return;
                    }

                    ArrayList<DownloadVideoItem> downloadVideoItemList = new ArrayList<>();

                    Object obj = JSON.parse(json);
                    JSONObject jsonObj;
                    if (obj instanceof JSONObject) {
                        jsonObj = (JSONObject) obj;

                        JSONArray fileArray = jsonObj.getJSONArray("files");
                        // A missing or empty files array means a single video described by the
                        // top-level fields.
                        if (fileArray == null || fileArray.size() <= 0) {
                            DownloadVideoItem item = new DownloadVideoItem();
                            item.setUrl(jsonObj.getString("url"));
                            item.setImageUrl(jsonObj.getString("picture_default"));
                            item.setFileName(jsonObj.getString("title"));
                            downloadVideoItemList.add(item);
                        } else {
                            for (int i = 0; i < fileArray.size(); i++) {
                                JSONObject item = fileArray.getJSONObject(i);
                                DownloadVideoItem downloadItem = new DownloadVideoItem();

                                downloadItem.setUrl(item.getString("url"));
                                downloadItem.setQuality(item.getString("quality_desc"));//清晰度
                                downloadItem.setImageUrl(jsonObj.getString("picture_default"));
                                // All variants share the object's thumbnail and file_name, and
                                // differ only by url and quality_desc.
                                downloadItem.setFileName(jsonObj.getString("file_name"));
                                downloadVideoItemList.add(downloadItem);
                            }
                        }

                        for (DownloadVideoItem item : downloadVideoItemList) {
                            VideoSnifferUtils.parseVideo(currentTab, item);
                            String url = item.getUrl();
                            // The URL is checked after parseVideo has run on the item; one empty
                            // or blob: URL discards the whole batch, items already accepted
                            // included, and leaves the tab's list untouched.
                            if (TextUtils.isEmpty(url) || url.startsWith("blob:")) {
                                LogUtils.logVerbose("current url is blob:");
                                return;
                            }
                        }
                    }

                    // JSON that is not an object, such as an array, skips parsing, so the tab's
                    // list ends up cleared and empty.
                    currentTab.downloadItems.clear();
                    currentTab.downloadItems.addAll(downloadVideoItemList);

                    LogUtils.logVerbose("content==" + JSON.toJSONString(downloadVideoItemList));

                    EventUtil.post(4030);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppApplication.executor.execute(runnable);
    }

    /**
     * JSON form: only hands the payload to VideoListLoadTask, posted on the current tab's web
     * view; that task reads the bridge view's URL on the view's thread before parsing starts.
     */
    @JavascriptInterface
    public void OnVideoFound(final String json) {
        if (!DownloadDirHelper.isDownloadResourceSniffer()) {
            return;
        }
        TabManager tabManager = TabManager.getInstance(((View) webView).getContext());
        WebTab currentTab = tabManager.getCurrentTab();
        currentTab.webView.post(new VideoListLoadTask(this, json));
    }

    /**
     * The bookmark add runs on the view's thread, and the field is checked again when the task
     * runs.
     */
    @JavascriptInterface
    public void addToBookmarks() {
        if (webView != null) {
            ((View) webView).post(new Runnable() {
                @Override
                public void run() {
                    BrowserView webView = JsVideoBridge.this.webView;
                    if (webView != null) {
                        Utils.addBookmarks(((View) webView).getContext());
                    }
                }
            });
        }
    }

    /**
     * The origin of the page the core shows, set as each page starts: a page reads and writes only
     * the values stored under its own origin.
     */
    public volatile String pageOrigin = "";

    /**
     * Keys are namespaced as "js_interface_" + pageOrigin + " " + key, so origin "o" with key "k"
     * is stored as "js_interface_o k". A null value removes the entry instead of storing null.
     */
    @JavascriptInterface
    public void setValue(String key, String value) {
        if (value == null) {
            SPUtils.clear("js_interface_" + pageOrigin + " " + key);
            return;
        }
        SPUtils.put("js_interface_" + pageOrigin + " " + key, value);
    }

    /**
     * Reads under the same namespaced key as setValue, so a page sees only what was stored while
     * pageOrigin had the same value.
     */
    @JavascriptInterface
    public String getValue(String key) {
        return SPUtils.getString("js_interface_" + pageOrigin + " " + key);
    }

    /**
     * The save_password preference picks the behaviour: 0 (the default when unset) posts a prompt,
     * 1 stores the value at once through setValue, and 2 only logs. Any other value does nothing.
     */
    @JavascriptInterface
    public void confirmSavePassword(final String key, final String value) {
        int authState = SPUtils.getInt("save_password", 0);
        switch (authState) {
            case 0:
                if (webView != null) {
                    ((View) webView).post(new SavePasswordPromptTask(this, key, value));
                }
                break;
            case 1:
                setValue(key, value);
                break;
            case 2:
                LogUtils.logDebug("save password closed");
                break;
        }
    }

    /**
     * Only writes a debug log; the call has no other effect.
     */
    @JavascriptInterface
    public void notifyNotFindAd() {
        LogUtils.logDebug("AD notifyNotFindAd");
    }

    /**
     * The reload is posted to the view's thread and skipped if the field is cleared before it
     * runs.
     */
    @JavascriptInterface
    public void reload() {
        if (webView != null) {
            ((View) webView).post(new Runnable() {
                @Override
                public void run() {
                    BrowserView webView = JsVideoBridge.this.webView;
                    if (webView == null) {
                        return;
                    }
                    webView.reload();
                }
            });
        }
    }

    /**
     * The web view's methods a page may call through onEvent: the moves the page could make itself.
     */
    public static final List<String> EVENT_METHODS = Arrays.asList("reload", "stopLoading", "goBack", "goForward");

    /**
     * Only names in EVENT_METHODS are looked up, and getMethod finds public no-argument methods
     * such as "goBack". Lookup and invocation errors are logged rather than thrown back to the
     * page.
     */
    @JavascriptInterface
    public void onEvent(String methodName) {
        if (webView != null && EVENT_METHODS.contains(methodName)) {
            ((View) webView).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BrowserView webView = JsVideoBridge.this.webView;
                        if (webView == null) {
                            return;
                        }
                        Method method = webView.getClass().getMethod(methodName);
                        method.invoke(JsVideoBridge.this.webView);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            });
        }
    }
}
