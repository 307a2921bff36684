/*
 * Robolectric tests that drive the browser screen through real page fetches from a loopback HTTP
 * server, then check what the bookmark and history screens list. visit plays the WebView engine's
 * part: it opens the URL in the current tab, fetches the HTML itself and replays the client
 * callbacks in the order a page load fires them, with the title cut out of the fetched page. open
 * starts the list screen the way a launcher shortcut would. Each test reports the start page as
 * visited, visits served pages, waits for history rows, bookmarks through the page's JS bridge and
 * then inspects the lists.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.video.downloader.activities.hisfav.BookmarkHistoryActivity;
import com.video.downloader.constant.JsConstants;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;
import com.video.downloader.widget.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import all.video.downloader.video.saver.R;
import app.jsbridge.JsVideoBridge;
import app.storage.BookmarkDao;
import app.storage.BrowserDbHelper;
import app.storage.HistoryDao;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;

/**
 * Bookmarks and history: pages served on 127.0.0.1 are visited in the browser screen (the test
 * plays the WebView engine: it fetches each page and reports its title and load), one is
 * bookmarked through the page's JS bridge, and the launcher shortcuts' screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /**
     * Set up anew before each test; site is the base URL with a trailing slash, so site + "one"
     * requests the path /one.
     */
    HttpServer server;
    String site;

    @Before
    public void serve() throws Exception {
        // Clears the static singletons so that objects built by an earlier test in the same
        // process are not reused against this test's application.
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        BookmarkDao.instance = null;
        HistoryDao.instance = null;
        // Port 0 lets the system pick a free port, which is read back to build site; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a minimal page titled "Page " plus the path without its leading slash,
        // so /two serves <title>Page two</title>, which visit then reports as "Page two".
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("<html><title>Page " + name + "</title></html>").getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, and close ends the exchange so
            // the reader in visit reaches end of stream.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The engine's part of a visit: the page is fetched and its title and load are reported.
     */
    static void visit(MainActivity main, String url) throws Exception {
        // The engine is looked up only after openUrl, so the callbacks below go to the view the
        // tab shows for this URL.
        main.openUrl(url);
        TWebView core = (TWebView) TabManager.getInstance(main).getCurrentWebView().historyList.getCurrentTab();
        ShadowWebView engine = shadowOf(core);
        String html;
        // The "\\A" delimiter makes Scanner return the whole stream as one token, that is, the
        // entire page.
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The order follows a real load: history entry, page started, visited-history update,
        // title, page finished; the tests' waits on the history count rely on this sequence
        // producing one row per page.
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageStarted(core, url, null);
        engine.getWebViewClient().doUpdateVisitedHistory(core, url, false);
        // (?s) lets .* match across newlines, and the capture keeps only the text between the
        // title tags.
        engine.getWebChromeClient().onReceivedTitle(core, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        engine.getWebViewClient().onPageFinished(core, url);
    }

    /**
     * The extra selects the list, "bookmark" or "history" in these tests; setup runs the activity
     * through resume so urls and titles are filled before they are read.
     */
    static BookmarkHistoryActivity open(String which) {
        Intent intent = new Intent("schema_action_shortcut").putExtra("shortcut_extra", which);
        return Robolectric.buildActivity(BookmarkHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void visitedAndBookmarkedPagesAreListedNewestFirstAndATapOpensOneInTheTab() throws Exception {
        final MainActivity main = MainActivityTest.start().get();
        final MixedWebView webView = TabManager.getInstance(main).getCurrentWebView();
        TWebView core = (TWebView) webView.historyList.getCurrentTab();
        // The start page is reported as visited first, as on a fresh tab; the history count of 1
        // after the first served page shows it adds no row.
        shadowOf(core).getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
        visit(main, site + "one");
        // History is saved asynchronously, so the test polls until the row exists before the next
        // visit.
        MainActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return HistoryDao.getInstance().dao.countOf() == 1;
            }
        });
        // Keeps the two visits from sharing a millisecond, so their newest-first order is
        // unambiguous.
        Thread.sleep(5);
        visit(main, site + "two");
        MainActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return HistoryDao.getInstance().dao.countOf() == 2;
            }
        });

        // Calling the bridge object directly stands for page script calling it; it bookmarks the
        // page shown now, "two".
        JsVideoBridge bridge = (JsVideoBridge) shadowOf(core).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME);
        bridge.addToBookmarks();
        // The toast is posted to the main looper and only appears after idling; the second call on
        // the same page is refused with the "exists" toast.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        bridge.addToBookmarks();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.bookmark_exists), ShadowToast.getTextOfLatestToast());

        BookmarkHistoryActivity bookmarks = open("bookmark");
        // Only the page shown at bookmark time is listed, under the title reported in
        // onReceivedTitle.
        assertEquals(Arrays.asList(site + "two"), bookmarks.urls);
        assertEquals(Arrays.asList("Page two"), bookmarks.titles);

        BookmarkHistoryActivity history = open("history");
        // Newest first: "two" was visited after "one". Clicking position 1 opens the older page in
        // the tab and finishes the list screen.
        assertEquals(Arrays.asList(site + "two", site + "one"), history.urls);
        shadowOf((ListView) history.findViewById(R.id.lv_bookmark_history)).performItemClick(1);
        assertEquals(site + "one", webView.getUrl());
        assertTrue(history.isFinishing());
    }

    @Test
    public void aRenamedOrDeletedBookmarkChangesTheOpenList() throws Exception {
        MainActivity main = MainActivityTest.start().get();
        TWebView core = (TWebView) TabManager.getInstance(main).getCurrentWebView().historyList.getCurrentTab();
        shadowOf(core).getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
        visit(main, site + "one");
        ((JsVideoBridge) shadowOf(core).getJavascriptInterface(JsConstants.JS_BRIDGE_NAME)).addToBookmarks();
        ShadowLooper.idleMainLooper();

        BookmarkHistoryActivity bookmarks = open("bookmark");
        ListView list = bookmarks.findViewById(R.id.lv_bookmark_history);
        // Long-pressing row 0 opens the edit dialog, whose content view is the title field;
        // confirming renames both the open list and the stored row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.getContentView()).setText("Renamed");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(Arrays.asList("Renamed"), bookmarks.titles);
        assertEquals("Renamed", BookmarkDao.getInstance().getBookmarks().get(0).getTitle());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // On this dialog the cancel button removes the bookmark, both from the open list and from
        // storage.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(bookmarks.urls.isEmpty());
        assertTrue(BookmarkDao.getInstance().getBookmarks().isEmpty());
    }
}
