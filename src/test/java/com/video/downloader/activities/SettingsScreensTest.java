/*
 * Tests for the options-menu screens, the guide and the home page's rating dialog, each driven
 * through Robolectric after the singletons are reset. The clear-data test seeds a history row, a
 * keyword, a cookie and an open page, then checks that only the checked rows are cleared. The
 * language and country-code tests check the value stored in preferences, what the screens show,
 * and what confirm and cancel each do. The rating test finishes four downloads through the app's
 * global download listener and follows the dialog to the store or to feedback; dialog() returns
 * the latest dialog shown, as the screens' CustomDialog.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.downloader.DownloadBean;
import com.mobile.utils.SPUtils;
import com.video.downloader.activities.settings.ClearDataActivity;
import com.video.downloader.activities.settings.DeveloperActivity;
import com.video.downloader.activities.settings.FeedbackActivity;
import com.video.downloader.activities.settings.SelectListActivity;
import com.video.downloader.bean.HistoryItem;
import com.video.downloader.bean.InputRecentItem;
import com.video.downloader.utils.DownloadUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import all.video.downloader.video.saver.R;
import app.download.DownloadCallbackStub;
import app.storage.BrowserDbHelper;
import app.storage.HistoryDao;
import app.storage.InputRecentDao;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;

/**
 * The screens of the options menu (clear data, language, country code), the guide, and the rating
 * dialog of the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Resets every singleton these tests read, so rows from another test do not skew the counts.
     */
    @Before
    public void freshProcess() {
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        HistoryDao.instance = null;
        InputRecentDao.instance = null;
    }

    static CustomDialog dialog() {
        // ShadowDialog reports the dialog shown most recently; the cast holds for the dialogs
        // these screens show.
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void clearDataClearsTheCheckedRowsPastAnUncheckedOne() throws Exception {
        // One item of each kind gives every clear option something to remove.
        MainActivity main = MainActivityTest.start().get();
        HistoryItem page = new HistoryItem();
        page.setUrl("http://127.0.0.1/page");
        page.setUserName("");
        HistoryDao.getInstance().insert(page);
        InputRecentItem keyword = new InputRecentItem();
        keyword.setContent("video");
        keyword.setUserName("");
        InputRecentDao.getInstance().insert(keyword);
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        main.openUrl("http://127.0.0.1/page");

        ClearDataActivity clear = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // history and cookies checked, search history and cache between them not
        shadowOf(clear.lv_select).performItemClick(0);
        shadowOf(clear.lv_select).performItemClick(3);
        // Clear runs the checked options; idling the main looper lets their posted parts finish
        // before the asserts.
        clear.findViewById(R.id.tv_clear).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, HistoryDao.getInstance().dao.countOf());
        // The keyword row survives because its option was left unchecked.
        assertEquals(1, InputRecentDao.getInstance().dao.countOf());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        // clearing the cookies leaves one start-page tab and starts the browser screen again
        assertEquals(1, TabManager.getInstance(main).getTabCount());
        assertTrue(TabManager.getInstance(main).getCurrentTab().isStartPage());
        // The clear screen starts the browser screen again and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(clear).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clear.isFinishing());
    }

    @Test
    public void aChosenLanguageIsStoredAndTheNextStartIsInIt() {
        SelectListActivity select = Robolectric.buildActivity(SelectListActivity.class).setup().get();
        ListView list = select.findViewById(R.id.lv_select);
        // The position comes from the screen's own list, so the test does not depend on list
        // order.
        shadowOf(list).performItemClick(select.languages.indexOf("Deutsch"));
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();

        assertEquals("Deutsch", SPUtils.getString("language_name", ""));
        assertTrue(select.isFinishing());
        // Confirming stores the name, finishes the screen and kills the process, so the choice
        // applies from the next start.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        DeveloperActivity next = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // A screen built afterwards gets the stored language as its locale, "de".
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // the device language is stored as no language; cancel changes nothing
        select = Robolectric.buildActivity(SelectListActivity.class).setup().get();
        list = select.findViewById(R.id.lv_select);
        // On reopening, the stored choice is shown checked.
        assertTrue(list.isItemChecked(select.languages.indexOf("Deutsch")));
        shadowOf(list).performItemClick(1);
        dialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals("Deutsch", SPUtils.getString("language_name", ""));
        shadowOf(list).performItemClick(0);
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // The default "x" shows the key now holds an empty string, rather than being absent.
        assertEquals("", SPUtils.getString("language_name", "x"));
    }

    @Test
    public void theCountryCodeIsStoredUpperCasedAndShown() {
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // The row opens an input dialog; confirm stores the text upper-cased, shows it in tv_desc,
        // dismisses the dialog and clears the field that held it.
        developer.siv_set_mcc.performClick();
        CustomDialog input = developer.inputDialog;
        ((EditText) input.getContentView()).setText("de");
        input.findViewById(R.id.tv_dialog_confirm).performClick();

        assertEquals("DE", SPUtils.getString("country_custom_key", ""));
        assertEquals("DE", ((TextView) developer.findViewById(R.id.tv_desc)).getText().toString());
        assertFalse(input.isShowing());
        assertNull(developer.inputDialog);

        // Reopening creates a new dialog, and cancel leaves the stored "DE" as it was.
        developer.siv_set_mcc.performClick();
        ((EditText) developer.inputDialog.getContentView()).setText("fr");
        developer.inputDialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals("DE", SPUtils.getString("country_custom_key", ""));
    }

    @Test
    public void theGuidePagesThroughToItsEnd() {
        HowToUseActivity guide = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        for (int page = 1; page <= 3; page++) {
            // Each tap moves one page forward; idling lets the pager settle before its current
            // item is read.
            guide.tv_next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, guide.guide_view_pager.getCurrentItem());
        }
        // On the last page the button reads "got it", and the next tap finishes the guide.
        assertEquals(guide.getString(R.string.got_it), guide.tv_next.getText().toString());
        guide.tv_next.performClick();
        assertTrue(guide.isFinishing());
        // the binder's debounce turns taps back on from the main looper, for every later screen
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void afterTheFourthDownloadTheRatingDialogSendsFiveStarsToTheStoreAndFewerToFeedback() {
        MainActivity main = MainActivityTest.start().get();
        DownloadCallbackStub listener = DownloadUtil.getGlobalDownloadListener(main);
        // No dialog exists before any of the four finished downloads, so it first appears after
        // the fourth; each round runs 3 s of looper time.
        for (int i = 0; i < 4; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            DownloadBean finished = new DownloadBean();
            finished.status = 200;
            finished.fileName = "clip" + i + ".mp4";
            listener.onDownloadStatusChanged(finished);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        // Five stars and OK open the store page for this package and close the dialog.
        dialog().findViewById(R.id.iv_star_5).performClick();
        dialog().findViewById(R.id.star_ok_btn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertFalse(dialog().isShowing());

        // rated once, it does not come again; shown anew, two stars go to the feedback screen
        Bundle done = new Bundle();
        done.putInt("downNum", 3);
        // Event 6013 with downNum 3 asks for the dialog again, but after a rating it is not shown;
        // clearing the two stored keys lets the same event show it anew.
        EventUtil.post(6013, done);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(dialog().isShowing());
        SPUtils.clear("has_5_star");
        SPUtils.clear("5_star_version_v2");
        EventUtil.post(6013, done);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Two stars and OK start the feedback screen with praise_dialog set to 1.
        dialog().findViewById(R.id.iv_star_2).performClick();
        dialog().findViewById(R.id.star_ok_btn).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(1, feedback.getIntExtra("praise_dialog", -1));
    }
}
