/*
 * Listener for the tab content show animation. It makes tabContentView visible when the animation
 * starts and calls the fragment's onShowAnimationDone when the animation ends or is cancelled.
 */
package app.tab.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.video.downloader.activities.tab.BTabFragment;

public class TabVisibilityAnimListener extends AnimatorListenerAdapter {
    public final BTabFragment fragment;

    public TabVisibilityAnimListener(BTabFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        fragment.tabContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Marks the point where the show animation is finished for the fragment.
        fragment.onShowAnimationDone();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // the end follows a cancel; without this listener it tells the fragment only once
        animation.removeListener(this);
        fragment.onShowAnimationDone();
    }
}
