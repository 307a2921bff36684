/*
 * Wraps one MixedWebView as a browser tab and turns its callbacks into app events. The constructor
 * creates the view, issues the initial load and calls initListener, which applies the image,
 * text-zoom and user-agent settings and installs a WebViewListener. Most callbacks post an
 * EventUtil code only while this tab is TabManager's current tab. The tab also keeps the SSL
 * decision state, the per-page download list and lastUrl. Visited pages are written to history
 * through SaveHistoryTask on the shared executor. After destroy, webView is null and the null
 * checks throughout take over.
 */
package app.tab.anim;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;

import browser.BrowserView;
import browser.WebViewListener;
import app.config.DownloadDirHelper;
import app.jsbridge.UrlUtils;
import app.state.AppState;
import app.storage.HistoryDao;
import app.storage.EventPostTask;
import app.ui.AppUtils;
import app.ui.LogUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.AppApplication;
import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.utils.DownloadUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.ImageUtil;
import com.video.downloader.utils.PermissionUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.widget.dialog.CustomDialog;
import com.video.downloader.widget.video.CustomViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebTab {

    public Context context;
    public MixedWebView webView;
    public boolean ready = false;
    public CustomViewController customViewController = null;

    public WebTab(Context context, String url) {
        this.context = context;
        webView = new MixedWebView(this.context);
        // Empty or null URLs and the start-page asset are not loaded, so the view stays blank
        // until something else loads it.
        if (!TextUtils.isEmpty(url) && !"file:///android_asset/start.html".equals(url)) {
            webView.loadUrl(url);
        }
        initListener();
    }

    /**
     * Compares by identity against TabManager's current tab; callbacks use it so that background
     * tabs post no UI events.
     */
    public static boolean isCurrent(WebTab tab) {
        return TabManager.getInstance(tab.context).getCurrentTab() == tab;
    }

    public byte[] pageData;
    /**
     * Targets of SSL errors waiting for the user's answer, later passed back one by one to
     * handleSslError.
     */
    public List pendingSslErrors = new ArrayList();
    // 0: ask the user, 1: proceed on SSL errors, 2: cancel on SSL errors
    public int sslChoice = 0;
    public String lastUrl = "";
    /**
     * Download candidates for the current page; onUpdateHistory clears them when the URL changes.
     * As a copy-on-write list, readers iterate a snapshot while other threads add.
     */
    public List<DownloadVideoItem> downloadItems = new CopyOnWriteArrayList<>();

    /**
     * The constructor calls this once. The view starts disabled, any picture mode other than 0
     * turns on no-image, and the text zoom is the fontSizes entry at the selected index.
     */
    public final void initListener() {
        webView.setEnabled(false);
        AppState.applyNoImage(webView, DownloadDirHelper.getPicMode() != 0);
        AppState.applyTextZoom(webView, DownloadDirHelper.fontSizes[DownloadDirHelper.getFontSelected()]);
        AppState.applyUserAgent(webView, DownloadDirHelper.isUaSelected());
        webView.setWebViewListener(new WebViewListener() {

            @Override
            public void onPageCanceled(String url) {
            }

            @Override
            public void onHideCustomView() {
                if (customViewController != null) {
                    customViewController.onHideCustomView();
                }
            }

            @Override
            public void onPageStarted(String url) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4006, url);
                }
            }

            public void onUrlChanged(String url) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4010, url);
                }
            }

            @Override
            public void onPageSettled() {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4012);
                }
            }


            @Override
            public void onProgressChanged(int newProgress) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4009, newProgress);
                }
            }

            @Override
            public void onPageFinished(String url) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4011, url);
                    UrlUtils.report(2, webView, url);
                }
            }

            @Override
            public void onCloseWindow(BrowserView view) {
            }

            @Override
            public void onReceivedTitle(String title) {
                // Posted for every tab, not only the current one.
                EventUtil.post(4022);
            }

            @Override
            public void onShowFileChooser(ValueCallback<?> uploadFile, String acceptType, WebChromeClient.FileChooserParams fileParams) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4013);
                    EventUtil.post(8002);
                }
            }

            @Override
            public void onReceivedSslError(Object target, final SslError error) {

                // Once the user has answered for this page, later errors are resolved at once with
                // the stored choice: 1 proceeds and 2 cancels.
                if (sslChoice != 0) {
                    if (webView != null) {
                        webView.handleSslError(target, sslChoice == 1);
                    }
                    return;
                }
                // Only an error arriving with an empty queue opens the dialog; errors arriving
                // while it is open just join the queue. E.g. three errors before a tap give one
                // dialog, and one tap resolves all three.
                if (pendingSslErrors.size() == 0) {
                    new CustomDialog.Builder(context)
                            .setTitle(R.string.w_web_security_warning)
                            .setMessage(R.string.w_web_ssl_warnings_header)
                            .setCancelable(false)
                            .setPositiveButton(R.string.bb_base_continue, new CustomDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.forceDismiss();
                                    // Proceeds on every queued error, stores the choice for later
                                    // errors on this page, and empties the queue.
                                    for (Object pending : pendingSslErrors) {
                                        if (webView != null) {
                                            webView.handleSslError(pending, true);
                                        }
                                    }
                                    sslChoice = 1;
                                    pendingSslErrors.clear();
                                }
                            })
                            .setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.forceDismiss();
                                    for (Object pending : pendingSslErrors) {
                                        if (webView != null) {
                                            webView.handleSslError(pending, false);
                                        }
                                    }
                                    sslChoice = 2;
                                    pendingSslErrors.clear();
                                }
                            })
                            .create().show();
                }
                // Added after show() because the dialog does not block; the click handlers run
                // later and find this target in the list.
                pendingSslErrors.add(target);
            }

            @Override
            public void onShowCustomView(View view, Object customViewCallback) {
                if (customViewController == null) {
                    // Created on the first fullscreen request; the context must be an Activity, or
                    // the cast throws ClassCastException.
                    customViewController = new CustomViewController((Activity) context);
                }
                customViewController.onShowCustomView(webView, view, customViewCallback);
            }

            @Override
            public void onPageCommitVisible(String url) {
                // A newly committed page resets the SSL choice, so that page's errors ask the user
                // again.
                sslChoice = 0;

                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4005, url);
                    EventUtil.post(8002);
                    UrlUtils.report(1, webView, url);
                }
            }

            public void onWebViewAttached(BrowserView view) {

            }

            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {

                // The context must be an Activity here too; a denied permission does nothing.
                PermissionUtil.requestPermission((Activity) context, PermissionUtil.PERMISSION_STORAGE, new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted() {
                        // The tab may have been destroyed while the permission prompt was open.
                        if (webView == null) {
                            return;
                        }

                        if (isCurrent(WebTab.this)) {
                            // Only the current tab queues the download, passing the page's
                            // original URL.
                            DownloadUtil.addRequest(context, url, contentDisposition, mimetype, webView.getOriginUrl());
                        }

                        // A download URL that differs from the page URL also posts 4001; every
                        // granted case posts 4010, without a URL.
                        if (url != null && !url.equals(webView.getUrl())) {
                            EventUtil.post(4001);
                        }
                        EventUtil.post(4010);

                    }

                    @Override
                    public void onDenied() {

                    }
                });

            }


            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4008, url);
                }
                // Always returns false; tabs differ only in whether the event is posted.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(String url) {
                return null;
            }

            @Override
            public void onCreateWindow(BrowserView view, Object meta) {

            }

            @Override
            public void onReceivedIcon(Bitmap icon) {
                if (isCurrent(WebTab.this)) {
                    EventUtil.post(4007, icon);
                }
            }

            @Override
            public void onReceivedPageInfo(BrowserView view, final String pageUrl, final String title) {
                // Preferences keep the last visited URL and the time it changed; a revisit of the
                // same URL leaves the stored time unchanged.
                if (!SPUtils.getString("lastUrl", "").equals(pageUrl)) {
                    SPUtils.put("lastUrl", pageUrl);
                    SPUtils.put("lastTime", System.currentTimeMillis());
                }
                // History is skipped in incognito mode and for pages without a title.
                if (!DownloadDirHelper.isIncognito() &&
                        !TextUtils.isEmpty(title)) {
                    String url = pageUrl;

                    // The back/forward list's current item supplies the URL, title and favicon; if
                    // it is null nothing is saved, but the report still uses pageUrl.
                    WebHistoryItem item = ((MixedWebView) view).copyBackForwardList().getCurrentItem();
                    if (item != null) {
                        url = item.getUrl();
                        String incomTitle = item.getTitle();
                        if (!TextUtils.isEmpty(incomTitle)) {
                            byte[] iconBytes = ImageUtil.getBytesFromBitmap(item.getFavicon());
                            // The favicon is turned into bytes here, on the calling thread, and
                            // the database work runs on the executor.
                            executor.execute(new SaveHistoryTask(url, incomTitle, iconBytes));
                        }
                    }
                    UrlUtils.report(3, webView, url);
                }
            }

            @Override
            public void onStateRestored(boolean isLoading) {
                if (isLoading) {
                    // Uses equals rather than isCurrent's identity check; 4002 is posted for any
                    // tab.
                    if (WebTab.this.equals(TabManager.getInstance(context).getCurrentTab())) {
                        EventUtil.post(4001);
                    }
                }

                EventUtil.post(4002);
            }

            @Override
            public boolean onUpdateHistory(String url) {
                // A repeat of the same URL keeps the download list; a new URL clears it. E.g.
                // lastUrl "a" and url "b" clear the list, then lastUrl becomes "b"; 4021 is posted
                // either way.
                if (TextUtils.equals(url, lastUrl)) {


                } else {
                    if (downloadItems != null) {
                        downloadItems.clear();
                    }
                }
                EventUtil.post(4021);
                lastUrl = url;

                return false;
            }

            @Override
            public void onReceivedError() {
            }

            @Override
            public void onLoadResource(String url) {
            }
        });
    }

    /**
     * One cached thread pool shared by all tabs; idle threads are reused and new ones made on
     * demand.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Pending SSL errors are cancelled before the view goes, so none is left waiting; the listener
     * is removed before onDestroy, and webView is set to null last.
     */
    public void destroy() {
        pageData = null;

        for (Object pending : pendingSslErrors) {
            if (webView != null) {
                webView.handleSslError(pending, false);
            }
        }
        pendingSslErrors.clear();
        if (webView != null) {
            webView.setWebViewListener(null);
            webView.onDestroy();
            webView = null;
        }
    }

    public String getTitle() {
        if (webView != null) {
            if ("file:///android_asset/start.html".equals(webView.getUrl())) {
                return context.getResources().getString(R.string.tab_item_default_title);
            }
            if (!TextUtils.isEmpty(webView.getTitle())
                    && !"proj://home".equals(webView.getTitle())) {

                return webView.getTitle();
            } else if (TextUtils.isEmpty(webView.getUrl())) {
                return AppUtils.getString2(R.string.tab_loading);
            } else {
                return webView.getUrl();
            }
        } else {
            String title = null;
            if (!TextUtils.isEmpty(title)) {
                return title;
            } else {
                return AppUtils.getString2(R.string.tab_item_default_title);
            }
        }
    }

    /**
     * Matches by suffix, so any URL ending in the start-page address counts; returns false after
     * destroy or while the URL is null.
     */
    public boolean isStartPage() {
        if (webView != null && webView.getUrl() != null) {
            return webView.getUrl().endsWith("file:///android_asset/start.html");
        }
        return false;
    }

    /**
     * Writes or refreshes one history row for the current user on an executor thread, then posts
     * EventPostTask to the main handler.
     */
    public static class SaveHistoryTask implements Runnable {
        public String url;
        public String title;
        public byte[] iconBytes;

        public SaveHistoryTask(String url, String title, byte[] iconBytes) {
            this.url = url;
            this.title = title;
            this.iconBytes = iconBytes;

        }

        @Override
        public void run() {
            // Lowers this pool thread's priority for the database work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            HistoryItem item = new HistoryItem();
            if (url != null && url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            item.setUrl(url);
            item.setTitle(this.title);
            item.setIconBytes(this.iconBytes);
            item.setUserName(state.AppState.userName);
            item.setCreateAt(System.currentTimeMillis());
            HistoryDao historyDao = HistoryDao.getInstance();
            try {
                // an existing entry for the same url and user is updated instead of duplicated
                HistoryItem existing = (HistoryItem) historyDao.dao.queryBuilder().where().eq("url", item.getUrl()).and()
                        .eq("userName", state.AppState.userName).queryForFirst();
                // An existing row gets the current time, its visit count plus one and the new
                // title; its icon is replaced only when new icon bytes exist.
                if (existing != null) {
                    existing.setCreateAt(System.currentTimeMillis());
                    existing.setVisitedTimes(existing.getVisitedTimes() + 1);
                    existing.setTitle(item.getTitle());
                    if (item.getIconBytes() != null) {
                        existing.setIconBytes(item.getIconBytes());
                    }
                    historyDao.update(existing);
                } else {
                    historyDao.insert(item);
                }
            } catch (Exception e) {
                // Query or write failures are only logged.
                LogUtils.logError(e);
            }
            // Posted after every attempt, whether the save succeeded or not.
            AppApplication.mainHandler.post(new EventPostTask(historyDao));

        }
    }


}
