/*
 * Runs a tab's browser core under Robolectric. Each test opens one tab on PAGE through TabManager,
 * puts its MixedWebView into a bare activity, records the ids of posted events, and plays the
 * engine's callbacks by hand through ShadowWebView. The core under test is whichever TWebView the
 * historyList marks current. The tests cover the url reaching a ready core, back and forward
 * across cores and pop-up windows, history saving, the link menu, ad blocking, the list download's
 * TLS setup, video detection and the JavaScript bridge's limits.
 */
package app.tab.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sun.net.httpserver.HttpServer;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.constant.JsConstants;
import com.video.downloader.utils.FileUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;
import com.video.downloader.widget.dialog.AMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.adblock.AdBlockListManager;
import app.events.EventDispatcher;
import app.http.HttpsConnection;
import app.jsbridge.JsVideoBridge;
import app.storage.BrowserDbHelper;
import app.storage.HistoryDao;
import app.ui.ViewUtils;

/**
 * The browser core as a tab runs it: TabManager's tab, its MixedWebView and the TWebView cores,
 * with the WebView engine's callbacks played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * A fresh core loads START first, while PAGE is the url handed to the tab, which reaches the
     * core only later.
     */
    static final String START = "file:///android_asset/start.html";
    static final String PAGE = "https://example.com/page";

    Activity activity;
    TabManager tabManager;
    MixedWebView mixed;
    /**
     * Ids of the events delivered to recorder while it is registered; tests look in it for
     * particular ids.
     */
    final List<Integer> events = new ArrayList<>();
    final EventDispatcher.Subscriber recorder = new EventDispatcher.Subscriber() {
        @Override
        public void onEvent(EventInfo eventInfo) {
            events.add(eventInfo.getId());
        }
    };

    @Before
    public void openTab() {
        // Resetting these singletons gives each test a new TabManager, database helper, history
        // dao and ad-block manager instead of ones left by an earlier test.
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        HistoryDao.instance = null;
        AdBlockListManager.INSTANCE = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tabManager = TabManager.getInstance(activity);
        tabManager.insertTab(PAGE);
        mixed = tabManager.getCurrentWebView();
        activity.setContentView(mixed);
        EventDispatcher.getInstance().register(recorder);
    }

    @After
    public void stopRecording() {
        // The dispatcher is shared, so without this an earlier test's recorder would keep
        // receiving later tests' events.
        EventDispatcher.getInstance().unregister(recorder);
    }

    TWebView core() {
        return (TWebView) mixed.historyList.getCurrentTab();
    }

    /**
     * The engine reports the start page in the history: the core is ready and gets the tab's url.
     */
    void coreReady() {
        shadowOf(core()).getWebViewClient().doUpdateVisitedHistory(core(), START, false);
    }

    /**
     * Checks condition every 20 ms, running 20 ms of main-looper work on each pass, and fails
     * after ten seconds; it is used wherever results arrive asynchronously.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void aUrlGivenToTheTabReachesItsCoreOnceTheCoreIsReady() {
        // Before the core is ready it has loaded only the start page, not PAGE.
        assertEquals(START, shadowOf(core()).getLastLoadedUrl());
        coreReady();
        assertEquals(PAGE, shadowOf(core()).getLastLoadedUrl());
        assertEquals(PAGE, mixed.getUrl());
    }

    @Test
    public void backAndForwardMoveThroughTheCoresAndTheirHistory() {
        coreReady();
        ShadowWebView engine = shadowOf(core());
        // Three entries are pushed, with the last one current, so the core can step back once to
        // PAGE.
        engine.pushEntryToHistory(START);
        engine.pushEntryToHistory(PAGE);
        engine.pushEntryToHistory(PAGE + "2");

        assertTrue(mixed.canGoBack());
        // goBack and goForward return the entry they move to, and its url matches what getUrl
        // reports afterwards.
        assertEquals(PAGE, mixed.goBack().url);
        assertEquals(PAGE, mixed.getUrl());
        assertEquals(PAGE + "2", mixed.goForward().url);

        // a page opens a window: it gets a core of its own, dropped again on going back past it
        TWebView opener = core();
        // onCreateWindow is given a message with a main-looper target whose obj is a
        // WebViewTransport of the opener.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()));
        resultMsg.obj = opener.new WebViewTransport();
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, resultMsg);
        assertEquals(2, mixed.historyList.tabs.size());
        assertTrue(core() != opener && core().isWindow());

        // Going back from the window core drops it and makes the opener current again, instead of
        // moving within the opener's history.
        mixed.goBack();
        assertEquals(1, mixed.historyList.tabs.size());
        assertTrue(core() == opener);
    }

    @Test
    public void aLoadedPageIsSavedInTheHistory() throws Exception {
        coreReady();
        TWebView core = core();
        ShadowWebView engine = shadowOf(core);
        engine.pushEntryToHistory(PAGE);
        // The page is started, titled and finished in the engine's order. The history row is
        // written asynchronously, so the test polls for it and then for event 7008.
        engine.getWebViewClient().onPageStarted(core, PAGE, null);
        engine.getWebChromeClient().onReceivedTitle(core, "Example page");
        engine.getWebViewClient().onPageFinished(core, PAGE);

        final Dao<HistoryItem, Integer> history = HistoryDao.getInstance().dao;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return history.countOf() == 1;
            }
        });
        assertEquals(PAGE, history.queryForAll().get(0).getUrl());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(7008);
            }
        });
    }

    @Test
    public void aLongPressOnALinkOffersTheLinkMenuAndOpenInBackgroundAddsATab() {
        coreReady();
        String link = "https://example.com/other";
        // SRC_ANCHOR_TYPE with the link as its extra makes the core's hit test report a plain
        // link.
        shadowOf(core()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // false leaves the long press unconsumed; the menu is opened from the href reply handled
        // below.
        assertFalse(mixed.onLongClick(core()));
        // the engine's answer to requestFocusNodeHref
        Message reply = mixed.handler.obtainMessage();
        reply.getData().putString("url", link);
        // handleMessage is called directly, so the menu already exists when this call returns.
        mixed.handler.handleMessage(reply);

        AMenuDialog menu = (AMenuDialog) ShadowDialog.getLatestDialog();
        ListView items = ViewUtils.findViewByType(menu.getWindow().getDecorView(), ListView.class);
        // The first item is open in background. Clicking it adds a second tab with the link, keeps
        // index 0 current and dismisses the menu.
        assertEquals(activity.getString(all.video.downloader.video.saver.R.string.w_web_menu_open_in_background), items.getItemAtPosition(0));
        items.performItemClick(null, 0, 0);

        assertEquals(2, tabManager.getTabCount());
        assertEquals(0, tabManager.currentIndex);
        assertEquals(link, tabManager.tabs.get(1).webView.getUrl());
        assertFalse(menu.isShowing());
    }

    @Test
    public void theEasyListBlocksAMatchingRequestAndLetsTheOthersThrough() throws Exception {
        // A small list is written to the path FileUtil gives for ad-block lists. It holds a
        // header, a comment, a domain block, an exception under that domain, a third-party-only
        // path rule and an element-hiding rule.
        try (OutputStream out = new FileOutputStream(FileUtil.getAdBlockPath("easylist.txt"))) {
            out.write(("[Adblock Plus 2.0]\n! a comment\n||ads.example.net^\n@@||ads.example.net/allowed/\n"
                    + "/tracker.js$third-party\nexample.org##.banner\n").getBytes(StandardCharsets.UTF_8));
        }
        final AdBlockListManager manager = AdBlockListManager.getInstance();
        manager.loadAdBlockRules();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.parsedRules != null;
            }
        });
        coreReady();
        // Recording PAGE as the current page gives the checks below their first-party site.
        mixed.onUpdateHistory(PAGE);

        // A non-null answer blocks the request and null lets it through. The @@ exception wins
        // over the domain block, and unrelated hosts pass.
        assertNotNull(mixed.shouldInterceptRequest("https://ads.example.net/banner.js"));
        assertNull(mixed.shouldInterceptRequest("https://ads.example.net/allowed/logo.png"));
        assertNull(mixed.shouldInterceptRequest("https://cdn.example.com/app.js"));
        // third-party-only rules do not apply to the page's own requests
        assertNull(mixed.shouldInterceptRequest("https://cdn.example.com/tracker.js"));
    }

    @Test
    public void theListsHttpsConnectionTakesItsOwnTlsContextOnTheFirstRequestToo() throws Exception {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsConnection connection = new HttpsConnection("https://easylist.to/easylist/easylist.txt");
        // A new HttpsConnection's socket factory differs from the JVM default read just before it,
        // so the connection carries its own TLS context even on the first connection made.
        assertNotSame(before, connection.connection.getSSLSocketFactory());
    }

    @Test
    public void aVideoFoundOnThePageFillsTheTabsDownloadItemsAndPosts4026() throws Exception {
        // A server on a free local port answers with 2048 zero bytes as video/mp4, giving the
        // length check a real Content-Length to read.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            byte[] body = new byte[2048];
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            coreReady();
            String video = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            JsVideoBridge bridge = (JsVideoBridge) shadowOf(core()).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME);
            // The page's script is played by calling the bridge directly with the video url, the
            // title clip and an empty third argument.
            bridge.OnVideoFound(video, "clip", "");

            final WebTab tab = tabManager.getCurrentTab();
            // The item appears only after its length has been fetched in the background; it then
            // carries the url, the 2048 from Content-Length and the file name clip.mp4.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !tab.downloadItems.isEmpty();
                }
            });
            assertEquals(video, tab.downloadItems.get(0).getUrl());
            assertEquals(2048, tab.downloadItems.get(0).getLength());
            assertEquals("clip.mp4", tab.downloadItems.get(0).getFileName());
            assertTrue(events.contains(4026));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theFirstCoreGoesBackNoFurtherAndMayCloseItself() {
        coreReady();
        TWebView first = core();
        // The first core has no further back, so currentIndex stays 0 and the same core stays
        // current.
        mixed.goBack();
        assertEquals(0, mixed.historyList.currentIndex);
        assertTrue(core() == first);
        // the page of the only core closes its window
        shadowOf(first).getWebChromeClient().onCloseWindow(first);
        // When the only core's window closes, the history list is left empty and there is no
        // current core.
        assertTrue(mixed.historyList.tabs.isEmpty());
        assertNull(core());
    }

    @Test
    public void aPageReadsOnlyItsOwnSitesValuesAndCallsOnlyTheListedMethods() {
        coreReady();
        TWebView core = core();
        JsVideoBridge bridge = (JsVideoBridge) shadowOf(core).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME);
        // Each onPageStarted sets the site that the bridge's stored values belong to, so the value
        // set under a.example.com is hidden on b.example.net and visible again on a.example.com.
        shadowOf(core).getWebViewClient().onPageStarted(core, "https://a.example.com/login", null);
        bridge.setValue("password", "secret");
        shadowOf(core).getWebViewClient().onPageStarted(core, "https://b.example.net/", null);
        assertNull(bridge.getValue("password"));
        shadowOf(core).getWebViewClient().onPageStarted(core, "https://a.example.com/", null);
        assertEquals("secret", bridge.getValue("password"));

        int reloads = shadowOf(core).getReloadInvocations();
        // clearCache is not among the allowed calls and is ignored. reload is allowed and runs
        // once the main looper is idled.
        bridge.onEvent("clearCache");
        bridge.onEvent("reload");
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(core).wasClearCacheCalled());
        assertEquals(reloads + 1, shadowOf(core).getReloadInvocations());
    }

    @Test
    public void aStreamFoundOnThePageIsKeptThoughItsLengthIsUnknown() throws Exception {
        coreReady();
        // No server is started for this url, so no length can be read, yet the m3u8 item is still
        // added with length -1.
        String stream = "http://127.0.0.1:9/live/index.m3u8";
        ((JsVideoBridge) shadowOf(core()).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME)).OnVideoFound(stream, "live", "");
        final WebTab tab = tabManager.getCurrentTab();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tab.downloadItems.isEmpty();
            }
        });
        assertEquals(stream, tab.downloadItems.get(0).getUrl());
        assertEquals(-1, tab.downloadItems.get(0).getLength());
    }
}
