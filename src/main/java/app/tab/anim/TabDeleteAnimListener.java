/*
 * After the animation ends, it resets the fragment's tab state, clears every tab from the tab
 * manager, updates the tab count and re-enables the delete button. The list refresh and preview
 * recycling are posted to tabContentView, so they run on a later main-thread pass.
 */
package app.tab.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.video.downloader.activities.tab.BTabFragment;

public class TabDeleteAnimListener extends AnimatorListenerAdapter {
    public final BTabFragment fragment;

    public TabDeleteAnimListener(BTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.resetTabState();

        fragment.tabManager.clearTabs();

        fragment.updateTabCount();

        fragment.delTabButton.setEnabled(true);
        // Deferred until the current callback returns, so refreshTabs works on the already cleared
        // tab manager.
        this.fragment.tabContentView.post(new Runnable() {
            @Override
            public void run() {
                TabDeleteAnimListener.this.fragment.refreshTabs();
                TabDeleteAnimListener.this.fragment.tabManager.recyclePreview();
            }
        });
    }
}
