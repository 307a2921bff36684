/*
 * Tests for the search screen opened from the home page's search bar. Before each test the browser
 * screen starts fresh, and the start page is reported as visited and pushed as a history entry, so
 * back from an opened page returns home. openSearch taps the bar and builds the search screen from
 * the started intent; type fills the field and presses go; openedAndBack reads the tab's URL and
 * presses back; waitForSaved polls the table, because keywords are saved asynchronously. The tests
 * cover URLs versus keywords, recents order without duplicates, the 15-item cap, clearing, blank
 * input and the paste popup.
 */
package com.video.downloader.activities;

import static com.video.downloader.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.activities.search.SearchActivity;
import com.video.downloader.bean.InputRecentItem;
import com.video.downloader.webcore.TWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import all.video.downloader.video.saver.R;
import app.config.DownloadDirHelper;
import app.search.SaveSearchHistoryTask;
import app.storage.BrowserDbHelper;
import app.storage.InputRecentDao;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;
import app.ui.ViewUtils;

/**
 * The search screen as the home page's search bar opens it: keywords open in the current tab and
 * are listed on the next visit, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Both are set in freshProcess and shared by the helpers.
     */
    MainActivity main;
    ShadowWebView engine;

    @Before
    public void freshProcess() {
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        // InputRecentDao is reset as well, so each test begins with a fresh keyword table.
        InputRecentDao.instance = null;
        main = MainActivityTest.start().get();
        TWebView core = (TWebView) TabManager.getInstance(main).getCurrentWebView().historyList.getCurrentTab();
        engine = shadowOf(core);
        engine.getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
        // Without a pushed history entry, back from an opened page would have nothing to return
        // to.
        engine.pushEntryToHistory(MainActivity.START_PAGE);
    }

    /**
     * Taps the home page's search bar and waits for the search screen's history list.
     */
    SearchActivity openSearch() throws Exception {
        // the bar takes one tap each half second
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The search bar belongs to the home fragment, so the home page must be showing when it is
        // tapped.
        assertFalse(main.homeFragment.isHidden());
        main.homeFragment.searchBar.getHomeInput().performClick();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null footer marks the recent list as built; the clear-history test clicks
                // this same footer.
                return search.recentFragment.footerView != null;
            }
        });
        return search;
    }

    /**
     * The page the tab opened, after which back returns to the home page.
     */
    String openedAndBack() {
        String url = TabManager.getInstance(main).getCurrentWebView().getUrl();
        // The test plays the engine, pushing the opened URL so that back returns to the start page
        // instead of closing.
        engine.pushEntryToHistory(url);
        main.onBackPressed();
        return url;
    }

    static List<String> listed(SearchActivity search) {
        List<String> keywords = new ArrayList<>();
        for (InputRecentItem item : search.recentFragment.adapter.items) {
            keywords.add(item.getContent());
        }
        return keywords;
    }

    /**
     * Waits until the table holds the given number of keywords, the given one saved last.
     */
    static void waitForSaved(final String newest, final long rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Newest is the row with the latest updateTime; requiring the exact row count as
                // well shows a repeated keyword is moved to the top rather than stored twice.
                InputRecentItem first = (InputRecentItem) InputRecentDao.getInstance().dao.queryBuilder().orderBy("updateTime", false).queryForFirst();
                return InputRecentDao.getInstance().dao.countOf() == rows && newest.equals(first.getContent());
            }
        });
    }

    void type(SearchActivity search, String text) {
        search.et_search.setText(text);
        search.findViewById(R.id.tv_search_go).performClick();
    }

    @Test
    public void keywordsOpenInTheTabAndAreListedOnceEachNewestFirst() throws Exception {
        // With search engine setting 1, keywords open as the bing.com search URL asserted below.
        DownloadDirHelper.setSearchEngine(1);
        SearchActivity search = openSearch();
        type(search, " 127.0.0.1:8080/a.html ");
        assertTrue(search.isFinishing());
        assertEquals("http://127.0.0.1:8080/a.html", openedAndBack());
        waitForSaved("127.0.0.1:8080/a.html", 1);

        type(openSearch(), "funny cat videos");
        // Spaces in the keyword are encoded as + in the query.
        assertEquals("https://www.bing.com/search?q=funny+cat+videos", openedAndBack());
        waitForSaved("funny cat videos", 2);

        search = openSearch();
        assertEquals("[funny cat videos, 127.0.0.1:8080/a.html]", listed(search).toString());
        RecyclerView list = search.findViewById(R.id.rv_input_recent);
        // The row's iv_recent_item icon copies the keyword into the field and keeps the screen
        // open, whereas tapping the row itself opens it and finishes.
        list.getChildAt(0).findViewById(R.id.iv_recent_item).performClick();
        assertEquals("funny cat videos", search.et_search.getText().toString());
        assertFalse(search.isFinishing());
        list.getChildAt(1).performClick();
        assertTrue(search.isFinishing());
        assertEquals("http://127.0.0.1:8080/a.html", openedAndBack());
        // The count stays 2: searching the older keyword again only moves it to the top.
        waitForSaved("127.0.0.1:8080/a.html", 2);

        assertEquals("[127.0.0.1:8080/a.html, funny cat videos]", listed(openSearch()).toString());
    }

    @Test
    public void clearHistoryEmptiesTheListAndTheTableAndTheListKeepsTheNewest15() throws Exception {
        for (int i = 0; i < 16; i++) {
            // Sixteen keywords are saved straight through the task, 2 ms apart so their times
            // differ, with no context passed.
            new SaveSearchHistoryTask(null, "keyword " + i).run();
            Thread.sleep(2);
        }
        final SearchActivity search = openSearch();
        // The list shows 15 with "keyword 15" on top, and the table holds 15 too, so one of the 16
        // rows was removed rather than only hidden.
        assertEquals(15, search.recentFragment.adapter.items.size());
        assertEquals("keyword 15", search.recentFragment.adapter.items.get(0).getContent());
        assertEquals(15, InputRecentDao.getInstance().dao.countOf());

        // The footer asks for confirmation in a dialog; the list empties asynchronously after
        // confirm, hence the wait.
        search.recentFragment.footerView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.recentFragment.adapter.getItemCount() == 0;
            }
        });
        assertEquals(0, InputRecentDao.getInstance().dao.countOf());
    }

    @Test
    public void anEmptyOrBlankFieldDoesNothing() throws Exception {
        SearchActivity search = openSearch();
        // Neither empty nor blank text starts a search: the screen stays open, the home page stays
        // visible and nothing is saved after a short wait.
        type(search, "");
        type(search, "   ");
        assertFalse(search.isFinishing());
        assertTrue(main.homeFragment.isVisible());
        Thread.sleep(100);
        assertEquals(0, InputRecentDao.getInstance().dao.countOf());
    }

    /**
     * Long-presses the search field and taps the popup's item.
     */
    static void popup(SearchActivity search, int item) {
        // performLongClick returns true only if the press was handled; the popup is a dialog whose
        // decor view holds the item ListView.
        assertTrue(search.et_search.performLongClick());
        ListView items = ViewUtils.findViewByType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, item, item);
    }

    @Test
    public void thePastePopupPastesPastesAndGoesOrSelects() throws Exception {
        SearchActivity search = openSearch();
        search.et_search.performLongClick();
        // An empty clipboard gives no popup.
        assertNull("no popup while the clipboard is empty", ShadowDialog.getLatestDialog());
        ((ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "example.com/v"));

        // Item 0 pastes the clip and item 2 selects the whole field, 0 to 13, the length of
        // "example.com/v".
        popup(search, 0);
        assertEquals("example.com/v", search.et_search.getText().toString());
        popup(search, 2);
        assertEquals(0, search.et_search.getSelectionStart());
        assertEquals(13, search.et_search.getSelectionEnd());
        assertFalse(search.isFinishing());

        search.et_search.setText("");
        popup(search, 1);
        assertTrue(search.isFinishing());
        assertEquals("http://example.com/v", TabManager.getInstance(main).getCurrentWebView().getUrl());
    }
}
