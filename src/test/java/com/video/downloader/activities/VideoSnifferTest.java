/*
 * Runs video sniffing end to end on the browser screen under Robolectric. A local HTTP server
 * serves two seeded random videos at /hd.mp4 and /sd.mp4, answers HEAD with a Content-Length,
 * honours single byte ranges and returns 404 for other paths. Setup clears singletons, reports a
 * connected Wi-Fi network, grants storage, starts the screen and waits for the downloader's
 * context and screen-on receiver. open loads and commits a page, report hands the JS bridge a
 * video list, tapFloatBar opens the sniffer view, startService binds the download service, and
 * pump drives it until a condition holds.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadManagerTest;
import com.mobile.downloader.DownloadQuery;
import com.mobile.downloader.DownloadService;
import com.mobile.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.video.downloader.activities.download.SelectFileActivity;
import com.video.downloader.constant.JsConstants;
import com.video.downloader.utils.DownloadUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.PermissionUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;
import com.video.downloader.widget.DownloadCompleteToast;
import com.video.downloader.widget.WebFloatBar;
import com.video.downloader.widget.dialog.CustomDialog;
import com.video.downloader.widget.web.SnifferMediaView;
import com.video.downloader.widget.web.SnifferVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import all.video.downloader.video.saver.R;
import app.config.DownloadDirHelper;
import app.download.DownloadHelpers;
import app.download.DownloadThreadManager;
import app.jsbridge.JsVideoBridge;
import app.permission.PermissionManager;
import app.storage.BrowserDbHelper;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;

/**
 * Video sniffing on the running program: the page's JS bridge reports videos served on
 * 127.0.0.1, the float bar shows, its tap opens the sniffer view, a choice goes through the confirm
 * dialog to the download engine (DownloadService bound as DownloadManagerTest binds it).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSnifferTest {

    /**
     * Fixed seeds give the same bytes on every run, so a downloaded file can be compared byte for
     * byte. The sizes, 307200 and 102400 bytes, give the two quality rows distinct sizes.
     */
    static final byte[] HD = bytes(300 * 1024, 1);
    static final byte[] SD = bytes(100 * 1024, 2);

    Application app;
    HttpServer server;
    String base;
    MainActivity main;
    /**
     * Set only by startService; pump and row read it, so they must come after that call.
     */
    DownloadService service;

    @Before
    public void setUp() throws Exception {
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        PermissionManager.instance = null;
        DownloadCompleteToast.downloadCompleteToast = null;
        app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is reported through the ConnectivityManager shadow before the
        // screen starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Storage permission is granted on the application shadow before anything asks for it.
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the two video paths have a body; any other path gets null and is answered 404.
            byte[] body = path.equals("/hd.mp4") ? HD : path.equals("/sd.mp4") ? SD : null;
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            if (body == null) {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(404, -1);
            } else if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                // HEAD carries the real size in Content-Length but sends -1 as the body length, so
                // nothing is written.
                exchange.sendResponseHeaders(200, -1);
            } else {
                // ranges as a video server answers them: "bytes=a-b" or "bytes=a-"
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = 0;
                int to = body.length - 1;
                if (range != null) {
                    // substring(6) drops "bytes=". The -1 limit keeps a trailing empty part, so
                    // "bytes=100-" gives ["100", ""] and the range runs to the last byte.
                    String[] bounds = range.substring(6).split("-", -1);
                    from = Integer.parseInt(bounds[0]);
                    // The end is clamped to the last byte: for HD, "bytes=0-999999" serves 0
                    // through 307199.
                    to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                }
                // 206 for a range, 200 otherwise. The bounds are inclusive, so "bytes=100-199"
                // sends 100 bytes.
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                exchange.getResponseBody().write(body, from, to - from + 1);
            }
            exchange.close();
        });
        server.start();
        // No trailing slash here; every path passed in starts with "/".
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        main = MainActivityTest.start().get();
        // the app configures the downloader off the main thread; its screen receiver comes last
        MainActivityTest.waitFor(() -> DownloadManager.appContext == app && shadowOf(app).getRegisteredReceivers()
                .stream().anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)));
        // the engine reports the start page: the tab's core is ready
        TWebView core = (TWebView) main.tabManager.getCurrentWebView().historyList.getCurrentTab();
        shadowOf(core).getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The tab opens the page, the engine commits it, and the tab's core is handed back. */
    TWebView open(String path) {
        // The tab's MixedWebView is captured first; after openUrl, its current core is the one
        // committed and returned.
        MixedWebView web = main.tabManager.getCurrentWebView();
        main.openUrl(base + path);
        TWebView core = (TWebView) web.historyList.getCurrentTab();
        shadowOf(core).getWebViewClient().doUpdateVisitedHistory(core, base + path, false);
        return core;
    }

    /** What the page's script hands the bridge for its video list. */
    void report(TWebView core, String... qualityAndPath) {
        // Arguments come in quality, path pairs. report(core, "480p", "/gone.mp4") gives
        // [{"url":base+"/gone.mp4","quality":"480p","webUrl":base+"/page.html"}].
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < qualityAndPath.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(base).append(qualityAndPath[i + 1])
                    .append("\",\"quality\":\"").append(qualityAndPath[i]).append("\",\"webUrl\":\"")
                    .append(base).append("/page.html\"}");
        }
        ((JsVideoBridge) shadowOf(core).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME)).OnVideoFound(json + "]");
    }

    /** Opens the sniffer view from the float bar, past its 2.5 s progress. */
    SnifferVideoView tapFloatBar() throws Exception {
        // The test waits for the bar to be attached before it checks and taps its download button.
        MainActivityTest.waitFor(() -> main.floatBar.isAttachedToWindow());
        assertEquals(View.VISIBLE, main.floatBar.downloadButton.getVisibility());
        main.floatBar.downloadButton.performClick();
        // Three seconds of looper time is enough to outlast the 2.5 s progress.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.snifferMediaView.snifferMediaLayout.getVisibility());
        return main.snifferMediaView.videoView;
    }

    /** Android's part of the engine: intents reach the service parcelled, the looper runs. */
    void pump(Callable<Boolean> done) throws Exception {
        // A thirty-second wall-clock limit; when it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round hands started-service intents to the bound service, runs 10 ms of main
            // looper, then sleeps 10 ms so work on other threads can advance.
            DownloadManagerTest.deliverStartedServices(app, service);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    void startService() {
        // Cleared so the new service starts with a new thread manager rather than one from an
        // earlier test.
        DownloadThreadManager.instance = null;
        service = Robolectric.buildService(DownloadService.class).create().get();
        // After this, bindService for DownloadService's component returns this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.binder);
    }

    DownloadBean row() {
        // The first row of an unfiltered query. An empty table gives a blank DownloadBean, so pump
        // conditions can read status without a null check.
        List<DownloadBean> rows = service.dbHelper.queryDownloads(new DownloadQuery(), false);
        return rows.isEmpty() ? new DownloadBean() : rows.get(0);
    }

    CustomDialog confirmDialog() throws Exception {
        // The confirm dialog is read from DownloadUtil's static field once pumping has made it
        // appear.
        pump(() -> DownloadUtil.customDialog != null);
        return DownloadUtil.customDialog;
    }

    @Test
    public void twoFoundVideosGoFromTheFloatBarThroughTheSnifferViewToTheChosenFolder() throws Exception {
        // two finds answered back to back, before the bar's first layout: it is added once
        TWebView core = open("/page.html");
        // Runs the load's queued work first, so the queue size taken next leaves it out.
        ShadowLooper.idleMainLooper();
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // The target is the current size plus two: each OnVideoFound call is expected to post one
        // message.
        int queued = queue.internalGetSize() + 2;
        JsVideoBridge bridge = (JsVideoBridge) shadowOf(core).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME);
        bridge.OnVideoFound(base + "/sd.mp4", "sd", null);
        bridge.OnVideoFound(base + "/hd.mp4", "hd", null);
        long end = System.currentTimeMillis() + 10000;
        // Polls on the wall clock without running the looper, so both messages are queued before
        // either is handled.
        while (queue.internalGetSize() < queued) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(main.floatBar.isAttachedToWindow());
        // The report lists 360p before 720p, but the view is expected to put 720p first.
        report(core, "360p", "/sd.mp4", "720p", "/hd.mp4");
        // The report is awaited until the tab holds both items.
        MainActivityTest.waitFor(() -> main.tabManager.getCurrentTab().downloadItems.size() == 2);
        SnifferVideoView view = tapFloatBar();

        // both qualities, best first, each with the size the server gave
        assertEquals(2, view.qualityList.getChildCount());
        // Row 0 is the 720p, HD, entry. Each size shown is the server's length formatted by
        // formatFileSize.
        TextView first = view.qualityList.getChildAt(0).findViewById(R.id.tv_quality_item);
        assertEquals("720p", first.getText().toString());
        assertEquals(DownloadHelpers.formatFileSize(HD.length),
                ((TextView) view.qualityList.getChildAt(0).findViewById(R.id.tv_video_size)).getText().toString());
        assertEquals(DownloadHelpers.formatFileSize(SD.length),
                ((TextView) view.qualityList.getChildAt(1).findViewById(R.id.tv_video_size)).getText().toString());

        // Started before the click, so the bind made on the download path reaches this service.
        startService();
        // Selecting row 0 picks HD, so the confirm dialog names hd.mp4.
        view.qualityList.getChildAt(0).performClick();
        view.downloadButton.performClick();
        CustomDialog dialog = confirmDialog();
        assertEquals("hd.mp4", ((TextView) dialog.findViewById(R.id.tv_download_file)).getText().toString());

        // the folder is picked on its own screen, and the dialog shows it
        File picked = new File(DownloadDirHelper.getDownloadDir(), "picked");
        assertTrue(picked.mkdirs());
        // StatFs figures are registered for the new folder, so it reports free space when queried.
        ShadowStatFs.registerStats(picked, 100000, 100000, 100000);
        dialog.findViewById(R.id.layout_save_path).performClick();
        // The save-path row starts SelectFileActivity; its intent is replayed in a fully set up
        // activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class, next).setup().get();
        ListView folders = select.findViewById(R.id.lv_select_folder);
        // The index of picked in select.folders is used as the list position.
        folders.performItemClick(null, select.folders.indexOf(picked), 0);
        select.findViewById(R.id.tv_select_ok).performClick();
        assertEquals(picked.getPath(), ((TextView) dialog.findViewById(R.id.tv_download_path)).getText().toString());

        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // the app hears of the finished (merged) file: the toast
        pump(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.download_complete_toast, "hd.mp4"), ShadowToast.getTextOfLatestToast());
        // Status 200 is the state of a finished row. The url and referer come from the reported
        // url and webUrl.
        assertEquals(200, row().status);
        assertEquals(base + "/hd.mp4", row().url);
        assertEquals(base + "/page.html", row().referer);
        // The file in the picked folder must equal HD byte for byte.
        assertArrayEquals(HD, Files.readAllBytes(new File(picked, "hd.mp4").toPath()));

        // a new page clears the tab's videos: the bar and the view go
        core = open("/next.html");
        // After the new page, the bar is detached and the sniffer view is gone.
        assertFalse(main.floatBar.isAttachedToWindow());
        assertEquals(View.GONE, main.snifferMediaView.getVisibility());
        // a later find shows it again
        report(core, "720p", "/hd.mp4");
        MainActivityTest.waitFor(() -> main.floatBar.isAttachedToWindow());
    }

    @Test
    public void aVideoAnswering404EndsAsAFailedDownloadAndTheScreenGoesOn() throws Exception {
        // One 480p video, at a path the server answers with 404.
        report(open("/page.html"), "480p", "/gone.mp4");
        SnifferVideoView view = tapFloatBar();
        // one video: its row, tapped, downloads it
        assertEquals(View.VISIBLE, view.defaultVideoLayout.getVisibility());
        startService();
        view.defaultVideoLayout.performClick();
        confirmDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Status 400 is the state of a failed row. The screen must stay open and the bar stay
        // attached.
        pump(() -> row().status == 400);
        assertFalse(main.isFinishing());
        assertTrue(main.floatBar.isAttachedToWindow());
        // Back closes the sniffer view.
        main.onBackPressed();
        assertEquals(View.GONE, main.snifferMediaView.getVisibility());
    }

    @Test
    public void noBarForATabWithoutVideosOrWithTheSnifferOff() throws Exception {
        TWebView core = open("/page.html");
        // Events 4026 and 4025 are posted with no videos reported; neither may add the bar or show
        // the view.
        EventUtil.post(4026);
        EventUtil.post(4025);
        assertFalse(main.floatBar.isAttachedToWindow());
        assertEquals(View.GONE, main.snifferMediaView.getVisibility());

        // With the sniffer setting off, a report must leave no items and no bar.
        SPUtils.put("download_resource_sniffer", false);
        report(core, "720p", "/hd.mp4", "360p", "/sd.mp4");
        // Fifty rounds of looper plus 20 ms sleeps, about one second, give any background handling
        // time to act before the test asserts that nothing happened.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(main.tabManager.getCurrentTab().downloadItems.isEmpty());
        assertFalse(main.floatBar.isAttachedToWindow());
    }

    @Test
    public void theSniffersBannerLoadsTwiceInFourMinutesAndItsFailureLeavesTheViewAsItIs() {
        SnifferMediaView media = main.snifferMediaView;
        // Three loads in a row: the second creates a new AdView, and the third keeps the second,
        // so two loads count within the window.
        media.loadSniffingAdmobAd();
        AdView first = media.adView;
        media.loadSniffingAdmobAd();
        AdView second = media.adView;
        media.loadSniffingAdmobAd();
        assertNotSame(first, second);
        assertSame(second, media.adView);
        // the stand-in's failure arrives; the slot keeps the one empty banner
        ShadowLooper.idleMainLooper();
        assertEquals(1, media.adContainer.getChildCount());
        // four minutes after the last show the count starts again
        SPUtils.put("ad_sniffer_video_show_time", System.currentTimeMillis() - 241000);
        media.loadSniffingAdmobAd();
        assertNotSame(second, media.adView);
    }

    static byte[] bytes(int size, long seed) {
        // Random with a fixed seed yields the same bytes on every call, so equal arguments always
        // give equal arrays.
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Test
    public void aTouchStopsTheFloatBarsSnapSoItStaysUnderTheFinger() {
        // A bar built directly on the screen and shown, apart from the one the app manages.
        WebFloatBar bar = new WebFloatBar(main);
        bar.show();
        ShadowLooper.idleMainLooper();
        // dragged to the middle and let go: it snaps toward the nearer edge, then is caught again
        float middle = bar.screenWidth / 2f - bar.windowParams.x;
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, middle);
        touch(bar, MotionEvent.ACTION_UP, middle);
        // A new down while the bar is snapping; the x read next must still hold after a second of
        // looper time.
        touch(bar, MotionEvent.ACTION_DOWN, middle);
        int x = bar.windowParams.x;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(x, bar.windowParams.x);
    }

    static void touch(View view, int action, float x) {
        // Zero times and a fixed y of 300; only action and x vary. The event is recycled after
        // dispatch because obtain draws from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
