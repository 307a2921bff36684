/*
 * First step of the JSON OnVideoFound path, run on the view's thread: it reads the bridge view's
 * URL there and hands it, the current tab and the JSON to VideoListParseTask on
 * AppApplication.executor. When the view or the current tab is null, nothing is scheduled.
 */
package app.jsbridge;

import android.view.View;

import app.tab.anim.TabManager;
import app.tab.anim.WebTab;

import com.video.downloader.AppApplication;

import browser.BrowserView;

public class VideoListLoadTask implements Runnable {
    public final JsVideoBridge bridge;
    public final String json;

    public VideoListLoadTask(JsVideoBridge bridge, String json) {
        super();
        this.bridge = bridge;
        this.json = json;
    }

    @Override
    public void run() {
        BrowserView webView = bridge.webView;
        if (webView == null) {
            return;
        }

        TabManager tabManager = TabManager.getInstance(((View) webView).getContext());
        WebTab currentTab = tabManager.getCurrentTab();

        if (currentTab == null) {
            return;
        }

        String url = bridge.webView.getUrl();


        Runnable runnable = new VideoListParseTask(this, url, currentTab);
        AppApplication.executor.execute(runnable);
    }
}
