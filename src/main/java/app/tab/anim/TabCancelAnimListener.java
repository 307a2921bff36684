/*
 * Used as the listener of the downward slide built in TabShowAnimRunnable. Whether the animator
 * ends or is cancelled, the same four steps run: mark the tab manager as restoring, re-enable the
 * cancel control, hide other tabs through hideOthersByNoHistory, and post event 6005 with false.
 */
package app.tab.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.video.downloader.activities.tab.BTabFragment;
import com.video.downloader.utils.EventUtil;

public class TabCancelAnimListener extends AnimatorListenerAdapter {

    public final BTabFragment fragment;

    public TabCancelAnimListener(BTabFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Set before hideOthersByNoHistory so that call sees the tab manager in its restoring
        // state.
        fragment.tabManager.isRestoring = true;
        fragment.rlTabCancle.setEnabled(true);
        fragment.hideOthersByNoHistory();
        EventUtil.post(6005, false);

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // Same steps and order as onAnimationEnd, so an interrupted slide also leaves the cancel
        // control enabled.
        fragment.tabManager.isRestoring = true;
        fragment.rlTabCancle.setEnabled(true);
        fragment.hideOthersByNoHistory();
        EventUtil.post(6005, false);

    }
}
