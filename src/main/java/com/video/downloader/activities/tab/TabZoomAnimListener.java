package com.video.downloader.activities.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.video.downloader.utils.EventUtil;

/**
 * Ends the zoom into the selected card: the switcher leaves and the browser screen shows the tab
 * (6005 false). A cancelled zoom ends here too.
 */
public class TabZoomAnimListener extends AnimatorListenerAdapter {

    public final TabZoomHelper helper;

    public TabZoomAnimListener(TabZoomHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Back to hidden before leaving, so the next show starts from state 0.
        helper.state = 0;
        helper.fragment.hideOthersByNoHistory();
        EventUtil.post(6005, false);
    }
}
