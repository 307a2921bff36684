/*
 * Click listener that hides the fragment's top and bottom bars and then calls its onBackPressed,
 * so both bars are already gone when back handling runs.
 */
package app.download.listener;

import android.view.View;

import com.video.downloader.activities.download.DownloadListFragment;

public class HideViewsAndBackClickListener implements View.OnClickListener {
    public final DownloadListFragment fragment;

    public HideViewsAndBackClickListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.topBarView.setVisibility(View.GONE);
        this.fragment.bottomBarView.setVisibility(View.GONE);
        this.fragment.onBackPressed();
    }
}
