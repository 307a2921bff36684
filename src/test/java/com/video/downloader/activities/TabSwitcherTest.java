/*
 * Tests the browser screen's tab switcher under Robolectric against a local HTTP server that
 * answers any path with an empty page titled "Page " plus the path. Setup builds three tabs. The
 * first tab loads /1. A long press on a /2 link opens it in a new tab that becomes current. A long
 * press on a /3 link opens it in the background as the third tab, so index 1 stays current. play
 * feeds a core's WebView shadow the client callbacks of a page load, longPressLink replays the
 * link context menu, and animate runs the main looper past the switcher's animations. The tests
 * check listing, selecting, closing, closing all and restoring after a restart.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.video.downloader.activities.tab.BTabFragment;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;
import com.video.downloader.widget.dialog.AMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import all.video.downloader.video.saver.R;
import app.storage.BrowserDbHelper;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;
import app.tab.anim.WebTab;
import app.ui.AppUtils;
import app.ui.ViewUtils;

/**
 * The tab switcher on the browser screen, with pages served on 127.0.0.1: a page opened in the
 * first tab, a link on it opened in a new tab, a link there opened in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {

    HttpServer server;
    String base;
    ActivityController<MainActivity> controller;
    MainActivity main;
    TabManager tabs;

    @Before
    public void serveAndStart() throws Exception {
        // The singletons are cleared so the tab list, database helper and shortcut store are built
        // again for this test's activity instead of carrying over from an earlier test.
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        // a fresh install has no saved tabs
        AppUtils.deleteFile(TabManager.historyCacheFile);
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash becomes the title, so /3 serves a page whose
            // title is Page 3.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("<html><head><title>Page " + name + "</title></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count of the body, and the headers must go out
            // before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        controller = MainActivityTest.start();
        main = controller.get();
        tabs = TabManager.getInstance(main);

        // The first call only reports the start page for the initial tab, with no url fetched yet.
        play(tabs.getCurrentTab(), false);
        // The posted url is expected to reach the current tab's core; the next play reads it back
        // as the core's last loaded url, which leaves the first tab on Page 1.
        EventUtil.post(4003, base + "1");
        play(tabs.getCurrentTab(), true);
        // The new-window entry makes the new tab current, so the following play drives the /2 tab.
        longPressLink(tabs.getCurrentTab(), base + "2", R.string.w_web_menu_open_new_window);
        play(tabs.getCurrentTab(), true);
        // A background open leaves the /2 tab current, so the third tab has to be driven through
        // tabs.get(2) rather than getCurrentTab.
        longPressLink(tabs.getCurrentTab(), base + "3", R.string.w_web_menu_open_in_background);
        play(tabs.tabs.get(2), true);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees the port before the next test.
        server.stop(0);
    }

    /**
     * The WebView engine's part for a tab's core: the start page reported ready, then (page) the url
     * the core loads, fetched from the server and reported with the title it serves.
     */
    static void play(WebTab tab, boolean page) throws Exception {
        // The tab's MixedWebView keeps its cores in historyList; the callbacks go to the current
        // one.
        TWebView core = (TWebView) tab.webView.historyList.getCurrentTab();
        ShadowWebView engine = shadowOf(core);
        // This call is sent even when page is false, before any page callback.
        engine.getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
        if (page) {
            // The url is whatever the app last asked this core to load; it is really fetched, so
            // the title comes from the server.
            String url = engine.getLastLoadedUrl();
            String html;
            try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response as a single token.
                html = in.useDelimiter("\\A").next();
            }
            engine.pushEntryToHistory(url);
            // The callbacks follow the order of a page load: history entry, started, history
            // update, title, finished.
            engine.getWebViewClient().onPageStarted(core, url, null);
            engine.getWebViewClient().doUpdateVisitedHistory(core, url, false);
            // Adding 7 skips the length of the opening title tag, so "<title>Page 2</title>"
            // yields "Page 2".
            engine.getWebChromeClient().onReceivedTitle(core, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
            engine.getWebViewClient().onPageFinished(core, url);
        }
        // Runs the work the callbacks posted to the main thread, so the tab state is settled when
        // play returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Replays a long press on a link in the tab's current core, then clicks the menu entry whose
     * text is the string resource item.
     */
    static void longPressLink(WebTab tab, String link, int item) {
        MixedWebView mixed = tab.webView;
        TWebView core = (TWebView) mixed.historyList.getCurrentTab();
        // A hit test result of SRC_ANCHOR_TYPE with the link makes the press read as a press on a
        // plain anchor.
        shadowOf(core).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        mixed.onLongClick(core);
        // The message carrying the url in its data bundle is handled directly on this thread
        // instead of being queued.
        Message reply = mixed.handler.obtainMessage();
        reply.getData().putString("url", link);
        mixed.handler.handleMessage(reply);
        // The menu is taken as the most recent dialog; any other dialog there would fail the cast.
        AMenuDialog menu = (AMenuDialog) ShadowDialog.getLatestDialog();
        ListView items = ViewUtils.findViewByType(menu.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Each position whose text equals the resolved string is clicked, with i passed as
            // both position and id.
            if (mixed.getContext().getString(item).equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Half a second of main looper time, which these tests take as long enough for the switcher to
     * finish showing or hiding.
     */
    static void animate() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the switcher from the tabs menu item; the assertion fails if the activity does not
     * handle that id.
     */
    BTabFragment openSwitcher() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_tabs));
        animate();
        assertTrue(main.tabFragment.isVisible());
        return main.tabFragment;
    }

    /**
     * Reads titles in child order from the cards the recycler view has laid out; cards that are
     * not laid out are not counted.
     */
    static List<String> cardTitles(BTabFragment switcher) {
        List<String> titles = new ArrayList<>();
        RecyclerView cards = switcher.rvp_indicator;
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tv_tab_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theSwitcherListsSelectsClosesAndClosesAllTabs() {
        // The background open left the /2 tab current, at index 1.
        assertEquals(1, tabs.currentIndex);
        // The menu is created and prepared by hand, so its tabs title is formatted with the
        // current count of 3.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.menu_tabs, 3), menu.findItem(R.id.menu_tabs).getTitle().toString());

        BTabFragment switcher = openSwitcher();
        assertEquals(Arrays.asList("Page 1", "Page 2", "Page 3"), cardTitles(switcher));
        assertEquals("3", switcher.tvTabCount.getText().toString());

        // Clicking the first card selects tab 0 and hides the switcher once the animation has run.
        switcher.rvp_indicator.getChildAt(0).performClick();
        animate();
        assertTrue(switcher.isHidden());
        assertEquals(0, tabs.currentIndex);
        assertEquals(View.VISIBLE, main.webContainer.getVisibility());
        // Compared by reference: the container must hold that tab's own MixedWebView.
        assertTrue(main.webContainer.getChildAt(0) == tabs.tabs.get(0).webView);
        assertEquals(base + "1", tabs.getCurrentWebView().getUrl());

        openSwitcher();
        // Closing the third card, Page 3, leaves two cards and a count of 2.
        switcher.rvp_indicator.getChildAt(2).findViewById(R.id.iv_tab_item_close).performClick();
        animate();
        assertEquals(Arrays.asList("Page 1", "Page 2"), cardTitles(switcher));
        assertEquals("2", switcher.tvTabCount.getText().toString());

        // The delete button closes every tab. One start-page tab remains, the web container is
        // gone and the home fragment shows.
        switcher.delTabButton.performClick();
        animate();
        assertEquals(1, tabs.getTabCount());
        assertTrue(tabs.getCurrentTab().isStartPage());
        assertTrue(switcher.isHidden());
        assertEquals(View.GONE, main.webContainer.getVisibility());
        assertFalse(main.homeFragment.isHidden());
        // opened over the home page, the switcher stays until it is left
        assertEquals(Arrays.asList(main.getString(R.string.tab_item_default_title)), cardTitles(openSwitcher()));
    }

    @Test
    public void theTabsComeBackAfterARestart() {
        // The activity is taken through pause, stop and destroy. Only the TabManager singleton is
        // cleared, so the new instance has to rebuild the three tabs from what the old one saved.
        controller.pause().stop().destroy();
        TabManager.instance = null;
        main = MainActivityTest.start().get();
        tabs = TabManager.getInstance(main);

        assertEquals(3, tabs.getTabCount());
        // The current index and its url survive, so the restored current tab is the /2 tab.
        assertEquals(1, tabs.currentIndex);
        assertEquals(base + "2", tabs.getCurrentWebView().getUrl());
        // the tabs not loaded yet keep the titles saved with them
        List<String> titles = cardTitles(openSwitcher());
        assertEquals(3, titles.size());
        assertEquals("Page 1", titles.get(0));
        assertEquals("Page 3", titles.get(2));

        // Back leaves the switcher and puts the current tab's web view back in the visible
        // container.
        main.onBackPressed();
        animate();
        assertTrue(main.tabFragment.isHidden());
        assertTrue(main.webContainer.getChildAt(0) == tabs.getCurrentWebView());
        assertEquals(View.VISIBLE, main.webContainer.getVisibility());
    }
}
