/*
 * Video player screen that, on finish, shows whichever interstitial ad is loaded and closes itself
 * 200 ms later unless it is already finishing.
 */
package com.video.downloader.activities;

import android.os.Bundle;

import com.mobile.videoplayer.activity.VideoPlayerActivity;

import app.ads.InterstitialAds;
import app.ads.InterstitialAdWithCallback;

public class HotVideoPlayerActivity extends VideoPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        if (InterstitialAds.isLoaded()) {
            InterstitialAds.show(this);
        } else {
            if (InterstitialAdWithCallback.isLoaded()) {
                InterstitialAdWithCallback.show(this, null);
            }
        }
        // Closing is posted 200 ms later on the decor view; if the activity is already finishing
        // by then, super.finish is skipped.
        getWindow().getDecorView().postDelayed(() -> {
            if (!isFinishing()) {
                callSuperFinish();
            }
        }, 200);
    }

    /**
     * Calls the parent finish directly, bypassing the ad logic in the override above.
     */
    private void callSuperFinish() {
        super.finish();
    }

}
