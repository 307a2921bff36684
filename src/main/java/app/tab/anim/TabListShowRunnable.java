/*
 * Reveals the tab list, only if the fragment's activity exists and is not finishing. It makes
 * ll_tab_container visible and, over 150 ms, slides it from one container height below up to 0
 * while fading view_tab_list_bg from 0 to 1.
 */
package app.tab.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.video.downloader.activities.tab.TabListFragment;

public class TabListShowRunnable implements Runnable {
    public final TabListFragment fragment;

    public TabListShowRunnable(TabListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {

            fragment.ll_tab_container.setVisibility(View.VISIBLE);
            // The height is read when the runnable runs, so with a container not yet laid out
            // (height 0) the slide covers no distance.
            ObjectAnimator.ofFloat(fragment.ll_tab_container, "translationY", new float[]{fragment.ll_tab_container.getHeight(), 0}).setDuration(150).start();
            ObjectAnimator.ofFloat(fragment.view_tab_list_bg, "alpha", new float[]{0, 1}).setDuration(150).start();
        }
    }
}
