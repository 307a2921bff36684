/*
 * Tests two startup behaviours of the browser screen under Robolectric: the upgrade prompt driven
 * by the remote config, and an interstitial shown after a loading dialog. The config comes from a
 * JSON file written before the screen starts. Each event 9001 on the app's dispatcher is recorded
 * in configActive. waitForActiveConfig blocks until one is recorded, then clears the record so the
 * next wait needs a new event. Setup and teardown null the config caches and VipManager, so each
 * test begins with nothing fetched or active. Teardown also unregisters the listener and drops any
 * static interstitial.
 */
package com.video.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.widget.dialog.ADLoadingDialog;
import com.video.downloader.widget.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import all.video.downloader.video.saver.R;
import app.ads.InterstitialAdWithCallback;
import app.ads.SecondaryInterstitialLoadCallback;
import app.config.VipManager;
import app.events.EventDispatcher;
import app.remoteconfig.RemoteConfigClient;
import app.remoteconfig.RemoteConfigServer;
import app.tab.anim.TabManager;
import app.ui.AppInfoUtil;
import app.ui.LogUtils;

/**
 * The browser screen's update prompt, once the remote config is active, and the interstitial
 * after a load.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndAdsTest {

    /**
     * Holds one entry per 9001 event received; any entry ends a wait.
     */
    private final List<Integer> configActive = new ArrayList<>();
    /**
     * Only the update test registers this listener; events with any other id are ignored.
     */
    private final EventDispatcher.Subscriber listener = new EventDispatcher.Subscriber() {
        @Override
        public void onEvent(EventInfo eventInfo) {
            if (eventInfo.getId() == 9001) {
                configActive.add(9001);
            }
        }
    };

    @Before
    public void freshProcess() {
        // Cleared so the screen built in this test gets a new tab manager.
        TabManager.instance = null;
        // the remote config as a new process has it: nothing fetched or active yet
        RemoteConfigClient.getInstance().fetchedConfigsCache.put(null);
        RemoteConfigClient.getInstance().activatedConfigsCache.put(null);
        // VipManager is nulled as well; the update test recreates it to set off another round that
        // ends in a new 9001 event.
        VipManager.instance = null;
    }

    @After
    public void noAdOrConfigLeft() {
        EventDispatcher.getInstance().unregister(listener);
        // The loaded ad is held in a static field and would otherwise outlive the test.
        InterstitialAdWithCallback.interstitialAd = null;
        // Reuses the setup reset so the next test also finds no config fetched or active.
        freshProcess();
    }

    /** What the stand-in server holds: upgrade_app with this min_version and package, closable. */
    private static void serve(int minVersion, String pkg) throws Exception {
        // Overwrites the file RemoteConfigServer reads, so it then holds only this upgrade_app
        // entry.
        try (FileOutputStream out = new FileOutputStream(RemoteConfigServer.getFile())) {
            // For example, serve(11, "com.example.next") writes min_version 11, force false,
            // package com.example.next, message "A new version" and isClose false.
            out.write(("{\"upgrade_app\":{\"min_version\":" + minVersion + ",\"force\":false,\"package\":\"" + pkg
                    + "\",\"message\":\"A new version\",\"isClose\":false}}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void waitForActiveConfig() throws Exception {
        // Blocks until the listener has recorded at least one event.
        MainActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !configActive.isEmpty();
            }
        });
        // Cleared so that a later wait needs a new event rather than passing on this one.
        configActive.clear();
    }

    /**
     * The last dialog shown over this screen (browser screens of earlier tests still hear the
     * app's events).
     */
    private static Dialog latestDialog(Activity screen) {
        Dialog latest = null;
        // Walks every dialog shown so far and keeps the last one in the list that belongs to this
        // screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog's context is unwrapped once and compared by identity with the activity.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
                latest = dialog;
            }
        }
        return latest;
    }

    @Test
    public void theUpdateDialogShowsOnlyForAMinVersionAboveTheAppsAndOpensTheStore() throws Exception {
        // The tests serve versions one above and one below the installed code, to see the prompt
        // appear and then stay away.
        int version = AppInfoUtil.getVersionCode();
        serve(version + 1, "com.example.next");
        EventDispatcher.getInstance().register(listener);
        // The listener is registered before the screen starts, so the event from the startup round
        // is not missed.
        MainActivity main = MainActivityTest.start().get();
        waitForActiveConfig();
        CustomDialog dialog = (CustomDialog) latestDialog(main);
        assertTrue(dialog.isShowing());
        assertEquals("A new version", ((TextView) dialog.getContentView().findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirm is expected to start the store for the package named in the config.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The package from the config, com.example.next, becomes the id in the market url.
        assertEquals("market://details?id=com.example.next", store.getDataString());
        // The close icon is shown and closes the dialog when clicked.
        View close = dialog.getContentView().findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());

        // the next fetch: another app's version below this one's
        serve(version - 1, "com.example.other");
        // Clearing the fetched cache and recreating VipManager sets off another round, and the
        // next wait awaits its event.
        RemoteConfigClient.getInstance().fetchedConfigsCache.put(null);
        VipManager.instance = null;
        VipManager.getInstance();
        waitForActiveConfig();
        // No new dialog appeared for this screen: the latest is still the one closed above, and it
        // stays hidden.
        assertEquals(dialog, latestDialog(main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAdSdkStartsAndALoadedInterstitialShowsAfterTheLoadingDialog() {
        // AppApplication's start has asked the ad SDK to initialize; it answers on the main looper
        LogUtils.level = Log.DEBUG;
        // With debug logging on, starting the screen should log the ad SDK's init message under
        // the VideoDownloader tag.
        MainActivity main = MainActivityTest.start().get();
        boolean initLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoDownloader")) {
            // The |= keeps the flag true once any log entry matches exactly.
            initLogged |= item.msg.equals("admob Ads init...");
        }
        assertTrue(initLogged);

        final List<Activity> shownOn = new ArrayList<>();
        // This InterstitialAd only records the activity passed to show and ignores the content
        // callback, so no real ad load is involved.
        InterstitialAd ad = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shownOn.add(activity);
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }
        };
        // Passing the ad to the load callback directly shows a loading dialog over this screen
        // first, not the ad.
        new SecondaryInterstitialLoadCallback().onAdLoaded(ad);
        Dialog loading = latestDialog(main);
        assertTrue(loading instanceof ADLoadingDialog && loading.isShowing());
        assertFalse(shownOn.contains(main));

        // Running the main looper for SHOW_MILLIS closes the loading dialog, and the ad is then
        // shown on this screen.
        ShadowLooper.idleMainLooper(ADLoadingDialog.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        assertTrue(shownOn.contains(main));
    }
}
