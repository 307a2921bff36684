package com.video.downloader.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.AppOpenFullScreenCallback;
import app.ads.AdsUtils;
import app.ui.LogUtils;

/**
 * The app-open ad: one ad is kept loaded and shown over the screen that brings the app to the
 * foreground. {@link AppOpenFullScreenCallback} frees the slot and loads the next ad once it is
 * dismissed or fails to show.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    private final Application application;
    public AppOpenAd appOpenAd;
    /**
     * Set before show, so a start while the ad is on screen does not show it again.
     */
    public boolean isShowingAd = false;
    /**
     * Activities started and not yet stopped; 0 means no screen of the app is in the foreground.
     */
    private int startedActivities = 0;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    /**
     * Loads an ad unless one is already held.
     */
    public void fetchAd() {
        // Only one ad is held; no load is started while one is kept.
        if (appOpenAd != null) {
            return;
        }
        AppOpenAd.load(application, AD_UNIT_ID, AdsUtils.createAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Kept until shown; AppOpenFullScreenCallback frees the slot.
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No retry here; the next foreground start calls fetchAd again.
                LogUtils.logDebug("app open ad failed to load: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Shows the held ad over the activity; without one, a load is started for the next time.
     */
    private void showAdIfAvailable(Activity activity) {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            // An ad loaded now is not shown until the next foreground start.
            fetchAd();
            return;
        }
        // The callback is set before show, so a dismissal or a failure to show frees the slot.
        appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback(this));
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity brings the app to the foreground.
        if (startedActivities++ == 0) {
            showAdIfAvailable(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Each stop undoes its start; back at 0, the next start counts as a new foreground.
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
