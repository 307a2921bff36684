/*
 * Wraps browser tabs, built by reflection from TWebView and kept in a TWebHisList, inside a
 * FrameLayout, and presents them to callers as one BrowserView whose calls go to the current tab.
 * Tabs made by createWebView report back through this class as their WebViewListener; those
 * callbacks update the shared page state (currentUrl, title, progress, navigated, imageLoading)
 * and are relayed to the outer webViewListener, usually with the bundled start page filtered out.
 * The progress shown to the listener is simulated: startProgressAnimation starts WebMessageHandler
 * ticks that climb toward 90, and finishProgress jumps to 100. Once a page has navigated,
 * subresource requests pass through an EasyList-based ad filter. Touch and layout hooks enable a
 * SlideLayout swipe and resize the tab around the soft keyboard, and loadUrl or reload issued
 * mid-load stop the load and retry through delayed handler messages.
 */
package com.video.downloader.webcore;

import support.HitResultTypes;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.mobile.utils.SPUtils;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.constant.JsConstants;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.FileUploadUtil;
import com.video.downloader.utils.UrlUtil;
import com.video.downloader.widget.AdBlockToast;
import com.video.downloader.widget.SlideLayout;
import com.video.downloader.widget.dialog.CustomDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.AppUtils;
import app.ui.LogUtils;
import app.ui.ScreenUtils;
import app.ui.ViewUtils;

import app.adblock.AdBlockFilter;
import app.adblock.AdBlockListManager;
import app.adblock.EasyListParser;
import app.bookmark.parser.WebViewStopRunnable;
import app.config.DownloadDirHelper;
import app.jsbridge.UrlUtils;
import site.BlockedSites;
import history.HistoryEntry;
import hit.HitResult;

import browser.BrowserView;
import browser.PendingLoadData;
import browser.WebViewFactory;
import browser.WebViewListener;

/**
 * This class is both the BrowserView that callers use and the WebViewListener of every tab it
 * creates, so each tab callback passes through here before it reaches the outer webViewListener.
 */
public class MixedWebView extends FrameLayout implements BrowserView, WebViewListener, View.OnLongClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * createWebView instantiates this class through its single Context constructor. The result is
     * cast both to BrowserView and to View, and saveState casts tabs to TWebView, so the class has
     * to be all three.
     */
    public final Class webViewClass = TWebView.class;
    /**
     * initView calls getObject on this factory once and discards the result; the call happens only
     * while the static coreAttached flag is still false.
     */
    public final WebViewFactory webViewFactory = new TWebView.Factory();

    /**
     * Static and single-threaded, so it is shared by every instance and runs disconnect jobs one
     * at a time, in the order they were submitted, off the calling thread.
     */
    public static ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Static, so once any instance reaches attachCore, later instances skip the factory call in
     * initView.
     */
    public static boolean coreAttached = false;
    /**
     * Set by onDestroy. attachCore, loadUrl and every WebMessageHandler message check it and do
     * nothing afterwards.
     */
    public boolean destroyed = false;
    /**
     * Touch origin of the current gesture; -1 means no ACTION_DOWN was recorded, and the swipe
     * test on release is skipped while either value is negative.
     */
    public int downY = -1, downX = -1;

    /**
     * The url this wrapper treats as shown. It is written by loadUrl, shouldOverrideUrlLoading,
     * onUpdateHistory (http urls only), onReceivedTitle and back/forward, and holds the start page
     * url when nothing else is loaded.
     */
    public String currentUrl = null;
    /**
     * The url last passed to loadUrl; redirects, title updates and back/forward do not change it.
     */
    public String originUrl = null;
    public String title = null;

    /**
     * Outer listener for relayed callbacks. It may be null, and every relay checks for that first.
     */
    public WebViewListener webViewListener = null;
    /**
     * Toggled by onPause and onResume; onGlobalLayout does no keyboard handling while it is true.
     */
    public boolean paused = false;
    public View errorView = null;

    /**
     * Simulated progress, from 0 to 100. startProgressAnimation resets it to 0, handler ticks
     * raise it to at most 90, and finishProgress sets 100, which isPageLoading reads as finished.
     */
    public int progress = 0;
    /**
     * Coordinates of the latest touch relative to this view. The long-press menu is placed at
     * them, and the ad-block menu item sends lastTouchY to the page.
     */
    public int lastTouchX = 0;
    public int lastTouchY = 0;
    /**
     * Set by WebMessageHandler before it shows a menu: 1 when the hit is an image, otherwise 0.
     * The ad-block menu item passes it to the page script.
     */
    public int menuTouchType;

    /**
     * Owns the tab list (tabs) and the current position (currentIndex); nearly every BrowserView
     * call here is forwarded to its getCurrentTab().
     */
    public TWebHisList historyList;

    /**
     * noImage, textZoom and userAgent are applied to each new tab in createWebView, and their
     * setters push them to the tabs already open.
     */
    public boolean noImage = false;
    public int textZoom = 100;
    public String userAgent = null;
    /**
     * Time in milliseconds of the last ACTION_UP or ACTION_CANCEL. shouldOverrideUrlLoading treats
     * a link hit within 1000 ms of it as a tap, then resets it to 0.
     */
    public long lastTouchTime;

    /**
     * Cleared when a new load starts in loadUrl or shouldOverrideUrlLoading. Set by
     * onUpdateHistory, onReceivedError and onDownloadStart. It gates ad blocking, canGoForward and
     * which path reload takes.
     */
    public boolean navigated = false;

    /**
     * Looked up lazily from the top parent view by type and cached; it can stay null when no
     * SlideLayout exists above this view.
     */
    public SlideLayout slideLayout = null;
    /**
     * Non-empty bundle from the constructor, or a bundle that restoreState could not apply.
     * attachCore restores from it instead of loading the start page.
     */
    public Bundle savedState = null;

    /**
     * Cleared on each ACTION_DOWN when the tab has no error, and set again by onPageSettled; the
     * release swipe logic posts events only according to it and slidePending.
     */
    public boolean slideAllowed = false;

    /**
     * Written by onGlobalLayout. While it is true, onPageSettled leaves the SlideLayout disabled,
     * and the layout pass that clears it calls onPageSettled.
     */
    public boolean keyboardShown = false;
    public boolean slidePending = true;

    /**
     * -1 until the first ACTION_MOVE beyond touch slop fixes a direction for the gesture, and
     * reset on release. Script injection on release runs only while it is still -1, so only for
     * tap-like gestures.
     */
    public int scrollDirection = -1;

    /**
     * Set in onPageCommitVisible for real pages and cleared at each new load. onLoadResource ends
     * the progress early on image loads only while it is set.
     */
    public boolean imageLoading = false;
    /**
     * Cleared by loadUrl and set by onReceivedIcon; getFavicon returns null until it is set.
     */
    public boolean faviconReady = false;
    /**
     * A loadDataWithBaseURL request made before initialization. onUpdateHistory replays it on its
     * first call, and a later request overwrites an earlier one.
     */
    public PendingLoadData pendingLoadData;

    /**
     * False until the first onUpdateHistory, or until the post queued by restoreState runs. Until
     * then loadUrl only records the url, and loadDataWithBaseURL stores its request as pending.
     */
    public boolean initialized = false;
    /**
     * adBlock used.
     */
    public CopyOnWriteArrayList<String> blockedUrls = new CopyOnWriteArrayList<>();
    /**
     * disconnectConnections disconnects these on ioExecutor and then clears them; the
     * copy-on-write list lets that background loop iterate a snapshot.
     */
    public List<HttpURLConnection> openConnections = new CopyOnWriteArrayList<>();

    /**
     * -1 until the first configuration change. After that, onGlobalLayout resizes the tab only
     * while the current orientation matches the recorded one.
     */
    public int orientation = -1;

    /**
     * Runs on the main looper. It carries the progress ticks, the delayed load, reload and finish
     * messages, and the href replies to long presses.
     */
    public Handler handler = new WebMessageHandler(this, Looper.getMainLooper());

    /**
     * Reused by onGlobalLayout for getWindowVisibleDisplayFrame, so no Rect is allocated per
     * layout pass.
     */
    public Rect visibleFrame = new Rect();
    public int keyboardHeight = 0;

    /**
     * The bundle is kept only when it has entries, so an empty bundle makes attachCore load the
     * start page instead of restoring.
     */
    public MixedWebView(Context context, Bundle bundle) {
        super(context);
        if (bundle != null && bundle.size() > 0) {
            savedState = bundle;
        }
        initView();
    }

    /**
     * The error view is inflated once per instance, and its refresh button calls reload.
     * attachCore runs on both branches; the factory call happens only while the static
     * coreAttached flag is still false.
     */
    public final void initView() {
        downY = -1;
        downX = -1;
        historyList = new TWebHisList(this);
        if (errorView == null) {
            errorView = View.inflate(getContext(), R.layout.view_web_error, null);
            errorView.findViewById(R.id.ll_error_refresh).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reload();
                }
            });
        }
        if (coreAttached) {
            attachCore();
        } else {
            webViewFactory.getObject(getContext());
            attachCore();
        }
    }

    /**
     * Does nothing after onDestroy. Without saved state it creates one tab showing the bundled
     * start page; with saved state it rebuilds the tabs from the bundle instead.
     */
    public final void attachCore() {
        if (destroyed) {
            return;
        }
        coreAttached = true;
        // Setting 100 makes isPageLoading false and stops any tick chain, so the start page shows
        // no fake progress.
        progress = 100;
        BrowserView webView;
        Log.i("mixedwebview", "attachCore and load home url");
        if (savedState != null) {
            restoreState(savedState);
        } else {
            webView = createWebView();
            if (webView  != null){
                webView.loadUrl("file:///android_asset/start.html");
                historyList.addTab(webView);
            }
            // A currentUrl set before attaching goes through loadUrl, which only records it until
            // initialized. Otherwise the start page url is recorded, and many callbacks treat that
            // url as no page at all.
            if (!TextUtils.isEmpty(currentUrl)) {
                loadUrl(currentUrl);
            } else {
                currentUrl = "file:///android_asset/start.html";
            }
            handler.post(new WebViewStopRunnable(this));
        }
    }

    /**
     * Returns 1 on both branches. With the tabs.size() < 1 checks, a new tab is created only when
     * the list is empty; otherwise the current tab is reused.
     */
    private int getWebViewMaxCount() {
        if (CommonUtil.isPreInstallVersion()) {
            return 1;
        }
        return 1;
    }

    /**
     * Runs only once per load: later calls find progress at 100 and return. The fake progress
     * ticks (WebMessageHandler.START_PROGRESS_ANIMATION) stop here.
     */
    public final void finishProgress() {
        // Relays progress 100 and then onPageFinished with currentUrl, which is the wrapper's url
        // rather than the tab's.
        if (progress < 100) {
            progress = 100;
            handler.removeMessages(WebMessageHandler.START_PROGRESS_ANIMATION);
            if (webViewListener != null) {
                webViewListener.onProgressChanged(progress);
                webViewListener.onPageFinished(currentUrl);
            }
        }
    }

    /**
     * Progress drops to 0 at once, but ticks start only after 200 ms, and only if progress is
     * still below 90, so a finishProgress in that window cancels them. Ticks arrive every 10 ms
     * and add 1 each, so starting from 0 the bar reaches 90 about 0.9 s after the first tick.
     */
    public final void startProgressAnimation() {
        progress = 0;
        postDelayed(new Runnable() {
            public void run() {
                if (progress < 90) {
                    // Removing pending ticks before sending one keeps at most one tick chain
                    // queued, even when loads start in quick succession.
                    handler.removeMessages(WebMessageHandler.START_PROGRESS_ANIMATION);
                    handler.sendEmptyMessage(WebMessageHandler.START_PROGRESS_ANIMATION);
                }
            }
        }, 200);
    }

    public final void showErrorView(boolean show) {
        if (show) {
            // The parent check keeps the error view from being added twice, which would throw
            // because a View can have only one parent.
            if (errorView.getParent() == null) {
                addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The current tab is hidden while the error view shows and made visible again when it
            // is removed.
            if (historyList.getCurrentTab() != null) {
                ((View) historyList.getCurrentTab()).setVisibility(View.GONE);
            }
        } else {
            if (errorView.getParent() != null) {
                removeView(errorView);
            }
            if (historyList.getCurrentTab() != null) {
                ((View) historyList.getCurrentTab()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any reflection or setup failure is logged and null is returned; every caller checks for null
     * before adding the tab. The user agent is applied only when non-empty, so null or "" keeps
     * the tab's default.
     */
    public BrowserView createWebView() {
        BrowserView webView = null;
        try {
            webView = (BrowserView) webViewClass.getConstructor(Context.class).newInstance(getContext());
            webView.setWebViewListener(this);
            ((View) webView).setBackgroundColor(AppUtils.getColor(R.color.base_background));
            ((View) webView).setOnLongClickListener(this);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        if (webView != null) {
            if (!TextUtils.isEmpty(userAgent)) {
                webView.setUserAgent(userAgent);
            }
            webView.setNoImage(noImage);
            webView.setTextZoom(textZoom);
            webView.setWebViewListener(this);
        }
        return webView;
    }

    /**
     * True only for a real page below 100. Example: progress 45 on an https url gives true; the
     * same progress on the start page, or with a null url, gives false.
     */
    public boolean isPageLoading() {
        return progress < 100 && !TextUtils.isEmpty(currentUrl)
                && !"file:///android_asset/start.html".equals(currentUrl);
    }

    /**
     * Reapplies the stored night-mode setting, injects the JsConstants script built for currentUrl
     * into the current tab, and repaints the tab and error view with the current background
     * colour. It runs after each finished page and each history update.
     */
    public void refreshPageStyle() {
        DownloadDirHelper.setNightMode(getContext(), DownloadDirHelper.isNightMode());
        if (historyList.getCurrentTab() != null) {
            historyList.getCurrentTab().executeJs(JsConstants.getInjectString(currentUrl));
            ((View) historyList.getCurrentTab()).setBackgroundColor(AppUtils.getColor(R.color.base_background));
        }
        if (errorView != null) {
            errorView.findViewById(R.id.rl_error).setBackgroundColor(AppUtils.getColor(R.color.base_background));
        }
    }

    @Override
    public void onPageCanceled(String url) {
        // Relays currentUrl rather than the url argument, then finishes progress. stopLoading sets
        // progress to 0 first, so finishProgress does fire from that path.
        try {
            if (webViewListener != null) {
                webViewListener.onPageCanceled(currentUrl);
            }
            finishProgress();
        } catch (Exception e) {
            Log.i("mixedwebview", "web page cancel error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onPageFinished(String url) {
        try {
            // Finish events for the start page are not relayed and do not trigger the ad-block
            // toast or the style refresh.
            if ("file:///android_asset/start.html".equals(url)) {
                return;
            }
            if (webViewListener != null) {
                webViewListener.onPageFinished(url);
            }
            // Per-page ad-block count kept in preferences. When it is positive, a toast shows it
            // unless the tips setting is off (the default is on), and the count is reset to 0 so
            // the next page starts fresh; loadUrl and shouldOverrideUrlLoading also reset it.
            int adBlockNum = SPUtils.getInt("settings_ad_block_webpage_num", 0);
            if (adBlockNum > 0) {
                if (SPUtils.getBoolean("settings_ad_block_tips", true)) {
                    AdBlockToast.showToast(getContext(), adBlockNum);
                }
                SPUtils.put("settings_ad_block_webpage_num", 0);
            }
            refreshPageStyle();
        } catch (Exception e) {
            Log.i("mixedwebview", "web page finish error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onPageCommitVisible(String url) {
        // Real pages set imageLoading here, which lets onLoadResource end the progress on the
        // first image resource.
        if (!"file:///android_asset/start.html".equals(url)) {
            imageLoading = true;
            if (webViewListener != null) {
                webViewListener.onPageCommitVisible(url);
            }
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<?> valueCallback, String acceptType, final WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            // Casts the context to Activity; with any other context the ClassCastException is
            // caught and logged, and the listener is not told.
            FileUploadUtil.openFileChooser((Activity) getContext(), valueCallback, acceptType, fileChooserParams);
            if (webViewListener != null) {
                webViewListener.onShowFileChooser(valueCallback, acceptType, fileChooserParams);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web show file chooser error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onHideCustomView() {
        try {
            if (webViewListener != null) {
                webViewListener.onHideCustomView();
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web hide custom view error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onReceivedError() {
        try {
            Log.i("mixedwebview", "web receive error");
            // Marks the load as navigated, hides the tab at once, and after 100 ms runs the error
            // script in the tab and shows the error view. Progress is then finished and
            // onPageSettled re-enables swiping.
            navigated = true;
            if (webViewListener != null) {
                webViewListener.onReceivedError();
            }
            postDelayed(new Runnable() {
                public void run() {
                    executeJs(JsConstants.ERROR_JS_SRC);
                    showErrorView(true);
                }
            }, 100);
            if (historyList.getCurrentTab() != null) {
                ((View) historyList.getCurrentTab()).setVisibility(GONE);
            }
            finishProgress();
            onPageSettled();
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // The tab's real progress is not relayed. Only the step to 100 matters: it schedules
        // finishProgress 1 s later, while any other value, or a second 100 when progress is
        // already 100, cancels a pending finish. Example: 100 then 30 within a second means no
        // early finish.
        if (newProgress == 100 && progress != 100) {
            handler.sendEmptyMessageDelayed(WebMessageHandler.DELAY_FINISH, 1000);
        } else {
            handler.removeMessages(WebMessageHandler.DELAY_FINISH);
        }
    }

    @Override
    public HistoryEntry getHistoryItem(int index) {
        try {
            if (historyList != null && historyList.getCurrentTab() != null) {
                // The index argument is not used; the entry comes from the current tab at its own
                // history index, and any exception yields null.
                return historyList.getCurrentTab().getHistoryItem(historyList.getCurrentTab().getHistoryIndex());
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onCloseWindow(BrowserView view) {
        // The closing tab is removed from the list before the outer listener hears about it.
        if (historyList != null) {
            historyList.removeTab(view);
        }
        if (webViewListener != null) {
            webViewListener.onCloseWindow(view);
        }
    }

    public final void disconnectConnections() {
        // Does nothing when no connection is open. Otherwise all connections are disconnected on
        // ioExecutor and then cleared, so the calling thread does not wait on network teardown.
        if (openConnections.size() > 0) {
            ioExecutor.execute(new Runnable() {
                public void run() {
                    for (HttpURLConnection connection : openConnections) {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    openConnections.clear();
                }
            });
        }
    }

    /**
     * Nothing is written for a tab that holds only the start page, except on the preinstall build.
     * Bundle layout: one child Bundle per tab under keys "0", "1" and so on, plus
     * "save_state_index" and "save_state_size".
     */
    public void saveState(Bundle bundle) {
        if (!CommonUtil.isPreInstallVersion()) {
            // && binds tighter than ||: on normal builds nothing is saved when the list is null,
            // or when there is at most one tab and the start page is current. Example: one tab on
            // an https page is saved; one tab on the start page is not.
            if (historyList == null || historyList.tabs.size() <= 1 && "file:///android_asset/start.html".equals(currentUrl)) {
                return;
            }
        }
        if (!AppUtils.isListEmpty(historyList.tabs)) {
            for (int i = 0; i < historyList.tabs.size(); i++) {
                Bundle tabState = new Bundle();
                ((TWebView) historyList.tabs.get(i)).saveState(tabState);
                // Each tab's state goes under its position as a string key, "0" for the first tab;
                // tabs are cast to TWebView, which matches what createWebView builds.
                bundle.putBundle(String.valueOf(i), tabState);
                Log.i("TWebHisList", "save history" + i + " count="
                        + ((TWebView) historyList.tabs.get(i)).copyBackForwardList().getSize());
            }
            // The current position and the tab count are written next to the per-tab bundles.
            bundle.putInt("save_state_index", historyList.currentIndex);
            bundle.putInt("save_state_size", historyList.tabs.size());
        }
    }

    @Override
    public boolean canGoBack() {
        if (historyList.getCurrentTab() == null) {
            return false;
        }
        // Back is possible when an earlier tab exists in the list or when the current tab has
        // history of its own.
        return historyList.currentIndex > 0
                || historyList.getCurrentTab() != null && historyList.getCurrentTab().canGoBack();
    }

    @Override
    public boolean canGoForward() {
        if (historyList.getCurrentTab() == null) {
            return false;
        }
        // Before the current load navigates, forward is reported as impossible. After it, forward
        // is possible when a later tab exists or the current tab can go forward itself.
        if (navigated) {
            int index = historyList.currentIndex;
            return index >= 0 && index < historyList.tabs.size() - 1
                    || historyList.getCurrentTab() != null && historyList.getCurrentTab().canGoForward();
        }
        return false;
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        if (historyList.getCurrentTab() != null) {
            return historyList.getCurrentTab().copyBackForwardList();
        }
        return null;
    }

    public HistoryEntry goBack() {
        try {
            // Open connections are dropped before stepping, so downloads for the page being left
            // do not continue.
            disconnectConnections();
            BrowserView browserView = historyList.getCurrentTab();
            if (browserView != null) {
                HistoryEntry historyItem = historyList.goBack();
                // url and title come from the entry returned by the list. A null entry throws
                // here; the exception is caught and goBack returns null.
                currentUrl = (String) historyItem.url;
                title = (String) historyItem.title;
                // For entries not marked inWebView, the wrapper updates its own UI: the error view
                // if the now-current tab has an error, or else finished progress, a commit-visible
                // event and a hidden error view.
                if (!historyItem.inWebView) {
                    if (historyList.getCurrentTab().hasReceivedError()) {
                        showErrorView(true);
                    } else {
                        finishProgress();
                        onPageCommitVisible(currentUrl);
                        showErrorView(false);
                    }
                }
                Log.i("mixedwebview", "do back title=" + title + ", url=" + currentUrl);
                return historyItem;
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web go back error");
            LogUtils.logError(e);
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int startX;
        int startY;
        int touchSlop;
        try {
            // On each down without an error, swiping is cleared and the SlideLayout is disabled;
            // onPageSettled turns them on again.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!hasReceivedError()) {
                    //不能滑动
                    slideAllowed = false;
                    if (slideLayout == null) {
                        slideLayout = ViewUtils.findViewByType(ViewUtils.getTopParentView(this), SlideLayout.class);
                    }
                    if (slideLayout != null) {
                        slideLayout.setEnabled(false);
                    }
                }
            }
            // While disabled, the touch origin is forgotten and the event is not passed to the
            // children at all.
            if (!isEnabled()) {
                downY = -1;
                downX = -1;
                return false;
            } else {
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                if (historyList.getCurrentTab() != null) {
                    // Movement within the platform touch slop counts neither as a swipe nor as a
                    // scroll direction.
                    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LogUtils.logDebug("console, ACTION_DOWN");
                            downY = (int) event.getY();
                            downX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            float dx = event.getX() - downX;
                            float dy = event.getY() - downY;
                            startX = downX;
                            startY = downY;
                            // A release counts only when a down was recorded and vertical travel
                            // beats horizontal travel by more than the slop. Example with slop 8:
                            // dx 5 and dy -40 give 35 > 8 and an upward value of -40 < 8, so event
                            // 4015 is posted when slideAllowed; dy +40 instead posts 4014 when
                            // slideAllowed or slidePending.
                            if (!(startY < 0 || startX < 0 || Math.abs(dy) - Math.abs(dx) <= touchSlop)) {
                                float value = event.getY() - startY;
                                if (value < touchSlop) {
                                    if (slideAllowed) {
                                        slidePending = true;
                                        EventUtil.post(4015);
                                    }
                                } else if (slideAllowed || slidePending) {
                                    slidePending = false;
                                    EventUtil.post(4014);
                                }
                            }
                            // The inject script is run only on a tap-like release (no direction
                            // fixed) of a finished page whose url has not been injected yet.
                            if (progress == 100 && scrollDirection == -1 && !UrlUtils.hasInjected(getUrl())) {
                                UrlUtils.loadScripts();
                                executeJs(UrlUtils.getInjectScript(getUrl()));
                            }
                            String url = getUrl();
                            // For urls that BlockedSites selects, the page body is emptied after every
                            // touch.
                            if (!TextUtils.isEmpty(url) && BlockedSites.shouldClearPage(url)) {
                                executeJs("document.body.innerHTML=\"\"");
                            }
                            // The gesture state is cleared so the next ACTION_DOWN starts fresh;
                            // lastTouchTime feeds the link-tap check in shouldOverrideUrlLoading.
                            downY = -1;
                            downX = -1;
                            scrollDirection = -1;
                            lastTouchTime = System.currentTimeMillis();  //obtain last touch time of webView.
                            Log.i("mixedwebview", "last touch time =" + lastTouchTime);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The direction is decided once per gesture, by whichever axis moved
                            // more once either axis passes the slop. Example with slop 8: dx 20
                            // and dy -5 give 4, and later moves keep it.
                            if (scrollDirection == -1) {
                                float distanceX = event.getX() - downX;
                                float distanceY = event.getY() - downY;
                                float absX = Math.abs(distanceX);
                                float absY = Math.abs(distanceY);
                                // 4 right, 3 left, 2 down, 1 up
                                if (absX > touchSlop || absY > touchSlop) {
                                    if (absX > absY) {
                                        scrollDirection = distanceX > 0 ? 4 : 3;
                                        break;
                                    } else {
                                        scrollDirection = distanceY > 0 ? 2 : 1;
                                        break;
                                    }
                                } else {
                                    scrollDirection = -1;
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return super.dispatchTouchEvent(event);
    }

    public HistoryEntry goForward() {
        try {
            disconnectConnections();
            BrowserView browserView = historyList.getCurrentTab();
            if (browserView != null) {
                // Mirrors goBack: connections are dropped, url and title come from the list's
                // entry, and the wrapper's UI is updated for entries not marked inWebView.
                HistoryEntry historyItem = historyList.goForward();
                currentUrl = (String) historyItem.url;
                title = (String) historyItem.title;
                if (!historyItem.inWebView) {
                    if (historyList.getCurrentTab().hasReceivedError()) {
                        showErrorView(true);
                    } else {
                        finishProgress();
                        onPageCommitVisible(currentUrl);
                        showErrorView(false);
                    }
                }
                Log.i("mixedwebview", "do forward title=" + title + ", url=" + currentUrl);
                return historyItem;
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web go forward error");
            LogUtils.logError(e);
        }
        return null;
    }

    public void restoreState(Bundle bundle) {
        try {
            if (historyList != null) {
                // A null or empty bundle returns without any change. Otherwise url and title come
                // from the restored current tab, fake progress starts, and on the next main-loop
                // turn the listener is told that the state is restored and initialized becomes
                // true.
                if (bundle != null && bundle.size() > 0) {
                    historyList.restoreState(bundle);
                    currentUrl = historyList.getCurrentTab().getUrl();
                    title = historyList.getCurrentTab().getTitle();

                    progress = 0;
                    startProgressAnimation();

                    handler.post(new Runnable() {
                        public void run() {
                            onStateRestored(true);
                            initialized = true;
                        }
                    });
                }
                return;
            }
        } catch (Exception e) {
            // The failure is logged only when LogUtils.level is at most INFO. The bundle is then
            // kept in savedState, as it is when historyList is null.
            if (Log.INFO >= LogUtils.level) {
                LogUtils.logWithCaller("mixedwebview" + e);
            }
        }
        savedState = bundle;
    }

    @Override
    public void clearCache() {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().clearCache();
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web clear cache error");
            LogUtils.logError(e);
        }
    }

    @Override
    public Bitmap getFavicon() {
        // Returns null until onReceivedIcon arrives for the current load, because loadUrl clears
        // faviconReady.
        if (historyList.getCurrentTab() != null && faviconReady) {
            return historyList.getCurrentTab().getFavicon();
        }
        return null;
    }

    @Override
    public int getHistoryCount() {
        if (historyList != null) {
            // Counts tabs in the list, not the entries in the current tab's own history.
            return historyList.tabs.size();
        }
        return 0;
    }

    @Override
    public int getHistoryIndex() {
        if (historyList != null) {
            return historyList.currentIndex;
        }
        return 0;
    }

    @Override
    public HitResult getHitResult() {
        if (historyList.getCurrentTab() != null) {
            return historyList.getCurrentTab().getHitResult();
        }
        return null;
    }

    public int getLastProgress() {
        return progress;
    }

    public int getLastTouchX() {
        return lastTouchX;
    }

    public int getLastTouchY() {
        return lastTouchY;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    @Override
    public WebSettings getSettings() {
        if (historyList.getCurrentTab() != null) {
            return historyList.getCurrentTab().getSettings();
        }
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Removes one trailing slash from currentUrl, which itself stays as it is (the call comes from
     * the core's threads too). A url ending in "/path/" comes back ending in "/path".
     */
    @Override
    public String getUrl() {
        String url = currentUrl;
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    @Override
    public void clearPassword(Context context) {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().clearPassword(context);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web clear password error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void clearFormData(Context context) {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().clearFormData(context);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web clear form data error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onReceivedSslError(Object errorHandler, SslError error) {
        try {
            if (webViewListener != null) {
                webViewListener.onReceivedSslError(errorHandler, error);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web receive ssl error failed");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onShowCustomView(View view, Object callback) {
        try {
            if (webViewListener != null) {
                webViewListener.onShowCustomView(view, callback);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web show custom view error");
            LogUtils.logError(e);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        try {
            if (url.equals(getUrl())) {
                return null;
            }
            WebResourceResponse response;
            if (webViewListener != null) {
                // The outer listener gets the first chance to answer; any non-null response it
                // returns is used as is.
                response = webViewListener.shouldInterceptRequest(url);
                if (response != null) {
                    return response;
                }
            }
            if (DownloadDirHelper.isAdBlockEnabled()) {
                try {
                    // The start page, and any page whose url contains ".google.", is not
                    // ad-filtered at all.
                    if ("file:///android_asset/start.html".equals(currentUrl)
                            || (currentUrl != null && currentUrl.contains(".google."))) {
                        return null;
                    }
                    // Filtering begins only after onUpdateHistory marks the load navigated; until
                    // then, every subresource of a new load passes.
                    if (!url.equals(currentUrl) && navigated) {
                        boolean isAd = false;
                        // Urls already judged as ads are answered from this list without matching
                        // again; loadUrl and shouldOverrideUrlLoading clear it for each new load.
                        if (blockedUrls.contains(url)) {
                            Log.i("mixedwebview", "blocked yet");
                            return AdBlockFilter.getBlockedResponse();
                        } else {
                            AdBlockListManager manager = AdBlockListManager.getInstance();
                            try {
                                ArrayList rules = manager.parsedRules;
                                if (rules != null && rules.size() > 0) {
                                    // A url that java.net.URL cannot parse throws here; the inner
                                    // catch logs it, and the request is not blocked.
                                    String host = new URL(url).getHost();
                                    // A first result of BLOCK is treated as a block. Any parse or
                                    // matcher failure leaves the request unblocked.
                                    if (manager.parser.match(host, url, false, manager.parsedRules)[0].equals(EasyListParser.BLOCK)) {
                                        isAd = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isAd) {
                            blockedUrls.add(url);
                            LogUtils.logDebug("adblock by adBlockPlus.");
                            return AdBlockFilter.getBlockedResponse();
                        }
                    } else {
                        Log.i("mixedwebview", "top page, ignore ad block");
                    }
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web intercept request error");
            LogUtils.logError(e);
        }
        return null;
    }

    @Override
    public void loadDataWithBaseURL(String name, String url, String mimeType, String encoding, String referer) {
        // After initialization each call opens a new tab, regardless of getWebViewMaxCount, and
        // posts event 4001. Before it, the request is held in pendingLoadData, replacing any
        // earlier one.
        if (initialized) {
            BrowserView webView = createWebView();
            if (webView != null) {
                currentUrl = name;
                webView.loadDataWithBaseURL(name, url, mimeType, encoding, referer);
                historyList.addTab(webView);
                EventUtil.post(4001);
            }
        } else {
            pendingLoadData = new PendingLoadData(name, url, mimeType, encoding, referer);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        try {
            // Any url starting with "javascript" goes to the current tab without touching
            // progress, currentUrl or history; with no tab it is dropped.
            if (url.startsWith("javascript")) {
                if (historyList.getCurrentTab() != null) {
                    historyList.getCurrentTab().loadUrl(url);
                    return;
                }
                return;
            }
            if (!destroyed) {
                disconnectConnections();
                currentUrl = url;
                originUrl = url;
                // Mid-load, the current load is stopped and this url is retried through
                // DELAY_LOAD_URL 100 ms later. stopLoading sets progress to 0 and then
                // onPageCanceled sets it to 100, so the retry finds no load running and proceeds.
                if (isPageLoading()) {
                    stopLoading();
                    handler.removeMessages(WebMessageHandler.DELAY_LOAD_URL);
                    handler.removeMessages(WebMessageHandler.DELAY_RELOAD);
                    handler.removeMessages(WebMessageHandler.DELAY_FINISH);
                    handler.sendEmptyMessageDelayed(WebMessageHandler.DELAY_LOAD_URL, 100);
                    return;
                }
                // The ad-block count and the blocked-url cache are reset so each page starts with
                // its own tally.
                SPUtils.put("settings_ad_block_webpage_num", 0);
                blockedUrls.clear();
                Log.i("mixedwebview", "start load url=" + url);
                // Before attaching and initialization nothing is loaded here; onUpdateHistory
                // loads the recorded currentUrl once it first runs.
                if (coreAttached && initialized) {
                    BrowserView webView;
                    if (historyList.tabs.size() < getWebViewMaxCount()) {
                        webView = createWebView();
                        if (webView != null) {
                            webView.loadUrl(currentUrl);
                            historyList.addTab(webView);
                        }
                    } else {
                        historyList.getCurrentTab().loadUrl(currentUrl);
                    }
                }
                // Per-load flags are reset, fake progress starts, and the error view is hidden
                // even when no tab was loaded yet.
                imageLoading = false;
                navigated = false;
                faviconReady = false;
                startProgressAnimation();
                showErrorView(false);
                AnalyticsUtil.visitWebsiteEvent(UrlUtil.getHost(url));
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web load url error");
            LogUtils.logError(e);
        }
    }

    @Override
    public boolean hasReceivedError() {
        if (historyList.getCurrentTab() != null) {
            return historyList.getCurrentTab().hasReceivedError();
        }
        return false;
    }

    @Override
    public void onLoadResource(String url) {
        try {
            URL parsedUrl = new URL(url);
            if (progress != 100 && imageLoading
                    && (parsedUrl.getPath().endsWith(".jpg") || parsedUrl.getPath().endsWith(".png") || parsedUrl.getPath().endsWith(".gif") || parsedUrl.getPath().endsWith(".webp"))) {
                handler.sendEmptyMessage(WebMessageHandler.DELAY_FINISH);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    public void onPageStarted(String url) {
        try {
            // Start events for the start page are not relayed.
            if ("file:///android_asset/start.html".equals(url)) {
                return;
            }
            if (webViewListener != null) {
                webViewListener.onPageStarted(url);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web page start error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Recorded so that onGlobalLayout can skip resizing during the rotation's layout passes.
        orientation = configuration.orientation;
    }

    @Override
    public void onDestroy() {
        // Each tab is destroyed and the list emptied. The slide animator loses its listener before
        // it is cancelled, so the cancel does not call back into the list; destroyed then stops
        // handler work and later loads.
        disconnectConnections();
        if (historyList != null) {
            for (BrowserView webView: historyList.tabs) {
                webView.onDestroy();
            }
            historyList.tabs.clear();
            if (historyList.slideAnimator != null) {
                historyList.slideAnimator.removeListener(historyList);
                historyList.slideAnimator.cancel();
            }
        }
        destroyed = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Log.i("mixedwebview", "onDownloadStart");
            // A download ends the simulated load and marks the page navigated.
            finishProgress();
            navigated = true;
            // A tab with no history of its own, opened just for the download, is removed, and
            // currentUrl follows the tab that becomes current.
            if (historyList.getCurrentTab().getHistoryCount() == 0) {
                historyList.removeTab(historyList.getCurrentTab());
                currentUrl = historyList.getCurrentTab().getUrl();
            }
            if (webViewListener != null) {
                webViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web download start error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Skipped while paused or while the hosting Activity is finishing.
        if (!this.paused && (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing())) {
            getWindowVisibleDisplayFrame(visibleFrame);
            if (!"file:///android_asset/start.html".equals(currentUrl)) {
                if (historyList.getCurrentTab() != null && getHeight() != 0) {
                    View currentView = (View) historyList.getCurrentTab();
                    if (currentView.getLayoutParams() != null && (orientation == -1 || getContext().getResources().getConfiguration().orientation == orientation)) {
                        // The keyboard counts as shown when the visible frame's bottom is more
                        // than a fifth of the screen height above the screen bottom. Example:
                        // screen 2000 and bottom 1200 give 800 > 400.
                        if (Math.abs(ScreenUtils.getScreenHeight() - visibleFrame.bottom) > ScreenUtils.getScreenHeight() / 5) {
                            // In full screen the tab height becomes the frame bottom; otherwise it
                            // becomes the visible frame height. Layout is requested only when that
                            // value changes.
                            int height = DownloadDirHelper.isFullScreen() ? visibleFrame.bottom : visibleFrame.height();
                            keyboardHeight = height;
                            if (height != currentView.getLayoutParams().height) {
                                (currentView.getLayoutParams()).height = keyboardHeight;
                                currentView.requestLayout();
                            }
                            keyboardShown = true;
                        } else {
                            // MATCH_PARENT gives the tab its full height back once the keyboard
                            // hides.
                            if (ViewGroup.LayoutParams.MATCH_PARENT != currentView.getLayoutParams().height) {
                                (currentView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
                                currentView.requestLayout();
                            }
                            // Only the first layout after the keyboard hides calls onPageSettled,
                            // which can re-enable swiping that the keyboard held off.
                            if (keyboardShown) {
                                keyboardShown = false;
                                onPageSettled();
                            }
                        }

                    }
                }

            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            // Long presses on links or images, or on any page whose host contains facebook.com or
            // instagram.com, ask the tab for the focused href. The reply is a message from
            // obtainMessage with what 0, so WebMessageHandler handles it in its default branch and
            // builds the menu.
            if (HitResultTypes.isAnchor(getHitResult()) || HitResultTypes.isImage(getHitResult())
                    || new URL(currentUrl).getHost().contains("facebook.com")
                    || new URL(currentUrl).getHost().contains("instagram.com")) {
                requestFocusNodeHref(handler.obtainMessage());
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onPause() {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().onPause();
            }
            paused = true;
        } catch (Exception e) {
            Log.i("mixedwebview", "web on pause error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onResume() {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().onResume();
            }
            paused = false;
        } catch (Exception e) {
            Log.i("mixedwebview", "web on resume error");
            LogUtils.logError(e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        try {
            // The start page always loads inside the tab.
            if ("file:///android_asset/start.html".equals(url)) {
                return false;
            }
            // The outer listener can claim the url first; returning true stops the tab from
            // loading it.
            if (webViewListener != null && webViewListener.shouldOverrideUrlLoading(url)) {
                return true;
            }
            String scheme = Uri.parse(url).getScheme();
            // Uses startsWith, so "https" passes as a web scheme. Any other scheme, such as
            // intent: or mailto:, is parsed into an Intent with Intent.URI_INTENT_SCHEME and
            // handed to other apps.
            if (scheme != null && !scheme.startsWith("http") && !scheme.startsWith("file") && !scheme.startsWith("content")) {
                PackageManager pm = getContext().getPackageManager();
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector, and adding BROWSABLE, makes the intent resolve
                // only through apps that declare BROWSABLE filters for its action and data.
                intent.setComponent(null);
                intent.setSelector(null);
                final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                finishProgress();
                // Several matches start the intent directly for the system to resolve; exactly one
                // match shows a dialog naming that app first. With no match, an intent that names
                // a package opens its market page, a file page lets the tab handle the url, and
                // anything else is consumed.
                if (list != null && list.size() > 0) {
                    if (list.size() > 1) {
                        getContext().startActivity(intent);
                    } else {
                        try {
                            new CustomDialog.Builder(getContext())
                                    .setMessage(AppUtils.getString2(R.string.bb_base_open_with) + ": " + list.get(0).activityInfo.applicationInfo.loadLabel(getContext().getPackageManager()))
                                    .setPositiveButton(R.string.bb_base_open, new CustomDialog.OnDialogClickListener() {
                                        public void onClick(CustomDialog customDialog) {
                                            customDialog.dismiss();
                                            try {
                                                getContext().startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
                                        @Override
                                        public void onClick(CustomDialog customDialog) {
                                            customDialog.dismiss();
                                        }
                                    }).create().show();
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        }
                    }
                    return true;
                } else if (!TextUtils.isEmpty(intent.getPackage())) {
                    getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + intent.getPackage())));
                    return true;
                } else if (getUrl().startsWith("file")) {
                    return false;
                } else {
                    Log.i("mixedwebview", "scheme error");
                    return true;
                }
            } else if (url.startsWith("https://play.google.com/store/apps/")) {
                String marketUrl = url.replaceAll("https://play.google.com/store/apps/", "market://");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                    intent.setPackage("com.android.vending");
                    getContext().startActivity(intent);
                    finishProgress();
                    HistoryEntry historyItem = getHistoryItem(getHistoryIndex());
                    // When the current history entry is the start page, event 5001 is posted.
                    if (historyItem != null && "file:///android_asset/start.html".equals((String) historyItem.url)) {
                        EventUtil.post(5001);
                    }
                    return true;
                } catch (Exception exception) {
                    LogUtils.logError(exception);
                }
            }
            // Other urls load inside the tab as a new page, so the per-load flags, fake progress
            // and ad-block tallies are reset here as loadUrl does.
            navigated = false;
            imageLoading = false;
            currentUrl = url;
            startProgressAnimation();
            SPUtils.put("settings_ad_block_webpage_num", 0);
            blockedUrls.clear();
            Log.i("mixedwebview", "last1 touch time =" + lastTouchTime);
            HitResult result = getHitResult();
            Log.i("mixedwebview", "last touch type=" + result.type);
            // Counts only hit types that carry a link; a plain image or text hit does not.
            boolean isActionLink = (result.type == WebView.HitTestResult.ANCHOR_TYPE
                            || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                            || result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || result.type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE);
            // link tapped in the page shortly after the last touch
            if (isActionLink && System.currentTimeMillis() - lastTouchTime < 1000) {
                lastTouchTime = 0;
                // With the tab limit of 1, a link tapped within a second of the touch opens a new
                // tab only when the list is empty; otherwise the method returns false and the
                // current tab loads the url itself.
                if (historyList.tabs.size() < getWebViewMaxCount()) {
                    BrowserView webView = createWebView();
                    if (webView != null) {
                        webView.loadUrl(currentUrl);
                        historyList.addTab(webView);
                    } else {
                        Log.i("mixedwebview", "exceed max multi webview count, load by self");
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web override url error");
            LogUtils.logError(e);
        }
        return false;
    }

    @Override
    public void handleSslError(Object errorHandler, boolean proceed) {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().handleSslError(errorHandler, proceed);
            }
            // A declined SSL error stops the load, so progress is finished here.
            if (!proceed) {
                finishProgress();
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "handle ssl error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onReceivedIcon(Bitmap bitmap) {
        try {
            // faviconReady is set even for the start page, but the icon and the page info are
            // relayed only for real pages.
            faviconReady = true;
            if ("proj://home".equals(historyList.getCurrentTab().getTitle()) ||
                    "file:///android_asset/start.html".equals(currentUrl) ||
                    "file:///android_asset/start.html".equals(historyList.getCurrentTab().getUrl())) {
                return;
            }
            if (webViewListener != null) {
                webViewListener.onReceivedIcon(bitmap);
            }
            if (webViewListener != null) {
                webViewListener.onReceivedPageInfo(this, currentUrl, title);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web receive icon error");
            LogUtils.logError(e);
        }
    }

    /**
     * 重新加载当前url方法
     */
    @Override
    public void reload() {
        try {
            disconnectConnections();
            // Same deferral as loadUrl: a running load is stopped, and DELAY_RELOAD calls reload
            // again 100 ms later, once progress reads 100.
            if (isPageLoading()) {
                stopLoading();
                handler.removeMessages(WebMessageHandler.DELAY_LOAD_URL);
                handler.removeMessages(WebMessageHandler.DELAY_RELOAD);
                handler.removeMessages(WebMessageHandler.DELAY_FINISH);
                handler.sendEmptyMessageDelayed(WebMessageHandler.DELAY_RELOAD, 100);
                return;
            }
            imageLoading = false;
            if (historyList.getCurrentTab() != null) {
                // After navigation the tab's own reload is used. Before it, or while the tab still
                // shows the start page, currentUrl is loaded afresh, which covers a first load
                // that never committed.
                if (navigated && !"file:///android_asset/start.html".equals(historyList.getCurrentTab().getUrl())) {
                    Log.i("mixedwebview", "not updated, start reload, url=" + historyList.getCurrentTab().getUrl());
                    historyList.getCurrentTab().reload();
                } else {
                    Log.i("mixedwebview", "updated, start reload, url=" + currentUrl);
                    historyList.getCurrentTab().loadUrl(currentUrl);
                }
            }
            showErrorView(false);
            startProgressAnimation();
        } catch (Exception e) {
            Log.i("mixedwebview", "web reload error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void requestFocusNodeHref(Message message) {
        if (historyList.getCurrentTab() != null) {
            historyList.getCurrentTab().requestFocusNodeHref(message);
        }
    }

    @Override
    public void executeJs(String javaScript) {
        if (historyList.getCurrentTab() != null) {
            historyList.getCurrentTab().executeJs(javaScript);
        }
    }

    @Override
    public void setFindListener(WebView.FindListener findListener) {
        if (historyList.getCurrentTab() != null) {
            historyList.getCurrentTab().setFindListener(findListener);
        }
    }

    @Override
    public void setNoImage(boolean isNoImage) {
        // Stored first so that tabs created later get it from createWebView, then pushed to every
        // open tab.
        this.noImage = isNoImage;
        if (!AppUtils.isListEmpty(historyList.tabs)) {
            for (BrowserView webView: historyList.tabs) {
                webView.setNoImage(noImage);
            }
        }
    }

    public void setSlideEnable(boolean enable) {
        if (slideLayout != null) {
            slideLayout.setEnabled(enable);
        }
    }

    @Override
    public void setTextZoom(int zoom) {
        textZoom = zoom;
        if (!AppUtils.isListEmpty(historyList.tabs)) {
            for (BrowserView webView: historyList.tabs) {
                webView.setTextZoom(textZoom);
            }
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if (!AppUtils.isListEmpty(historyList.tabs)) {
            for (BrowserView webView: historyList.tabs) {
                webView.setUserAgent(this.userAgent);
            }
        }
    }

    @Override
    public final void setWebViewListener(WebViewListener listener) {
        webViewListener = listener;
    }

    @Override
    public void setWindow(boolean isWindow) {
        if (historyList.getCurrentTab() != null) {
            historyList.getCurrentTab().setWindow(isWindow);
        }
    }

    @Override
    public void stopLoading() {
        try {
            disconnectConnections();
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().stopLoading();
                // A tab with no history is dropped when others remain, and currentUrl follows the
                // new current tab. Progress is then set to 0 so that onPageCanceled's
                // finishProgress relays the finish.
                if (historyList.getCurrentTab().getHistoryCount() == 0 && historyList.tabs.size() > 1) {
                    historyList.removeTab(historyList.getCurrentTab());
                    currentUrl = historyList.getCurrentTab().getUrl();
                }
            }
            progress = 0;
            onPageCanceled(currentUrl);
        } catch (Exception e) {
            Log.i("mixedwebview", "web stop loading error");
            LogUtils.logError(e);
        }
    }

    @Override
    public boolean isWindow() {
        if (historyList.getCurrentTab() != null) {
            return historyList.getCurrentTab().isWindow();
        }
        return false;
    }

    @Override
    public final void onStateRestored(boolean isReady) {
        if (webViewListener != null) {
            webViewListener.onStateRestored(isReady);
        }
    }

    @Override
    public void onPageSettled() {
        BrowserView currentTab = historyList.getCurrentTab();
        if (currentTab == null) {
            return;
        }
        // Swiping is allowed again, but the SlideLayout is enabled only on real pages, while the
        // keyboard is hidden and the tab cannot scroll horizontally either way, so pages with
        // horizontal scroll keep their own gestures.
        slideAllowed = true;
        if (!"file:///android_asset/start.html".equals(currentUrl)) {
            if (slideLayout == null) {
                slideLayout = ViewUtils.findViewByType(ViewUtils.getTopParentView(this), SlideLayout.class);
            }
            if (!keyboardShown && !ViewCompat.canScrollHorizontally((View) historyList.getCurrentTab(), 1) && !ViewCompat.canScrollHorizontally((View) historyList.getCurrentTab(), -1)) {
                if (slideLayout != null) {
                    slideLayout.setEnabled(true);
                    // Back is always offered to the SlideLayout, while forward follows
                    // canGoForward, which is false before navigation.
                    slideLayout.setCanGoBack(true);
                    slideLayout.setCanGoForward(canGoForward());
                }
            }
        }
        if (webViewListener != null) {
            webViewListener.onPageSettled();
        }
    }

    @Override
    public boolean onUpdateHistory(String url) {
        try {
            // The first call marks the wrapper initialized and replays the work deferred until
            // then: pending data first, otherwise a currentUrl that loadUrl recorded before
            // initialization.
            if (!initialized) {
                initialized = true;
                if (pendingLoadData != null) {
                    loadDataWithBaseURL(pendingLoadData.baseUrl, pendingLoadData.data,
                            pendingLoadData.mimeType, pendingLoadData.encoding, pendingLoadData.historyUrl);
                    pendingLoadData = null;
                } else if (!TextUtils.isEmpty(currentUrl) && !"file:///android_asset/start.html".equals(currentUrl)) {
                    if (historyList.tabs.size() < getWebViewMaxCount()) {
                        BrowserView webView = createWebView();
                        if (webView != null) {
                            webView.loadUrl(currentUrl);
                            historyList.addTab(webView);
                        }
                    } else {
                        historyList.getCurrentTab().loadUrl(currentUrl);
                    }
                    startProgressAnimation();
                }
            }
            navigated = true;
            // Only http or https urls replace currentUrl, so file, data or about urls reported by
            // the tab leave it unchanged.
            if (url != null && url.startsWith("http") && !url.equals(currentUrl)) {
                currentUrl = url;
            }
            refreshPageStyle();
            if (webViewListener != null) {
                webViewListener.onUpdateHistory(url);
            }
            return true;
        } catch (Exception e) {
            Log.i("mixedwebview", "update history error");
            LogUtils.logError(e);
            return false;
        }

    }

    @Override
    public void clearCookies(Context context) {
        try {
            if (historyList.getCurrentTab() != null) {
                historyList.getCurrentTab().clearCookies(context);
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web clear cookie error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onCreateWindow(BrowserView view, Object message) {
        // With a current tab, a child tab is created, flagged as a window, attached to the current
        // tab along with the platform message, and added to the list; the outer listener is told
        // either way.
        if (historyList != null && historyList.getCurrentTab() != null) {
            BrowserView webView = createWebView();
            if (webView != null && historyList.getCurrentTab() != null) {
                webView.setWindow(true);
                historyList.getCurrentTab().attachNewWindow(webView, message);
                historyList.addTab(webView);
            }
        }
        if (webViewListener != null) {
            webViewListener.onCreateWindow(view, message);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        try {
            // For the start page the title becomes ""; titles starting with "data:" are ignored
            // and the previous title stays.
            if ("proj://home".equals(title)
                    || "file:///android_asset/start.html".equals(currentUrl)
                    || "file:///android_asset/start.html".equals(historyList.getCurrentTab().getUrl())) {
                this.title = "";
                return;
            } else if (title.startsWith("data:")) {
                return;
            } else {
                this.title = title;
                // currentUrl is synced from the tab here, so it follows redirects that
                // onUpdateHistory skipped.
                if (!"file:///android_asset/start.html".equals(historyList.getCurrentTab().getUrl())) {
                    currentUrl = historyList.getCurrentTab().getUrl();
                }
                Log.i("mixedwebview", "onReceivedTitle title=" + this.title + ", url=" + currentUrl);
                if (webViewListener != null) {
                    webViewListener.onReceivedTitle(title);
                }
                if (webViewListener != null) {
                    webViewListener.onReceivedPageInfo(this, currentUrl, this.title);
                }
            }
        } catch (Exception e) {
            Log.i("mixedwebview", "web receive title error");
            LogUtils.logError(e);
        }
    }

    @Override
    public void onReceivedPageInfo(BrowserView view, String url, String title) {
    }

    public MixedWebView(Context context) {
        super(context);
        initView();
        // Only this constructor loads the ad-block rules; the other two constructors do not.
        AdBlockListManager manager = AdBlockListManager.getInstance();
        manager.loadAdBlockRules();
    }

    public MixedWebView(Context context, AttributeSet attributeSet) {
        super(context);
        initView();
    }

    @Override
    public void attachNewWindow(BrowserView webView, Object message) {
    }

    @Override
    public HistoryEntry navigateBack() {
        return goBack();
    }

    @Override
    public HistoryEntry navigateForward() {
        return goForward();
    }

    @Override
    public boolean shouldDiscard() {
        // Returns false.
        return false;
    }

    @Override
    public void restoreTabState(Bundle bundle) {
        restoreState(bundle);
    }

}
