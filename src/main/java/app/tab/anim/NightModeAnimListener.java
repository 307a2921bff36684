/*
 * Animator listener that calls the fragment's onNightMode when an animation ends, but only while
 * ViewUtils.isContextAlive reports the fragment's activity alive.
 */
package app.tab.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ui.ViewUtils;

import com.video.downloader.activities.tab.BTabFragment;

public class NightModeAnimListener extends AnimatorListenerAdapter {

    public final BTabFragment fragment;

    public NightModeAnimListener(BTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (ViewUtils.isContextAlive(fragment.getActivity())) {
            fragment.onNightMode();
        }
    }

}
