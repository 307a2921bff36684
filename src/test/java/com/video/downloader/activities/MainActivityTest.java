/*
 * Shared start-up helpers and tests for the launch sequence. start gives the device enough free
 * memory for the launcher screen to go on, checks that it hands over to the browser screen and
 * finishes, then builds that screen from the handed-over intent; the other screen tests reuse
 * start and waitFor. waitFor polls a condition while running the main looper, for work the app
 * does off the main thread, such as seeding shortcuts or saving rows. The tests cover shortcut
 * seeding across two starts, opening a shortcut, back within a tab, and a new-tab event while no
 * tab is open.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.activities.home.speeddial.shortcut.ShortCutViewHolder;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.storage.BrowserDbHelper;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;

/**
 * The start as Android runs it: the launcher screen, then the browser screen with its home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resets the singletons so each test sees a first start with nothing seeded.
     */
    @Before
    public void freshProcess() {
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
    }

    /**
     * The condition is checked before any idling, so one that already holds returns at once;
     * otherwise the loop fails with "timed out" after 10 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs 20 ms of main-looper time for posted callbacks and sleeps 20 ms of
            // real time so background threads can progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * The launcher screen hands over to the browser screen, which is started as Android would.
     */
    static ActivityController<MainActivity> start() {
        // the device's free memory, which the launcher checks before it goes on
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512L << 20 is 512 MiB, given in bytes as MemoryInfo expects.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launcher's own intent is reused so the browser screen gets whatever extras the
        // launcher put in it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static int shortcuts() {
        return ShortCutDao.getInstance().getTopItems().size();
    }

    @Test
    public void theFirstStartSeedsTheShortcutsOnceAndTheHomePageShowsThem() throws Exception {
        // The first start seeds five shortcuts; the home page shows them while the web container
        // stays hidden.
        ActivityController<MainActivity> first = start();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shortcuts() == 5;
            }
        });
        final MainActivity main = first.get();
        assertEquals(View.GONE, main.webContainer.getVisibility());
        assertFalse(main.homeFragment.isHidden());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShortCutViewHolder holder = main.homeFragment.speedDialFragment.adapter.shortCutViewHolder;
                return holder != null && holder.adapter.getItemCount() == 5;
            }
        });
        // The first screen is fully destroyed, and only TabManager is reset, so the second start
        // finds the stored shortcuts; a count still at 5 shows seeding does not run twice.
        first.pause().stop().destroy();

        TabManager.instance = null;
        start();
        // Real time plus looper idling give any seeding on the second start time to finish before
        // the count is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(5, shortcuts());
    }

    @Test
    public void aTappedShortcutOpensItsSiteInTheCurrentTab() throws Exception {
        final MainActivity main = start().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShortCutViewHolder holder = main.homeFragment.speedDialFragment.adapter.shortCutViewHolder;
                return holder != null && ((RecyclerView) holder.itemView).getChildCount() > 0;
            }
        });
        RecyclerView grid = (RecyclerView) main.homeFragment.speedDialFragment.adapter.shortCutViewHolder.itemView;
        String url = main.homeFragment.speedDialFragment.adapter.shortCutViewHolder.adapter.items.get(0).getUrl();
        // Clicking the first grid cell opens that shortcut's URL in the current tab, which hides
        // the home page and shows the web container.
        grid.getChildAt(0).performClick();

        MixedWebView webView = TabManager.getInstance(main).getCurrentWebView();
        assertEquals(url, webView.getUrl());
        assertEquals(View.VISIBLE, main.webContainer.getVisibility());
        assertTrue(main.homeFragment.isHidden());
    }

    @Test
    public void backOnAPageWithHistoryGoesBackInsteadOfClosing() {
        MainActivity main = start().get();
        MixedWebView webView = TabManager.getInstance(main).getCurrentWebView();
        TWebView core = (TWebView) webView.historyList.getCurrentTab();
        ShadowWebView engine = shadowOf(core);
        // The start page and two pushed entries give the engine a page to go back to, so back
        // returns to /a instead of finishing the screen.
        engine.getWebViewClient().doUpdateVisitedHistory(core, MainActivity.START_PAGE, false);
        main.openUrl("https://example.com/a");
        engine.pushEntryToHistory("https://example.com/a");
        main.openUrl("https://example.com/b");
        engine.pushEntryToHistory("https://example.com/b");

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("https://example.com/a", webView.getUrl());
    }

    @Test
    public void theHomePageTakesANewTabEventWhileNoTabIsOpen() {
        MainActivity main = start().get();
        // With every tab cleared, event 4001 is posted; the screen must take it and stay open.
        main.tabManager.clearTabs();
        EventUtil.post(4001);
        assertFalse(main.isFinishing());
    }
}
